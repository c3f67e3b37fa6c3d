package com.al.crm.nosql.jdbc.sqlparser;

import java.util.List;

/**
 * The part of a SELECT that concerns one table of the FROM clause.
 */
public class SelectSingleTableParseResult {
    private final SQLTable table;
    private final List<SQLExpr> selectCols;
    private final SQLConditionExpr whereCondition;
    private final List<JoinRelation> joinRelation;

    public SelectSingleTableParseResult(SQLTable table, List<SQLExpr> selectCols, SQLConditionExpr whereCondition,
            List<JoinRelation> joinRelation) {
        this.table = table;
        this.selectCols = selectCols;
        this.whereCondition = whereCondition;
        this.joinRelation = joinRelation;
    }

    public SQLTable getTable() {
        return table;
    }

    /**
     * This table's columns, the functions over them, and every constant of the select list (the
     * same instances as in {@link SelectParseResult#getSelectCols()}).
     */
    public List<SQLExpr> getSelectCols() {
        return selectCols;
    }

    /** This table's part of WHERE, or null if none. */
    public SQLConditionExpr getWhereCondition() {
        return whereCondition;
    }

    /** The joins naming this table on either side. */
    public List<JoinRelation> getJoinRelation() {
        return joinRelation;
    }
}
