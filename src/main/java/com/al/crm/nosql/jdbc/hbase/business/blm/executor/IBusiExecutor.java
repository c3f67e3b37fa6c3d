package com.al.crm.nosql.jdbc.hbase.business.blm.executor;

import com.al.crm.nosql.jdbc.hbase.util.DataType;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre>
 * 业务核心执行者
 * 该类主要执行 {@link com.al.crm.nosql.jdbc.hbase.business.blm.IBLMBusi}提供的规范接口
 * </pre>
 */
public interface IBusiExecutor {

	/**
	 * <pre>
	 * 参数有效性判断
	 * </pre>
	 *
	 * @param table 目标表名称
	 * @param rowKeyCols 索引生成字段名List
	 * @param needHashCodes 需要被hash的字段名list
	 * @param busiContext 业务上下文信息
	 * @param fieldTypes 字段类型集合
	 * @throws HBaseBusiException
	 */
	void validParameter(String table, List<String> rowKeyCols,
			List<String> needHashCodes, String busiContext,
			Map<String, DataType.ColDataType> fieldTypes)
					throws HBaseBusiException;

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
	List<byte[]> insertBusiData(byte[] rowKeyPrefix,
			List<byte[]> rowKeySuffixs, String table, List<String> rowKeyCols,
			List<String> needHashCodes, String busiContext,
			Map<String, DataType.ColDataType> fieldTypes) throws HBaseBusiException;
}
