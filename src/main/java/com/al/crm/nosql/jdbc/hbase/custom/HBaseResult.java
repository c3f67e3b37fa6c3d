/*
 * Turns HBase scan output into JDBC-style rows for a parsed SELECT, including joins whose child
 * tables are read from a cache. Callers register sources with initResult, each paired with its
 * single-table parse result; next() reads rows from a ResultScanner or a single Result. Child
 * tables can first be loaded into the cache with cacheResult, and their cache keys recorded in the
 * map from getCacheTables. Each next() fills three lookups for the current row: 1-based position
 * to label (idxs), label to column name (colMaps), and column name to cell bytes
 * (hbaseResultIter), read back through get and getValue. extractColumns separately builds the
 * metadata lookups from the full select list, and clear closes scanners and resets the per-query
 * state.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

import com.al.common.utils.DateUtil;
import com.al.crm.nosql.cache.CacheFactory;
import com.al.crm.nosql.cache.ICache;
import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;
import com.al.crm.nosql.jdbc.hbase.util.HBaseUtils;
import com.al.crm.nosql.jdbc.sqlparser.JoinRelation;
import com.al.crm.nosql.jdbc.sqlparser.SQLCol;
import com.al.crm.nosql.jdbc.sqlparser.SQLExpr;
import com.al.crm.nosql.jdbc.sqlparser.SQLFunction;
import com.al.crm.nosql.jdbc.sqlparser.SQLValue;
import com.al.crm.nosql.jdbc.sqlparser.SelectParseResult;
import com.al.crm.nosql.jdbc.sqlparser.SelectSingleTableParseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * 定制的结果集，存储一个查询的结果集和查询结果字段列表
 *
 */
public class HBaseResult {

	/**
	 * 索引与字段关系映射，只在ResultSet使用中使用
	 */
	private final Map<Integer,String> idxs = new HashMap<Integer,String>();

	/**
	 * Label (alias, or the original column name when there is none) to column name for the current
	 * row; the column name is the key under which the cell bytes sit in hbaseResultIter.
	 */
	private final Map<String,String> colMaps = new HashMap<String,String>();

	/**
	 * 索引与字段关系映射，只在ResultSetMetaData使用中使用
	 */
	private final Map<Integer,String> idxs2rsmd = new HashMap<Integer,String>();

	/**
	 * Label to column name on the metadata side, filled from the full select list by
	 * extractColumns and read through get2rsmd(String).
	 */
	private final Map<String,String> colMaps2rsmd = new HashMap<String,String>();

	/**
	 * 1-based column position to the SQL type code that HBaseUtils.setSqlType records from
	 * dbColsProp; read by get2rsmdSqlType.
	 */
	private final Map<Integer,Integer> idxs2rsmdSqlType = new HashMap<Integer,Integer>();

	/**
	 * Child table name to the cache key under which cacheResult stored that table's rows; callers
	 * fill it through getCacheTables, resultColSmallTableData reads it, and clear empties it.
	 */
	private final Map<String,String> cacheTables = new HashMap<String,String>();

	/**
	 * One entry per source: index 0 holds its SelectSingleTableParseResult, index 1 its
	 * ResultScanner or Result; a single Result is set to null once read, so it yields one row.
	 */
	private final List<Object[]> results = new ArrayList<Object[]>();

	/**
	 * Column name to cell bytes for the current row; resultCol clears it at the start of each row.
	 */
	private HBaseResultIter<Object> hbaseResultIter;

	/**
	 * Parse result of the whole query, set by initResult; positions in its select list give the
	 * 1-based column numbers used for every stored column.
	 */
	private SelectParseResult spr;

	/**
	 * 1-based column position cursor for the current row, 0 at the start of each row. It is set from
	 * the full select list on each match and incremented when "*" is expanded; store is skipped
	 * while it is 0.
	 */
	private int idx;

	/**
	 * Loaded on the first extractColumns call and kept across clear.
	 */
	private Properties dbColsProp;

	/**
	 * Set by extractColumns, reset by initIdx and therefore by clear.
	 */
	private boolean countFlag = false; //查询中存在count函数

	private boolean sumFlag = false; //查询中存在sum函数

	public HBaseResult() throws HBaseSQLException {
		// The iterator must exist before clear runs, because clear empties it.
		hbaseResultIter = new HBaseResultIter<Object>();
		clear();
	}

	/**
	 * 初始化结果集，存储ResultScanner或Result及其单表解析结果
	 * @param obj
	 * @throws HBaseSQLException
	 */
	public void initResult(Object obj,SelectSingleTableParseResult sstpr,SelectParseResult spr) throws HBaseSQLException {
		// Each call replaces spr, so every registered source is matched against the parse result
		// passed last.
		this.spr = spr;
		// next() treats an obj that is neither a ResultScanner nor a Result as a source with no
		// rows.
		results.add(new Object[]{sstpr,obj});
	}

	/**
	 * 判断是否存在count函数
	 * @return
	 */
	public boolean isCountFlag() {
		return countFlag;
	}

	public boolean isSumFlag() {
		return sumFlag;
	}

	/**************************start Map<Integer,String> idxs2rsmd实现start*******************************/

