/*
 * Fills a child table keyed by id and a main table keyed by name once for the whole class; each
 * main row's bid points at a child id. One HBaseConnection is shared by every test. Each test
 * builds its SQL with join(), runs it and turns the result into a sorted name-to-title map through
 * rows(), so row order never matters. The tests cover bound and literal child conditions, a second
 * run after the child table changed, OR conditions and a two-column join. They also check the
 * message endings with which outer joins, aggregates and an extra table are refused.
 */
package com.al.crm.nosql.jdbc.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.al.crm.nosql.jdbc.hbase.business.blm.BLMFactory;
import com.al.crm.nosql.jdbc.hbase.business.blm.IBLMBusi;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SELECT over a main table joined to a child table read through the cache.
 */
public class JoinTest {

    /**
     * One timestamp names both tables, so a run's main and child tables belong together and never
     * meet tables from earlier runs.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final String MAIN = "jn_main_" + NOW;
    private static final String CHILD = "jn_child_" + NOW;

    /**
     * No column in these tables gets a declared type.
     */
    private static final Map<String, ColDataType> NO_TYPES = Collections.emptyMap();

    private static HBaseConnection connection;

    @BeforeClass
    public static void fill() throws Exception {
        IBLMBusi busi = BLMFactory.getInstance().getBLMBusi(IBLMBusi.JSON_PATTERN);
        busi.insertBusiData(null, null, CHILD, Arrays.asList("id"), null,
                "[{\"id\":\"1\",\"title\":\"t1\",\"kind\":\"x\"},{\"id\":\"2\",\"title\":\"t2\",\"kind\":\"y\"},"
                        + "{\"id\":\"3\",\"title\":\"t3\",\"kind\":\"x\"}]",
                NO_TYPES);
        // dan's bid 9 has no child row when the class starts, so inner joins leave him out.
        busi.insertBusiData(null, null, MAIN, Arrays.asList("name"), null,
                "[{\"name\":\"ann\",\"bid\":\"1\"},{\"name\":\"bob\",\"bid\":\"2\"},"
                        + "{\"name\":\"cat\",\"bid\":\"3\"},{\"name\":\"dan\",\"bid\":\"9\"}]",
                NO_TYPES);
        connection = new HBaseConnection(HBaseConfiguration.create());
    }

    @AfterClass
    public static void close() throws Exception {
        connection.close();
    }

    /**
     * The first column becomes the key and the second the value. TreeMap sorts by key, so toString
     * has a fixed order such as {ann=t1, cat=t3}. A repeated first column keeps only its last
     * value.
     */
    private static Map<String, String> rows(ResultSet rs) throws Exception {
        Map<String, String> rows = new TreeMap<String, String>();
        while (rs.next()) {
            rows.put(rs.getString(1), rs.getString(2));
        }
        return rows;
    }

    /**
     * kind is pasted between the table names; for "inner join" the result is "select a.cf:name,
     * b.cf:title from jn_main_<now> a inner join jn_child_<now> b on a.cf:bid = b.cf:id".
     */
    private static String join(String kind) {
        return "select a.cf:name, b.cf:title from " + MAIN + " a " + kind + " " + CHILD
                + " b on a.cf:bid = b.cf:id";
    }

    @Test
    public void childColumnsComeFromTheCacheForABoundChildCondition() throws Exception {
        PreparedStatement statement = connection.prepareStatement(join("inner join") + " where b.cf:kind = ?");
        statement.setString(1, "x");
        // Child ids 1 and 3 have kind x, so ann (bid 1) and cat (bid 3) join them. bob's child has
        // kind y, and dan's bid 9 has no x child.
        assertEquals("{ann=t1, cat=t3}", rows(statement.executeQuery()).toString());
    }

    @Test
    public void aSecondRunReadsTheChildTableFromTheCache() throws Exception {
        String sql = join("inner join") + " where b.cf:kind = 'y'";
        assertEquals("{bob=t2}", rows(connection.createStatement().executeQuery(sql)).toString());
        // Adds child 9 with kind y, which dan's bid 9 would match. The second run still gives only
        // bob, which shows it uses the child rows the first run cached instead of reading the
        // table again.
        BLMFactory.getInstance().getBLMBusi(IBLMBusi.JSON_PATTERN).insertBusiData(null, null, CHILD,
                Arrays.asList("id"), null, "[{\"id\":\"9\",\"title\":\"t9\",\"kind\":\"y\"}]", NO_TYPES);
        assertEquals("{bob=t2}", rows(connection.createStatement().executeQuery(sql)).toString());
    }

