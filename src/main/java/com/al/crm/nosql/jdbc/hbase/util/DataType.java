package com.al.crm.nosql.jdbc.hbase.util;

/**
 * Declared types of business record fields.
 */
public class DataType {

    /**
     * INTEGER and LONG are stored as 4 and 8 bytes, STRING as UTF-8 text and DATE as the 8-byte
     * epoch milliseconds.
     */
    public enum ColDataType {
        INTEGER, LONG, STRING, DATE;
    }
}
