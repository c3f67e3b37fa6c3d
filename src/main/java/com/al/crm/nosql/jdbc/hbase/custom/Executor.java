/*
 * Wraps one SQL string for HBase querying: the constructor parses the SQL once and builds a
 * SelectHbExecutor from the given configuration, table pool and admin, and every later call reuses
 * that parsed result. Parameter calls are passed straight to the select executor, which gets the
 * whole parse result through setParameter. query then hands the SELECT parse result to that
 * executor to obtain an HBaseResult. Only SELECT statements can be run; other clause types are
 * rejected when query is called.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;
import com.al.crm.nosql.jdbc.sqlparser.ClauseType;
import com.al.crm.nosql.jdbc.sqlparser.SQLParseResult;
import com.al.crm.nosql.jdbc.sqlparser.SQLParserHelper;
import com.al.crm.nosql.jdbc.sqlparser.SelectParseResult;

import java.sql.SQLException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTablePool;

public class Executor {
    private final SelectHbExecutor selectHbExecutor;
    private final SQLParseResult sqlpr;

    public Executor(final Configuration configuration, final HTablePool tablePool, final HBaseAdmin hbaseAdmin,
            final String sql) throws HBaseSQLException {
        this.selectHbExecutor = new SelectHbExecutor(configuration, tablePool, hbaseAdmin);
        // Parsing happens here, so a malformed statement fails construction rather than a later
        // call; the checked SQLException is rewrapped as HBaseSQLException.
        this.sqlpr = getSQLParseResult(sql);
    }

    private SQLParseResult getSQLParseResult(final String sql) throws HBaseSQLException {
        try {
            return SQLParserHelper.getSQLParser().parse(sql);
        } catch (SQLException e) {
            throw new HBaseSQLException(e);
        }
    }

    public void setParameter() throws HBaseSQLException {
        getSelectHbExecutor().setParameter(getSqlpr());
    }

    public void setQuestionParameter(final int parameterIndex, final Object val) throws HBaseSQLException {
        this.getSelectHbExecutor().setQuestionParameter(parameterIndex, val);
    }

    public void clearParameter() throws HBaseSQLException {
        this.getSelectHbExecutor().clearParameter();
    }

    public boolean isSelectStatement() throws HBaseSQLException {
        if (ClauseType.SELECT.equals(getSqlpr().getClauseType())) {
            return true;
        }
        return false;

    }

    public HBaseResult query() throws HBaseSQLException {
        try {
            if (!ClauseType.SELECT.equals(getSqlpr().getClauseType())) {
                // The catch below only handles SQLException, so this unchecked exception reaches
                // the caller as it is, not as HBaseSQLException.
                throw new IllegalArgumentException("not a query sql statement");
            }
            // The cast relies on a SELECT clause type always carrying a SelectParseResult.
            final SelectParseResult spr = (SelectParseResult) getSqlpr().getParseResult();

            return getSelectHbExecutor().execSelectParseResult(spr);
        } catch (SQLException e) {
            throw new HBaseSQLException(e);
        }
    }

    public SQLParseResult getSqlpr() {
        return sqlpr;
    }

    public SelectHbExecutor getSelectHbExecutor() {
        return selectHbExecutor;
    }

}
