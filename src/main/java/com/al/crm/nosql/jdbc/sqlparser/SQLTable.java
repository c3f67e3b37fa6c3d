package com.al.crm.nosql.jdbc.sqlparser;

/**
 * A table of the FROM clause. Columns of this table refer to this very instance.
 */
public class SQLTable implements java.io.Serializable {
    private final String table;
    private final String alias;

    public SQLTable(String table, String alias) {
        this.table = table;
        this.alias = alias;
    }

    /** The real table name as written. */
    public String getTable() {
        return table;
    }

    /** The alias, or null if none. */
    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return alias == null ? table : table + " " + alias;
    }
}
