package com.al.crm.nosql.jdbc.sqlparser;

import java.util.List;

/**
 * A single predicate {@code col operator values}. The operator is lower case with single spaces
 * ({@code =}, {@code <>}, {@code >}, {@code >=}, {@code <}, {@code <=}, {@code [not] like},
 * {@code is [not] null}, {@code [not] between}, {@code [not] in}). Values are literal texts,
 * {@code "?"} or to_date {@link SQLFunction}s; the list is empty for is [not] null.
 */
public class ConditionExpr extends SQLConditionExpr {
    private final SQLCol col;
    private final String operator;
    private final List<Object> values;

    public ConditionExpr(SQLCol col, String operator, List<Object> values) {
        this.col = col;
        this.operator = operator;
        this.values = values;
    }

    public SQLCol getCol() {
        return col;
    }

    public String getOperator() {
        return operator;
    }

    public List<Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return col.getOriginalColName() + " " + operator + (values.isEmpty() ? "" : " " + values);
    }
}
