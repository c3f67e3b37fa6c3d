/*
 * Serves rows of an HBaseResult to JDBC callers. next, close and isClosed delegate to that result,
 * which owns the cursor. Each index getter turns its 1-based position into a label, reads that
 * label's cell in the current row and decodes the bytes with HBase's Bytes helpers. Each label
 * getter first maps its label back to a position with findColumn, so both paths meet in the
 * private get methods. Those methods also set the wasNull flag that getObject and wasNull read, so
 * a getter has to run before wasNull means anything. Column labels and SQL types come from the
 * result's get2rsmd and get2rsmdSqlType lookups.
 */
package com.al.crm.nosql.jdbc.hbase;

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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * A forward-only, read-only view of an HBaseResult. Cells hold what HBaseUtils.convertToBytes
 * wrote, so each getter decodes those bytes; an empty cell reads as 0 (a SUM of zero is stored
 * empty). Unsupported methods throw the unchecked UnsupportedOperationException.
 */
public class HBaseResultSet implements ResultSet {

    /**
     * Holds the rows, the cursor and the column lookups; apart from wasNull, this class keeps no
     * row state of its own.
     */
    private final HBaseResult hbaseResult;

    /**
     * Only handed back by getStatement; nothing here reads from it or closes it.
     */
    private final HBaseStatement hbaseStatement;

    /**
     * Rewritten by every cell read in get(String): true only when the cell was missing, not when
     * it was present but empty. It stays false until the first getter runs.
     */
    private boolean wasNull;

    public HBaseResultSet(HBaseResult hbaseResult, HBaseStatement hbaseStatement) {
        this.hbaseResult = hbaseResult;
        this.hbaseStatement = hbaseStatement;
    }

    /**
     * The cell at a 1-based select position: the position gives the label, the label the column.
     */
    private byte[] get(Integer columnIndex) throws SQLException {
        // An int argument boxes to this Integer overload. The label looked up here then goes to
        // the String overload, which reads the cell and updates wasNull.
        return get(hbaseResult.get(columnIndex));
    }

    private byte[] get(String columnLabel) throws SQLException {
        // Two lookups: hbaseResult.get resolves the label, and getValue reads the resolved column
        // in the current row.
        byte[] value = hbaseResult.getValue(hbaseResult.get(columnLabel));
        // Only a missing cell counts as SQL NULL; an empty array leaves wasNull false, so the 0
        // that numeric getters return for it is reported as a real value.
        wasNull = value == null;
        return value;
    }

    /**
     * Covers both a missing cell and a zero-length one, so the numeric getters never hand Bytes an
     * empty array.
     */
    private static boolean isEmpty(byte[] value) {
        return value == null || value.length == 0;
    }

    @Override
    public boolean next() throws SQLException {
        // The getters read whichever row the cursor in hbaseResult points to, so they belong after
        // a call to next that returned true.
        return hbaseResult.next();
    }

    @Override
    public void close() throws SQLException {
        hbaseResult.clear();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return hbaseResult.isColseResult();
    }

