package com.al.crm.nosql.jdbc.sqlparser;

/**
 * A WHERE condition tree node: {@link AndExpr}, {@link OrExpr} or {@link ConditionExpr}.
 */
public abstract class SQLConditionExpr {
}
