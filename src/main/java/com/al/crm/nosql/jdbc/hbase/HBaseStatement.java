/*
 * Gives JDBC Statement behaviour over HBase by turning each SQL string into a new Executor built
 * from the connection's configuration, table pool and admin handle. executeQuery runs that
 * Executor and keeps the wrapped HBaseResultSet in a package-visible field, which getResultSet
 * returns and HBasePreparedStatement also writes. The connection reference doubles as the open
 * flag: close sets it to null and isClosed reports true from then on. Several optional Statement
 * features throw unchecked exceptions, while setMaxRows and setFetchSize accept a value and store
 * nothing.
 */
package com.al.crm.nosql.jdbc.hbase;

import com.al.crm.nosql.jdbc.hbase.custom.Executor;
import com.al.crm.nosql.jdbc.hbase.custom.HBaseResult;
import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Holds no Executor of its own; each string-taking execute call builds one locally, so only the
 * last result-set reference and the warning field persist between calls.
 */
public class HBaseStatement implements Statement {

    /**
     * Non-null while open; close nulls it, isClosed tests it, and once it is null the execute
     * methods throw NullPointerException when they ask it for configuration.
     */
    private HBaseConnection hbaseConnection;

    /**
     * Package-private so the subclass can store its result here; null until an executeQuery runs,
     * then it holds the most recent result set.
     */
    HBaseResultSet hbaseResultSet;

    /**
     * Nothing in this class assigns it, so getWarnings returns whatever it holds, null by default.
     */
    SQLWarning sqlWarning;

