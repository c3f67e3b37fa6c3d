/*
 * Represents an AND node of the WHERE condition tree, holding two sub-conditions that may
 * themselves be AND, OR or single predicates.
 */
package com.al.crm.nosql.jdbc.sqlparser;

/**
 * {@code left and right}.
 */
public class AndExpr extends SQLConditionExpr {
    private final SQLConditionExpr leftExpr;
    private final SQLConditionExpr rightExpr;

    public AndExpr(SQLConditionExpr leftExpr, SQLConditionExpr rightExpr) {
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
        // Parenthesising keeps the nesting visible, e.g. (a = 1 and (b = 2 or c = 3)).
        return "(" + leftExpr + " and " + rightExpr + ")";
    }
}
