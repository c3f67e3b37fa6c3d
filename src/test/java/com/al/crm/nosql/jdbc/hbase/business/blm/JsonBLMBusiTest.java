/*
 * Runs the JSON-pattern IBLMBusi end to end against live HBase. Each call parses JSON text into
 * one or more records and builds each record's row key from prefix, listed columns and suffix. It
 * types cells through the fieldTypes map, creates the missing table and returns the keys. Rows are
 * read back through the same factory's Executor. One BLMFactory serves every test and is closed
 * once after the class. The failure cases check exact messages, and they check that validation
 * finishes before any table exists.
 */
package com.al.crm.nosql.jdbc.hbase.business.blm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.al.crm.nosql.jdbc.hbase.business.blm.executor.Executor;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.Test;

public class JsonBLMBusiTest {

    private static final BLMFactory FACTORY = new BLMFactory();
    /**
     * With no declared types, values are stored as UTF-8 text: "ann" reads back as a plain string,
     * and the number 7 reads back as "7".
     */
    private static final Map<String, ColDataType> NO_TYPES = new HashMap<String, ColDataType>();

    @AfterClass
    public static void close() throws Exception {
        FACTORY.close();
    }

    private static IBLMBusi busi() throws Exception {
        return FACTORY.getBLMBusi(IBLMBusi.JSON_PATTERN);
    }

    private static byte[] b(String s) {
        return Bytes.toBytes(s);
    }

    private static Result row(String table, byte[] rowKey) throws Exception {
        Executor executor = FACTORY.getExecutor();
        // A batched query with a single Get, so index 0 is the only Result.
        return executor.executeQuery(table, Arrays.asList(new Get(rowKey)))[0];
    }

    private static String text(Result row, String column) {
        return Bytes.toString(row.getValue(b("cf"), b(column)));
    }

    @Test
    public void storesOneRecord() throws Exception {
        String table = "blm_json_one_" + System.currentTimeMillis();
        // Arguments are prefix, suffix list, table, row-key columns, hashed columns, JSON and
        // types. A null prefix and null suffixes are allowed, so the key is just the id's bytes,
        // "7". The table did not exist before this call.
        List<byte[]> keys = busi().insertBusiData(null, null, table, Arrays.asList("id"), null,
                "{\"id\":\"7\",\"name\":\"ann\"}", NO_TYPES);
        assertEquals(1, keys.size());
        assertArrayEquals(b("7"), keys.get(0));
        assertEquals("ann", text(row(table, b("7")), "name"));
    }

    @Test
    public void storesAnArrayOneRowPerRecordWithKeysInInputOrder() throws Exception {
        String table = "blm_json_array_" + System.currentTimeMillis();
        // Suffixes are matched to records by position. The first record's key is "p" + "2" + "-a"
        // = "p2-a", and the second's is "p1-b".
        List<byte[]> keys = busi().insertBusiData(b("p"), Arrays.asList(b("-a"), b("-b")), table,
                Arrays.asList("id"), null,
                "[{\"id\":\"2\",\"name\":\"bob\"},{\"id\":\"1\",\"name\":\"cid\"}]", NO_TYPES);
        // Keys come back in input order, not sorted: "p2-a" sorts after "p1-b" yet is returned
        // first.
        assertEquals(2, keys.size());
        assertArrayEquals(b("p2-a"), keys.get(0));
        assertArrayEquals(b("p1-b"), keys.get(1));
        assertEquals("bob", text(row(table, keys.get(0)), "name"));
        assertEquals("cid", text(row(table, keys.get(1)), "name"));
    }

