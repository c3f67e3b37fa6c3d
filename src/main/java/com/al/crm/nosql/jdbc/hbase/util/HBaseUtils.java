package com.al.crm.nosql.jdbc.hbase.util;

import com.al.common.utils.DateUtil;
import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Helpers shared by the driver and the business API: settings files, value encoding and the
 * column types of hbase-db-structure.properties.
 */
public class HBaseUtils {

    /** Text form of DATE values in business records. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** SQL-style date formats and the SimpleDateFormat pattern of each. */
    private static final String[][] DATE_PATTERNS = {
        {"yyyymmddhh24miss", "yyyyMMddHHmmss"}, {"yyyymmdd", "yyyyMMdd"},
        {"yyyy-mm-dd hh24:mi:ss", "yyyy-MM-dd HH:mm:ss"}, {"yyyy-mm-dd", "yyyy-MM-dd"},
        {"yyyy/mm/dd hh24:mi:ss", "yyyy/MM/dd HH:mm:ss"}, {"yyyy/mm/dd", "yyyy/MM/dd"}};

    /**
     * Loads a properties file from the root of the classpath.
     */
    public static Properties getProperties(Class<?> clazz, String name) throws IOException {
        InputStream in = clazz.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("properties file [ " + name + " ] is not found in classpath");
        }
        try {
            Properties props = new Properties();
            props.load(in);
            return props;
        } finally {
            in.close();
        }
    }

    /**
     * Encodes a value as HBase stores it: text as UTF-8, numbers and booleans through Bytes, a
     * date as its 8-byte epoch milliseconds, bytes as they are.
     */
    public static byte[] convertToBytes(Object obj) {
        if (obj == null) {
            return null;
        } else if (obj instanceof byte[]) {
            return (byte[]) obj;
        } else if (obj instanceof String) {
            return Bytes.toBytes((String) obj);
        } else if (obj instanceof Integer) {
            return Bytes.toBytes((Integer) obj);
        } else if (obj instanceof Long) {
            return Bytes.toBytes((Long) obj);
        } else if (obj instanceof Short) {
            return Bytes.toBytes((Short) obj);
        } else if (obj instanceof Float) {
            return Bytes.toBytes((Float) obj);
        } else if (obj instanceof Double) {
            return Bytes.toBytes((Double) obj);
        } else if (obj instanceof Boolean) {
            return Bytes.toBytes((Boolean) obj);
        } else if (obj instanceof Byte) {
            return new byte[] {(Byte) obj};
        } else if (obj instanceof Date) {
            return Bytes.toBytes(((Date) obj).getTime());
        }
        return Bytes.toBytes(obj.toString());
    }

    /**
     * Converts the text of a record field to its declared type; a DATE becomes its epoch
     * milliseconds.
     */
    public static Object convertStringToObj(String value, ColDataType type) throws HBaseBusiException {
        try {
            switch (type) {
            case INTEGER:
                return Integer.valueOf(value);
            case LONG:
                return Long.valueOf(value);
            case DATE:
                return DateUtil.getDateFromString(value, DATE_FORMAT).getTime();
            default:
                return value;
            }
        } catch (NumberFormatException e) {
            throw new HBaseBusiException("value [ " + value + " ] is not of type [ " + type + " ]", e);
        } catch (ParseException e) {
            throw new HBaseBusiException("value [ " + value + " ] is not a date of [ " + DATE_FORMAT + " ]", e);
        }
    }

    /**
     * One new empty list for each sep-separated key, in order.
     */
    @SuppressWarnings("rawtypes")
    public static List<List> getLists(String keys, String sep) {
        List<List> lists = new ArrayList<List>();
        for (int i = 0; i < keys.split(Pattern.quote(sep)).length; i++) {
            lists.add(new ArrayList<Object>());
        }
        return lists;
    }

    /**
     * The SimpleDateFormat pattern of an SQL-style date format, or null for an unknown one.
     */
    public static String datePattern(String sqlFormat) {
        for (String[] pattern : DATE_PATTERNS) {
            if (pattern[0].equalsIgnoreCase(sqlFormat)) {
                return pattern[1];
            }
        }
        return null;
    }

    /**
     * Records the java.sql.Types code of a selected column: the entry
     * table.family:qualifier of the structure file names the type, VARCHAR otherwise.
     */
    public static void setSqlType(int index, String colName, String table, Properties structure,
            Map<Integer, Integer> types) {
        int type = Types.VARCHAR;
        int dot = colName.indexOf('.');
        int colon = colName.indexOf(':');
        String col = dot >= 0 && (colon < 0 || dot < colon) ? colName.substring(dot + 1) : colName;
        String typeName = table == null ? null : structure.getProperty(table + "." + col);
        if (typeName != null) {
            try {
                type = Types.class.getField(typeName.trim().toUpperCase()).getInt(null);
            } catch (Exception e) {
                type = Types.VARCHAR;
            }
        }
        types.put(index, type);
    }
}
