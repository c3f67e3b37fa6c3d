/*
 * Stores two JSON records into a new table through the business API, keyed by "id" and with age
 * typed as integer. It then binds one name to a prepared SELECT on an HBaseConnection. Exactly one
 * row must come back, with its text column read by position and its integer column read by label.
 */
package com.al.crm.nosql.jdbc.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.al.crm.nosql.jdbc.hbase.business.blm.BLMFactory;
import com.al.crm.nosql.jdbc.hbase.business.blm.IBLMBusi;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.junit.Test;

/**
 * The parts meet: records stored through the business API are read back by a prepared SELECT.
 */
public class BusinessToJdbcTest {

    @Test
    public void recordsStoredThroughBusinessApiAreSelectedWithAParameter() throws Exception {
        // The millisecond suffix gives each run its own table, so rows left by earlier runs cannot
        // add matches.
        String table = "it_meet_" + System.currentTimeMillis();
        IBLMBusi busi = BLMFactory.getInstance().getBLMBusi(IBLMBusi.JSON_PATTERN);
        busi.insertBusiData(null, null, table, Arrays.asList("id"), null,
                "[{\"id\":\"1\",\"name\":\"ann\",\"age\":30},{\"id\":\"2\",\"name\":\"bob\",\"age\":40}]",
                Collections.singletonMap("age", ColDataType.INTEGER));

        HBaseConnection connection = new HBaseConnection(HBaseConfiguration.create());
        try {
            PreparedStatement statement = connection.prepareStatement(
                    "select cf:name, cf:age as age from " + table + " where cf:name = ?");
            statement.setString(1, "bob");
            ResultSet rs = statement.executeQuery();
            assertTrue(rs.next());
            assertEquals("bob", rs.getString(1));
            // "age" is the alias given to cf:age, so this lookup goes through the select's as-name
            // and reads the value stored as an integer.
            assertEquals(40, rs.getInt("age"));
            assertFalse(rs.next());
        } finally {
            connection.close();
        }
    }
}
