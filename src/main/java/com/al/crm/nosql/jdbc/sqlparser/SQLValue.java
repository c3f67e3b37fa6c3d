package com.al.crm.nosql.jdbc.sqlparser;

/**
 * A constant select item: literal text without quotes, a number as written, or null for NULL.
 */
public class SQLValue extends SQLExpr {
    private final String value;

    public SQLValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return (value == null ? "null" : "'" + value + "'") + aliasSuffix();
    }
}
