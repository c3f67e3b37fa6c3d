/*
 * Implements the JDBC Connection interface over HBase. The constructor builds an HTablePool and an
 * HBaseAdmin from the given Hadoop configuration, and the getters expose those to other code. Each
 * HBaseStatement or HBasePreparedStatement it creates holds this connection. close releases the
 * pool and then the admin and sets the closed flag, and both isClosed and isValid read only that
 * flag. Transaction, savepoint, callable, LOB and most option methods either do nothing or throw
 * the unchecked UnsupportedOperationException. Auto-commit and read-only are reported as true
 * whatever their setters were given.
 */
package com.al.crm.nosql.jdbc.hbase;

import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTablePool;

/**
 * A read-only connection to one HBase cluster. The configuration names the cluster; the table
 * pool and the admin built from it are shared by every statement of this connection.
 */
public class HBaseConnection implements Connection {

    /**
     * The Hadoop configuration given to the constructor, returned as is by getConfiguration; the
     * pool and the admin are both built from this same object.
     */
    private final Configuration configuration;

    /**
     * Created with a maximum size of Integer.MAX_VALUE, so the pool puts no practical cap on how
     * many table handles it keeps for each table.
     */
    private final HTablePool tablePool;

    private final HBaseAdmin hbaseAdmin;

    private boolean closed;

    /**
     * Building the pool throws no checked exception. Only creating the admin can throw
     * IOException, which is rethrown as HBaseSQLException with the IOException as its cause.
     */
    public HBaseConnection(Configuration configuration) throws HBaseSQLException {
        this.configuration = configuration;
        this.tablePool = new HTablePool(configuration, Integer.MAX_VALUE);
        try {
            this.hbaseAdmin = new HBaseAdmin(configuration);
        } catch (IOException e) {
            throw new HBaseSQLException("can not connect to hbase", e);
        }
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public HTablePool getTablePool() {
        return tablePool;
    }

    public HBaseAdmin getHbaseAdmin() {
        return hbaseAdmin;
    }

    /**
     * Each call returns a new statement holding this connection; neither this nor prepareStatement
     * below looks at the closed flag.
     */
    @Override
    public Statement createStatement() throws SQLException {
        return new HBaseStatement(this);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new HBasePreparedStatement(this, sql);
    }

    /**
     * The pool is closed before the admin. An IOException from either is wrapped in
     * HBaseSQLException, but the finally block still sets closed, so isClosed and isValid report
     * the connection closed even after a failed close.
     */
    @Override
    public void close() throws SQLException {
        try {
            tablePool.close();
            hbaseAdmin.close();
        } catch (IOException e) {
            throw new HBaseSQLException(e);
        } finally {
            closed = true;
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        throw new UnsupportedOperationException("callable statements not supported");
    }

    /**
     * SQL is passed through unchanged, with no translation of JDBC escape syntax.
     */
    @Override
    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Every statement is a query, so there is nothing to commit.
    }

    /**
     * Reported as true whatever setAutoCommit was given, and commit below does nothing; rollback,
     * by contrast, throws.
     */
    @Override
    public boolean getAutoCommit() throws SQLException {
        return true;
    }

    @Override
    public void commit() throws SQLException {
    }

    @Override
    public void rollback() throws SQLException {
        throw new UnsupportedOperationException("transactions not supported");
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return null;
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return true;
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
    }

    @Override
    public String getCatalog() throws SQLException {
        return null;
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        throw new UnsupportedOperationException("transactions not supported");
    }

    /**
     * TRANSACTION_NONE agrees with setTransactionIsolation above refusing every level.
     */
    @Override
    public int getTransactionIsolation() throws SQLException {
        return TRANSACTION_NONE;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
    }

    /**
     * Throws even for TYPE_FORWARD_ONLY with CONCUR_READ_ONLY, the only kind HBaseResultSet
     * reports, so callers must use the no-argument createStatement or prepareStatement(String).
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new UnsupportedOperationException("result set options not supported");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        throw new UnsupportedOperationException("result set options not supported");
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new UnsupportedOperationException("callable statements not supported");
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new UnsupportedOperationException("type maps not supported");
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw new UnsupportedOperationException("type maps not supported");
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        throw new UnsupportedOperationException("holdability not supported");
    }

    @Override
    public int getHoldability() throws SQLException {
        throw new UnsupportedOperationException("holdability not supported");
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw new UnsupportedOperationException("transactions not supported");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw new UnsupportedOperationException("transactions not supported");
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw new UnsupportedOperationException("transactions not supported");
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new UnsupportedOperationException("transactions not supported");
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        throw new UnsupportedOperationException("result set options not supported");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        throw new UnsupportedOperationException("result set options not supported");
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        throw new UnsupportedOperationException("callable statements not supported");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedOperationException("generated keys not supported");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedOperationException("generated keys not supported");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedOperationException("generated keys not supported");
    }

    @Override
    public Clob createClob() throws SQLException {
        throw new UnsupportedOperationException("lobs not supported");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new UnsupportedOperationException("lobs not supported");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new UnsupportedOperationException("lobs not supported");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new UnsupportedOperationException("xml not supported");
    }

    /**
     * The timeout is ignored and no request goes to the cluster; the answer comes only from the
     * closed flag, so an unreachable cluster still reads as valid until close is called.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        return !closed;
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new UnsupportedOperationException("client info not supported");
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new UnsupportedOperationException("client info not supported");
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    /**
     * A new empty Properties on each call, so changes made to the returned object are not seen by
     * later calls.
     */
    @Override
    public Properties getClientInfo() throws SQLException {
        return new Properties();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new UnsupportedOperationException("arrays not supported");
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new UnsupportedOperationException("structs not supported");
    }

    @Override
    public void setSchema(String schema) throws SQLException {
    }

    @Override
    public String getSchema() throws SQLException {
        return null;
    }

    /**
     * The executor is not used: abort closes synchronously on the calling thread and can throw
     * whatever close throws.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        close();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new UnsupportedOperationException("network timeout not supported");
    }

    /**
     * 0 is the JDBC value for no timeout, consistent with setNetworkTimeout refusing to set one.
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        return 0;
    }
}
