package com.al.crm.nosql.jdbc.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.al.crm.nosql.jdbc.hbase.business.blm.BLMFactory;
import com.al.crm.nosql.jdbc.hbase.business.blm.IBLMBusi;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * COUNT and SUM run as a MapReduce job into a temporary table, over records stored without types.
 */
public class AggregateTest {

    private static final String TABLE = "agg_" + System.currentTimeMillis();

    private static HBaseConnection connection;

    @BeforeClass
    public static void fill() throws Exception {
        IBLMBusi busi = BLMFactory.getInstance().getBLMBusi(IBLMBusi.JSON_PATTERN);
        busi.insertBusiData(null, null, TABLE, Arrays.asList("id"), null,
                "[{\"id\":\"1\",\"g\":\"a\",\"a\":\"x\",\"n\":5,\"e\":\"\"},"
                        + "{\"id\":\"2\",\"g\":\"a\",\"a\":\"y\",\"n\":7,\"e\":\"\"},"
                        + "{\"id\":\"3\",\"g\":\"b\",\"a\":\"z\",\"n\":10,\"e\":\"\"},"
                        + "{\"id\":\"4\",\"g\":\"c\",\"a\":\"w\",\"n\":100,\"e\":\"\"}]",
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
        assertEquals("a212 b110 c1100 ", rows.toString());
    }

    @Test
    public void aSumOverEmptyValuesReadsAsZero() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery("select sum(cf:e) as cf:s from " + TABLE);
        assertTrue(rs.next());
        assertEquals(0, rs.getLong(1));
    }

    @Test
    public void limitWithCountIsRefused() throws Exception {
        try {
            connection.createStatement().executeQuery("select count(cf:a) as cf:cnt from " + TABLE + " limit 10");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("Function [ Count ] [ Sum ] can not paging!!!"));
        }
    }

    @Test
    public void aRowKeyConditionCountsItsRow() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery(
                "select count(cf:a) as cf:cnt from " + TABLE + " where rowKey = '1'");
        assertTrue(rs.next());
        assertEquals(1, rs.getLong("cf:cnt"));
    }
}
