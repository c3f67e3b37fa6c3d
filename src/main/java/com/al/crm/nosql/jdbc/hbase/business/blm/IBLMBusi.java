package com.al.crm.nosql.jdbc.hbase.business.blm;

import com.al.crm.nosql.jdbc.hbase.business.blm.executor.Executor;
import com.al.crm.nosql.jdbc.hbase.util.DataType;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;

import java.util.List;
import java.util.Map;

/**
 * 
 * <b>note:</b></br> 
 * 1.该接口为提供业务接口的总抽象接口,所有对外提供的接口都必须实现该接口{@link #insertBusiData(byte[],
 * List, String, List, List, String, Map)} </br> 
 * 2.该接口目前提供的数据格式有 {@link #JSON_PATTERN}</br>
 */
public interface IBLMBusi {
	/**
	 * Matched with equals in BLMFactory.getBLMBusi, so the match is case-sensitive: "JSON" gives
	 * null.
	 */
	public final static String JSON_PATTERN = "json";
	/**
	 * The factory recognises this value but returns null for it.
	 */
	public final static String XML_PATTERN = "xml";

	/**
	 * <pre>
	 * 正常方式<b>插入业务数据</b>的接口。
	 * <b>note:</b> 
	 * 1.一个busiContext将会生成一条或多条数据
	 * (请求过来的数据如果为数组,每个元素生成一条) 
	 * 2.返回的rowKey顺序与插入数据的顺序一致。
	 * </pre>
	 *
	 * @param rowKeyPrefix rowKey前缀
	 * @param rowKeySuffixs rowKey后缀,不为空时按数据顺序逐条对应
	 * @param table 业务数据存放的目标表
	 * @param rowKeyCols 用以生成RowKey的字段名.（表的索引字段）
	 * @param needHashCodes RowKey中需要Hash的字段.
	 * @param busiContext 业务数值的json格式数据。如：[{"number":"...",...,"coln":"colnValue"}]
	 * @param fieldTypes 源数据字段类型。未指定类型的字段按字符串处理。
	 * @return rowkey集合。
	 * @throws HBaseBusiException
	 */
	public List<byte[]> insertBusiData(byte[] rowKeyPrefix,
			List<byte[]> rowKeySuffixs, String table, List<String> rowKeyCols,
			List<String> needHashCodes, String busiContext,
			Map<String, DataType.ColDataType> fieldTypes) throws HBaseBusiException;

	public Executor getExecutor();
}