	/**
	 * 根据字段将原始字段与别名存入Map<Integer,String>中，ResultSet是通过其getString的int值去获取字段，
	 * ResultSetMetData通过这个进行初始化
	 * @param spr
	 * @throws HBaseSQLException
	 */
	public void extractColumns(SelectParseResult spr) throws HBaseSQLException {
		// index counts each select entry of the three handled kinds, so it matches the positions
		// next() takes from spr when every entry is one of them; with a column, a function and a
		// constant in that order they get positions 1, 2 and 3.
		int index = 0;
		this.idxs2rsmd.clear();
		this.colMaps2rsmd.clear();
		// The structure file is read once and supplies the column types that setSqlType looks up.
		if(this.dbColsProp == null) {
			try {
				this.dbColsProp = HBaseUtils.getProperties(this.getClass(), "hbase-db-structure.properties");
			} catch (IOException e) {
				throw new HBaseSQLException("can not find [ hbase-db-structure.properties ] file");
			}
		}
		for (SQLExpr selectCol : spr.getSelectCols()) {
			if (selectCol instanceof SQLCol) {
				// A "*" entry has no fixed column, so metadata cannot be built for it here and the
				// query is rejected.
				if ("*".equalsIgnoreCase(((SQLCol) selectCol).getColName())) {
					throw new HBaseSQLException("mybatis or ibatis implementation does not support [ * ] query");
				}
				index++;
				String colName = ((SQLCol) selectCol).getOriginalColName();
				String table = ((SQLCol) selectCol).getTable().getTable();
				String idxString = colName;

				if (((SQLCol) selectCol).getAlias() != null) {
					idxString = ((SQLCol) selectCol).getAlias();
				}
				// index is at least 1 here, so in practice the check only filters a null label or
				// column name.
				if (index != 0 && idxString != null && colName != null) {
					this.store2rsmd(index, idxString, colName);
					HBaseUtils.setSqlType(index, colName, table, this.dbColsProp, this.idxs2rsmdSqlType);
				}
			} else if (selectCol instanceof SQLFunction) {
				index++;
				String idxString = null;
				String colName = null;
				String funcName = ((SQLFunction) selectCol).getFuncName();
				if("to_date".equalsIgnoreCase(funcName) || "to_char".equalsIgnoreCase(funcName)
						|| "count".equalsIgnoreCase(funcName) || "sum".equalsIgnoreCase(funcName)) {
					// The first argument must be a column; the type is looked up for that argument
					// column.
					Object objColTemp = ((SQLFunction) selectCol).getFunParameters().get(0);
					colName = ((SQLCol)objColTemp).getOriginalColName();
					String table = ((SQLCol) objColTemp).getTable().getTable();
					idxString = colName;
					if(((SQLFunction) selectCol).getAlias() != null) {
						idxString = ((SQLFunction) selectCol).getAlias();
					}
					if (index != 0 && idxString != null && colName != null) {
						this.store2rsmd(index, idxString, colName);
						HBaseUtils.setSqlType(index, colName, table, this.dbColsProp, this.idxs2rsmdSqlType);
					}
					// count and sum are read back from the cell that FuncJob names by their alias.
					if(("count".equalsIgnoreCase(funcName) || "sum".equalsIgnoreCase(funcName))
							&& (((SQLFunction) selectCol).getAlias() == null || ((SQLFunction) selectCol).getAlias().indexOf(':') < 0)) {
						throw new HBaseSQLException("Function [ " + funcName + " ] needs an alias family:qualifier");
					}
					// The flags are set after storing, so initIdx must run before extractColumns;
					// calling it afterwards clears them again.
					if("count".equalsIgnoreCase(funcName)) {
						this.countFlag = true;
					} else if("sum".equalsIgnoreCase(funcName)) {
						this.sumFlag = true;
					}
				} else {
					// Any other function name ends the query with an exception.
					throw new HBaseSQLException("mybatis or ibatis implementation does not support function [ funcName ] query");
				}
			} else if (selectCol instanceof SQLValue) {
				index++;
				// A constant's text, or "" for null, serves as its column name; value 5 with no
				// alias gets label and name "5".
				String colName = String.valueOf(((SQLValue) selectCol).getValue() == null ? "" : ((SQLValue) selectCol).getValue())	;
				String idxString = colName;
				if(((SQLValue) selectCol).getAlias() != null) {
					idxString = ((SQLValue) selectCol).getAlias();
				}
				if (index != 0 && idxString != null && colName != null) {
					this.store2rsmd(index, idxString, colName);
					// No table is passed for a constant.
					HBaseUtils.setSqlType(index, colName, null, this.dbColsProp, this.idxs2rsmdSqlType);
				}
			}
		}
	}

	/**
	 * Counts the positions extractColumns stored; it is below the select list size only when an
	 * entry was skipped.
	 */
	public int getColumnCount() throws HBaseSQLException {
		return this.idxs2rsmd.size();
	}
	/**************************end Map<Integer,String> idxs2rsmd实现end*******************************/


	/**
	 * 初始化最新指针为0,Table执行完一次查询后重置
	 */
	public void initIdx() throws HBaseSQLException {
		// countFlag and sumFlag are cleared here too, so this must precede extractColumns for them
		// to survive.
		this.idx = 0;
		this.countFlag = false;
		this.sumFlag = false;
	}

