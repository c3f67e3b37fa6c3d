/*
 * Gives JDBC prepared-statement behaviour over HBase. One Executor is built at construction from
 * the connection's configuration, table pool, admin handle and the fixed SQL text, and every later
 * bind and run goes through it. The supported setters (two-argument setNull, boolean, the numeric
 * primitives, String, byte[], two-argument setDate and two-argument setObject) all call the
 * private setParameter, which hands the value and its placeholder index to the Executor. Every
 * other setter throws UnsupportedOperationException. executeQuery runs the Executor and stores the
 * wrapped result in the inherited hbaseResultSet field, which the parent's getResultSet returns,
 * so values must be bound before executeQuery for that run to see them.
 */
package com.al.crm.nosql.jdbc.hbase;

import com.al.crm.nosql.jdbc.hbase.custom.Executor;
import com.al.crm.nosql.jdbc.hbase.custom.HBaseResult;
import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Extends HBaseStatement to reuse its connection field, close state and shared result-set field;
 * unlike the parent's string-taking methods, the SQL is bound once here rather than per call.
 */
public class HBasePreparedStatement extends HBaseStatement implements PreparedStatement {

    /**
     * Kept only so getSql can return it; execution uses the Executor, which received the same
     * string in the constructor.
     */
    private final String sql;
    /**
     * There is one Executor for the whole life of the statement, so a value set through a setter
     * remains on it across repeated executeQuery calls until its index is set again or
     * clearParameters is called.
     */
    private final Executor executor;

    /**
     * Any HBaseSQLException from the parent constructor or from setting up the Executor
     * propagates, so no partly built statement is returned; calling executor.setParameter() before
     * any setter matches what clearParameters and HBaseStatement.executeQuery do, so the prepared
     * and plain paths start the Executor from the same call.
     */
    public HBasePreparedStatement(HBaseConnection hbaseConnection, String sql) throws HBaseSQLException {
        super(hbaseConnection);
        this.sql = sql;
        this.executor = new Executor(hbaseConnection.getConfiguration(), hbaseConnection.getTablePool(), hbaseConnection.getHbaseAdmin(), sql);
        //set the parameter always
        executor.setParameter();
    }

    /**
     * Every supported setter funnels through here: primitives arrive boxed (an int as Integer, a
     * boolean as Boolean) and are passed unchanged with the caller's index; this method neither
     * converts the value nor checks the index range.
     */
    private void setParameter(int parameterIndex, Object val) throws HBaseSQLException {
        getExecutor().setQuestionParameter(parameterIndex, val);
    }
   
    /**
     * Each call runs the Executor with the values currently bound, wraps the result with this
     * statement as owner, and overwrites the previous hbaseResultSet reference, so getResultSet
     * afterwards returns this newest object.
     */
    @Override
    public ResultSet executeQuery() throws SQLException {
        HBaseResult hbaseResult = getExecutor().query();
        hbaseResultSet = new HBaseResultSet(hbaseResult, this);
        return hbaseResultSet;

    }

    /**
     * Returns 0 without calling the Executor, so execute() on a non-select makes no HBase call
     * through this path.
     */
    @Override
    public int executeUpdate() throws SQLException {
      return 0;
    }

    /**
     * The sqlType argument is ignored; the Executor receives a plain null at that index, the same
     * value setObject(index, null) would pass.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
       setParameter(parameterIndex, null);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
       setParameter(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
       setParameter(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
       setParameter(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * UnsupportedOperationException is unchecked, so a caller that catches only SQLException will
     * not catch it; this holds for every throwing setter below.
     */
    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    /**
     * Only this two-argument form binds a Date; the Calendar overload further down throws.
     */
    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    /**
     * Uses the same call the constructor made, so after clearing, the Executor's parameters go
     * back to the state they had right after construction.
     */
    @Override
    public void clearParameters() throws SQLException {
       // Parameters are cleared on the Executor itself, because that is where setQuestionParameter
       // stored them, and the placeholders are registered again from the parsed SQL.
       getExecutor().setParameter();
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    /**
     * This overload forwards any object unchanged, including types whose dedicated setters throw,
     * such as a BigDecimal or Timestamp; how such a value is used depends on the Executor.
     */
    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
       setParameter(parameterIndex, x);
    }

    /**
     * The select test runs against this statement's SQL through the shared Executor; true means
     * the result is now in hbaseResultSet for getResultSet, and false follows the executeUpdate
     * path, which returns 0.
     */
    @Override
    public boolean execute() throws SQLException {
        if (getExecutor().isSelectStatement()) {
            executeQuery();
            return true;
        } else {
            executeUpdate();
            return false;
        }
    }

    /**
     * Batch calls throw here, as the parent's addBatch, clearBatch and executeBatch do.
     */
    @Override
    public void addBatch() throws SQLException {
         throw new UnsupportedOperationException("batch stuff not supported");
       
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    /**
     * Returns null instead of metadata, so callers must check for null before reading column
     * information from it.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return null;
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    /**
     * Unlike the two-argument setNull, which binds null, this overload with a type name throws.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    /**
     * Also returns null, so a caller cannot learn the placeholder count from this statement and
     * must know it from the SQL.
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
       return null;
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
         throw new UnsupportedOperationException("setter not done");
    }

    /**
     * @return the sql
     */
    public String getSql() {
        // The field is final, so this is always the text given to the constructor.
        return sql;
    }

    /**
     * @return the executor
     */
    public Executor getExecutor() {
        // Public access to the single Executor; every bind, clear and run in this class goes
        // through this getter rather than the field, so one instance serves the statement's whole
        // life.
        return executor;
    }

  

}
