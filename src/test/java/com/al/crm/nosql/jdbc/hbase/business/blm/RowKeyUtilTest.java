/*
 * Checks RowKeyUtil against keys made by the JSON insert path. queryRowKey must rebuild a stored
 * key byte for byte from string values. conditionRowKey must produce ROWKEY_MIN and ROWKEY_MAX
 * scan bounds: given columns keep their encoding, and unset columns become runs of 0x00 in the
 * minimum and 0xFF in the maximum, as wide as their encoding. Its last two int arguments set the
 * widths of the leading prefix run and trailing suffix run. Two tests need live HBase, and the
 * other two compare bytes only.
 */
package com.al.crm.nosql.jdbc.hbase.business.blm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.al.crm.nosql.jdbc.hbase.business.blm.util.RowKeyUtil;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.Test;

public class RowKeyUtilTest {

    private static final BLMFactory FACTORY = new BLMFactory();

    @AfterClass
    public static void close() throws Exception {
        FACTORY.close();
    }

    private static byte[] b(String s) {
        return Bytes.toBytes(s);
    }

    @Test
    public void queryRowKeyRebuildsTheKeyOfAStoredRecord() throws Exception {
        String table = "blm_rk_query_" + System.currentTimeMillis();
        Map<String, ColDataType> types = new HashMap<String, ColDataType>();
        types.put("seq", ColDataType.INTEGER);
        types.put("amt", ColDataType.LONG);
        types.put("at", ColDataType.DATE);
        List<String> hashed = Arrays.asList("city");
        // Stores one record keyed by "p", hash("a") as 4 bytes, seq 1 as a 4-byte int, amt 5 as an
        // 8-byte long, the date's millis as 8 bytes, then "x". The key is 25 bytes in all.
        byte[] stored = FACTORY.getBLMBusi(IBLMBusi.JSON_PATTERN).insertBusiData(b("p"),
                Arrays.asList(b("x")), table, Arrays.asList("city", "seq", "amt", "at"), hashed,
                "{\"city\":\"a\",\"seq\":\"1\",\"amt\":\"5\",\"at\":\"2024-01-02 03:04:05\",\"name\":\"ann\"}",
                types).get(0);

        // queryRowKey gets no column list, so the LinkedHashMap's insertion order must match the
        // insert's row-key column order of city, seq, amt, at.
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("city", "a");
        values.put("seq", "1");
        values.put("amt", "5");
        values.put("at", "2024-01-02 03:04:05");
        // Values are given as strings and converted through the same types and hashed list as the
        // insert. The string "5" for amt becomes the same 8-byte long that was stored.
        byte[] key = RowKeyUtil.queryRowKey(values, hashed, types, b("p"), b("x"));
        assertArrayEquals(stored, key);
        Result row = FACTORY.getExecutor().executeQuery(table, Arrays.asList(new Get(key)))[0];
        assertEquals("ann", Bytes.toString(row.getValue(b("cf"), b("name"))));

        // with every column given, the scan bounds are that same key
        Map<String, byte[]> bounds = RowKeyUtil.conditionRowKey(new ArrayList<String>(values.keySet()),
                values, hashed, types, 0, 0);
        byte[] bare = RowKeyUtil.queryRowKey(values, hashed, types, null, null);
        assertArrayEquals(bare, bounds.get(RowKeyUtil.ROWKEY_MIN));
        assertArrayEquals(bare, bounds.get(RowKeyUtil.ROWKEY_MAX));
    }

