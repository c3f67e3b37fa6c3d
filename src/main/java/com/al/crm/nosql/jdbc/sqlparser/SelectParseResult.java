package com.al.crm.nosql.jdbc.sqlparser;

import java.util.List;

/**
 * A parsed SELECT statement.
 */
public class SelectParseResult {
    private final List<SelectSingleTableParseResult> singleTabParseRess;
    private final List<SQLExpr> selectCols;
    private final List<JoinRelation> joins;
    private final List<SQLExpr> groupByCols;
    private final long limit;
    private final String startRow;

    public SelectParseResult(List<SelectSingleTableParseResult> singleTabParseRess, List<SQLExpr> selectCols,
            List<JoinRelation> joins, List<SQLExpr> groupByCols, long limit, String startRow) {
        this.singleTabParseRess = singleTabParseRess;
        this.selectCols = selectCols;
        this.joins = joins;
        this.groupByCols = groupByCols;
        this.limit = limit;
        this.startRow = startRow;
    }

    /** One entry per FROM table in order; entry 0 is the main table. */
    public List<SelectSingleTableParseResult> getSingleTabParseRess() {
        return singleTabParseRess;
    }

    /** Every select item in order. */
    public List<SQLExpr> getSelectCols() {
        return selectCols;
    }

    public List<JoinRelation> getJoins() {
        return joins;
    }

    /** The GROUP BY columns ({@link SQLCol}s). */
    public List<SQLExpr> getGroupByCols() {
        return groupByCols;
    }

    /** The LIMIT: 0 for none, -1 for {@code ?}. */
    public long getLimit() {
        return limit;
    }

    /** The STARTROW key: null for none, {@code "?"}, or the literal text. */
    public String getStartRow() {
        return startRow;
    }

    /** Multi-table strategy: always {@code "S"} (child tables are read through the cache). */
    public String getRefPos() {
        return "S";
    }
}