	/**
	 * 读取每个结果集的下一行并提取字段
	 * @return ResultSet.next()返回结果
	 * @throws HBaseSQLException
	 */
	public boolean next() throws HBaseSQLException {
		// count is the number of sources; the method reports a row unless every source came back
		// empty. With no sources both counts are 0 and it returns false.
		int count = this.results.size();
		int nullCount = 0;
		// Each resultCol call clears the per-row maps, so after the loop they hold the columns of
		// the last source that produced a row.
		for(int i=0;i<this.results.size();i++) {
			Object[] objs = this.results.get(i);
			Result result = null;
			try {
				// Each source yields at most one row per call: a scanner is advanced, and a single
				// Result is used once. The method returns false only when every source yields no
				// row.
				if(objs[1] instanceof ResultScanner) {
					result = ((ResultScanner)objs[1]).next();
				} else if(objs[1] instanceof Result) {
					result = ((Result)objs[1]);
					// Set to null so a later call, or the retry below, gets no row from this
					// source.
					objs[1] = null;
				}
				if(result == null) {
					nullCount = nullCount + 1;
				} else if(!this.resultCol((SelectSingleTableParseResult)objs[0],result)) {
					// The row has no cached child row, so the same source is read again.
					i--;
					continue;
				}
				// An exhausted scanner is closed but stays in results, so isColseResult keeps
				// returning false until clear.
				if(result == null && objs[1] instanceof ResultScanner) {
					((ResultScanner)objs[1]).close();
				}
			} catch (IOException e) {
				// Scanner IOExceptions are wrapped in HBaseSQLException.
				throw new HBaseSQLException(e);
			}
		}
		if(count == nullCount) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the bytes stored for the current row under a column name, the name that get(String)
	 * gives for a label; a null name gives null.
	 */
	public byte[] getValue(String colName) throws HBaseSQLException {
		if(colName == null) {
			return null;
		}
		return (byte[])this.hbaseResultIter.get(colName);
	}

	/**
	 * 将表的查询结果按关联字段存入cache
	 * @param resultScanner
	 * @param cache
	 * @param tableKey
	 * @param keyExtract
	 * @throws HBaseSQLException
	 */
	public void cacheResult(ResultScanner resultScanner,ICache cache,String tableKey,String keyExtract,String keyCondition,SelectParseResult tSpr,SelectSingleTableParseResult tSstpr) throws HBaseSQLException {
		// Cache layout written here: tableKey maps to a LinkedHashMap from row key string to that
		// row's cells, and tableKey+"[col]" maps to the list of raw values of that key column.
		// With tableKey "T" and keyExtract "cf:a^cf:b", a row holding cf:a="1" and cf:b="23" is
		// stored under "1:12:23", and its cf:a bytes are appended to the list at "T[cf:a]".
		List<List> lists = HBaseUtils.getLists(keyExtract,"^");
		// lists.get(j) is used as the value list for keyExtracts[j], so the two must follow the
		// same order of key columns.
		String[] keyExtracts = keyExtract.split("\\^");
		Map<String,Object> valMap = new LinkedHashMap<String,Object>();
		Iterator<Result> its = resultScanner.iterator();
		while(its.hasNext()) {
			Result result = its.next();
			String valKey = "";
			String[] keyParts = new String[keyExtracts.length];
			// LinkedHashMap keeps the row's cell order, which "*" on a child table follows when it
			// numbers the cached columns.
			Map<String,byte[]> colMap = new LinkedHashMap<String,byte[]>();
			for(KeyValue keyValue:result.raw()) {
				// The family and qualifier bytes are decoded with the platform default charset.
				String retColName = new String(keyValue.getFamily())+":"+new String(keyValue.getQualifier());
				for(int j=0;j<keyExtracts.length;j++) {
					// Matching key columns is case-insensitive, while resultColSmallTableData
					// looks up columns in colMap with exact case.
					if(retColName.equalsIgnoreCase(keyExtracts[j])) {
						lists.get(j).add(keyValue.getValue());
						// Key parts go in the order of keyExtract, each as its byte length, ":" and
						// its text, so that ("1","23") and ("12","3") differ. resultColSmallTableData
						// must build its lookup key the same way. Two rows giving the same key
						// leave only the later one in valMap.
						keyParts[j] = keyPart(keyValue.getValue());
					}
				}
				// Every cell is kept, not only the key columns; a repeated family:qualifier keeps
				// the last value.
				colMap.put(retColName, keyValue.getValue());
			}
			for(String keyPart:keyParts) {
				// A key column missing from the row adds nothing: with keys cf:a^cf:b and a row
				// holding only cf:b="23", the row is stored under "2:23".
				valKey += keyPart == null ? "" : keyPart;
			}
			valMap.put(valKey, colMap);
		}
		for(int i=0;i<keyExtracts.length;i++) {
			String valListKey = tableKey;
			valListKey += "["+keyExtracts[i]+"]";
			// One value list per key column, each under tableKey followed by the bracketed column
			// name.
			cache.put(valListKey, lists.get(i));
		}
		cache.put(tableKey, valMap);
	}

	/**
	 * One part of a join key: the value's byte length, ":" and its text, so that parts run together
	 * stay apart. cacheResult and resultColSmallTableData both build their keys with it.
	 */
	private static String keyPart(byte[] value) {
		// value must not be null; the length counts bytes, so a character that takes two bytes in
		// UTF-8 makes the part start "2:".
		return value.length+":"+Bytes.toString(value);
	}

	/**
	 * Runs three passes for one source row in a fixed order: cells of this table, then constants
	 * and endRowKey, then cached child-table rows; returns false when a child lookup misses.
	 */
	private boolean resultCol(SelectSingleTableParseResult sstpr,Result result) throws HBaseSQLException {
		// Resets the position cursor and all per-row maps so that no column of an earlier row
		// survives.
		this.idx = 0;
		this.idxs.clear();
		this.colMaps.clear();
		this.hbaseResultIter.clear();
		// valList gathers labels of constants already stored this row; the big-table and
		// child-table constant passes share it, so each constant is stored once.
		List<Object> valList = new ArrayList<Object>();
		this.resultColBigTableData(sstpr,result,valList);
		this.resultColBigTableValue(sstpr,result,valList);
		return this.resultColSmallTableData(sstpr,result,valList);
	}

	private void resultColBigTableData(SelectSingleTableParseResult sstpr,Result result,List<Object> valList) throws HBaseSQLException {
		// Counts "*" expansions; the count is checked at the start of the next cell, where a lone
		// "*" ends the walk and "*" with other entries throws.
		int isAsterisk = 0;
		for(KeyValue keyValue:result.raw()) {
			if(isAsterisk == 1 && sstpr.getSelectCols().size() == 1) {
				break;
			} else if(isAsterisk == 1 && sstpr.getSelectCols().size() > 1) {
				throw new HBaseSQLException("* and single field coexist with one table");
			} else if(isAsterisk > 1) {
				throw new HBaseSQLException("* is more then one by one table");
			}
				// Cells are named family:qualifier to compare with the select entries.
				String retColName = new String(keyValue.getFamily())+":"+new String(keyValue.getQualifier());
				for(SQLExpr sqlepr:sstpr.getSelectCols()) {
					if(sqlepr instanceof SQLCol) {
						// A "*" of this table expands every cell of the row, numbering them on
						// from the current idx; with table alias t and cells cf:a and cf:b they
						// become 1 "t.cf:a" and 2 "t.cf:b", and without an alias the prefix is
						// left off.
						if("*".equalsIgnoreCase(((SQLCol)sqlepr).getColName()) && ((SQLCol)sqlepr).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
							isAsterisk = isAsterisk + 1;
							String idxString = null;
							String colName = null;
							String tableAlias = ((SQLCol)sqlepr).getTable().getAlias();
							for(KeyValue keyVal:result.raw()) {
								idx = idx + 1;
								if(tableAlias != null) {
									idxString =colName = tableAlias+"."+ new String(keyVal.getFamily())+":"+new String(keyVal.getQualifier());
								} else {
									idxString =colName = new String(keyVal.getFamily())+":"+new String(keyVal.getQualifier());
								}
								if (idx != 0 && idxString != null && colName != null) {
									this.store(idx, idxString, colName);
									this.hbaseResultIter.add(colName,keyVal.getValue());
								}
							}
							break;
						} else {
							if(((SQLCol)sqlepr).getColName().equalsIgnoreCase(retColName)&& ((SQLCol)sqlepr).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
								String idxString = null;
								String colName = null;
								// The position comes from the full select list: a column that is
								// its third entry gets idx 3; if no entry matches, idxString stays
								// null and nothing is stored.
								for(int j = 0; j < spr.getSelectCols().size(); j++) {
									SQLExpr selepr = spr.getSelectCols().get(j);
									if(!(selepr instanceof SQLCol) || !((SQLCol)selepr).getColName().equalsIgnoreCase(retColName) ||	!((SQLCol)selepr).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
										continue;
									}
									idx = j + 1;
									colName = ((SQLCol)selepr).getOriginalColName();
									idxString = colName;
									if(((SQLCol)selepr).getAlias() != null) {
										idxString = ((SQLCol)selepr).getAlias();
									}
									break;
								}
								if (idx != 0 && idxString != null && colName != null) {
									this.store(idx, idxString, colName);
									this.hbaseResultIter.add(colName,keyValue.getValue());
								}
								// Only the first select entry that matches this cell is used.
								break;
							}
						}
					} else if(sqlepr instanceof SQLFunction) {
						byte[] value = null;
						String pattern = null;
						String idxString = null;
						String colName = null;
						String funcName = ((SQLFunction) sqlepr).getFuncName();
						if("to_date".equalsIgnoreCase(funcName)) {
							Object objCol = ((SQLFunction)sqlepr).getFunParameters().get(0);
							String datePattr = (String)((SQLFunction)sqlepr).getFunParameters().get(1);
							// The match is on the argument column; the cell must hold at least 8
							// bytes, of which the first 8 are read as a big-endian long of epoch
							// milliseconds.
							if((objCol instanceof SQLCol) && ((SQLCol)objCol).getColName().equalsIgnoreCase(retColName) && ((SQLCol)objCol).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
								// getIdxString also moves idx to the position of this function in
								// the full select list.
								String[] retIdxs = getIdxString("to_date",sstpr.getTable().getTable(),retColName);
								idxString = retIdxs[0];
								colName = retIdxs[1];
								pattern = HBaseUtils.datePattern(datePattr);
								if (((SQLFunction) sqlepr).getAlias() != null) {
									idxString = ((SQLFunction) sqlepr).getAlias();
								}
								try {
									long val = Bytes.toLong(keyValue.getValue());
									value = HBaseUtils.convertToBytes(new Date(val));
								} catch (Exception e) {
									// Any failure while reading or converting, including a cell
									// shorter than 8 bytes, surfaces as this pattern mismatch.
									throw new HBaseSQLException("ColName type of SQLFunction [ " + funcName + " ] date pattern [ " + datePattr + " ] is not match");
								}
								if (idx != 0 && idxString != null && colName != null) {
									this.store(idx, idxString, colName);
									this.hbaseResultIter.add(colName,value);
								}
								break;
							}
						} else if("to_char".equalsIgnoreCase(funcName)) {
							Object objCol = ((SQLFunction)sqlepr).getFunParameters().get(0);
							String datePattr = (String)((SQLFunction)sqlepr).getFunParameters().get(1);
							if((objCol instanceof SQLCol) && ((SQLCol)objCol).getColName().equalsIgnoreCase(retColName) && ((SQLCol)objCol).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
								String[] retIdxs = getIdxString("to_char",sstpr.getTable().getTable(),retColName);
								idxString = retIdxs[0];
								colName = retIdxs[1];
								pattern = HBaseUtils.datePattern(datePattr);
								if (((SQLFunction) sqlepr).getAlias() != null) {
									idxString = ((SQLFunction) sqlepr).getAlias();
								}
								try {
									long val = Bytes.toLong(keyValue.getValue());
									// to_char formats the date with the pattern that
									// HBaseUtils.datePattern derives from the SQL pattern and
									// stores the bytes of the text.
									value =HBaseUtils.convertToBytes(DateUtil.getFormatTimeString(new Date(val),pattern));
								} catch (Exception e) {
									throw new HBaseSQLException("ColName type of SQLFunction [ " + funcName + " ] date pattern [ " + datePattr + " ] is not match");
								}
								if (idx != 0 && idxString != null && colName != null) {
									this.store(idx, idxString, colName);
									this.hbaseResultIter.add(colName,value);
								}
								break;
							}
						} else if("count".equalsIgnoreCase(funcName)) {
							Object objCol = ((SQLFunction)sqlepr).getFunParameters().get(0);
							// count is matched by its alias family:qualifier against the cell
							// name, not by its argument; the argument only has to belong to this
							// table.
							if((objCol instanceof SQLCol) && retColName.equalsIgnoreCase(((SQLFunction)sqlepr).getAlias()) && ((SQLCol)objCol).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
								String[] retIdxs = getIdxStringByTempTable("count",sstpr.getTable().getTable(),retColName);
								idxString = retIdxs[0];
								colName = retIdxs[1];
								if (idx != 0 && idxString != null && colName != null) {
									this.store(idx, idxString, colName);
									// The cell bytes are passed on unconverted.
									this.hbaseResultIter.add(colName,keyValue.getValue());
								}
								break;
							}
						} else if("sum".equalsIgnoreCase(funcName)) {
							Object objCol = ((SQLFunction)sqlepr).getFunParameters().get(0);
							// sum follows the same alias matching as count.
							if((objCol instanceof SQLCol) && retColName.equalsIgnoreCase(((SQLFunction)sqlepr).getAlias()) && ((SQLCol)objCol).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
								String[] retIdxs = getIdxStringByTempTable("sum",sstpr.getTable().getTable(),retColName);
								idxString = retIdxs[0];
								colName = retIdxs[1];
								if (idx != 0 && idxString != null && colName != null) {
									this.store(idx, idxString, colName);
									this.hbaseResultIter.add(colName,keyValue.getValue());
								}
								break;
							}
						}
					}
				}
		}
	}

	/**
	 * Stores constants and the endRowKey pseudo-column of this table, each at its position in the
	 * full select list.
	 */
	private void resultColBigTableValue(SelectSingleTableParseResult sstpr,Result result,List<Object> valList) throws HBaseSQLException {
		for(SQLExpr sqlepr:sstpr.getSelectCols()) {
			if(sqlepr instanceof SQLValue) {
				// A constant is identified by its alias, or by its value when it has no alias, and
				// the full select list is searched the same way.
				Object matTemp = ((SQLValue) sqlepr).getAlias() == null ? ((SQLValue) sqlepr).getValue() : ((SQLValue) sqlepr).getAlias();
				// Skips a constant already stored for this row.
				if(valList.contains(matTemp)) {
					continue;
				}
				String idxString = null;
				String colName = null;
				for(int i = 0; i < spr.getSelectCols().size(); i++) {
					SQLExpr selepr = spr.getSelectCols().get(i);
					if(!(selepr instanceof SQLValue)) {
						continue;
					}
					Object matTempS = ((SQLValue)selepr).getAlias() == null ? ((SQLValue)selepr).getValue() : ((SQLValue)selepr).getAlias();
					if(!Objects.equals(matTempS, matTemp)) {
						continue;
					}
					idx = i + 1;
					colName = String.valueOf(((SQLValue)selepr).getValue() == null ? "" : ((SQLValue)selepr).getValue())	;
					idxString = colName;
					if(((SQLValue)selepr).getAlias() != null) {
						idxString = ((SQLValue)selepr).getAlias();
					}
					break;
				}
				if (idx != 0 && idxString != null && colName != null) {
					this.store(idx, idxString, colName);
					// The bytes come from this table's entry, while the position and label come
					// from the matching full-list entry.
					this.hbaseResultIter.add(colName,HBaseUtils.convertToBytes(((SQLValue)sqlepr).getValue()));
					valList.add(idxString);
				}
			} else if(sqlepr instanceof SQLCol) {
				// endRowKey is not a stored cell: it yields the row key followed by "^", so a row
				// key abc gives the bytes of abc^.
				if(((SQLCol)sqlepr).getColName().equalsIgnoreCase("endRowKey")) {
					if(((SQLCol)sqlepr).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
						String idxString = null;
						String colName = null;
						for(int i = 0; i < spr.getSelectCols().size(); i++) {
							SQLExpr selepr = spr.getSelectCols().get(i);
							if(!(selepr instanceof SQLCol)) {
								continue;
							}
							if(!((SQLCol)selepr).getColName().equalsIgnoreCase("endRowKey") ||	!((SQLCol)selepr).getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
								continue;
							}
							idx = i + 1;
							colName = ((SQLCol)selepr).getOriginalColName();
							idxString = colName;
							if(((SQLCol)selepr).getAlias() != null) {
								idxString = ((SQLCol)selepr).getAlias();
							}
							break;
						}
						if (idx != 0 && idxString != null && colName != null) {
							this.store(idx, idxString, colName);
							this.hbaseResultIter.add(colName,Bytes.add(result.getRow(),"^".getBytes()));
						}
					}
				}
			}
		}
	}
	/**
	 * For each child table, builds a join key from this row's join-column values and looks up the
	 * child row in the cache filled by cacheResult, then stores the child's selected values;
	 * returns false at the first child with no matching row and true when all match.
	 */
	@SuppressWarnings("unused")
	private boolean resultColSmallTableData(SelectSingleTableParseResult sstpr,Result result,List<Object> valList) throws HBaseSQLException {
		int isAsterisk = 0;
		if(isAsterisk == 1 && sstpr.getSelectCols().size() == 1) {
			return true;
		} else if(isAsterisk == 1 && sstpr.getSelectCols().size() > 1) {
			throw new HBaseSQLException("* and single field coexist with one table");
		} else if(isAsterisk > 1) {
			throw new HBaseSQLException("* is more then one by one table");
		}
		ICache cache = null;
		// The cache is fetched only for multi-table queries; with a single table the loop below
		// does not run.
		if(spr.getSingleTabParseRess().size() > 1) {
			try {
				cache = CacheFactory.getInstance().getCache();
			} catch (Exception e) {
				throw new HBaseSQLException("cache client is null with more tables!!!");
			}
		}
		// Parse result 0 is skipped, so the child tables are entries 1 onward.
		for(int i=1;i<spr.getSingleTabParseRess().size();i++) {
			SelectSingleTableParseResult childStpr = spr.getSingleTabParseRess().get(i);
			String valKey = "";
			int isRightJoin=0,isLeftJoin=0;
			// Join relations come from this source's parse result; a left column and the right
			// column at the same index form one equality.
			List<JoinRelation> joinRelations = sstpr.getJoinRelation();
			if(joinRelations!=null&&joinRelations.size()>0) {
				for(JoinRelation joinRelation:joinRelations) {
					// Join kinds are only counted here; a right or left join is rejected after the
					// key is built.
					if("right join".equals(joinRelation.getJoinStr())||"right outer join".equals(joinRelation.getJoinStr())) {
						isRightJoin = isRightJoin + 1;
					} else if("left join".equals(joinRelation.getJoinStr())||"left outer join".equals(joinRelation.getJoinStr())) {
						isLeftJoin = isLeftJoin + 1;
					}
					for(SQLCol leftSqlCol:joinRelation.getLeftCols()) {
						if(leftSqlCol.getTable().getTable().equalsIgnoreCase(childStpr.getTable().getTable())) {
							// The big-table column is the one on the other side of the same "=".
							SQLCol bigSqlCol = joinRelation.getRightCols().get(joinRelation.getLeftCols().indexOf(leftSqlCol));
							if(bigSqlCol.getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
									String bigTableColName = bigSqlCol.getColName();
									for(KeyValue keyValue:result.raw()) {
										String retColName = new String(keyValue.getFamily())+":"+new String(keyValue.getQualifier());
										// This name comparison is exact-case, unlike the
										// case-insensitive matching elsewhere.
										if(bigTableColName.equals(retColName)) {
											// valKey joins the big-table join column values the
											// way cacheResult built the child-table keys. A
											// big-table row with none of these columns ends with an
											// empty key and fails below.
											valKey += keyPart(keyValue.getValue());
										}
									}
							} else {
								throw new HBaseSQLException("small table does not have with the big table associated with");
							}
						}
					}
					// Same key building for equalities that have the child table on the right
					// side.
					for(SQLCol rightSqlCol:joinRelation.getRightCols()) {
						if(rightSqlCol.getTable().getTable().equalsIgnoreCase(childStpr.getTable().getTable())) {
							SQLCol bigSqlCol = joinRelation.getLeftCols().get(joinRelation.getRightCols().indexOf(rightSqlCol));
							if(bigSqlCol.getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())) {
									String bigTableColName = bigSqlCol.getColName();
									for(KeyValue keyValue:result.raw()) {
										String retColName = new String(keyValue.getFamily())+":"+new String(keyValue.getQualifier());
										if(bigTableColName.equals(retColName)) {
											valKey += keyPart(keyValue.getValue());
										}
									}
							} else {
								throw new HBaseSQLException("small table does not have with the big table associated with");
							}
						}
					}
				}
			}
			if(isRightJoin > 0) {
				throw new HBaseSQLException("does not support right join ( right outer join ) with more tables!!!");
			}
			if(isLeftJoin > 0) {
				throw new HBaseSQLException("does not support left join ( left outer join ) with more tables!!!");
			}
			// The child table's cache key must be in cacheTables before next() is called.
			String tableKey = this.cacheTables.get(childStpr.getTable().getTable());
			if(tableKey == null) {
				throw new HBaseSQLException("did not find the child table cache key");
			}
			// The cached object is expected to be the row map that cacheResult wrote under
			// tableKey.
			Map<String,Object> tableDatas = (Map) cache.get(tableKey);
			if(tableDatas == null) {
				throw new HBaseSQLException("did not find the child table cache data");
			}
			if(valKey.length()==0) {
				throw new HBaseSQLException("did not find the child table cache value key");
			}
			// With big-table join value "42", valKey is "2:42" and finds the child row that
			// cacheResult stored under the same key.
			Map<String,byte[]> colMap = (Map) tableDatas.get(valKey);
			// An inner join gives no row for a main-table row that no cached child row matches.
			if(colMap == null) {
				return false;
			}
			for(SQLExpr sqlepr:childStpr.getSelectCols()) {
				if(sqlepr instanceof SQLCol) {
					// "*" numbers the cached cells on from the current idx, in the order
					// cacheResult stored them.
					if("*".equalsIgnoreCase(((SQLCol)sqlepr).getColName()) && ((SQLCol)sqlepr).getTable().getTable().equalsIgnoreCase(childStpr.getTable().getTable())) {
						isAsterisk = isAsterisk + 1;
						String idxString = null;
						String colName = null;
						String tableAlias = ((SQLCol)sqlepr).getTable().getAlias();
						for(String sKey:colMap.keySet()) {
							idx = idx + 1;
							if(tableAlias != null) {
								idxString =colName = tableAlias+"."+sKey;
							} else {
								idxString =colName = sKey;
							}
							if (idx != 0 && idxString != null && colName != null) {
								this.store(idx, idxString, colName);
								this.hbaseResultIter.add(colName, colMap.get(sKey));
							}
						}
						break;
					} else {
						if(((SQLCol)sqlepr).getTable().getTable().equalsIgnoreCase(childStpr.getTable().getTable())) {
							String idxString = null;
							String colName = null;
							// colMap keys are family:qualifier exactly as cacheResult built them,
							// so a name that differs in case finds no value and the lookup returns
							// null.
							String sColName = ((SQLCol)sqlepr).getColName();
							for(int k = 0; k < spr.getSelectCols().size(); k++) {
								SQLExpr selepr = spr.getSelectCols().get(k);
								if(!(selepr instanceof SQLCol) || !((SQLCol)selepr).getColName().equalsIgnoreCase(sColName) ||	!((SQLCol)selepr).getTable().getTable().equalsIgnoreCase(childStpr.getTable().getTable())) {
									continue;
								}
								idx = k + 1;
								colName = ((SQLCol)selepr).getOriginalColName();
								idxString = colName;
								if(((SQLCol)selepr).getAlias() != null) {
									idxString = ((SQLCol)selepr).getAlias();
								}
								break;
							}
							if (idx != 0 && idxString != null && colName != null) {
								this.store(idx, idxString, colName);
								this.hbaseResultIter.add(colName, colMap.get(sColName));
							}
							break;
						}
					}
				} else if(sqlepr instanceof SQLFunction) {
					byte[] value = null;
					String pattern = null;
					String idxString = null;
					String colName = null;
					String funcName = ((SQLFunction) sqlepr).getFuncName();
					if("to_date".equalsIgnoreCase(funcName)) {
						Object objCol = ((SQLFunction)sqlepr).getFunParameters().get(0);
						String datePattr = (String)((SQLFunction)sqlepr).getFunParameters().get(1);
						// Child functions match on the argument's table only and read the argument
						// column from the cached row; a missing cell makes Bytes.toLong fail,
						// which surfaces as a pattern mismatch.
						if((objCol instanceof SQLCol) && ((SQLCol)objCol).getTable().getTable().equalsIgnoreCase(childStpr.getTable().getTable())) {
							String sColName = ((SQLCol)objCol).getColName();
							String[] retIdxs = getIdxString("to_date",childStpr.getTable().getTable(),sColName);
							idxString = retIdxs[0];
							colName = retIdxs[1];
							pattern = HBaseUtils.datePattern(datePattr);
							if (((SQLFunction) sqlepr).getAlias() != null) {
								idxString = ((SQLFunction) sqlepr).getAlias();
							}
							try {
								long val = Bytes.toLong(colMap.get(sColName));
								value = HBaseUtils.convertToBytes(new Date(val));
							} catch (Exception e) {
								throw new HBaseSQLException("ColName type of SQLFunction [ " + funcName + " ] date pattern [ " + datePattr + " ] is not match");
							}
							if (idx != 0 && idxString != null && colName != null) {
								this.store(idx, idxString, colName);
								this.hbaseResultIter.add(colName,value);
							}
							break;
						}
					} else if("to_char".equalsIgnoreCase(funcName)) {
						Object objCol = ((SQLFunction)sqlepr).getFunParameters().get(0);
						String datePattr = (String)((SQLFunction)sqlepr).getFunParameters().get(1);
						if((objCol instanceof SQLCol) && ((SQLCol)objCol).getTable().getTable().equalsIgnoreCase(childStpr.getTable().getTable())) {
							String sColName = ((SQLCol)objCol).getColName();
							String[] retIdxs = getIdxString("to_char",childStpr.getTable().getTable(),sColName);
							idxString = retIdxs[0];
							colName = retIdxs[1];
							pattern = HBaseUtils.datePattern(datePattr);
							if (((SQLFunction) sqlepr).getAlias() != null) {
								idxString = ((SQLFunction) sqlepr).getAlias();
							}
							try {
								long val = Bytes.toLong(colMap.get(sColName));
								value = HBaseUtils.convertToBytes(DateUtil.getFormatTimeString(new Date(val),pattern));
							} catch (Exception e) {
								throw new HBaseSQLException("ColName type of SQLFunction [ " + funcName + " ] date pattern [ " + datePattr + " ] is not match");
							}
							if (idx != 0 && idxString != null && colName != null) {
								this.store(idx, idxString, colName);
								this.hbaseResultIter.add(colName,value);
							}
							break;
						}
					} else if("count".equalsIgnoreCase(funcName)) {
						// Aggregates are accepted only on the big table.
						throw new HBaseSQLException("does not support count function in small table with more tables!!!");
					} else if("sum".equalsIgnoreCase(funcName)) {
						throw new HBaseSQLException("does not support sum function in small table with more tables!!!");
					}
				}
			}
			// The child's constants are handled after its columns, sharing valList with the
			// big-table pass.
			this.resultColSmallTableValue(childStpr,valList);
		}
		return true;
	}