    /**
     * Only records the connection; no HBase work happens until an execute method runs.
     */
    public HBaseStatement(HBaseConnection hbaseConnection) throws HBaseSQLException {
        this.hbaseConnection = hbaseConnection;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Throws for every interface, including this class itself, so wrapper-aware callers cannot
        // unwrap the statement.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#executeQuery(java.lang.String)
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // The Executor is local to this call, so no placeholder values can be bound on this path;
        // setParameter is called before query, the same order the prepared statement uses at
        // construction.
        Executor executor = new Executor(getHbaseConnection().getConfiguration(), getHbaseConnection()
                .getTablePool(), getHbaseConnection().getHbaseAdmin(), sql);
        executor.setParameter();
        HBaseResult hbaseResult = executor.query();
        // Overwrites any earlier result-set reference, with this statement recorded as owner.
        hbaseResultSet = new HBaseResultSet(hbaseResult, this);
        return hbaseResultSet;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#executeUpdate(java.lang.String)
     */
    @Override
    public int executeUpdate(String sql) throws SQLException {
       
        // Returns 0 for any SQL and builds no Executor; execute(sql) sends every non-select here.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#close()
     */
    @Override
    public void close() throws SQLException {
        // Only drops the connection reference, so the stored result set stays reachable through
        // getResultSet and calling close twice has the same effect as once.
        hbaseConnection = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getMaxFieldSize()
     */
    @Override
    public int getMaxFieldSize() throws SQLException {
        // This and several methods below throw a plain RuntimeException rather than SQLException,
        // so JDBC code that catches only SQLException will not handle them.
        throw new RuntimeException("max field size not supported");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#setMaxFieldSize(int)
     */
    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        throw new RuntimeException("max field size not supported");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getMaxRows()
     */
    @Override
    public int getMaxRows() throws SQLException {
        // Reports 0, the JDBC value for no limit; setMaxRows below stores nothing, so this stays 0
        // whatever a caller sets.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#setMaxRows(int)
     */
    @Override
    public void setMaxRows(int max) throws SQLException {
        
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#setEscapeProcessing(boolean)
     */
    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        // Passing true does nothing; only a request to turn escape processing off throws.
        if (!enable) {
            throw new RuntimeException("why do you want to turn escape processing off?");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getQueryTimeout()
     */
    @Override
    public int getQueryTimeout() throws SQLException {
        throw new RuntimeException("query timeout not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#setQueryTimeout(int)
     */
    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        throw new RuntimeException("query timeout not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#cancel()
     */
    @Override
    public void cancel() throws SQLException {
        throw new RuntimeException("not supported yet - can be");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getWarnings()
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        return sqlWarning;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#clearWarnings()
     */
    @Override
    public void clearWarnings() throws SQLException {
        // Throws, so the usual pattern of calling getWarnings and then clearWarnings fails at the
        // second step.
        throw new RuntimeException("not supported yet - can be");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#setCursorName(java.lang.String)
     */
    @Override
    public void setCursorName(String name) throws SQLException {
        throw new UnsupportedOperationException("can't set cursor name");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#execute(java.lang.String)
     */
    @Override
    public boolean execute(String sql) throws SQLException {
       
        // This Executor serves only the isSelectStatement test; on the select path executeQuery
        // creates a second Executor for the same SQL, so one execute("SELECT ...") call creates
        // two.
        Executor executor = new Executor(getHbaseConnection().getConfiguration(), getHbaseConnection()
                .getTablePool(), getHbaseConnection().getHbaseAdmin(), sql);
        if(executor.isSelectStatement()){
            executeQuery( sql);
            return true;
        
        }else{
            // Non-selects go to executeUpdate, which returns 0; false is the JDBC signal that no
            // result set was produced.
            executeUpdate(sql);
            return false;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getResultSet()
     */
    @Override
    public ResultSet getResultSet() throws SQLException {
        // Returns whichever result set the last executeQuery of either class stored, or null if
        // none has run; a non-select execute does not clear it, so an earlier result can still
        // come back.
        return hbaseResultSet;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getUpdateCount()
     */
    @Override
    public int getUpdateCount() throws SQLException {
        throw new RuntimeException("getUpdateCount not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getMoreResults()
     */
    @Override
    public boolean getMoreResults() throws SQLException {
        throw new RuntimeException("getMoreResults not supported");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#setFetchDirection(int)
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new RuntimeException("fetch direction not done yet");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getFetchDirection()
     */
    @Override
    public int getFetchDirection() throws SQLException {
        throw new RuntimeException("fetch direction not done yet");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#setFetchSize(int)
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getFetchSize()
     */
    @Override
    public int getFetchSize() throws SQLException {
        // Always 0 because setFetchSize above discards its argument; in JDBC, 0 leaves the fetch
        // size to the driver.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getResultSetConcurrency()
     */
    @Override
    public int getResultSetConcurrency() throws SQLException {
        // A fixed value with no setter to change it, as is the type returned by getResultSetType.
        return ResultSet.CONCUR_READ_ONLY;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getResultSetType()
     */
    @Override
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#addBatch(java.lang.String)
     */
    @Override
    public void addBatch(String sql) throws SQLException {
         // Batch calls throw here, as do clearBatch and executeBatch.
         throw new UnsupportedOperationException("batch not supported");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#clearBatch()
     */
    @Override
    public void clearBatch() throws SQLException {
        throw new UnsupportedOperationException("batch not supported");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#executeBatch()
     */
    @Override
    public int[] executeBatch() throws SQLException {
        throw new UnsupportedOperationException("batch not supported");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getConnection()
     */
    @Override
    public Connection getConnection() throws SQLException {
        // Returns null after close, since close clears the field this returns.
        return hbaseConnection;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getMoreResults(int)
     */
    @Override
    public boolean getMoreResults(int current) throws SQLException {
        throw new RuntimeException("getMoreResults not supported");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getGeneratedKeys()
     */
    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
       throw new RuntimeException("getGeneratedKeys notn done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#executeUpdate(java.lang.String, int)
     */
    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new RuntimeException("executeUpdate not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#executeUpdate(java.lang.String, int[])
     */
    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new RuntimeException("executeUpdate not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#executeUpdate(java.lang.String, java.lang.String[])
     */
    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new RuntimeException("executeUpdate not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#execute(java.lang.String, int)
     */
    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new RuntimeException("execute not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#execute(java.lang.String, int[])
     */
    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new RuntimeException("execute not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#execute(java.lang.String, java.lang.String[])
     */
    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new RuntimeException("execute not done");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#getResultSetHoldability()
     */
    @Override
    public int getResultSetHoldability() throws SQLException {
        // The only method here that throws SQLFeatureNotSupportedException, a checked SQLException
        // subtype, instead of an unchecked exception.
        throw new SQLFeatureNotSupportedException();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#isClosed()
     */
    @Override
    public boolean isClosed() throws SQLException {
        // Closed means only that the connection reference is null, so a later setHbaseConnection
        // with a non-null value makes this return false again.
        if(hbaseConnection == null){
            return true;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#setPoolable(boolean)
     */
    @Override
    public void setPoolable(boolean poolable) throws SQLException {
       // true is accepted but not stored, so isPoolable still returns false afterwards; false
       // throws.
       if (!poolable) {
            throw new RuntimeException("why don't you want me to be poolable?");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.sql.Statement#isPoolable()
     */
    @Override
    public boolean isPoolable() throws SQLException {
        return false;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        // Throws, while isCloseOnCompletion below reports false, consistent with this feature
        // never being turned on.
        throw new RuntimeException("closeOnCompletion not supported");
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }

    /**
     * @return the hbaseConnection
     */
    public HBaseConnection getHbaseConnection() {
        // The execute methods use this to build each Executor; it returns null after close.
        return hbaseConnection;
    }

    /**
     * @param hbaseConnection the hbaseConnection to set
     */
    public void setHbaseConnection(HBaseConnection hbaseConnection) {
        // Sets the connection later Executors are built from; passing null has the same effect on
        // isClosed and getConnection as close.
        this.hbaseConnection = hbaseConnection;
    }



}
