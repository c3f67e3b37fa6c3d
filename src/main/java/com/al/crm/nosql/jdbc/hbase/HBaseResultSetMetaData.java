/*
 * Implements JDBC column metadata for an HBase query, reading the column count, labels, names and
 * SQL types from the HBaseResult it wraps. The per-column flags are constants, so every column
 * reports itself as case-sensitive, searchable, nullable, unsigned and read-only. Display size,
 * table name, type name, class name and wrapper lookups throw the unchecked
 * UnsupportedOperationException rather than SQLException.
 */
package com.al.crm.nosql.jdbc.hbase;

import com.al.crm.nosql.jdbc.hbase.custom.HBaseResult;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Columns of a query in select order: the label is the alias (or the column as written), the
 * name the column as written, and the type comes from hbase-db-structure.properties.
 */
public class HBaseResultSetMetaData implements ResultSetMetaData {

    /**
     * Source of every column-dependent answer; it is read on each call and never changed, so the
     * metadata always reflects the result it was built with.
     */
    private final HBaseResult hbaseResult;

    public HBaseResultSetMetaData(HBaseResult hbaseResult) {
        this.hbaseResult = hbaseResult;
    }

    @Override
    public int getColumnCount() throws SQLException {
        return hbaseResult.getColumnCount();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return hbaseResult.get2rsmd(column);
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        // Two-step lookup: the label returned for the column index is passed back to get2rsmd to
        // obtain the column name.
        return hbaseResult.get2rsmd(hbaseResult.get2rsmd(column));
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        Integer sqlType = hbaseResult.get2rsmdSqlType(column);
        // A column with no recorded type falls back to VARCHAR, so callers always get a
        // java.sql.Types code.
        return sqlType == null ? Types.VARCHAR : sqlType;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return false;
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        return true;
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        // Uses the columnNullable constant inherited from ResultSetMetaData.
        return columnNullable;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        return false;
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        // UnsupportedOperationException is unchecked, so a caller that catches only SQLException
        // will not catch it.
        throw new UnsupportedOperationException("display size not supported");
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        // An empty string is the JDBC value for "not applicable".
        return "";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        return 0;
    }

    @Override
    public int getScale(int column) throws SQLException {
        return 0;
    }

    @Override
    public String getTableName(int column) throws SQLException {
        throw new UnsupportedOperationException("table name not supported");
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        return "";
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        throw new UnsupportedOperationException("type name not supported");
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        // Paired with isWritable and isDefinitelyWritable returning false, so no column is ever
        // reported as updatable.
        return true;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        throw new UnsupportedOperationException("class name not supported");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }
}
