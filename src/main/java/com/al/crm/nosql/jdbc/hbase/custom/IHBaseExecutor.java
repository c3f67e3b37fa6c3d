/*
 * Contract for running a parsed SELECT statement and returning its outcome as an HBaseResult.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;
import com.al.crm.nosql.jdbc.sqlparser.SelectParseResult;

public interface IHBaseExecutor {
    HBaseResult execSelectParseResult(final SelectParseResult spr) throws HBaseSQLException;
}