	/**
	 * Same constant handling as resultColBigTableValue, applied to a child table's select list;
	 * idx moves only when a matching full-list entry is found.
	 */
	private void resultColSmallTableValue(SelectSingleTableParseResult childStpr,List<Object> valList) throws HBaseSQLException {
		for(SQLExpr sqlepr:childStpr.getSelectCols()) {
			if(sqlepr instanceof SQLValue) {
				Object matTemp = ((SQLValue) sqlepr).getAlias() == null ? ((SQLValue) sqlepr).getValue() : ((SQLValue) sqlepr).getAlias();
				if(valList.contains(matTemp)) {
					continue;
				}
				String idxString = null;
				String colName = null;
				for(int k = 0; k < spr.getSelectCols().size(); k++) {
					SQLExpr selepr = spr.getSelectCols().get(k);
					if(!(selepr instanceof SQLValue)) {
						continue;
					}
					Object matTempS = ((SQLValue)selepr).getAlias() == null ? ((SQLValue)selepr).getValue() : ((SQLValue)selepr).getAlias();
					if(!Objects.equals(matTempS, matTemp)) {
						continue;
					}
					idx = k + 1;
					colName = String.valueOf(((SQLValue)selepr).getValue() == null ? "" : ((SQLValue)selepr).getValue())	;
					idxString = colName;
					if(((SQLValue)selepr).getAlias() != null) {
						idxString = ((SQLValue)selepr).getAlias();
					}
					break;
				}
				if (idx != 0 && idxString != null && colName != null) {
					this.store(idx, idxString, colName);
					this.hbaseResultIter.add(colName,HBaseUtils.convertToBytes(((SQLValue)sqlepr).getValue()));
					valList.add(idxString);
				}
			}
		}
	}

