/*
 * JsonBusiExecutor parses a JSON string and turns each record into one HBase Put. The row key
 * comes from RowKeyUtil, and every field becomes a cell in family "cf". It then creates the table
 * if needed, writes all Puts in one batch through the Executor, and returns the row keys in record
 * order. A top-level array gives one Put per element; any other node is treated as a single
 * record.
 */
package com.al.crm.nosql.jdbc.hbase.business.blm.executor;

import com.al.common.json.JsonConverter;
import com.al.crm.nosql.jdbc.hbase.business.blm.util.RowKeyUtil;
import com.al.crm.nosql.jdbc.hbase.util.DataType;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;
import com.al.crm.nosql.jdbc.hbase.util.HBaseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.client.Put;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 
 * <pre>
 * json格式数据源请求业务接口实现类
 * <b>note:</b>
 * 1.主要完成json格式数据的解析,转换,拼接
 * </pre>
 */
public class JsonBusiExecutor implements IBusiExecutor {

	/**
	 * The Executor is passed in from outside and is never closed by this class.
	 */
	private final Executor executor;

	public JsonBusiExecutor(final Executor executor) {
		this.executor = executor;
	}
	
	/**
	 * 参数有效性判断：
	 * table 表名称不能为空
	 * busiContext 业务上下文不能为空
	 * rowKeyCols 索引字段不能为空
	 * fieldTypes 字段类型集合不能为空
	 */
	@Override
	public void validParameter(String table, List<String> rowKeyCols,
			List<String> needHashCodes, String busiContext,
			Map<String, DataType.ColDataType> fieldTypes)
					throws HBaseBusiException {

		if (table == null || "".equals(table)) {
			throw new HBaseBusiException(
					"parameters [ table ] is null or empty......");
		}
		if (busiContext == null) {
			throw new HBaseBusiException(
					"parameters [ busiContext ] is null......");
		}
		if (rowKeyCols == null) {
			throw new HBaseBusiException(
					"parameters [ rowKeys ] is null......");
		}
		if (rowKeyCols.size() <= 0) {
			throw new HBaseBusiException(
					"parameters [ rowKeys ] is empty......");
		}
		if (fieldTypes == null) {
			throw new HBaseBusiException(
					"parameters [ fieldTypes ] is null......");
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<byte[]> insertBusiData(byte[] rowKeyPrefix,List<byte[]> rowKeySuffixs,
			String table, List<String> rowKeyCols,
			List<String> needHashCodes, String busiContext, Map<String, DataType.ColDataType> fieldTypes)
					throws HBaseBusiException {
		// A new converter is built on every call.
		JsonConverter jsonConverter = JsonConverter.buildNormalConverter();
		ObjectMapper mapper = jsonConverter.getMapper();
		JsonNode jsonNode = null;
		try {
			jsonNode = mapper.readTree(busiContext);
		} catch (JsonProcessingException e) {
			// Parse errors are wrapped before any Put is built, so malformed JSON writes nothing.
			throw new HBaseBusiException("insertLog JsonProcessingException : {}"+e);
		} catch (IOException e) {
			throw new HBaseBusiException("insertLog IOException : {}"+e);
		}
		/* 根据业务数据生成相应的hbase需要插入的Put对象 */
		List<Put> puts = new ArrayList<Put>();
		// i pairs the i-th element with the i-th suffix. For example, two records with suffixes
		// [s0, s1] give keys built with s0 and s1; a non-null list shorter than the array makes
		// get(i) throw.
		if (jsonNode.isArray()) {
			int i = 0 ;
			Iterator<JsonNode> it = jsonNode.iterator();
			while (it.hasNext()) {
				rowAssembly(it.next(), rowKeyCols, needHashCodes,fieldTypes, puts,rowKeyPrefix, rowKeySuffixs == null? null: rowKeySuffixs.get(i));
				i++;
			}
		} else {
			// A single object uses only the first suffix.
			rowAssembly(jsonNode, rowKeyCols, needHashCodes, fieldTypes, puts,rowKeyPrefix, rowKeySuffixs == null? null: rowKeySuffixs.get(0));
		}
		/* 提交数据操作 */
		executor.createTable(table);
		executor.executeUpdate(table, puts);
		
		// put.getRow() gives the row key bytes, and the list keeps the order in which Puts were
		// added.
		List<byte[]> retRowKeyList = new LinkedList<byte[]>();
		for(Put put : puts)
			retRowKeyList.add(put.getRow());
		return retRowKeyList;
	}

	/**
	 * <pre>
	 * 解析每一条Json记录,并<b>put into List<Put></b>	
	 * </pre>
	 *
	 * @param jsonNode 当前记录JSON数据
	 * @param rowKeyCols 用以生成RowKey的字段名
	 * @param needHashCodes 为RowKey中需要Hash的字段
	 * @param fieldTypes 需要做转化的json字段类型,key为字段名称。
	 * @param puts 当前正在准备组装的Put引用
	 * @param rowKeyPrefix rowKey前缀
	 * @param rowKeySuffix 特殊RowKey后缀指定
	 * @throws HBaseBusiException 
	 */
	private void rowAssembly(JsonNode jsonNode, List<String> rowKeyCols, List<String> needHashCodes, 
			Map<String,DataType.ColDataType> fieldTypes,List<Put> puts,byte[] rowKeyPrefix,byte[] rowKeySuffix) throws HBaseBusiException {
		// The row key is derived from the record, but every field, including the key columns, is
		// still stored as a cell.
		byte[] rowKey = RowKeyUtil.getRowKey(jsonNode, rowKeyCols,needHashCodes, fieldTypes, rowKeyPrefix,rowKeySuffix);
		Put put = new Put(rowKey);
		Iterator<Map.Entry<String, JsonNode>> it = jsonNode.getFields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> colEntry = it.next();
			String colKey = colEntry.getKey();
			String colVal = null;
			JsonNode colValJN = colEntry.getValue();
			/*
			 * colValJN为值节点时按指定类型转换，是数组或对象，就做String类型处理。
			 */
			DataType.ColDataType colDataType = fieldTypes.get(colKey);
			if(colDataType == null){
				if (colValJN.isArray() || colValJN.isObject()){
					colVal = colValJN.toString();
				}else{
					colVal = colValJN.asText();
				}
				// 不指定类型转换到字节数组
				put.add(HBaseUtils.convertToBytes("cf"),
						HBaseUtils.convertToBytes(colKey),
						HBaseUtils.convertToBytes(colVal));
			}else{
				// Arrays and objects are stored as their JSON text even when a type is given, so
				// the type is ignored for them.
				if (colValJN.isArray() || colValJN.isObject()){
					colVal = colValJN.toString();
					// 按字符串转换到字节数组
					put.add(HBaseUtils.convertToBytes("cf"),
							HBaseUtils.convertToBytes(colKey),
							HBaseUtils.convertToBytes(colVal));
				}else{
					// For example, "age": 30 with a type gives asText "30"; convertStringToObj
					// turns that into the typed value, which is then converted to bytes.
					colVal = colValJN.asText();
					// 类型转换到字节数组
					put.add(HBaseUtils.convertToBytes("cf"),
							HBaseUtils.convertToBytes(colKey),
							HBaseUtils.convertToBytes(HBaseUtils.convertStringToObj(colVal, colDataType)));
				}
			}
		}
		// Puts are appended in call order, which keeps the list in the same order as the records.
		puts.add(put);
	}

	public Executor getExecutor() {
		return executor;
	}

}
