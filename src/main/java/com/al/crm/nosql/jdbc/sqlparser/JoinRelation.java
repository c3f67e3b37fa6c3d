package com.al.crm.nosql.jdbc.sqlparser;

import java.util.List;

/**
 * One join of the FROM clause. The i-th left column equals the i-th right column; all left
 * columns belong to the left table and all right columns to the right table.
 */
public class JoinRelation {
    private final String joinStr;
    private SQLTable leftTable;
    private final List<SQLCol> leftCols;
    private SQLTable rightTable;
    private final List<SQLCol> rightCols;

    public JoinRelation(String joinStr, SQLTable leftTable, List<SQLCol> leftCols, SQLTable rightTable,
            List<SQLCol> rightCols) {
        this.joinStr = joinStr;
        this.leftTable = leftTable;
        this.leftCols = leftCols;
        this.rightTable = rightTable;
        this.rightCols = rightCols;
    }

    /** {@code inner join}, {@code left [outer] join} or {@code right [outer] join}. */
    public String getJoinStr() {
        return joinStr;
    }

    public SQLTable getLeftTable() {
        return leftTable;
    }

    public List<SQLCol> getLeftCols() {
        return leftCols;
    }

    public SQLTable getRightTable() {
        return rightTable;
    }

    public List<SQLCol> getRightCols() {
        return rightCols;
    }

    void setTables(SQLTable leftTable, SQLTable rightTable) {
        this.leftTable = leftTable;
        this.rightTable = rightTable;
    }

    @Override
    public String toString() {
        return joinStr + " on " + leftCols + " = " + rightCols;
    }
}