	/**
	 * Finds the first function of this name in the full select list whose first argument is
	 * retColName on this table, sets idx to its 1-based position and returns the argument's
	 * original name as both label and column name; with no match it returns two nulls and leaves
	 * idx unchanged.
	 */
	private String[] getIdxString(String funDef,String table,String retColName) throws HBaseSQLException {
		String[] ret = new String[2];
		for(int i = 0; i < spr.getSelectCols().size(); i++) {
			SQLExpr selepr = spr.getSelectCols().get(i);
			if(selepr instanceof SQLFunction) {
				String funcNameTemp = ((SQLFunction)selepr).getFuncName();
				if(funDef.equalsIgnoreCase(funcNameTemp)) {
					Object objColTemp = ((SQLFunction)selepr).getFunParameters().get(0);
					if((objColTemp instanceof SQLCol) && ((SQLCol)objColTemp).getColName().equalsIgnoreCase(retColName) && ((SQLCol)objColTemp).getTable().getTable().equalsIgnoreCase(table)) {
						idx = i + 1;
						ret[1] = ((SQLCol)objColTemp).getOriginalColName();
						ret[0] = ret[1];
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Same search, but matched on the function's alias instead of its argument column; the alias
	 * is returned as both label and column name.
	 */
	private String[] getIdxStringByTempTable(String funDef,String table,String retColName) throws HBaseSQLException {
		String[] ret = new String[2];
		for(int i = 0; i < spr.getSelectCols().size(); i++) {
			SQLExpr selepr = spr.getSelectCols().get(i);
			if(selepr instanceof SQLFunction) {
				String funcNameTemp = ((SQLFunction)selepr).getFuncName();
				if(funDef.equalsIgnoreCase(funcNameTemp)) {
					Object objColTemp = ((SQLFunction)selepr).getFunParameters().get(0);
					String alias = ((SQLFunction)selepr).getAlias();
					if((objColTemp instanceof SQLCol) && retColName.equalsIgnoreCase(alias) && ((SQLCol)objColTemp).getTable().getTable().equalsIgnoreCase(table)) {
						idx = i + 1;
						ret[1] = alias;
						ret[0] = ret[1];
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Records one current-row column; a repeated label keeps the latest column name, and a
	 * repeated position the latest label.
	 */
	private void store(Integer idx,String idxString,String colName) throws HBaseSQLException {
		this.idxs.put(idx, idxString);
		this.colMaps.put(idxString, colName);
	}

	/**
	 * Metadata counterpart of store, filled only by extractColumns.
	 */
	private void store2rsmd(Integer idx,String idxString,String colName) throws HBaseSQLException {
		this.idxs2rsmd.put(idx, idxString);
		this.colMaps2rsmd.put(idxString, colName);
	}

	/**
	 * True only when no source is registered, as after construction or clear; exhausted scanners
	 * still count as sources.
	 */
	public boolean isColseResult() throws HBaseSQLException {
		if(this.results.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 关闭ResultScanner,成员变量置为null
	 * @throws HBaseSQLException
	 */
	public void clear() throws HBaseSQLException {
		// Scanners are closed before the list is dropped; dbColsProp, spr and idxs2rsmdSqlType are
		// left as they are.
		this.idxs.clear();
		this.colMaps.clear();
		this.idxs2rsmd.clear();
		this.colMaps2rsmd.clear();
		this.cacheTables.clear();
		for(Object[] objs:this.results) {
			if(objs[1] instanceof ResultScanner) {
				((ResultScanner)objs[1]).close();
			} else if(objs[1] instanceof Result) {
				objs[1] = null;
			}
		}
		this.results.clear();
		this.hbaseResultIter.clear();
		this.initIdx();
	}

	/**
	 * Returns the field itself, so callers register child-table cache keys by putting into it;
	 * clear empties it.
	 */
	public Map<String, String> getCacheTables() {
		return cacheTables;
	}

	/**
	 * 返回字段名
	 * @param idxString
	 * @return
	 * @throws HBaseSQLException
	 */
	public String get(String idxString) throws HBaseSQLException {
		// Label to the column name that getValue takes, for the current row.
		return this.colMaps.get(idxString);
	}

	/**
	 * 返回起别名后的字段名,索引由1开始
	 * @param idx
	 * @return
	 * @throws HBaseSQLException
	 */
	public String get(Integer idx) throws HBaseSQLException {
		// Null for a position that the current row did not fill.
		return this.idxs.get(idx);
	}

	/**
	 * Label to column name as extractColumns recorded it, independent of the row being read.
	 */
	public String get2rsmd(String idxString) throws HBaseSQLException {
		return this.colMaps2rsmd.get(idxString);
	}

	/**
	 * 返回起别名后的字段名,索引由1开始
	 * @param idx
	 * @return
	 * @throws HBaseSQLException
	 */
	public String get2rsmd(Integer idx) throws HBaseSQLException {
		// Filled by extractColumns, independent of the row being read.
		return this.idxs2rsmd.get(idx);
	}

	/**
	 * 返回字段类型
	 * @param idx
	 * @return
	 * @throws HBaseSQLException
	 */
	public Integer get2rsmdSqlType(Integer idx) throws HBaseSQLException {
		// Null for a position that setSqlType did not fill.
		return this.idxs2rsmdSqlType.get(idx);
	}
}
