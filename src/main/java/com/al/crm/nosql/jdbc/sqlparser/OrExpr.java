/*
 * Represents an OR node of the WHERE condition tree, joining two sub-conditions that may be nested
 * AND, OR or single predicates.
 */
package com.al.crm.nosql.jdbc.sqlparser;

/**
 * {@code left or right}.
 */
public class OrExpr extends SQLConditionExpr {
    private final SQLConditionExpr leftExpr;
    private final SQLConditionExpr rightExpr;

    public OrExpr(SQLConditionExpr leftExpr, SQLConditionExpr rightExpr) {
        this.leftExpr = leftExpr;
        this.rightExpr = rightExpr;
    }

    public SQLConditionExpr getLeftExpr() {
        return leftExpr;
    }

    public SQLConditionExpr getRightExpr() {
        return rightExpr;
    }

    @Override
    public String toString() {
        // Parenthesising keeps grouping explicit, e.g. ((a = 1 and b = 2) or c = 3).
        return "(" + leftExpr + " or " + rightExpr + ")";
    }
}
