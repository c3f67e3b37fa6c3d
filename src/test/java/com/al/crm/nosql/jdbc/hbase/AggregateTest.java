/*
 * Checks COUNT and SUM queries through the JDBC connection against data written once before all
 * tests. fill inserts four JSON records into a table named after the current time and one record
 * into a second table, then opens the shared connection that close releases after the last test.
 * Each test runs SELECT text and compares either the rows, flattened into one string by rows, or
 * the ending of an SQLException message.
 */
package com.al.crm.nosql.jdbc.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.al.crm.nosql.jdbc.hbase.business.blm.BLMFactory;
import com.al.crm.nosql.jdbc.hbase.business.blm.IBLMBusi;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * COUNT and SUM run as a MapReduce job into a temporary table, over records stored without types.
 */
public class AggregateTest {

    /**
     * The millisecond suffix gives each run its own table names.
     */
    private static final String TABLE = "agg_" + System.currentTimeMillis();

    private static final String OTHER = TABLE + "_other";

    private static HBaseConnection connection;

    @BeforeClass
    public static void fill() throws Exception {
        IBLMBusi busi = BLMFactory.getInstance().getBLMBusi(IBLMBusi.JSON_PATTERN);
        // Only rows 1 and 2 carry p, q and k; k is declared LONG, every other value goes in
        // untyped, and e is empty in all four rows.
        busi.insertBusiData(null, null, TABLE, Arrays.asList("id"), null,
                "[{\"id\":\"1\",\"g\":\"a\",\"a\":\"x\",\"n\":5,\"e\":\"\",\"p\":\"a\",\"q\":\"bc\",\"k\":200},"
                        + "{\"id\":\"2\",\"g\":\"a\",\"a\":\"y\",\"n\":7,\"e\":\"\",\"p\":\"ab\",\"q\":\"c\",\"k\":201},"
                        + "{\"id\":\"3\",\"g\":\"b\",\"a\":\"z\",\"n\":10,\"e\":\"\"},"
                        + "{\"id\":\"4\",\"g\":\"c\",\"a\":\"w\",\"n\":100,\"e\":\"\"}]",
                Collections.singletonMap("k", ColDataType.LONG));
        // A single record with g = d, read by the concurrent test.
        busi.insertBusiData(null, null, OTHER, Arrays.asList("id"), null, "{\"id\":\"1\",\"g\":\"d\",\"a\":\"v\"}",
                Collections.<String, ColDataType>emptyMap());
        connection = new HBaseConnection(HBaseConfiguration.create());
    }

    @AfterClass
    public static void close() throws Exception {
        connection.close();
    }

