/*
 * Abstract base that leaves turning a parsed SELECT into an HBaseResult entirely to its
 * subclasses.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;
import com.al.crm.nosql.jdbc.sqlparser.SelectParseResult;

public abstract class HBaseSelectExecutor implements IHBaseExecutor {

    @Override
    public abstract HBaseResult execSelectParseResult(final SelectParseResult spr) throws HBaseSQLException;

}
