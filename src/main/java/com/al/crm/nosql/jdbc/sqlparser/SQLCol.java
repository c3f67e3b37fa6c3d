package com.al.crm.nosql.jdbc.sqlparser;

/**
 * A column reference: {@code family:qualifier}, {@code rowKey}, {@code endRowKey} or {@code *},
 * optionally prefixed by a table name or alias.
 */
public class SQLCol extends SQLExpr {
    private final String colName;
    private final String originalColName;
    private SQLTable table;

    public SQLCol(String colName, String originalColName, SQLTable table) {
        this.colName = colName;
        this.originalColName = originalColName;
        this.table = table;
    }

    /** The name without the table prefix, e.g. {@code cf:name}. */
    public String getColName() {
        return colName;
    }

    /** The name as written, with its prefix if any, e.g. {@code a.cf:name}. */
    public String getOriginalColName() {
        return originalColName;
    }

    /** The FROM clause table this column belongs to. */
    public SQLTable getTable() {
        return table;
    }

    void setTable(SQLTable table) {
        this.table = table;
    }

    @Override
    public String toString() {
        return originalColName + aliasSuffix();
    }
}
