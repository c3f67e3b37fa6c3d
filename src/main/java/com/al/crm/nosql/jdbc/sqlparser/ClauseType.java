package com.al.crm.nosql.jdbc.sqlparser;

/**
 * Kind of statement, taken from its first keyword.
 */
public enum ClauseType {
    SELECT, INSERT, UPDATE, DELETE
}