    @Test
    public void scanBetweenTheBoundsFindsTheRecordsWhoseFixedColumnsMatch() throws Exception {
        String table = "blm_rk_scan_" + System.currentTimeMillis();
        List<String> cols = Arrays.asList("city", "seq");
        List<String> hashed = Arrays.asList("city");
        Map<String, ColDataType> types = Collections.singletonMap("seq", ColDataType.INTEGER);
        // All four records get suffix "x" and no prefix. Each key is the 4-byte hash of city, then
        // seq as a 4-byte int, then "x".
        FACTORY.getBLMBusi(IBLMBusi.JSON_PATTERN).insertBusiData(null,
                Arrays.asList(b("x"), b("x"), b("x"), b("x")), table, cols, hashed,
                "[{\"city\":\"a\",\"seq\":\"1\"},{\"city\":\"b\",\"seq\":\"1\"},"
                        + "{\"city\":\"a\",\"seq\":\"-2\"},{\"city\":\"c\",\"seq\":\"3\"}]", types);

        // Only city is fixed, and the suffix width 1 matches the one-byte "x". The bounds run from
        // hash("a") + four 0x00 + 0x00 to hash("a") + four 0xFF + 0xFF.
        Map<String, byte[]> bounds = RowKeyUtil.conditionRowKey(cols,
                Collections.singletonMap("city", "a"), hashed, types, 0, 1);
        Scan scan = new Scan(bounds.get(RowKeyUtil.ROWKEY_MIN), bounds.get(RowKeyUtil.ROWKEY_MAX));
        HTable hTable = new HTable(HBaseConfiguration.create(), table);
        List<Integer> found = new ArrayList<Integer>();
        try {
            ResultScanner scanner = hTable.getScanner(scan);
            for (Result r : scanner) {
                found.add(Bytes.toInt(r.getValue(b("cf"), b("seq"))));
            }
            scanner.close();
        } finally {
            hTable.close();
        }
        // Cities b and c hash differently, so they fall outside the range. 1 comes before -2
        // because -2 is FFFFFFFE in two's complement and sorts after 00000001 as unsigned bytes.
        assertEquals(Arrays.asList(1, -2), found);
    }

    @Test
    public void unsetColumnsBecomeRunsAsWideAsTheirType() throws Exception {
        Map<String, ColDataType> types = new HashMap<String, ColDataType>();
        types.put("i", ColDataType.INTEGER);
        types.put("l", ColDataType.LONG);
        types.put("d", ColDataType.DATE);
        Map<String, byte[]> bounds = RowKeyUtil.conditionRowKey(Arrays.asList("i", "l", "d", "s", "c"),
                Collections.singletonMap("c", "ab"), null, types, 2, 1);
        // Traced minimum: 2 prefix bytes, i as 4, l as 8, d as 8, and the unset untyped s as 4,
        // then the given "ab", then 1 suffix byte. That is 26 zero bytes before "ab". The maximum
        // uses 0xFF in every run.
        byte[] min = new byte[2 + 4 + 8 + 8 + 4];
        byte[] max = new byte[min.length];
        Arrays.fill(max, (byte) 0xFF);
        assertArrayEquals(Bytes.add(min, b("ab"), new byte[1]), bounds.get(RowKeyUtil.ROWKEY_MIN));
        assertArrayEquals(Bytes.add(max, b("ab"), new byte[] {(byte) 0xFF}), bounds.get(RowKeyUtil.ROWKEY_MAX));
    }

    @Test
    public void unsetHashedLongAndDateColumnsBecomeRunsAsWideAsTheirIntHash() throws Exception {
        Map<String, ColDataType> types = new HashMap<String, ColDataType>();
        types.put("l", ColDataType.LONG);
        types.put("d", ColDataType.DATE);
        Map<String, byte[]> bounds = RowKeyUtil.conditionRowKey(Arrays.asList("l", "d", "c"),
                Collections.singletonMap("c", "ab"), Arrays.asList("l", "d"), types, 0, 0);
        // Hashed columns are stored as 4-byte int hashes, so unset l and d each take 4 bytes, not
        // 8. With both widths 0, nothing follows "ab".
        assertArrayEquals(Bytes.add(new byte[4 + 4], b("ab")), bounds.get(RowKeyUtil.ROWKEY_MIN));
    }
}
