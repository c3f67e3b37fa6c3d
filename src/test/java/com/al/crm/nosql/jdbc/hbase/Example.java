package com.al.crm.nosql.jdbc.hbase;

import com.al.crm.nosql.jdbc.hbase.business.blm.BLMFactory;
import com.al.crm.nosql.jdbc.hbase.business.blm.IBLMBusi;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import org.apache.hadoop.hbase.HBaseConfiguration;

/**
 * The README's example, a caller's part: stores a few JSON records through the business API,
 * selects some of them with a prepared statement and prints them. On Java 9 or later,
 * java.version must be 1.8.0 before HBase loads; the pom's exec execution sets it:
 * scripts/with-hbase.sh mvn -q test-compile exec:java@example
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String table = "example_user_info";

        // One row a record, in family cf, under the row key built from "id"; age is stored as int.
        IBLMBusi busi = BLMFactory.getInstance().getBLMBusi(IBLMBusi.JSON_PATTERN);
        busi.insertBusiData(null, null, table, Arrays.asList("id"), null,
                "[{\"id\":\"1\",\"name\":\"ann\",\"age\":30},"
                + "{\"id\":\"2\",\"name\":\"bob\",\"age\":40},"
                + "{\"id\":\"3\",\"name\":\"cid\",\"age\":25}]",
                Collections.singletonMap("age", ColDataType.INTEGER));
        BLMFactory.getInstance().close();

        Connection connection = new HBaseConnection(HBaseConfiguration.create());
        try {
            PreparedStatement statement = connection.prepareStatement(
                    "select cf:name as name, cf:age from " + table + " where cf:age >= ?");
            statement.setInt(1, 30);
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                System.out.println(rs.getString("name") + " is " + rs.getInt(2));
            }
        } finally {
            connection.close();
        }
    }
}
