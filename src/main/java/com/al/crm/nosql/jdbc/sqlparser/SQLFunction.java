package com.al.crm.nosql.jdbc.sqlparser;

import java.util.List;

/**
 * A function call: {@code to_date}, {@code to_char}, {@code count} or {@code sum}. Parameters are
 * {@link SQLCol}s, literal texts without quotes, or {@code "?"}.
 */
public class SQLFunction extends SQLExpr {
    private final String funcName;
    private List<Object> funParameters;

    public SQLFunction(String funcName, List<Object> funParameters) {
        this.funcName = funcName;
        this.funParameters = funParameters;
    }

    /** The function name in lower case. */
    public String getFuncName() {
        return funcName;
    }

    public List<Object> getFunParameters() {
        return funParameters;
    }

    public void setFunParameters(List<Object> funParameters) {
        this.funParameters = funParameters;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(funcName).append('(');
        for (int i = 0; i < funParameters.size(); i++) {
            Object p = funParameters.get(i);
            sb.append(i > 0 ? ", " : "").append(p instanceof String && !"?".equals(p) ? "'" + p + "'" : p);
        }
        return sb.append(')').append(aliasSuffix()).toString();
    }
}
