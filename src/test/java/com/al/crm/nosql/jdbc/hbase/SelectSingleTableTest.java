/*
 * Builds two tables once per class. TABLE gets 1500 rows written directly as Puts, each with a
 * text name and a binary int num. TYPED gets four JSON records whose age, score and born are typed
 * int, long and date. One shared HBaseConnection runs every query. Helpers reduce a ResultSet to a
 * row count or to the list of first-column values, or capture the message of a query that fails.
 * The tests cover comparisons, like, null, between, in, and/or, row-key conditions that shape the
 * scan, select items and functions, paging, rebinding parameters, statement lifecycle, and result
 * getters and metadata.
 */
package com.al.crm.nosql.jdbc.hbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.al.crm.nosql.jdbc.hbase.business.blm.BLMFactory;
import com.al.crm.nosql.jdbc.hbase.business.blm.executor.Executor;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SELECT on one table through HBaseConnection, over rows written with the business Executor and
 * with the business API. TYPED is named in src/test/resources/hbase-db-structure.properties, so it
 * is dropped and filled again on every run.
 */
public class SelectSingleTableTest {

    /**
     * The millisecond suffix makes TABLE new on each run; TYPED keeps a fixed name and is dropped
     * in fill instead.
     */
    private static final String TABLE = "it_single_" + System.currentTimeMillis();

    private static final String TYPED = "it_single_typed";

    /**
     * ann's born is expected back as exactly this text from to_char and as exactly these millis
     * from to_date and getDate.
     */
    private static final String BORN = "1990-01-02 03:04:05";

    private static HBaseConnection connection;

    @BeforeClass
    public static void fill() throws Exception {
        Executor executor = new Executor();
        executor.createTable(TABLE);
        List<Put> puts = new ArrayList<Put>();
        // %04d zero-pads the keys (r0000 to r1499), so their byte order matches the order of i.
        for (int i = 0; i < 1500; i++) {
            Put put = new Put(Bytes.toBytes(String.format("r%04d", i)));
            put.add(Bytes.toBytes("cf"), Bytes.toBytes("name"), Bytes.toBytes("n" + i));
            // Bytes.toBytes(int) writes four binary bytes, not text; the cf:num filter below binds
            // its values with setInt.
            put.add(Bytes.toBytes("cf"), Bytes.toBytes("num"), Bytes.toBytes(i));
            puts.add(put);
        }
        executor.executeUpdate(TABLE, puts);
        executor.close();
        connection = new HBaseConnection(HBaseConfiguration.create());

        HBaseAdmin admin = connection.getHbaseAdmin();
        // Dropping the table first means each run starts from exactly the four records below.
        // HBase needs a table disabled before it can be deleted.
        if (admin.tableExists(TYPED)) {
            admin.disableTable(TYPED);
            admin.deleteTable(TYPED);
        }
        // Only these three fields get a declared type.
        Map<String, ColDataType> types = new HashMap<String, ColDataType>();
        types.put("age", ColDataType.INTEGER);
        types.put("score", ColDataType.LONG);
        types.put("born", ColDataType.DATE);
        // Row keys are the ids; dan has no city.
        BLMFactory.getInstance().getBLMBusi("json").insertBusiData(null, null, TYPED, Arrays.asList("id"), null, ("["
                + "{'id':'a1','name':'ann','city':'rome','code':'10','age':30,'score':300,'born':'" + BORN + "'},"
                + "{'id':'a2','name':'bob','city':'oslo','code':'20','age':40,'score':400,'born':'1985-06-07 00:00:00'},"
                + "{'id':'a3','name':'cid','city':'rome','code':'30','age':25,'score':250,'born':'2000-12-31 23:59:59'},"
                + "{'id':'b1','name':'dan','code':'40','age':50,'score':500,'born':'1970-03-04 00:00:00'}]")
                .replace('\'', '"'), types);
    }

    @AfterClass
    public static void close() throws Exception {
        connection.close();
    }