    @Override
    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        // Bytes.toString decodes UTF-8. A missing cell gives null, and an empty cell gives the
        // empty string rather than a 0 as the numeric getters do.
        return Bytes.toString(get(columnIndex));
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        // Every label getter takes this route: findColumn turns the label into a position, then
        // the index getter turns that position back into a label. An unknown label therefore fails
        // with HBaseSQLException before any cell is read.
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        byte[] value = get(columnIndex);
        // A missing or empty cell reads as false; otherwise Bytes.toBoolean decodes the one-byte
        // form, where any nonzero byte means true.
        return isEmpty(value) ? false : Bytes.toBoolean(value);
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        byte[] value = get(columnIndex);
        // Read as a big-endian two-byte value: 0x01 0x2C gives 300.
        return isEmpty(value) ? 0 : Bytes.toShort(value);
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        byte[] value = get(columnIndex);
        // Read as a big-endian four-byte int: 0x00 0x00 0x01 0x2C gives 300, and four 0xFF bytes
        // give -1.
        return isEmpty(value) ? 0 : Bytes.toInt(value);
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        byte[] value = get(columnIndex);
        // Read as eight big-endian bytes: six zero bytes followed by 0x03 0xE8 give 1000. getDate
        // decodes its cells with the same Bytes.toLong.
        return isEmpty(value) ? 0 : Bytes.toLong(value);
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        byte[] value = get(columnIndex);
        // Bytes.toFloat takes four bytes as IEEE 754 bits, so 0x3F 0x80 0x00 0x00 gives 1.0f; for
        // an empty cell the int 0 widens to 0.0f.
        return isEmpty(value) ? 0 : Bytes.toFloat(value);
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        byte[] value = get(columnIndex);
        // Eight bytes taken as IEEE 754 double bits: 0x3F 0xF0 followed by six zero bytes gives
        // 1.0.
        return isEmpty(value) ? 0 : Bytes.toDouble(value);
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        // No decoding: a missing cell gives null and sets wasNull, and an empty cell gives a
        // zero-length array.
        return get(columnIndex);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        byte[] value = get(columnIndex);
        // Three cases: a missing cell gives null, an empty cell gives new Date(0), the epoch, and
        // otherwise the eight bytes are milliseconds since the epoch, so 86400000 gives one day
        // after it. No time zone is applied to that number.
        return value == null ? null : new Date(isEmpty(value) ? 0 : Bytes.toLong(value));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        // Built from getDate's milliseconds, so it holds no precision below one millisecond;
        // getDate has already set wasNull for this cell.
        Date date = getDate(columnIndex);
        return date == null ? null : new Timestamp(date.getTime());
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    /**
     * Decodes the cell by the column's type in hbase-db-structure.properties.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        Object value;
        // A column with no registered type comes back as null and is treated as VARCHAR below, so
        // it is read as a string.
        Integer sqlType = hbaseResult.get2rsmdSqlType(columnIndex);
        // Each branch calls a typed getter, which reads the cell again and resets wasNull; the
        // return below depends on that. FLOAT and REAL both decode as a four-byte float, and any
        // type not listed, such as CHAR or DECIMAL, falls through to getString.
        switch (sqlType == null ? Types.VARCHAR : sqlType) {
        case Types.INTEGER:
            value = getInt(columnIndex);
            break;
        case Types.BIGINT:
            value = getLong(columnIndex);
            break;
        case Types.SMALLINT:
            value = getShort(columnIndex);
            break;
        case Types.FLOAT:
        case Types.REAL:
            value = getFloat(columnIndex);
            break;
        case Types.DOUBLE:
            value = getDouble(columnIndex);
            break;
        case Types.BOOLEAN:
        case Types.BIT:
            value = getBoolean(columnIndex);
            break;
        case Types.DATE:
            value = getDate(columnIndex);
            break;
        case Types.TIMESTAMP:
            value = getTimestamp(columnIndex);
            break;
        case Types.BINARY:
        case Types.VARBINARY:
            value = getBytes(columnIndex);
            break;
        default:
            value = getString(columnIndex);
        }
        // A missing cell turns the typed default into null: for an INTEGER column with no cell,
        // getInt returns 0 but wasNull is true, so null is returned. An empty cell keeps its 0,
        // since wasNull stays false.
        return wasNull ? null : value;
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // A linear scan over positions 1 to getColumnCount that compares the label with each
        // position's label from get2rsmd, ignoring case. So "NAME" and "name" find the same
        // column, and if two positions share a label the lower one wins. getColumnCount is read
        // again on every pass.
        for (int i = 1; i <= hbaseResult.getColumnCount(); i++) {
            if (columnLabel.equalsIgnoreCase(hbaseResult.get2rsmd(i))) {
                return i;
            }
        }
        throw new HBaseSQLException("column [ " + columnLabel + " ] is not found");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Each call builds a new metadata object over the same HBaseResult.
        return new HBaseResultSetMetaData(hbaseResult);
    }

    @Override
    public Statement getStatement() throws SQLException {
        return hbaseStatement;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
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
    public int getType() throws SQLException {
        // Consistent with the methods below: next is the only way to move the cursor, and every
        // scrolling method throws.
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        // Single bytes are not decoded; getBytes returns such a cell raw.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // BigDecimal is refused for every column; getObject sends DECIMAL and NUMERIC columns to
        // getString instead.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        // Time values are not decoded; getTimestamp and getDate read eight-byte millisecond cells.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        // Streams are refused; getBytes is the supported way to read raw cell bytes.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public String getCursorName() throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    /**
     * None of the position queries or jumps below is implemented, so the only way to tell whether
     * rows remain is the return value of next.
     */
    @Override
    public boolean isBeforeFirst() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public boolean isFirst() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public boolean isLast() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public void beforeFirst() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public void afterLast() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public boolean first() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public boolean last() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    /**
     * No row number is tracked here; a caller that needs one must count its own next calls.
     */
    @Override
    public int getRow() throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public boolean previous() throws SQLException {
        throw new UnsupportedOperationException("scrolling not supported");
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // The fetch direction and size setters throw instead of ignoring the value, so code that
        // sets them on every result set needs to guard the call.
        throw new UnsupportedOperationException("setFetchDirection not supported");
    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        throw new UnsupportedOperationException("setFetchSize not supported");
    }

    @Override
    public int getFetchSize() throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    /**
     * Every row-change query and update method from here on throws, consistent with getConcurrency
     * reporting CONCUR_READ_ONLY.
     */
    @Override
    public boolean rowUpdated() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public boolean rowInserted() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateLong(int columnIndex, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateObject(int columnIndex, Object x, int length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateLong(String columnLabel, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateObject(String columnLabel, Object x, int length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void insertRow() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateRow() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void deleteRow() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void refreshRow() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        // Type maps are refused; getObject(int) picks the Java type from the column's registered
        // SQL type alone.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // Calendar variants throw. The plain getDate and getTimestamp apply no calendar or time
        // zone and use the stored long directly as epoch milliseconds.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        // URLs are not parsed; getString returns the text of such a column.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        // Row identifiers are refused; HBase row keys are not exposed through this interface.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public int getHoldability() throws SQLException {
        // Holdability is reported neither here nor on the connection, where both its getter and
        // its setter throw.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        // National character strings are refused, even though getString already decodes cells as
        // UTF-8 text.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        // Refused like getCharacterStream above; read the text with getString.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        throw new UnsupportedOperationException("updates not supported");
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // The typed getObject is refused; getObject(int) with a cast, or the matching typed
        // getter, is the supported route.
        throw new UnsupportedOperationException("getter not supported");
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw new UnsupportedOperationException("getter not supported");
    }
}
