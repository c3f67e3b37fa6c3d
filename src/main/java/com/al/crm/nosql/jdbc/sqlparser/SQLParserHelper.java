package com.al.crm.nosql.jdbc.sqlparser;

/**
 * Entry point to the SQL parser.
 */
public final class SQLParserHelper {
    private static final SQLParser PARSER = new SQLParser();

    private SQLParserHelper() {
    }

    /** Returns the shared parser; it keeps no state between calls and is thread-safe. */
    public static SQLParser getSQLParser() {
        return PARSER;
    }
}