    @Test
    public void countAndSumOverTheFilteredRows() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery(
                "select count(cf:a) as cf:cnt, sum(cf:n) as cf:total from " + TABLE + " where cf:g <> 'c'");
        // The filter keeps rows 1 to 3: count 3, sum 5 + 7 + 10 = 22.
        assertTrue(rs.next());
        assertEquals(3, rs.getLong("cf:cnt"));
        assertEquals(22, rs.getLong("cf:total"));
        assertFalse(rs.next());
    }

    @Test
    public void groupByGivesOneRowPerGroupWithItsValue() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery(
                "select cf:g, count(cf:a) as cf:cnt, sum(cf:n) as cf:total from " + TABLE + " group by cf:g");
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            rows.append(rs.getString(1)).append(rs.getLong(2)).append(rs.getLong(3)).append(' ');
        }
        // Values are appended with no separator: group a with count 2 and sum 12 gives a212, b
        // gives b110 and c gives c1100.
        assertEquals("a212 b110 c1100 ", rows.toString());
    }

    @Test
    public void aSumOverEmptyValuesReadsAsZero() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery("select sum(cf:e) as cf:s from " + TABLE);
        assertTrue(rs.next());
        // Every e is the empty string, which must sum to 0.
        assertEquals(0, rs.getLong(1));
    }

    @Test
    public void limitUnaliasedFunctionsAndFailedJobsAreRefused() throws Exception {
        // Each query must fail with a message ending in the text beside it: LIMIT with an
        // aggregate, an aggregate with no alias, an alias with no colon, and a job summing text.
        String[][] cases = {
            {"select count(cf:a) as cf:cnt from " + TABLE + " limit 10", "Function [ Count ] [ Sum ] can not paging!!!"},
            {"select count(cf:a) from " + TABLE, "Function [ count ] needs an alias family:qualifier"},
            {"select sum(cf:n) as total from " + TABLE, "Function [ sum ] needs an alias family:qualifier"},
            // cf:a holds text, which the job cannot sum
            {"select sum(cf:a) as cf:s from " + TABLE, "Function [ Count ] [ Sum ] job failed!!!"},
        };
        for (String[] c : cases) {
            String message = null;
            try {
                connection.createStatement().executeQuery(c[0]);
            } catch (SQLException e) {
                message = e.getMessage();
            }
            // message stays null when no exception is thrown, which fails the check with the SQL
            // shown.
            assertTrue(c[0] + ": " + message, message != null && message.endsWith(c[1]));
        }
    }

    @Test
    public void aRowKeyConditionCountsItsRow() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery(
                "select count(cf:a) as cf:cnt from " + TABLE + " where rowKey = '1'");
        assertTrue(rs.next());
        assertEquals(1, rs.getLong("cf:cnt"));
    }

    @Test
    public void eachCountAndSumKeepsItsOwnTotal() throws Exception {
        // Group a has two a and two n values, n sum 5 + 7 = 12 and id sum 1 + 2 = 3; b and c each
        // hold one row, with ids 3 and 4.
        assertEquals("a,2,2,12,3 b,1,1,10,3 c,1,1,100,4 ", rows(connection, 1, "select cf:g, count(cf:a) as cf:c1, "
                + "count(cf:n) as cf:c2, sum(cf:n) as cf:s1, sum(cf:id) as cf:s2 from " + TABLE + " group by cf:g"));
        // The same aggregate written twice still gives two columns, each counting all 4 rows.
        assertEquals("4,4 ", rows(connection, 0, "select count(cf:a) as cf:c1, count(cf:a) as cf:c2 from " + TABLE));
    }

    @Test
    public void groupsWhoseValuesLookAlikeStayApart() throws Exception {
        // Groups (a, bc) and (ab, c) must stay two rows; rows 3 and 4, which lack p and q, give no
        // row here.
        assertEquals("a,1 ab,1 ", rows(connection, 1, "select cf:p, count(cf:a) as cf:cnt from " + TABLE + " group by cf:p, cf:q"));
        // k holds the 8-byte longs 200 and 201
        assertEquals("a,1 a,1 ", rows(connection, 1, "select cf:g, count(cf:a) as cf:cnt from " + TABLE + " group by cf:k"));
    }

    @Test
    public void aPlainColumnMissingFromTheGroupReadsAsNull() throws Exception {
        // Only row 3 passes the filter and it has no p; the null read there prints as null through
        // StringBuilder.append.
        assertEquals("b,null,1 ", rows(connection, 2, "select cf:g, cf:p, count(cf:a) as cf:cnt from " + TABLE + " where cf:g = 'b' group by cf:g"));
    }

    @Test
    public void constantsBesideCountNeedNoCellName() throws Exception {
        // Constants need no family:qualifier alias; the two string columns read x and y beside the
        // count of 4.
        assertEquals("x,y,4 ", rows(connection, 2, "select 'x', 'y' as v, count(cf:a) as cf:cnt from " + TABLE));
    }

    @Test
    public void aggregatesRunningAtOnceKeepTheirOwnColumns() throws Exception {
        // A second thread with its own connection counts the other table while this thread counts
        // the main one; each must see only its own groups.
        Future<String> other = Executors.newSingleThreadExecutor().submit(() -> {
            try (HBaseConnection own = new HBaseConnection(HBaseConfiguration.create())) {
                return rows(own, 1, "select cf:g, count(cf:a) as cf:cnt from " + OTHER + " group by cf:g");
            }
        });
        assertEquals("a,2 b,1 c,1 ", rows(connection, 1, "select cf:g, count(cf:a) as cf:cnt from " + TABLE + " group by cf:g"));
        assertEquals("d,1 ", other.get());
    }

    /** The rows, each followed by a space: the first strings columns as text, the others as longs, joined by commas. */
    private static String rows(HBaseConnection on, int strings, String sql) throws Exception {
        ResultSet rs = on.createStatement().executeQuery(sql);
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            // Columns 1 to strings are read with getString and the rest with getLong, so with
            // strings 1 a row of g a and count 2 becomes a,2.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                rows.append(i > 1 ? "," : "").append(i <= strings ? rs.getString(i) : String.valueOf(rs.getLong(i)));
            }
            rows.append(' ');
        }
        return rows.toString();
    }
}
