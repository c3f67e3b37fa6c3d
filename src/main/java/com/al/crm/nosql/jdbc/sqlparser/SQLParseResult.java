package com.al.crm.nosql.jdbc.sqlparser;

/**
 * Result of {@link SQLParser#parse(String)}: the statement kind and, for SELECT, a
 * {@link SelectParseResult} (null for the other kinds, which are not parsed further).
 */
public class SQLParseResult {
    private final ClauseType clauseType;
    private final Object parseResult;

    public SQLParseResult(ClauseType clauseType, Object parseResult) {
        this.clauseType = clauseType;
        this.parseResult = parseResult;
    }

    public ClauseType getClauseType() {
        return clauseType;
    }

    public Object getParseResult() {
        return parseResult;
    }
}
