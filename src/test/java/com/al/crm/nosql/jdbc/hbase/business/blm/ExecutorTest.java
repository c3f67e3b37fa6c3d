/*
 * Runs Executor against a live HBase cluster found through HBaseConfiguration.create(). The tests
 * cover table creation and existence checks, single and batched puts and gets, how a write to a
 * missing table fails, and repeated close. Each table name ends in the current millis because no
 * test deletes its tables, so a rerun must not reuse a name. Every cell written goes to family cf,
 * qualifier q, as the put helper builds it, and an admin client checks the created table
 * descriptors directly.
 */
package com.al.crm.nosql.jdbc.hbase.business.blm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.al.crm.nosql.jdbc.hbase.business.blm.executor.Executor;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;

import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class ExecutorTest {

    private static byte[] b(String s) {
        return Bytes.toBytes(s);
    }

    /**
     * One cell cf:q = value. These puts only succeed because createTable gives the table a family
     * named cf.
     */
    private static Put put(String row, String value) {
        return new Put(b(row)).add(b("cf"), b("q"), b(value));
    }

    @Test
    public void createsTablesWritesAndReadsRows() throws Exception {
        String table = "blm_exec_" + System.currentTimeMillis();
        Executor executor = new Executor();
        try {
            assertFalse(executor.tableExists(table));
            // The 3 is the version count: the second test reads it back as the family's max
            // versions.
            executor.createTable(table, 3);
            assertTrue(executor.tableExists(table));

            executor.executeUpdate(table, put("r1", "one"));
            executor.executeUpdate(table, Arrays.asList(put("r2", "two"), put("r3", "three")));

            // The single-Get form returns the row's cells as a flat list. It holds one cell here
            // because r1 was written with only cf:q.
            List<KeyValue> cells = executor.executeQuery(table, new Get(b("r1")));
            assertEquals(1, cells.size());
            assertEquals("one", Bytes.toString(cells.get(0).getValue()));

            // The batched form returns Results in the order of the Gets, not in row-key order.
            // Asking for r3 before r2 is what shows this.
            Result[] results = executor.executeQuery(table,
                    Arrays.asList(new Get(b("r3")), new Get(b("r2"))));
            assertEquals("three", Bytes.toString(results[0].getValue(b("cf"), b("q"))));
            assertEquals("two", Bytes.toString(results[1].getValue(b("cf"), b("q"))));
            try {
                // A put to a table that does not exist must surface as HBaseBusiException with
                // this message prefix. The table is not created on demand.
                executor.executeUpdate(table + "_missing", put("r1", "one"));
                fail();
            } catch (HBaseBusiException e) {
                assertTrue(e.getMessage().startsWith("executeUpdate IOException"));
            }
        } finally {
            // The second close must not throw, so close has to tolerate an already-closed
            // executor.
            executor.close();
            executor.close();
        }
    }

    @Test
    public void createTableMakesFamilyCfAndLeavesExistingTablesAlone() throws Exception {
        String table = "blm_exec_cf_" + System.currentTimeMillis();
        Executor executor = new Executor();
        HBaseAdmin admin = new HBaseAdmin(HBaseConfiguration.create());
        try {
            executor.createTable(table, 3);
            // Repeating createTable on an existing name must not throw, and it must not add a
            // second family.
            executor.createTable(table, 3);
            HColumnDescriptor[] families = admin.getTableDescriptor(b(table)).getColumnFamilies();
            assertEquals(1, families.length);
            assertEquals("cf", families[0].getNameAsString());
            assertEquals(3, families[0].getMaxVersions());

            // The one-argument overload falls back to HColumnDescriptor.DEFAULT_VERSIONS for
            // family cf.
            executor.createTable(table + "_default");
            assertEquals(HColumnDescriptor.DEFAULT_VERSIONS,
                    admin.getTableDescriptor(b(table + "_default")).getFamily(b("cf")).getMaxVersions());

            // a table made elsewhere is taken as it is
            HTableDescriptor other = new HTableDescriptor(table + "_other");
            other.addFamily(new HColumnDescriptor("x"));
            admin.createTable(other);
            // No assertion follows. The test only requires that the call returns without error
            // even though the existing table has no family cf.
            executor.createTable(table + "_other", 2);
        } finally {
            admin.close();
            executor.close();
        }
    }
}
