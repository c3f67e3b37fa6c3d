/*
 * Implements IBLMBusi for JSON business data by handing the work to a JsonBusiExecutor built
 * around the supplied Executor. insertBusiData first runs the executor's parameter validation and
 * only then calls its insert with the same arguments, returning whatever list of byte arrays the
 * insert yields. getExecutor returns the Executor given to the constructor.
 */
package com.al.crm.nosql.jdbc.hbase.business.blm.impl;

import com.al.crm.nosql.jdbc.hbase.business.blm.IBLMBusi;
import com.al.crm.nosql.jdbc.hbase.business.blm.executor.Executor;
import com.al.crm.nosql.jdbc.hbase.business.blm.executor.IBusiExecutor;
import com.al.crm.nosql.jdbc.hbase.business.blm.executor.JsonBusiExecutor;
import com.al.crm.nosql.jdbc.hbase.util.DataType;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;

import java.util.List;
import java.util.Map;

public class JsonBLMBusi implements IBLMBusi {
	private final Executor executor;
	private final IBusiExecutor busiExecutor;

	public JsonBLMBusi(Executor executor) {
		super();
		this.executor = executor;
		// The business executor is created once here and wraps the same Executor that getExecutor
		// later returns, so both share one underlying executor.
		this.busiExecutor = new JsonBusiExecutor(this.executor);
	}

	@Override
	public List<byte[]> insertBusiData(byte[] rowKeyPrefix, List<byte[]> rowKeySuffixs,
			String table, List<String> rowKeyCols, List<String> needHashCodes,
			String busiContext, Map<String, DataType.ColDataType> fieldTypes)
			throws HBaseBusiException {

		// Validation comes first: if it throws HBaseBusiException, the insert below is never
		// reached.
		busiExecutor.validParameter(table, rowKeyCols, needHashCodes,
				busiContext, fieldTypes);

		return busiExecutor.insertBusiData(rowKeyPrefix, rowKeySuffixs, table,
				rowKeyCols, needHashCodes, busiContext, fieldTypes);
	}

	@Override
	public Executor getExecutor() {
		return this.executor;
	}

}
