/*
 * Checks each way a BLMFactory gets its HBase settings: the default, constructor parameters, a
 * property file, a Properties object and an empty quorum. Each way is proven by storing a record
 * and reading it back with a Get through the same factory's executor. Other tests show that
 * setters called after an executor exists leave it in place, and that a missing file or empty
 * properties throws HBaseBusiException with a fixed message prefix. They also show that only the
 * lower-case json pattern yields a JsonBLMBusi.
 */
package com.al.crm.nosql.jdbc.hbase.business.blm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.al.crm.nosql.jdbc.hbase.business.blm.executor.Executor;
import com.al.crm.nosql.jdbc.hbase.business.blm.impl.JsonBLMBusi;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class BLMFactoryTest {

    /**
     * how names both the table and the assertion message. The finally closes the factory even when
     * the check fails, so every configuration releases its executor.
     */
    private static void assertStores(String how, BLMFactory factory) throws Exception {
        try {
            String table = "blm_factory_" + how + "_" + System.currentTimeMillis();
            IBLMBusi busi = factory.getBLMBusi(IBLMBusi.JSON_PATTERN);
            busi.insertBusiData(null, null, table, Arrays.asList("id"), null,
                    "{\"id\":\"1\",\"name\":\"ann\"}", new HashMap<String, ColDataType>());
            // The Get on row "1" returns one Result, read at [0]; the JSON field name is read from
            // family cf.
            byte[] name = busi.getExecutor().executeQuery(table, Arrays.asList(new Get(Bytes.toBytes("1"))))[0]
                    .getValue(Bytes.toBytes("cf"), Bytes.toBytes("name"));
            assertEquals(how, "ann", Bytes.toString(name));
        } finally {
            factory.close();
        }
    }

    @Test
    public void defaultConfigurationComesFromHbaseProperties() throws Exception {
        assertStores("default", new BLMFactory());
    }

    @Test
    public void eachSetterConfiguresTheFactory() throws Exception {
        assertStores("params", new BLMFactory("localhost", "2181", 2));

        BLMFactory file = new BLMFactory();
        file.setPropFileConfigs("blm-test.properties");
        assertStores("file", file);

        Properties properties = new Properties();
        properties.setProperty(Executor.ZOOKEEPER_QUORUM, "localhost");
        properties.setProperty(Executor.ZOOKEEPER_CLIENTPORT, "2181");
        BLMFactory props = new BLMFactory();
        props.setPropPropertiesConfigs(properties);
        assertStores("props", props);

        // an empty quorum means hbase.properties, port and pool size ignored
        BLMFactory empty = new BLMFactory();
        empty.setParameterConfigs("", "1", 1);
        assertStores("empty", empty);
    }

    @Test
    public void theFirstConfigurationWins() throws Exception {
        BLMFactory factory = new BLMFactory("localhost", "2181", 2);
        try {
            Executor first = factory.getExecutor();
            // Each of these setters would throw or change the settings on a fresh factory. Here
            // none of them throws, and the executor made before them stays in use.
            factory.setPropFileConfigs("missing.properties");
            factory.setPropPropertiesConfigs(new Properties());
            factory.setParameterConfigs("elsewhere", "1", 1);
            assertSame(first, factory.getExecutor());
            assertSame(first, factory.getBLMBusi(IBLMBusi.JSON_PATTERN).getExecutor());
        } finally {
            factory.close();
        }
    }

    @Test
    public void badConfigurationsAreRejected() throws Exception {
        try {
            new BLMFactory().setPropFileConfigs("missing.properties");
            fail();
        } catch (HBaseBusiException e) {
            // A missing file and empty properties fail with different message prefixes.
            assertTrue(e.getMessage().startsWith("custom properties read error"));
        }
        try {
            new BLMFactory().setPropPropertiesConfigs(new Properties());
            fail();
        } catch (HBaseBusiException e) {
            assertTrue(e.getMessage().startsWith("properties read error"));
        }
    }

    @Test
    public void onlyTheJsonPatternGivesABusinessApi() throws Exception {
        BLMFactory factory = new BLMFactory();
        try {
            try {
                factory.getBLMBusi(null);
                fail();
            } catch (HBaseBusiException e) {
                assertEquals("please set request data type pattern !!!", e.getMessage());
            }
            // A getBLMBusi call that failed leaves the factory without an executor.
            assertNull(factory.getExecutor());
            assertTrue(factory.getBLMBusi("json") instanceof JsonBLMBusi);
            assertNull(factory.getBLMBusi(IBLMBusi.XML_PATTERN));
            // The pattern is case-sensitive: "JSON" and unknown patterns give null rather than an
            // exception.
            assertNull(factory.getBLMBusi("JSON"));
            assertNull(factory.getBLMBusi("csv"));
        } finally {
            factory.close();
        }
    }
}
