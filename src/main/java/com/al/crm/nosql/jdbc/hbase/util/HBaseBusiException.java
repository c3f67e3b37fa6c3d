package com.al.crm.nosql.jdbc.hbase.util;

/**
 * Failure of the business API (configuration, validation, conversion or HBase access).
 */
public class HBaseBusiException extends Exception {

    private static final long serialVersionUID = 1L;

    public HBaseBusiException(String message) {
        super(message);
    }

    public HBaseBusiException(String message, Throwable cause) {
        super(message, cause);
    }
}
