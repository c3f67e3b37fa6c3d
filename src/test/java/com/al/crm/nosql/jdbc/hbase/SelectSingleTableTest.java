package com.al.crm.nosql.jdbc.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.al.crm.nosql.jdbc.hbase.business.blm.executor.Executor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SELECT on one table through HBaseConnection, over rows written with the business Executor.
 */
public class SelectSingleTableTest {

    private static final String TABLE = "it_single_" + System.currentTimeMillis();

    private static HBaseConnection connection;

    @BeforeClass
    public static void fill() throws Exception {
        Executor executor = new Executor();
        executor.createTable(TABLE);
        List<Put> puts = new ArrayList<Put>();
        for (int i = 0; i < 1500; i++) {
            Put put = new Put(Bytes.toBytes(String.format("r%04d", i)));
            put.add(Bytes.toBytes("cf"), Bytes.toBytes("name"), Bytes.toBytes("n" + i));
            put.add(Bytes.toBytes("cf"), Bytes.toBytes("num"), Bytes.toBytes(i));
            puts.add(put);
        }
        executor.executeUpdate(TABLE, puts);
        executor.close();
        connection = new HBaseConnection(HBaseConfiguration.create());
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

    @Test
    public void scanReadsPastTheScannerCaching() throws Exception {
        ResultSet rs = connection.createStatement().executeQuery("select cf:name from " + TABLE);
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

        statement.clearParameters();
        statement.setInt(1, 9);
        rs = statement.executeQuery();
        assertTrue(rs.next());
        assertEquals("n9", rs.getString(1));
        assertFalse(rs.next());
    }
}
