/*
 * Contract for binding statement parameters, either one value at an index or from a whole parse
 * result, and for clearing them; Relation names the AND and OR connectives.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;
import com.al.crm.nosql.jdbc.sqlparser.SQLParseResult;

public interface IHBaseParameter {
    void setQuestionParameter(final int parameterIndex, final Object val) throws HBaseSQLException;

    void setParameter(final SQLParseResult sqlpr) throws HBaseSQLException;

    void clearParameter() throws HBaseSQLException;

    enum Relation {
        AND, OR;
    }
}
