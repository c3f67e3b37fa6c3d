package com.al.crm.nosql.jdbc.sqlparser;

/**
 * A select item or function argument: {@link SQLCol}, {@link SQLFunction} or {@link SQLValue}.
 */
public abstract class SQLExpr implements java.io.Serializable {
    private String alias;

    /** The alias given in the select list, or null if none. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    String aliasSuffix() {
        return alias == null ? "" : " as " + alias;
    }
}