    private static int count(ResultSet rs) throws Exception {
        int rows = 0;
        while (rs.next()) {
            rows++;
        }
        return rows;
    }

    /** The first column of every row, in order. */
    private static String names(ResultSet rs) throws Exception {
        List<String> names = new ArrayList<String>();
        while (rs.next()) {
            names.add(rs.getString(1));
        }
        return names.toString();
    }

    /** Names of the TYPED rows that pass the condition. */
    private static String where(String condition) throws Exception {
        // The condition is pasted after where; for example, where("cf:code = '20'") runs "select
        // cf:name from it_single_typed where cf:code = '20'".
        return names(connection.createStatement().executeQuery(
                "select cf:name from " + TYPED + " where " + condition));
    }

    /**
     * Returns the message of any exception thrown by executeQuery. If the query runs, fail throws,
     * so the return null after it is never reached.
     */
    private static String failure(String sql) throws Exception {
        try {
            connection.createStatement().executeQuery(sql);
        } catch (Exception e) {
            return e.getMessage();
        }
        fail(sql);
        return null;
    }

    private static long millis(String time) {
        // Timestamp.valueOf parses "yyyy-mm-dd hh:mm:ss" text in the JVM default time zone.
        return Timestamp.valueOf(time).getTime();
    }

    @Test
    public void scanReadsPastTheScannerCaching() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery("select cf:name from " + TABLE);
        // All 1500 rows must be counted, so the result set has to keep fetching after each batch
        // the scanner returns.
        assertEquals(1500, count(rs));
    }

    @Test
    public void clearParametersLetsNewValuesFilterAgain() throws Exception {
        PreparedStatement statement = connection.prepareStatement(
                "select cf:name from " + TABLE + " where cf:num = ?");
        statement.setInt(1, 7);
        ResultSet rs = statement.executeQuery();
        assertTrue(rs.next());
        assertEquals("n7", rs.getString(1));
        assertFalse(rs.next());

        // clearParameters drops the bound 7 before 9 is bound in its place.
        statement.clearParameters();
        statement.setInt(1, 9);
        rs = statement.executeQuery();
        assertTrue(rs.next());
        assertEquals("n9", rs.getString(1));
        assertFalse(rs.next());

        // A null matches no row, not the row holding the type code.
        statement.setNull(1, Types.INTEGER);
        assertEquals(0, count(statement.executeQuery()));
    }

    @Test
    public void settingAParameterAgainReplacesItsValue() throws Exception {
        PreparedStatement age = connection.prepareStatement("select cf:name from " + TYPED + " where cf:age > ?");
        age.setInt(1, 40);
        // Ages are ann 30, bob 40, cid 25 and dan 50. Only dan is over 40; over 30 adds bob.
        assertEquals("[dan]", names(age.executeQuery()));
        age.setInt(1, 30);
        assertEquals("[bob, dan]", names(age.executeQuery()));

        PreparedStatement code = connection.prepareStatement("select cf:name from " + TYPED + " where cf:code = ?");
        code.setString(1, "20");
        assertEquals("[bob]", names(code.executeQuery()));
        code.setString(1, "30");
        assertEquals("[cid]", names(code.executeQuery()));

        PreparedStatement score = connection.prepareStatement(
                "select cf:name from " + TYPED + " where cf:score between ? and ?");
        score.setLong(1, 400L);
        score.setLong(2, 500L);
        // Scores are 300, 400, 250 and 500. Both bounds are inclusive: 400 to 500 gives bob and
        // dan, and 250 to 300 gives ann and cid.
        assertEquals("[bob, dan]", names(score.executeQuery()));
        score.setLong(1, 250L);
        score.setLong(2, 300L);
        assertEquals("[ann, cid]", names(score.executeQuery()));

        PreparedStatement born = connection.prepareStatement(
                "select cf:name from " + TYPED + " where cf:born < to_date(?, 'yyyy-mm-dd')");
        born.setString(1, "1980-01-01");
        // Only dan (1970) was born before 1980. The 1989 bound after clearParameters adds bob
        // (1985).
        assertEquals("[dan]", names(born.executeQuery()));
        born.clearParameters();
        born.setString(1, "1989-01-01");
        assertEquals("[bob, dan]", names(born.executeQuery()));
    }

    @Test
    public void statementsRunAndClose() throws Exception {
        Statement statement = connection.createStatement();
        // execute returns true when the statement produced a result set, which getResultSet then
        // hands out.
        assertTrue(statement.execute("select cf:name from " + TYPED + " where cf:code = '20'"));
        assertEquals("[bob]", names(statement.getResultSet()));
        statement.close();
        assertTrue(statement.isClosed());

        PreparedStatement prepared = connection.prepareStatement(
                "select cf:name from " + TYPED + " where cf:code in (?, '30', ?)");
        prepared.setString(1, "10");
        prepared.setObject(2, "40");
        assertTrue(prepared.execute());
        assertEquals("[ann, cid, dan]", names(prepared.getResultSet()));

        // Closing a connection that has run nothing still marks it closed.
        HBaseConnection other = new HBaseConnection(HBaseConfiguration.create());
        other.close();
        assertTrue(other.isClosed());
    }

    @Test
    public void executingAgainReadsOnlyTheNewScan() throws Exception {
        PreparedStatement statement = connection.prepareStatement(
                "select cf:name from " + TYPED + " where cf:code >= ?");
        statement.setString(1, "10");
        // The first result is left mostly unread. The second must hold only the rows of its own
        // scan (codes 30 and 40), with nothing left over from the first.
        assertTrue(statement.executeQuery().next());
        statement.setString(1, "30");
        assertEquals("[cid, dan]", names(statement.executeQuery()));
    }

    @Test
    public void comparisonsTakeLiteralsAsTextAndTypedValuesAsBound() throws Exception {
        // Codes are ann 10, bob 20, cid 30 and dan 40. A quoted '20' and a bare 20 give matching
        // results in these cases.
        assertEquals("[bob]", where("cf:code = '20'"));
        assertEquals("[ann, cid, dan]", where("cf:code <> '20'"));
        assertEquals("[cid, dan]", where("cf:code > 20"));
        assertEquals("[bob, cid, dan]", where("cf:code >= '20'"));
        assertEquals("[ann]", where("cf:code < '20'"));
        assertEquals("[ann, bob]", where("cf:code <= 20"));
        assertEquals("[ann, cid]", where("cf:born > to_date('1989-01-01', 'yyyy-mm-dd')"));

        PreparedStatement statement = connection.prepareStatement("select cf:name from " + TYPED
                + " where cf:age > ? and cf:score <= ? and cf:born < ? and cf:born >= to_date(?, 'yyyymmdd')");
        statement.setInt(1, 26);
        statement.setLong(2, 450L);
        statement.setDate(3, new Date(millis("1995-01-01 00:00:00")));
        statement.setString(4, "19800101");
        assertEquals("[ann, bob]", names(statement.executeQuery()));

        // '1989' does not fit yyyy-mm-dd, so the query fails; a column without a family prefix is
        // rejected as well.
        assertTrue(failure("select cf:name from " + TYPED + " where cf:born > to_date('1989', 'yyyy-mm-dd')")
                .contains("date pattern [ yyyy-mm-dd ] is not match"));
        assertTrue(failure("select cf:name from " + TYPED + " where name = 'x'")
                .contains("ColName format is not for HBase"));
    }

    @Test
    public void likeNullBetweenAndIn() throws Exception {
        assertEquals("[ann]", where("cf:name like 'a%'"));
        // ann and dan end in n, so not like '%n' leaves bob and cid.
        assertEquals("[bob, cid]", where("cf:name not like '%n'"));
        assertEquals("[dan]", where("cf:city is null"));
        // dan lacks cf:city, so only is null lets him pass.
        assertEquals("[ann, bob, cid]", where("cf:city is not null"));
        assertEquals("[bob]", where("cf:city <> 'rome'"));
        // A quoted and an unquoted bound may be mixed. 20 to 30 inclusive gives bob and cid.
        assertEquals("[bob, cid]", where("cf:code between '20' and 30"));
        assertEquals("[ann, dan]", where("cf:code not between '20' and '30'"));
        assertEquals("[ann, cid]", where("cf:code in ('10', '30')"));
        assertEquals("[bob, dan]", where("cf:code not in ('10', '30')"));
        assertEquals("[bob, cid, dan]", where("cf:code not in ('10')"));

        PreparedStatement statement = connection.prepareStatement(
                "select cf:name from " + TYPED + " where cf:age between ? and ? and cf:code not in (?, ?)");
        statement.setInt(1, 25);
        statement.setInt(2, 40);
        statement.setString(3, "10");
        statement.setBytes(4, Bytes.toBytes("20"));
        assertEquals("[cid]", names(statement.executeQuery()));
    }

    @Test
    public void andOrAndParentheses() throws Exception {
        assertEquals("[ann, cid]", where("cf:code = '10' or cf:code = '30'"));
        assertEquals("[cid]", where("cf:city = 'rome' and cf:code = '30'"));
        // The parentheses put the OR under the AND. Of the rome rows, ann and cid, only ann has
        // code 10 or 20.
        assertEquals("[ann]", where("cf:city = 'rome' and (cf:code = '10' or cf:code = '20')"));

        PreparedStatement statement = connection.prepareStatement(
                "select cf:name from " + TYPED + " where cf:age = ? or cf:name like ?");
        statement.setInt(1, 50);
        statement.setString(2, "b%");
        // dan passes on age 50 and bob on the like, so either side of the OR is enough.
        assertEquals("[bob, dan]", names(statement.executeQuery()));
    }

    @Test
    public void rowKeyConditionsAndScanRange() throws Exception {
        // The row keys are the ids a1, a2, a3 and b1.
        assertEquals("[bob]", where("rowKey = 'a2'"));
        assertEquals("[ann, cid, dan]", where("rowKey <> 'a2'"));
        assertEquals("[cid, dan]", where("rowKey > 'a2'"));
        assertEquals("[ann, dan]", where("rowKey in ('a1', 'b1')"));
        // Rows inside a2 to a3 are removed, both ends included, which leaves a1 and b1.
        assertEquals("[ann, dan]", where("rowKey not between 'a2' and 'a3'"));
        // between sets the scan's start row and its stop row, which the scan leaves out.
        assertEquals("[bob, cid]", where("rowKey between 'a2' and 'b1'"));

        PreparedStatement statement = connection.prepareStatement(
                "select cf:name from " + TYPED + " where rowKey between ? and ? and cf:code <> '20'");
        statement.setString(1, "a2");
        statement.setString(2, "c");
        // a2 to c covers a2, a3 and b1, and code <> '20' drops bob, leaving cid and dan.
        assertEquals("[cid, dan]", names(statement.executeQuery()));

        // like is refused on rowKey.
        assertTrue(failure("select cf:name from " + TYPED + " where rowKey like 'a%'")
                .contains("ColName [ rowKey like ] is not yet"));
    }

    @Test
    public void selectItems() throws Exception {
        // The select mixes an alias given without as, a family column with no alias, a quoted
        // literal with an alias, a bare number, endRowKey and a to_char expression.
        ResultSet rs = connection.createStatement().executeQuery("select t.cf:name n, cf:city, 'k' as kk, 7, endRowKey,"
                + " to_char(t.cf:born, 'yyyy-mm-dd hh24:mi:ss') from " + TYPED + " t where rowKey = 'a1'");
        assertTrue(rs.next());
        assertEquals("ann", rs.getString("n"));
        assertEquals("rome", rs.getString(2));
        assertEquals("k", rs.getString("kk"));
        assertEquals("7", rs.getString(4));
        // For row a1, endRowKey reads "a1^".
        assertEquals("a1^", rs.getString(5));
        // An unaliased to_char is looked up by the column it wraps, including its table alias.
        assertEquals(BORN, rs.getString("t.cf:born"));
        assertFalse(rs.next());

        rs = connection.createStatement().executeQuery(
                "select to_date(cf:born, 'yyyy-mm-dd') d from " + TYPED + " where rowKey = 'a1'");
        assertTrue(rs.next());
        // to_date read through alias d gives a Date with the same millis as BORN.
        assertEquals(millis(BORN), rs.getDate("d").getTime());

        // select * is refused.
        assertTrue(failure("select * from " + TYPED)
                .contains("mybatis or ibatis implementation does not support [ * ] query"));
        // to_char on a text column only fails when next() reads a row; executeQuery itself
        // succeeds.
        ResultSet text = connection.createStatement().executeQuery(
                "select to_char(cf:name, 'yyyy-mm-dd') from " + TYPED);
        try {
            text.next();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("[ to_char ] date pattern [ yyyy-mm-dd ] is not match"));
        }
    }

    @Test
    public void pagingWithLimitAndStartRow() throws Exception {
        // In row-key order, limit 2 keeps ann and bob; startrow 'a2' moves the start to bob.
        assertEquals("[ann, bob]", where("cf:code > '0' limit 2"));
        assertEquals("[bob, cid]", where("cf:code > '0' limit 2 startrow 'a2'"));
        // With a rowKey range the scan starts at the later of its start and startrow.
        assertEquals("[bob]", where("rowKey between 'a2' and 'a3' limit 5 startrow 'a1'"));

        PreparedStatement statement = connection.prepareStatement(
                "select cf:name from " + TYPED + " where cf:city = ? limit ? startrow ?");
        statement.setString(1, "rome");
        statement.setLong(2, 1L);
        statement.setBytes(3, Bytes.toBytes("a2"));
        assertEquals("[cid]", names(statement.executeQuery()));
    }

    @Test
    public void gettersAndMetaData() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery("select cf:name, cf:age age, cf:score,"
                + " cf:born, cf:city, 'k' from " + TYPED + " where rowKey = 'b1'");
        assertTrue(rs.next());
        // Row b1 is dan, whose record has no city.
        assertEquals("dan", rs.getString("cf:name"));
        assertArrayEquals(Bytes.toBytes("dan"), rs.getBytes(1));
        assertEquals(50, rs.getInt(2));
        assertEquals(Integer.valueOf(50), rs.getObject("age"));
        assertEquals(500L, rs.getLong("cf:score"));
        assertEquals(Long.valueOf(500), rs.getObject(3));
        assertEquals(millis("1970-03-04 00:00:00"), rs.getDate(4).getTime());
        assertEquals(new Date(millis("1970-03-04 00:00:00")), rs.getObject("cf:born"));
        // wasNull reflects the last getter: born was present, and the missing city gives a null
        // string and then true.
        assertFalse(rs.wasNull());
        assertNull(rs.getString(5));
        assertTrue(rs.wasNull());
        assertEquals("k", rs.getObject(6));

        ResultSetMetaData meta = rs.getMetaData();
        // The label comes from the alias and the name from the column. Declared types map to
        // INTEGER, BIGINT and DATE, while the untyped column and the literal are VARCHAR.
        assertEquals(6, meta.getColumnCount());
        assertEquals("age", meta.getColumnLabel(2));
        assertEquals("cf:age", meta.getColumnName(2));
        int[] types = {Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DATE, Types.VARCHAR, Types.VARCHAR};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], meta.getColumnType(i + 1));
        }
        try {
            // An unknown label throws, with the label named in the message.
            rs.getInt("none");
            fail();
        } catch (Exception e) {
            assertEquals("column [ none ] is not found", e.getMessage());
        }
    }
}
