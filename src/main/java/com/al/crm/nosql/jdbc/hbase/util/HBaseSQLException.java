package com.al.crm.nosql.jdbc.hbase.util;

import java.sql.SQLException;

/**
 * The driver's SQLException: every failure of parsing or running a statement reaches JDBC
 * callers as this type.
 */
public class HBaseSQLException extends SQLException {

    private static final long serialVersionUID = 1L;

    public HBaseSQLException(String message) {
        super(message);
    }

    public HBaseSQLException(String message, Throwable cause) {
        super(message, cause);
    }

    public HBaseSQLException(Throwable cause) {
        super(cause);
    }
}
