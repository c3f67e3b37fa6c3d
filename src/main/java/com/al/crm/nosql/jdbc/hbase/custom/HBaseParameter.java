/*
 * Turns a parsed SELECT into HBase scan filters and binds prepared-statement parameters into it.
 * setParameter clears all state, walks each table's WHERE tree and files conditions under
 * "table#n", either among placeholder conditions or constant ones, numbering each "?" from 1. It
 * then numbers a "?" limit and start row. setQuestionParameter writes bound values into those
 * stored conditions by index. getFilterList reads both condition maps for one table and builds an
 * AND group and an OR group of filters, plus start and stop rows for a row-key between, so
 * setParameter must run first and again for each new statement.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

import com.al.common.utils.DateUtil;
import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;
import com.al.crm.nosql.jdbc.hbase.util.HBaseUtils;
import com.al.crm.nosql.jdbc.sqlparser.AndExpr;
import com.al.crm.nosql.jdbc.sqlparser.ClauseType;
import com.al.crm.nosql.jdbc.sqlparser.ConditionExpr;
import com.al.crm.nosql.jdbc.sqlparser.OrExpr;
import com.al.crm.nosql.jdbc.sqlparser.SQLCol;
import com.al.crm.nosql.jdbc.sqlparser.SQLConditionExpr;
import com.al.crm.nosql.jdbc.sqlparser.SQLFunction;
import com.al.crm.nosql.jdbc.sqlparser.SQLParseResult;
import com.al.crm.nosql.jdbc.sqlparser.SQLTable;
import com.al.crm.nosql.jdbc.sqlparser.SelectParseResult;
import com.al.crm.nosql.jdbc.sqlparser.SelectSingleTableParseResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.filter.BinaryComparator;
import org.apache.hadoop.hbase.filter.CompareFilter.CompareOp;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.FilterList.Operator;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.RowFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

//hbase 参数设置
public class HBaseParameter implements IHBaseParameter {

	
	//实际最终用到的条件变量位置与名称、参数值
	private final Map<String, HBaseFilterValue> questionMaps = new HashMap<String, HBaseFilterValue>();
	//实际还有value常量变量位置与名称、参数值
	private final Map<String, HBaseFilterValue> valueMaps = new HashMap<String, HBaseFilterValue>();
	//加上分页条件位置与名称、参数值
	private final Map<String, HBaseFilterValue> pagingMaps = new HashMap<String, HBaseFilterValue>();
	
	//父子表子表条件变量位置与名称
	private final Map<String, Integer> childTableIdxMaps = new HashMap<String, Integer>();
	
	//重复variable变量位置与名称
	private final Map<String, String> moreMaps = new HashMap<String, String>();
	
	//实际最终变量的位置与表名
	private final Map<Integer, String> idxQuesTableMaps = new HashMap<Integer, String>();
	//变量的位置与分页类型
	private final Map<Integer, String> idxPagingMaps = new HashMap<Integer, String>();
	
	//条件变量的位置
	private int quesIdx = 0;
	//value的位置
	private int valIdx = 0;
	
	public HBaseParameter() {}
	
	/**
	 * Returns the live map of conditions that hold a "?", not a copy. Each key is the table name,
	 * "#", and the condition's first placeholder index; a later "?" of the same in or between list
	 * is reached through moreMaps instead.
	 */
	public Map<String, HBaseFilterValue> getQuestionMaps() {
		return questionMaps;
	}
	
	/**
	 * Holds at most two entries, keyed "limit" and "startRow", each present only when the
	 * statement used "?" for it; idxPagingMaps maps their parameter indexes back to these keys.
	 */
	public Map<String, HBaseFilterValue> getPagingMaps() {
		return pagingMaps;
	}
	
	/**
	 * Maps "table#column" to the index of a single-value "?" condition on that column, as in
	 * "T#f:q" to 3. Only plain "?" comparisons are entered, not list or to_date ones, and a second
	 * "?" on the same column overwrites the first.
	 */
	public Map<String, Integer> getChildTableIdxMaps() {
		return childTableIdxMaps;
	}
	
	/**
	 * 根据集合长度对应位置设置参数值
	 * @param parameterIndex
	 * @param val
	 */
	public void setQuestionParameter(int parameterIndex, Object val)
			throws HBaseSQLException {
		//SQL语句到PrepareStatement语句转换时，设置相对应点的值，如在PrepareStatement语句setAttribute
		//一般条件变量
		String moreIndex = null;
		// Only condition placeholders are in idxQuesTableMaps; an index given to limit or startRow
		// finds no table here and is handled by the paging step below.
		String table = idxQuesTableMaps.get(parameterIndex);
		if(table != null) {
			// The direct key finds a scalar, a to_date or the first placeholder of a list. A later
			// "?" of a list has no entry of its own: for "in (?, 'x', ?)" filed as T#1 and T#2,
			// key T#2 misses and moreMaps leads to T#1.
			HBaseFilterValue hbaseFilterValue = questionMaps.get(table+"#"+parameterIndex);
			if(hbaseFilterValue == null) {
				moreIndex = moreMaps.get(table+"#"+parameterIndex);
				hbaseFilterValue = questionMaps.get(moreIndex);
			}
			if(hbaseFilterValue == null) throw new HBaseSQLException("value of parameterIndex [ "+parameterIndex+" ] is not found");
			Object objValue = hbaseFilterValue.getValue();
			if(objValue instanceof List) {
				if("between".equalsIgnoreCase(hbaseFilterValue.getOperator()) || "not between".equalsIgnoreCase(hbaseFilterValue.getOperator())
						|| "in".equalsIgnoreCase(hbaseFilterValue.getOperator()) || "not in".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					// Slots are [index, value] pairs, and literal slots have a null index. They stay
					// pairs, so binding an index again replaces its value; getValue reads the values.
					for(Object obj : (List)objValue) {
						Object[] objs = (Object[])obj;
						// Only the slot numbered parameterIndex changes; other placeholder slots
						// of the same list keep their "?" until their own index is bound.
						if(objs[0] != null && parameterIndex == (Integer)objs[0]){
							objs[1] = val;
						}
					}
				} else {
					throw new HBaseSQLException("ColName type of List [ "+hbaseFilterValue.getOperator()+" ] is not yet");
				}
			} else if(objValue instanceof SQLFunction) {
				String funcName = ((SQLFunction)objValue).getFuncName();
				if("to_date".equalsIgnoreCase(funcName)) {
					// The bound value replaces only the date text, giving [val, format] in a new
					// to_date, so the parsed SQL keeps its "?".
					List<Object> values = new ArrayList<Object>();
					values.add(val);
					// Parameter 1 of the stored to_date is its format, kept from the parsed SQL,
					// so the stored function needs at least two parameters.
					values.add(((SQLFunction)objValue).getFunParameters().get(1));
					hbaseFilterValue.setValue(new SQLFunction(funcName, values));
				} else {
					throw new HBaseSQLException("setQuestionParameter type of SQLFunction [ "+funcName+" ] is not yet");
				}
			} else if(objValue instanceof SQLCol) {
				throw new HBaseSQLException("setQuestionParameter type of SQLCol is not yet");
			} else {
				// A scalar holds "?" or the value bound before, and takes the new value.
				hbaseFilterValue.setValue(val);
			}
		}
		//分页相关参数
		String pagingType = idxPagingMaps.get(parameterIndex);
		// Each index is handed out once per setParameter, so an index matches either a condition
		// above or one paging entry, not both.
		if(pagingType != null) {
			HBaseFilterValue hbaseFilterValue = pagingMaps.get(pagingType);
			if("limit".equals(pagingType)) {
				// The bound value must be a Long here and a byte[] for startRow; any other type
				// ends in a ClassCastException rather than a conversion.
				hbaseFilterValue.setLimit((Long)val);
			} else if("startRow".equals(pagingType)) {
				hbaseFilterValue.setStartRow((byte[])val);
			}
		}
	}
	
	/**
	 * 对多条件Parse结果进行条件设置，设置出方便对应生成HBase条件Filter
	 * @param sqlpr
	 */
	public void setParameter(SQLParseResult sqlpr) throws HBaseSQLException{
		//清空
		clearParameter();
		// Only SELECT parse results are accepted; any other clause type fails after the state has
		// already been cleared.
		if(ClauseType.SELECT.equals(sqlpr.getClauseType())) {
			SelectParseResult spr = (SelectParseResult)sqlpr.getParseResult();
			for(SelectSingleTableParseResult sstpr : spr.getSingleTabParseRess()) {
				// The root's relation comes from its own type; a WHERE made of one condition,
				// which is neither And nor Or, goes to the AND group.
				setParameter(sstpr.getTable(), sstpr.getWhereCondition(), (getRelation(sstpr.getWhereCondition())==null)?Relation.AND:getRelation(sstpr.getWhereCondition()));
			}
			// Paging runs after every table's conditions, so a "?" limit and start row take the
			// highest indexes: with two condition placeholders, limit gets 3 and startRow 4, or
			// startRow 3 if limit is a number.
			setParameter(spr);
		} else {
			throw new HBaseSQLException("except select is not yet do it");
		}
	}
	
	/**
	 * 清空变量
	 */
	public void clearParameter() throws HBaseSQLException{
		// Both counters restart at zero so the next statement numbers its placeholders from 1
		// again and does not reuse keys of the previous one.
		quesIdx = 0;
		valIdx = 0;
		questionMaps.clear();
		valueMaps.clear();
		childTableIdxMaps.clear();
		moreMaps.clear();
		pagingMaps.clear();
		idxPagingMaps.clear();
		idxQuesTableMaps.clear();
	}
	
	//获取条件关系
	private Relation getRelation(SQLConditionExpr sqlCe) throws HBaseSQLException{
		// Null marks a single condition; the callers read it as "keep the parent's relation".
		if(sqlCe instanceof AndExpr) {
			return Relation.AND;
		} else if(sqlCe instanceof OrExpr) {
			return Relation.OR;
		}
		return null;
	}
	
	//设置SelectParseResult里特殊部分，比如limit等参数设置
	private void setParameter(SelectParseResult spr) throws HBaseSQLException{
		//分页用，否则该位是数字不用设置成变量
		if(spr.getLimit() == -1) {
			// This code treats a limit of -1 as a "?" limit; the stored -1 stays until
			// setQuestionParameter binds a Long at this index.
			HBaseFilterValue hbaseFilterValue =  new HBaseFilterValue();
			hbaseFilterValue.setLimit(spr.getLimit());
			quesIdx++;
			idxPagingMaps.put(quesIdx, "limit");
			pagingMaps.put("limit", hbaseFilterValue);
		}
		if("?".equalsIgnoreCase(spr.getStartRow())) {
			HBaseFilterValue hbaseFilterValue =  new HBaseFilterValue();
			// The stored start row is the bytes of "?" until a byte[] is bound at this index.
			hbaseFilterValue.setStartRow(Bytes.toBytes(spr.getStartRow()));
			quesIdx++;
			idxPagingMaps.put(quesIdx, "startRow");
			pagingMaps.put("startRow", hbaseFilterValue);
		}
	}
	
	//设置条件部分
	private void setParameter(SQLTable sqlTable, SQLConditionExpr sqlCe, Relation relation) throws HBaseSQLException{
		// Conditions are filed depth first, left before right, so placeholders are numbered in
		// that order. Example: "a:x = ? and (a:y = ? or a:z = ?)" gives a:x index 1 in the AND
		// group, then a:y 2 and a:z 3 in the OR group.
		if(sqlCe instanceof AndExpr) {
			AndExpr aepr = (AndExpr)sqlCe;
			// A child that is an And or Or carries its own relation. A single condition takes its
			// parent's, so the leaves of an Or go to the OR group.
			setParameter(sqlTable, aepr.getLeftExpr(), (getRelation(aepr.getLeftExpr())==null)?relation:getRelation(aepr.getLeftExpr()));
			setParameter(sqlTable, aepr.getRightExpr(), (getRelation(aepr.getRightExpr())==null)?relation:getRelation(aepr.getRightExpr()));
		} else if(sqlCe instanceof OrExpr) {
			OrExpr oepr = (OrExpr)sqlCe;
			setParameter(sqlTable, oepr.getLeftExpr(), (getRelation(oepr.getLeftExpr())==null)?relation:getRelation(oepr.getLeftExpr()));
			setParameter(sqlTable, oepr.getRightExpr(), (getRelation(oepr.getRightExpr())==null)?relation:getRelation(oepr.getRightExpr()));
		} else if(sqlCe instanceof ConditionExpr) {
			// Every key in the maps starts with this table name and "#", which lets addFilterValue
			// pick one table's conditions by splitting at "#".
			String signTable = sqlTable.getTable()+"#";
			ConditionExpr cepr = (ConditionExpr)sqlCe;
			HBaseFilterValue hbaseFilterValue =  new HBaseFilterValue();
			try {
				String[] colNames = null;
				// A column named rowKey, in any case, targets the row key; any other name must be
				// "family:qualifier". A name without ":" makes colNames[1] throw, which the catch
				// below reports as a bad column format.
				if("rowKey".equalsIgnoreCase(cepr.getCol().getColName())) {
					hbaseFilterValue.setRowKey(cepr.getCol().getColName());
				} else {
					colNames = cepr.getCol().getColName().split(":");
					hbaseFilterValue.setFamily(colNames[0]);
					hbaseFilterValue.setQualifier(colNames[1]);
				}
				hbaseFilterValue.setTable(cepr.getCol().getTable().getTable());
				hbaseFilterValue.setOperator(cepr.getOperator());
				hbaseFilterValue.setRelation(relation);
				Object value = null;
				// One value is stored bare and two or more as the whole list; no values leave
				// value null, which is kept only for is null and is not null below.
				if(cepr.getValues() != null && cepr.getValues().size() == 1) {
					value = cepr.getValues().get(0);
				} else if(cepr.getValues() != null && cepr.getValues().size() > 1) {
					value = cepr.getValues();
				}
				hbaseFilterValue.setValue(value);
				//value值设置
				if(value instanceof List) {
					if("between".equalsIgnoreCase(cepr.getOperator()) || "not between".equalsIgnoreCase(cepr.getOperator())
							|| "in".equalsIgnoreCase(cepr.getOperator()) || "not in".equalsIgnoreCase(cepr.getOperator())) {
						// hasQmark counts placeholders in the list and moreIdx keeps the first
						// one's index. Example: "f:q between ? and ?" with quesIdx at 0 gives
						// slots [1,"?"] and [2,"?"], moreIdx 1, moreMaps T#1 to T#1 and T#2 to
						// T#1, and one questionMaps entry T#1.
						int hasQmark = 0;
						int moreIdx = 0;
						List<Object> list = new ArrayList<Object>();
						for(Object obj : (List)hbaseFilterValue.getValue()) {
							if("?".equalsIgnoreCase((String)obj)) {
								hasQmark++;
								quesIdx ++;
								if(moreIdx == 0) {
									moreIdx = quesIdx;
								}
								list.add(new Object[]{quesIdx, obj});
								idxQuesTableMaps.put(quesIdx, sqlTable.getTable());
								moreMaps.put(signTable+quesIdx, signTable+moreIdx);
							} else {
								Object[] os = new Object[2];
								os[1] = obj;
								list.add(os);
							}
						}
						// A list with no "?" keeps the parser's own list rather than slot pairs,
						// so getValue passes it through unchanged.
						if(hasQmark == 0) {
							valIdx ++;
							valueMaps.put(signTable+valIdx, hbaseFilterValue);
						} else {
							hbaseFilterValue.setValue(list);
							idxQuesTableMaps.put(moreIdx, sqlTable.getTable());
							questionMaps.put(signTable + moreIdx, hbaseFilterValue);
						}
					} else {
						throw new HBaseSQLException("ColName type of List [ "+cepr.getOperator()+" ] is not yet");
					}
				} else if(value instanceof String) {
					if("?".equalsIgnoreCase((String)value)) {
						quesIdx ++;
						idxQuesTableMaps.put(quesIdx, sqlTable.getTable());
						questionMaps.put(signTable + quesIdx, hbaseFilterValue);
						childTableIdxMaps.put(signTable + cepr.getCol().getColName(), quesIdx);
					} else {
						valIdx ++;
						valueMaps.put(signTable + valIdx, hbaseFilterValue);
					}
				} else if(value instanceof SQLFunction) {
					if("rowKey".equalsIgnoreCase(cepr.getCol().getColName()))
						throw new HBaseSQLException("ColName type of SQLFunction [ rowKey ] is not yet");
					String funcName = ((SQLFunction)value).getFuncName();
					if("to_date".equalsIgnoreCase(funcName)) {
						// Only the date text, parameter 0, can be a placeholder; the format is
						// taken from the SQL.
						Object tempValue = ((SQLFunction)value).getFunParameters().get(0);
						if("?".equalsIgnoreCase((String)tempValue)) {
							quesIdx ++;
							idxQuesTableMaps.put(quesIdx, sqlTable.getTable());
							questionMaps.put(signTable + quesIdx, hbaseFilterValue);
						} else {
							valIdx ++;
							valueMaps.put(signTable + valIdx, hbaseFilterValue);
						}
					} else {
						throw new HBaseSQLException("ColName type of SQLFunction [ "+funcName+" ] is not yet");
					}
				} else if(value instanceof SQLCol) {
					throw new HBaseSQLException("ColName type of SQLCol is not yet");
				//null值
				} else if(value == null) {
					// With no value, rowKey fails, is null and is not null become constant
					// conditions, and any other operator is filed nowhere and so yields no filter.
					if("rowKey".equalsIgnoreCase(cepr.getCol().getColName())) {
						throw new HBaseSQLException("ColName type of Value [ rowKey = null ] is not yet");
					} else if("is null".equalsIgnoreCase(cepr.getOperator()) || "is not null".equalsIgnoreCase(cepr.getOperator())) {
						valIdx ++;
						valueMaps.put(signTable + valIdx, hbaseFilterValue);
					}
				} else {
					// A value that is not a String, list, function, column or null is filed as a
					// constant.
					valIdx ++;
					valueMaps.put(signTable + valIdx, hbaseFilterValue);
				}
			} catch(Exception e) {
				// An exception from the steps above, such as a failed cast or split, is reported
				// as this one with the cause attached.
				throw new HBaseSQLException("ColName format is not for HBase", e);
			}
		}
	}
	
	//将数据转换成对应类型数据
	private Object getValue(Object value) throws HBaseSQLException{
		// Resolves a stored value into what the filters compare: a to_date becomes a parsed Date,
		// fully bound slot pairs become plain values, and anything else is returned as it is.
		if(value instanceof SQLFunction) {
			String funcName = ((SQLFunction)value).getFuncName();
			if("to_date".equalsIgnoreCase(funcName)) {
				String dateStr = (String)((SQLFunction)value).getFunParameters().get(0);
				String datePattr = (String)((SQLFunction)value).getFunParameters().get(1);
				// HBaseUtils.datePattern turns the SQL format text into the pattern DateUtil
				// parses with; date text that does not fit raises the exception below.
				String pattern = HBaseUtils.datePattern(datePattr);
				try {
					value = DateUtil.getDateFromString(dateStr, pattern);
				} catch (ParseException e) {
					throw new HBaseSQLException("ColName type of SQLFunction [ "+funcName+" ] date pattern [ "+datePattr+" ] is not match");
				}
			} else {
				throw new HBaseSQLException("ColName type of SQLFunction [ "+funcName+" ] is not yet");
			}
		} else if(value instanceof SQLCol) {
			throw new HBaseSQLException("ColName type of SQLCol is not yet");
		} else if(value instanceof List && ((List)value).get(0) instanceof Object[]) {
			// The [index, value] slots of an in or between list with placeholders become plain
			// values only when no slot still holds "?", so a partly bound list keeps its pairs.
			// Example: "in (?, 'a', ?)" with 1 and 2 bound gives [v1, "a", v2].
			int hasQmark = 0;
			List<Object> list = new ArrayList<Object>();
			for(Object obj : (List)value) {
				Object[] objs = (Object[])obj;
				if(objs[1] instanceof String && "?".equalsIgnoreCase((String)objs[1])) {
					hasQmark++;
				}
				list.add(objs[1]);
			}
			if(hasQmark == 0) {
				value = list;
			}
		}
		return value;
	}
	
	//添加Filter
	private void addFilterValue(FilterList andFilterList, FilterList orFilterList, Map<String, HBaseFilterValue> valMaps, String table, Map<String, Object> results) throws HBaseSQLException {
		// Keys look like "table#n"; only those whose table part equals the requested table,
		// ignoring case, are turned into filters, so each call handles one table of a multi-table
		// statement.
		for(Iterator<String> it=valMaps.keySet().iterator();it.hasNext();) {
			String signTable = it.next();
			String[] signTables = signTable.split("#");
			//条件值
			if(signTables[0].equalsIgnoreCase(table)) {
				HBaseFilterValue hbaseFilterValue = valMaps.get(signTable);
				Filter filter = null;
				// Values are resolved at build time, so the filters use whatever
				// setQuestionParameter last bound.
				Object value = getValue(hbaseFilterValue.getValue());
				if("=".equals(hbaseFilterValue.getOperator())) {
					// A rowKey condition becomes a RowFilter on the row key and any other a
					// SingleColumnValueFilter on family and qualifier. BinaryComparator compares
					// the bytes from HBaseUtils.convertToBytes in lexicographic order, so ordering
					// follows that byte form.
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						filter = new RowFilter(CompareOp.EQUAL,new BinaryComparator(HBaseUtils.convertToBytes(value)));
					} else {
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.EQUAL, 
							HBaseUtils.convertToBytes(value));
					}
				} else if("<>".equals(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						filter = new RowFilter(CompareOp.NOT_EQUAL,new BinaryComparator(HBaseUtils.convertToBytes(value)));
					} else {
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.NOT_EQUAL, 
							HBaseUtils.convertToBytes(value));
					}
				} else if(">".equals(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						filter = new RowFilter(CompareOp.GREATER,new BinaryComparator(HBaseUtils.convertToBytes(value)));
					} else {
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.GREATER, 
							HBaseUtils.convertToBytes(value));
					}
				} else if(">=".equals(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						filter = new RowFilter(CompareOp.GREATER_OR_EQUAL,new BinaryComparator(HBaseUtils.convertToBytes(value)));
					} else {
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.GREATER_OR_EQUAL, 
							HBaseUtils.convertToBytes(value));
					}
				} else if("<".equals(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						filter = new RowFilter(CompareOp.LESS,new BinaryComparator(HBaseUtils.convertToBytes(value)));
					} else {
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.LESS, 
							HBaseUtils.convertToBytes(value));
					}
				} else if("<=".equals(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						filter = new RowFilter(CompareOp.LESS_OR_EQUAL,new BinaryComparator(HBaseUtils.convertToBytes(value)));
					} else {
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.LESS_OR_EQUAL, 
							HBaseUtils.convertToBytes(value));
					}
				} else if("is null".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						throw new HBaseSQLException("ColName [ rowKey is null ] is not yet");
					} else {
						// A missing cell passes, and so does an empty one.
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.EQUAL,
							new byte[0]);
					}
				} else if("is not null".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						throw new HBaseSQLException("ColName [ rowKey is not null ] is not yet");
					} else {
						// Only a cell that is there and not empty passes.
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.NOT_EQUAL,
							new byte[0]);
					}
				} else if("like".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						throw new HBaseSQLException("ColName [ rowKey like ] is not yet");
					}
					// like becomes an anchored regex with each "%" turned into ".*": "ab%" gives
					// "^ab.*$". No other character is translated or escaped, so "_" matches itself
					// and regex characters keep their regex meaning.
					String pattern = (String)value;
					pattern = "^" + pattern.replace("%", ".*") + "$";
					filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
						Bytes.toBytes(hbaseFilterValue.getQualifier()), 
						CompareOp.EQUAL,
						new RegexStringComparator(pattern));
				} else if("not like".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						throw new HBaseSQLException("ColName [ rowKey not like ] is not yet");
					}
					String pattern = (String)value;
					pattern = "^" + pattern.replace("%", ".*") + "$";
					filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
						Bytes.toBytes(hbaseFilterValue.getQualifier()), 
						CompareOp.NOT_EQUAL,
						new RegexStringComparator(pattern));
				} else if("between".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					FilterList betAndFilterList = null;
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						// A rowKey between adds no filter: its bounds go into results as startRow
						// and stopRow bytes, and betAndFilterList stays null so the group steps
						// below skip it.
						results.put("startRow", HBaseUtils.convertToBytes(((List<Object>)value).get(0)));
						results.put("stopRow", HBaseUtils.convertToBytes(((List<Object>)value).get(1)));
					} else {
						// Between on a column is an all-must-pass pair, >= lower and <= upper, so
						// "f:q between 'a' and 'c'" keeps 'a', 'b' and 'c'; rows lacking the
						// column are dropped.
						betAndFilterList = new FilterList(Operator.MUST_PASS_ALL);
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
								Bytes.toBytes(hbaseFilterValue.getQualifier()), 
								CompareOp.GREATER_OR_EQUAL, 
								HBaseUtils.convertToBytes(((List<Object>)value).get(0)));
						((SingleColumnValueFilter)filter).setFilterIfMissing(true);
						betAndFilterList.addFilter(filter);
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.LESS_OR_EQUAL, 
							HBaseUtils.convertToBytes(((List<Object>)value).get(1)));
						((SingleColumnValueFilter)filter).setFilterIfMissing(true);
						betAndFilterList.addFilter(filter);
					}
					if(Relation.AND == hbaseFilterValue.getRelation()) {
						if(betAndFilterList != null) {
							andFilterList.addFilter(betAndFilterList);
						}
					} else if(Relation.OR == hbaseFilterValue.getRelation()) {
						if(betAndFilterList != null) {
							orFilterList.addFilter(betAndFilterList);
						}
					}
					// Clearing filter stops the shared step at the end from adding the last inner
					// filter a second time outside its group.
					filter = null;
				} else if("not between".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					// not between passes when either bound is crossed, value < lower or value >
					// upper; rows lacking the column fail both filters.
					FilterList betAndFilterList = new FilterList(Operator.MUST_PASS_ONE);
					if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
						//小
						filter = new RowFilter(CompareOp.LESS,new BinaryComparator(HBaseUtils.convertToBytes(((List<Object>)value).get(0))));
						betAndFilterList.addFilter(filter);
						//大
						filter = new RowFilter(CompareOp.GREATER,new BinaryComparator(HBaseUtils.convertToBytes(((List<Object>)value).get(1))));
						betAndFilterList.addFilter(filter);
					} else {
						//小
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
								Bytes.toBytes(hbaseFilterValue.getQualifier()), 
								CompareOp.LESS, 
								HBaseUtils.convertToBytes(((List<Object>)value).get(0)));
						((SingleColumnValueFilter)filter).setFilterIfMissing(true);
						betAndFilterList.addFilter(filter);
						//大
						filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
							Bytes.toBytes(hbaseFilterValue.getQualifier()), 
							CompareOp.GREATER, 
							HBaseUtils.convertToBytes(((List<Object>)value).get(1)));
						((SingleColumnValueFilter)filter).setFilterIfMissing(true);
						betAndFilterList.addFilter(filter);
					} 
					if(Relation.AND == hbaseFilterValue.getRelation()) {
						andFilterList.addFilter(betAndFilterList);
					} else if(Relation.OR == hbaseFilterValue.getRelation()) {
						orFilterList.addFilter(betAndFilterList);
					}
					filter = null;
				} else if("in".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					// in becomes a one-must-pass group of equality filters, one per list value; a
					// bare value, as from "in (x)", gives a group of one.
					FilterList inOrFilterList = new FilterList(Operator.MUST_PASS_ONE);
					if(value instanceof List) {
						for(Object objVal : (List<Object>)value) {
							if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
								filter = new RowFilter(CompareOp.EQUAL,new BinaryComparator(HBaseUtils.convertToBytes(objVal)));
							} else {
								filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
									Bytes.toBytes(hbaseFilterValue.getQualifier()),
									CompareOp.EQUAL,
									HBaseUtils.convertToBytes(objVal));
								((SingleColumnValueFilter)filter).setFilterIfMissing(true);
							}
							inOrFilterList.addFilter(filter);
						}
					} else {
						if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
							filter = new RowFilter(CompareOp.EQUAL,new BinaryComparator(HBaseUtils.convertToBytes(value)));
						} else {
							filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
								Bytes.toBytes(hbaseFilterValue.getQualifier()),
								CompareOp.EQUAL,
								HBaseUtils.convertToBytes(value));
							((SingleColumnValueFilter)filter).setFilterIfMissing(true);
						}
						inOrFilterList.addFilter(filter);
					}
					if(Relation.AND == hbaseFilterValue.getRelation()) {
						andFilterList.addFilter(inOrFilterList);
					} else if(Relation.OR == hbaseFilterValue.getRelation()) {
						orFilterList.addFilter(inOrFilterList);
					}
					filter = null;
				} else if("not in".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					// not in requires every not-equal filter to pass. A bare value, as from
					// "not in (x)", gives a one-element list.
					FilterList inOrFilterList = new FilterList(Operator.MUST_PASS_ALL);
					for(Object objVal : (value instanceof List) ? (List<Object>)value : Collections.singletonList(value)) {
						if(hbaseFilterValue.getRowKey() != null && "rowKey".equalsIgnoreCase(hbaseFilterValue.getRowKey())) {
							filter = new RowFilter(CompareOp.NOT_EQUAL,new BinaryComparator(HBaseUtils.convertToBytes(objVal)));
						} else {
							filter = new SingleColumnValueFilter(Bytes.toBytes(hbaseFilterValue.getFamily()),
								Bytes.toBytes(hbaseFilterValue.getQualifier()),
								CompareOp.NOT_EQUAL,
								HBaseUtils.convertToBytes(objVal));
							((SingleColumnValueFilter)filter).setFilterIfMissing(true);
						}
						inOrFilterList.addFilter(filter);
					}
					if(Relation.AND == hbaseFilterValue.getRelation()) {
						andFilterList.addFilter(inOrFilterList);
					} else if(Relation.OR == hbaseFilterValue.getRelation()) {
						orFilterList.addFilter(inOrFilterList);
					}
					filter = null;
				} 
				// Only plain comparisons, like and not like reach here with a filter. A relation
				// other than AND or OR drops it. A row without the column passes is null alone.
				if(filter instanceof SingleColumnValueFilter && !"is null".equalsIgnoreCase(hbaseFilterValue.getOperator())) {
					((SingleColumnValueFilter)filter).setFilterIfMissing(true);
				}
				if(filter != null) {
					if(Relation.AND == hbaseFilterValue.getRelation()) {
						andFilterList.addFilter(filter);
					} else if(Relation.OR == hbaseFilterValue.getRelation()) {
						orFilterList.addFilter(filter);
					}
				}
			}
		}
	}
	
	//获取最终的执行条件filter
	public Map<String, Object> getFilterList(String table) throws HBaseSQLException{
		// results always holds "resultFilters", and holds "startRow" and "stopRow" only when a
		// rowKey between was seen for this table.
		Map<String, Object> results = new HashMap<String, Object>();
		List<Filter> filterLists = new ArrayList<Filter>();
		FilterList andFilterList = new FilterList(Operator.MUST_PASS_ALL);
		FilterList orFilterList = new FilterList(Operator.MUST_PASS_ONE);
		// Placeholder conditions and constants go through the same builder; their order does not
		// change the outcome, since each group only asks that all or one of its filters pass.
		addFilterValue(andFilterList, orFilterList, questionMaps, table, results);
		addFilterValue(andFilterList, orFilterList, valueMaps, table, results);
		if(andFilterList.getFilters().size() > 0){
			filterLists.add(andFilterList);
		}
		if(orFilterList.getFilters().size() > 0){
			filterLists.add(orFilterList);
		}
		// Empty groups are left out. The outer FilterList uses the constructor's default,
		// MUST_PASS_ALL, so a row must pass the whole AND group and at least one filter of the OR
		// group.
		FilterList filterList = new FilterList(filterLists);
		results.put("resultFilters", filterList);
		return results;
	}
}