    @Test
    public void rowKeySegmentsAndCellsFollowTheDeclaredTypes() throws Exception {
        String table = "blm_json_types_" + System.currentTimeMillis();
        Map<String, ColDataType> types = new HashMap<String, ColDataType>();
        types.put("i", ColDataType.INTEGER);
        types.put("l", ColDataType.LONG);
        types.put("t", ColDataType.LONG);
        types.put("d", ColDataType.DATE);
        types.put("arr", ColDataType.INTEGER);
        // The row key takes columns i, l, s, d, h, t in that order. h and t are hashed, and n, arr
        // and obj are cells only.
        List<byte[]> keys = busi().insertBusiData(b("p"), Arrays.asList(b("x")), table,
                Arrays.asList("i", "l", "s", "d", "h", "t"), Arrays.asList("h", "t"),
                "{\"i\":\"5\",\"l\":6,\"s\":\"ab\",\"d\":\"2024-01-02 03:04:05\",\"h\":\"zz\",\"t\":9,"
                        + "\"n\":7,\"arr\":[1,2],\"obj\":{\"k\":\"v\"}}", types);

        // DATE values use pattern yyyy-MM-dd HH:mm:ss in the JVM's default zone and are stored as
        // 8-byte epoch millis.
        long date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05").getTime();
        // Traced key: "p" (1 byte), i "5" as a 4-byte int (a quoted value is still converted), l 6
        // as an 8-byte long, s "ab" as raw text (2), d millis (8), h as "zz".hashCode() (4), t as
        // Long.valueOf(9).hashCode(), which is 9 in 4 bytes, then suffix "x" (1). That makes 32
        // bytes. Hashing shrinks even a LONG to a 4-byte Java hashCode.
        byte[] expected = Bytes.add(Bytes.add(b("p"), Bytes.toBytes(5), Bytes.toBytes(6L)),
                Bytes.add(b("ab"), Bytes.toBytes(date), Bytes.toBytes("zz".hashCode())),
                Bytes.add(Bytes.toBytes(Long.valueOf(9).hashCode()), b("x")));
        assertArrayEquals(expected, keys.get(0));

        Result row = row(table, expected);
        // Cells use the same typed encodings as the key segments, so i, l and d hold binary ints,
        // longs and millis rather than text.
        assertArrayEquals(Bytes.toBytes(5), row.getValue(b("cf"), b("i")));
        assertArrayEquals(Bytes.toBytes(6L), row.getValue(b("cf"), b("l")));
        assertArrayEquals(Bytes.toBytes(date), row.getValue(b("cf"), b("d")));
        assertEquals("ab", text(row, "s"));
        assertEquals("7", text(row, "n"));
        // arr keeps its compact JSON text "[1,2]" despite its INTEGER type, and obj is stored as
        // compact JSON the same way.
        assertEquals("[1,2]", text(row, "arr"));
        assertEquals("{\"k\":\"v\"}", text(row, "obj"));
    }

    /**
     * Passes a null prefix, suffixes and hashed list, so only the argument under test can cause
     * the rejection. The message must match exactly.
     */
    private static void assertRejected(String message, String table, List<String> rowKeyCols,
            String busiContext, Map<String, ColDataType> types) throws Exception {
        try {
            busi().insertBusiData(null, null, table, rowKeyCols, null, busiContext, types);
            fail(message);
        } catch (HBaseBusiException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void invalidInputIsRejectedBeforeAnythingIsWritten() throws Exception {
        String table = "blm_json_invalid_" + System.currentTimeMillis();
        List<String> id = Arrays.asList("id");
        String record = "{\"id\":\"1\"}";
        // Each case breaks one argument. An empty table name is refused like a null one, and null
        // and empty rowKeys give different messages. An empty type map is accepted elsewhere, but
        // a null one is not.
        assertRejected("parameters [ table ] is null or empty......", "", id, record, NO_TYPES);
        assertRejected("parameters [ busiContext ] is null......", table, id, null, NO_TYPES);
        assertRejected("parameters [ rowKeys ] is null......", table, null, record, NO_TYPES);
        assertRejected("parameters [ rowKeys ] is empty......", table,
                Collections.<String>emptyList(), record, NO_TYPES);
        assertRejected("parameters [ fieldTypes ] is null......", table, id, record, null);
        try {
            // The first record is valid and the second is not. The table still does not exist at
            // the end, so every record is converted before any write. The message quotes the raw
            // value and the enum name.
            busi().insertBusiData(null, null, table, id, null,
                    "[{\"id\":\"1\",\"n\":\"2\"},{\"id\":\"2\",\"n\":\"two\"}]",
                    Collections.singletonMap("n", ColDataType.INTEGER));
            fail();
        } catch (HBaseBusiException e) {
            assertEquals("value [ two ] is not of type [ INTEGER ]", e.getMessage());
        }
        try {
            // Truncated JSON must also come out as HBaseBusiException. Only the exception type is
            // fixed, not its message.
            busi().insertBusiData(null, null, table, id, null, "{\"id\":", NO_TYPES);
            fail();
        } catch (HBaseBusiException e) {
            // expected: not JSON
        }
        // None of the rejected calls may have created the table.
        assertFalse(FACTORY.getExecutor().tableExists(table));
    }
}