    @Test
    public void aChildConditionMatchingNoChildRowGivesNoRows() throws Exception {
        // With an inner join, a child condition that keeps no child row drops every main row too.
        ResultSet rs = connection.createStatement().executeQuery(join("inner join") + " where b.cf:kind = 'none'");
        assertFalse(rs.next());
    }

    @Test
    public void childConditionsJoinedByOrTakeEitherChildRow() throws Exception {
        // Either title passes the OR, so ann (t1) and bob (t2) both join; cat's t3 passes neither.
        String sql = join("inner join") + " where b.cf:title = 't1' or b.cf:title = 't2'";
        assertEquals("{ann=t1, bob=t2}", rows(connection.createStatement().executeQuery(sql)).toString());
    }

    @Test
    public void aJoinOnTwoColumnsMatchesBothValuesInTheirOwnOrder() throws Exception {
        // ("1","23") and ("12","3") read alike when run together; cat has no child row, dan no
        // join column.
        IBLMBusi busi = BLMFactory.getInstance().getBLMBusi(IBLMBusi.JSON_PATTERN);
        busi.insertBusiData(null, null, CHILD + "_2", Arrays.asList("id"), null,
                "[{\"id\":\"1\",\"g\":\"23\",\"title\":\"t1\"},{\"id\":\"12\",\"g\":\"3\",\"title\":\"t2\"}]", NO_TYPES);
        busi.insertBusiData(null, null, MAIN + "_2", Arrays.asList("name"), null,
                "[{\"name\":\"ann\",\"x\":\"1\",\"y\":\"23\"},{\"name\":\"bob\",\"x\":\"12\",\"y\":\"3\"},"
                        + "{\"name\":\"cat\",\"x\":\"1\",\"y\":\"3\"},{\"name\":\"dan\"}]", NO_TYPES);
        // Both pairs must hold on the same child row. ann (1, 23) meets child 1 with g 23, and bob
        // (12, 3) meets child 12 with g 3. cat (1, 3) pairs id 1 with g 3, which no single child
        // row has.
        String sql = "select a.cf:name, b.cf:title from " + MAIN + "_2 a join " + CHILD
                + "_2 b on a.cf:y = b.cf:g and a.cf:x = b.cf:id";
        assertEquals("{ann=t1, bob=t2}", rows(connection.createStatement().executeQuery(sql)).toString());
    }

    @Test
    public void outerJoinsAggregatesAndUnjoinedChildTablesAreRefused() throws Exception {
        String left = "does not support left join ( left outer join ) with more tables!!!";
        String right = "does not support right join ( right outer join ) with more tables!!!";
        String func = "Function [ Count ] [ Sum ] can not with more tables!!!";
        // Each case pairs a query with the ending its SQLException message must have; the last one
        // adds a third table.
        String[][] cases = {
            {join("left join"), left}, {join("left outer join"), left},
            {join("right join"), right}, {join("right outer join"), right},
            {join("inner join").replace("a.cf:name,", "count(a.cf:name) as cf:n,"), func},
            {join("inner join").replace("a.cf:name,", "sum(a.cf:bid) as cf:n,"), func},
            {join("inner join") + " inner join jn_other_" + NOW + " c on a.cf:bid = b.cf:id",
                "do not support the full table query with more tables!!!"},
        };
        for (String[] c : cases) {
            try {
                connection.createStatement().executeQuery(c[0]);
                // fail throws an AssertionError, which the SQLException catch does not take, so a
                // query that runs stops the loop with that SQL as the message.
                fail(c[0]);
            } catch (SQLException e) {
                // Only the ending is checked, so any prefix before the expected text is accepted;
                // the full message also serves as the assertion text.
                assertTrue(e.getMessage(), e.getMessage().endsWith(c[1]));
            }
        }
    }
}
