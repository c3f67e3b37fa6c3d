/*
 * Runs a parsed SELECT against HBase and leaves its rows in one HBaseResult that every call
 * reuses. Callers bind filters and "?" values through setParameter and setQuestionParameter before
 * execSelectParseResult, and every scan reads them from the shared HBaseParameter. A single table
 * is either scanned directly with its row range and paging, or, for Count or Sum, handed to a
 * FuncJob that writes a temporary table, which is then scanned. With several tables, each table
 * after the first is scanned unless already cached, and its rows are stored in a cache under a key
 * built from its join columns and conditions. The first table is then scanned with equality
 * filters drawn from those cached join values.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

import com.al.common.utils.DateUtil;
import com.al.crm.nosql.cache.CacheFactory;
import com.al.crm.nosql.cache.ICache;
import com.al.crm.nosql.jdbc.hbase.mapreduce.FuncJob;
import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;
import com.al.crm.nosql.jdbc.hbase.util.HBaseUtils;
import com.al.crm.nosql.jdbc.sqlparser.AndExpr;
import com.al.crm.nosql.jdbc.sqlparser.ConditionExpr;
import com.al.crm.nosql.jdbc.sqlparser.JoinRelation;
import com.al.crm.nosql.jdbc.sqlparser.OrExpr;
import com.al.crm.nosql.jdbc.sqlparser.SQLCol;
import com.al.crm.nosql.jdbc.sqlparser.SQLConditionExpr;
import com.al.crm.nosql.jdbc.sqlparser.SQLParseResult;
import com.al.crm.nosql.jdbc.sqlparser.SQLTable;
import com.al.crm.nosql.jdbc.sqlparser.SelectParseResult;
import com.al.crm.nosql.jdbc.sqlparser.SelectSingleTableParseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.HTablePool;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.PageFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class SelectHbExecutor extends HBaseSelectExecutor {
	
	/**
	 * Rows fetched per scanner round trip; every scan here sets it, including the one over the
	 * temporary table.
	 */
	private final static int CACHING=1000;
	
	private final Configuration configuration; 
	
	/**
	 * Each method borrows a table from this pool and closes it in its finally block, while the
	 * scanner it opened lives on inside hbaseResult.
	 */
	private final HTablePool tablePool;
	
	private final HBaseAdmin hbaseAdmin; 
	
	/**
	 * Holds the filters, row range, paging values and placeholder values bound before a query;
	 * read by every scan and by the child-condition lookup.
	 */
	private final HBaseParameter hbaseParameter; 
 
	/**
	 * One result object reused for every query; execSelectParseResult returns this same instance
	 * each time, so the next call clears what a caller got from the previous one.
	 */
	private final HBaseResult hbaseResult;
	
	public SelectHbExecutor(Configuration configuration,HTablePool tablePool,HBaseAdmin hbaseAdmin)throws HBaseSQLException{
		this.configuration=configuration;
		this.tablePool=tablePool;
		this.hbaseAdmin=hbaseAdmin;
		this.hbaseParameter=new HBaseParameter();
		this.hbaseResult=new HBaseResult();
	}
	
	/**
	 * Must run before execSelectParseResult, since every scan builds its filters and row range
	 * from what is bound here.
	 */
	public void setParameter(SQLParseResult sqlpr) throws HBaseSQLException{
		this.getHbaseParameter().setParameter(sqlpr);
	}
	
	/**
	 * parameterIndex identifies a "?" placeholder; the child-condition lookup later finds bound
	 * values by table name and index.
	 */
	public void setQuestionParameter(int parameterIndex,Object val) throws HBaseSQLException{
		this.getHbaseParameter().setQuestionParameter(parameterIndex, val);
	}
	
	public void clearParameter() throws HBaseSQLException{
		this.getHbaseParameter().clearParameter();
	}
	
	/**
	 * Index 0 of the single-table results is the driving table and every later entry is a child.
	 * Each child must be cached before the driving scan so that its join filters can be built.
	 * Multi-table queries reject Count and Sum and require ref position "S".
	 */
	public HBaseResult execSelectParseResult(SelectParseResult spr) throws HBaseSQLException{
		
		// Closes the previous query's scanners and resets the result position before reusing the
		// shared result for a new query.
		this.hbaseResult.clear();
		this.hbaseResult.extractColumns(spr);
		
		boolean countFlag=this.hbaseResult.isCountFlag();
		boolean sumFlag=this.hbaseResult.isSumFlag();
		
		if(spr.getSingleTabParseRess().size()>1){
			
			if(countFlag || sumFlag){
				throw new HBaseSQLException("Function [ Count ] [ Sum ] can not with more tables!!!");
			}
			
			if(!"S".equalsIgnoreCase(spr.getRefPos())){
				throw new HBaseSQLException("client query can not with more tables!!!");
			}
			
			// Maps each child table name to the cache and cache key returned by execChildScan; the
			// driving scan reads it to find the cached join values.
			Map<String,Map<String,Object>> rsMap=new HashMap<String,Map<String,Object>>();
			for(int i=1;i<spr.getSingleTabParseRess().size();i++){
				SelectSingleTableParseResult childStpr=spr.getSingleTabParseRess().get(i);
				Map<String,Object> childRs=execChildScan(childStpr,spr);
				rsMap.put(childStpr.getTable().getTable(), childRs);
			}
			
			// Runs only after every child is cached, because getChildFilterList reads those cache
			// entries.
			execScan(spr.getSingleTabParseRess().get(0),spr,rsMap);
			
		}else{
		
			if(countFlag || sumFlag){
				
				// Count and Sum go through FuncJob instead of a client scan, and paging is refused
				// there.
				execFuncJob(spr.getSingleTabParseRess().get(0),spr);
				
			}else{
				execScan(spr.getSingleTabParseRess().get(0),spr);
			}
		}
		
		return this.getHbaseResult();
	}
	 
	
	
	/**
	 * Makes sure the child table's rows are in the cache and returns the cache and its key under
	 * "cache" and "tableKey". A child with no join columns is refused. The HBase scan runs only on
	 * a cache miss; on a hit the stored entry is reused as is, so the key must capture everything
	 * that decides which rows it holds.
	 */
	private Map<String,Object> execChildScan(SelectSingleTableParseResult sstpr,SelectParseResult spr) throws HBaseSQLException{
		
		HTableInterface table=null;
		ResultScanner resultScanner=null;
		Map<String,Object> ret=new HashMap<String,Object>();
		
		try {
			
			ICache cache=null;
			try{
				cache=CacheFactory.getInstance().getCache();
			}catch(Exception e1){
				throw new HBaseSQLException("cache client is null with more tables!!!");
			}
			if(cache==null){
				throw new HBaseSQLException("cache client is null with more tables!!!");
			}
			
			String keyExtract=this.getColKeyExtract(sstpr, spr);
			if(keyExtract==null || keyExtract.length()<=0){
				throw new HBaseSQLException("do not support the full table query with more tables!!!");
			}
			// Drops the trailing separator: join columns cf:a and cf:b give "cf:a^cf:b^", which is
			// cut to "cf:a^cf:b".
			if(keyExtract.lastIndexOf("^")!=-1)keyExtract=keyExtract.substring(0, keyExtract.lastIndexOf("^"));
			
			String keyCondition=this.getColKeyCondition(sstpr, spr);
			// Same trimming for conditions, so "cf:st=1^" becomes "cf:st=1".
			if(keyCondition!=null && keyCondition.length()>0 && keyCondition.lastIndexOf("^")!=-1)keyCondition=keyCondition.substring(0, keyCondition.lastIndexOf("^"));
			
			
			// cache key: /QRY_RES/TAB_SelID/<table>[<join columns>][<conditions>]
			String tableKey="/QRY_RES/TAB_SelID/"+sstpr.getTable().getTable();
			if(keyExtract!=null && keyExtract.length()>0)tableKey+="["+keyExtract+"]";
			if(keyCondition!=null && keyCondition.length()>0)tableKey+="["+keyCondition+"]";
			
			@SuppressWarnings("unchecked")
			Map<String,Object> tableDatas=(Map<String,Object>)cache.get(tableKey);
			
			// Only a miss scans the table; no paging is applied, so nothing limits the rows handed
			// to cacheResult.
			if(tableDatas==null){
			
				table=getTablePool().getTable(sstpr.getTable().getTable());
				
				Scan scan = new Scan();
				
				Map<String,Object> results=getHbaseParameter().getFilterList(sstpr.getTable().getTable());
				FilterList filterList=(FilterList)results.get("resultFilters");
				
				if(filterList.getFilters().size()>0){
					scan.setFilter(filterList);
				}
				
				scan.setCaching(CACHING);
				resultScanner = table.getScanner(scan);  
				
				// getChildFilterList later looks for join values in this cache under tableKey
				// followed by "[column]".
				hbaseResult.cacheResult(resultScanner,cache, tableKey, keyExtract, keyCondition, spr, sstpr);
			}
			
			ret.put("tableKey", tableKey);
			ret.put("cache", cache);
			
			return ret;
		
		}catch(IOException e) {
			throw new HBaseSQLException(e);
		}finally{
			
			try {
				if(table!=null)table.close();
				
			} catch (IOException e) {
				throw new HBaseSQLException(e);
			}
		} 
		
	}
	 
	/**
	 * Collects this table's columns from every join, on either side, matched by table name
	 * ignoring case, each followed by "^". For a join T1.cf:id = T2.cf:pid and table T2 the result
	 * is "cf:pid^". Gives an empty string when there are no joins.
	 */
	private String getColKeyExtract(SelectSingleTableParseResult sstpr,SelectParseResult spr) throws HBaseSQLException{
		String keyExtract="";
		if(spr.getJoins()!=null && spr.getJoins().size()>0){
			for(JoinRelation joinRelation:spr.getJoins()){
				for(SQLCol leftSqlCol:joinRelation.getLeftCols()){
					if(leftSqlCol.getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())){
						keyExtract+=leftSqlCol.getColName()+"^";
					}
				}
				
				for(SQLCol rightSqlCol:joinRelation.getRightCols()){
					if(rightSqlCol.getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())){
						keyExtract+=rightSqlCol.getColName()+"^";
					}
				}
			}
			return keyExtract;
		}
		
		return keyExtract;
	}
	
	/**
	 * Flattens the table's where condition into "column=value" entries, each followed by "^". The
	 * result becomes part of the cache key, so children queried with different values get separate
	 * entries. Empty when there is no condition.
	 */
	private String getColKeyCondition(SelectSingleTableParseResult sstpr,SelectParseResult spr) throws HBaseSQLException{
		String keyCondition="";
		List<String> vals=new ArrayList<String>();
		this.getParameter(vals,sstpr.getTable(), sstpr.getWhereCondition(), this.getRelation(sstpr.getWhereCondition()));
		
		if(vals.size()>0){
			for(String val:vals){
				keyCondition+=val+"^";
			}
			return keyCondition;
		}
		
		return keyCondition;
	}
	
	/**
	 * Walks And and Or nodes depth first, left before right, adding one entry per leaf; a node of
	 * any other type adds nothing. Each leaf must carry exactly one String value, or it throws. A
	 * "?" is resolved by first finding the placeholder index stored under "table#column", then the
	 * bound value under "table#index".
	 */
	private void getParameter(List<String> vals,SQLTable sqlTable,SQLConditionExpr sqlCe,IHBaseParameter.Relation relation) throws HBaseSQLException{
		if(sqlCe instanceof AndExpr){
			AndExpr aepr=(AndExpr)sqlCe;
			getParameter(vals,sqlTable,aepr.getLeftExpr(),(this.getRelation(aepr.getLeftExpr())==null?relation:this.getRelation(aepr.getLeftExpr())));
			getParameter(vals,sqlTable,aepr.getRightExpr(),(this.getRelation(aepr.getRightExpr())==null?relation:this.getRelation(aepr.getRightExpr())));
		}else if(sqlCe instanceof OrExpr){
			OrExpr oepr=(OrExpr)sqlCe;
			getParameter(vals,sqlTable,oepr.getLeftExpr(),(this.getRelation(oepr.getLeftExpr())==null?relation:this.getRelation(oepr.getLeftExpr())));
			getParameter(vals,sqlTable,oepr.getRightExpr(),(this.getRelation(oepr.getRightExpr())==null?relation:this.getRelation(oepr.getRightExpr())));
		}else if(sqlCe instanceof ConditionExpr){
			ConditionExpr cepr=(ConditionExpr)sqlCe;
			Object value=null;
			if(cepr.getValues()!=null && cepr.getValues().size()==1){
				
				value=cepr.getValues().get(0);
				
				if(value instanceof String){
					
					if("?".equalsIgnoreCase((String)value)){
						
						Integer idx=this.getHbaseParameter().getChildTableIdxMaps().get(sqlTable.getTable()+"#"+cepr.getCol().getColName());
						HBaseFilterValue hbaseFilterValue=this.getHbaseParameter().getQuestionMaps().get(sqlTable.getTable()+"#"+idx);
						
						if(hbaseFilterValue==null){
							throw new HBaseSQLException("does not find small table conditional value with more tables!!!");
						}
						
						// Requires the bound value to be a String, because of this cast.
						vals.add(cepr.getCol().getColName()+"="+(String)hbaseFilterValue.getValue());
						
					
					}else{
						vals.add(cepr.getCol().getColName()+"="+value);
					}
					
				}else{
					throw new HBaseSQLException("small table conditional value formatting errors with more tables!!!");
				}
				
			}else if(cepr.getValues()!=null && cepr.getValues().size()>1){
				throw new HBaseSQLException("small table conditional formatting errors with more tables!!!");
			}else{
				throw new HBaseSQLException("small table conditional formatting errors with more tables!!!");
			}
		}
	}
	
	/**
	 * Gives AND or OR for a compound node and null for a leaf; callers fall back to the parent's
	 * relation on null.
	 */
	private IHBaseParameter.Relation getRelation(SQLConditionExpr sqlCe) throws HBaseSQLException{
		if(sqlCe instanceof AndExpr){
			return IHBaseParameter.Relation.AND;
		}else if(sqlCe instanceof OrExpr){
			return IHBaseParameter.Relation.OR;
		}else{
			return null;
		}
	}
	
	/**
	 * Turns a child table's cached join values into an OR of equality filters, which acts as an IN
	 * list on the current table's join column; an empty list gives a filter that passes no row.
	 * Returns null when the cached list is missing, or when the join string matches none of the
	 * cases.
	 */
	private FilterList getChildFilterList(Map<String,Map<String,Object>> rsMap,JoinRelation joinRelation,String current) throws HBaseSQLException{
		
		FilterList inFilterList=null;
		if("inner join".equals(joinRelation.getJoinStr())){
			
			ICache childCache=null;
			String tableKey=null;
			String eqKey=null;
			String currentCol=null;
			
			// "left" means the current table sits on the join's left, so the child is the right
			// table. The child's cache key is recorded in hbaseResult's cache tables.
			if("left".equals(current)){
				childCache=(ICache)rsMap.get(joinRelation.getRightTable().getTable()).get("cache");
				tableKey=(String)rsMap.get(joinRelation.getRightTable().getTable()).get("tableKey");
				hbaseResult.getCacheTables().put(joinRelation.getRightTable().getTable(), tableKey);
				
				// Only the first column on each side is used, so a join on several columns filters
				// on the first pair alone.
				currentCol=joinRelation.getLeftCols().get(0).getColName();
				eqKey=joinRelation.getRightCols().get(0).getColName();
				
			}else if("right".equals(current)){
				childCache=(ICache)rsMap.get(joinRelation.getLeftTable().getTable()).get("cache");
				tableKey=(String)rsMap.get(joinRelation.getLeftTable().getTable()).get("tableKey");
				hbaseResult.getCacheTables().put(joinRelation.getLeftTable().getTable(), tableKey);
				
				currentCol=joinRelation.getRightCols().get(0).getColName();
				eqKey=joinRelation.getLeftCols().get(0).getColName();
			
			}
			

			// Read under the child key plus the child's column, e.g.
			// "/QRY_RES/TAB_SelID/T2[cf:pid]" + "[cf:pid]" gives
			// "/QRY_RES/TAB_SelID/T2[cf:pid][cf:pid]".
			@SuppressWarnings("unchecked")
			List<Object> eqList=(List<Object>)childCache.get(tableKey+"["+eqKey+"]");
			
			if(eqList!=null){
				inFilterList=new FilterList(FilterList.Operator.MUST_PASS_ONE);
				SingleColumnValueFilter filter =null;
				
				// Column names must be family:qualifier, so "cf:id" gives family cf and qualifier
				// id.
				String[] currentCols=currentCol.split(":");
				if(currentCols.length<2){
					throw new HBaseSQLException("column name format is incorrect");
				}
				
				for(Object eqObj:eqList){
					filter =new SingleColumnValueFilter(Bytes.toBytes(currentCols[0]), 
					Bytes.toBytes(currentCols[1]), 
					CompareFilter.CompareOp.EQUAL, HBaseUtils.convertToBytes(eqObj));
					// A row without the join column has no child row, so it is left out too.
					filter.setFilterIfMissing(true);
					inFilterList.addFilter(filter);
				}
				
				return inFilterList;
			}
			
		}else if("left join".equals(joinRelation.getJoinStr()) || "left outer join".equals(joinRelation.getJoinStr())){
			throw new HBaseSQLException("does not support left join ( left outer join ) with more tables!!!");
		}else if("right join".equals(joinRelation.getJoinStr()) || "right outer join".equals(joinRelation.getJoinStr())){
			throw new HBaseSQLException("does not support right join ( right outer join ) with more tables!!!");
		}
		
		return inFilterList;
	}
	
 
	/**
	 * Scans the driving table with its own filters plus a child filter each time one of its
	 * columns appears in a join, then applies paging. Throws when the table has no join relation.
	 */
	private void execScan(SelectSingleTableParseResult sstpr,SelectParseResult spr,Map<String,Map<String,Object>> rsMap) throws HBaseSQLException{
		
		HTableInterface table=null;
		ResultScanner resultScanner=null;
		try {
 
			table=getTablePool().getTable(sstpr.getTable().getTable());
		
			Scan scan = new Scan();
			
			Map<String,Object> results=getHbaseParameter().getFilterList(sstpr.getTable().getTable());
			FilterList filterList=(FilterList)results.get("resultFilters");
			
			
			if(sstpr.getJoinRelation()!=null && sstpr.getJoinRelation().size()>0){
				for(JoinRelation joinRelation:sstpr.getJoinRelation()){
					for(SQLCol leftSqlCol:joinRelation.getLeftCols()){
						if(leftSqlCol.getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())){
							
							FilterList eqFilterList=this.getChildFilterList(rsMap, joinRelation, "left");
							// Appended to the table's filter list, so it combines with the
							// existing filters under that list's operator.
							if(eqFilterList!=null)filterList.addFilter(eqFilterList);
							
						}
					}
					
					for(SQLCol rightSqlCol:joinRelation.getRightCols()){
						if(rightSqlCol.getTable().getTable().equalsIgnoreCase(sstpr.getTable().getTable())){
							
							FilterList eqFilterList=this.getChildFilterList(rsMap, joinRelation, "right");
							if(eqFilterList!=null)filterList.addFilter(eqFilterList);
							
						}
					}
				}
				
				setPagingCondition(spr,filterList,scan,results);
				
				if(filterList.getFilters().size()>0){
					scan.setFilter(filterList);
				}
				
				scan.setCaching(CACHING);
				// The scanner is handed to hbaseResult and stays open after the table is closed
				// below, until the next query's clear.
				resultScanner = table.getScanner(scan);  
				
				hbaseResult.initResult(resultScanner, sstpr, spr);
				
			}else{
				throw new HBaseSQLException("more tables have not join relation!!!");
			}
			
		}catch(IOException e) {
			throw new HBaseSQLException(e);
		}finally{
			
			try {
				if(table!=null)table.close();
			} catch (IOException e) {
				throw new HBaseSQLException(e);
			}
		}
		
	}
	
	/**
	 * Plain single-table scan: parameter filters, row range and paging, with the rows read through
	 * hbaseResult.
	 */
	private void execScan(SelectSingleTableParseResult sstpr,SelectParseResult spr) throws HBaseSQLException{
		
		HTableInterface table=null;
		ResultScanner resultScanner=null;
		try {
			
 
			table=getTablePool().getTable(sstpr.getTable().getTable());
		
			Scan scan = new Scan();
			
			Map<String,Object> results=getHbaseParameter().getFilterList(sstpr.getTable().getTable());
			FilterList filterList=(FilterList)results.get("resultFilters");
			
			setPagingCondition(spr,filterList,scan,results);
			
			if(filterList.getFilters().size()>0){
				scan.setFilter(filterList);
			}
			
			scan.setCaching(CACHING);
			resultScanner = table.getScanner(scan);  
			
			hbaseResult.initResult(resultScanner, sstpr, spr);
		
		}catch(IOException e) {
			throw new HBaseSQLException(e);
		}finally{
			
			try {
				if(table!=null)table.close();
			} catch (IOException e) {
				throw new HBaseSQLException(e);
			}
		}
		
	}
	
	/**
	 * Applies the bound row range and paging to the scan. A limit of 0 means no paging, and only
	 * the range is set; -1 means the limit was a "?" and is read from the paging map. Paging adds
	 * a PageFilter to the filter list, so this must run before the list is set on the scan.
	 */
	private void setPagingCondition(SelectParseResult spr,FilterList filterList,Scan scan,Map<String,Object> results) throws HBaseSQLException{
		byte[] startRowsVal=null;
		byte[] startRowsBt=(byte[])results.get("startRow");
		byte[] stopRowsBt=(byte[])results.get("stopRow");
		
		
		if(spr.getLimit()!=0){
			
			Long limit=spr.getLimit();
			if(spr.getLimit()==-1){
				HBaseFilterValue<Long> pageVals=getHbaseParameter().getPagingMaps().get("limit");
				limit=pageVals.getLimit();
			}
			
			PageFilter pageFilter =new PageFilter(limit);
			filterList.addFilter(pageFilter);
			
			if(spr.getStartRow()!=null && !"".equals(spr.getStartRow())){
				byte[] startRows=Bytes.toBytes(spr.getStartRow());
				if("?".equals(spr.getStartRow())){
					HBaseFilterValue<byte[]> pageVals=getHbaseParameter().getPagingMaps().get("startRow");
					startRows=pageVals.getStartRow();
				}
				
				// Starts at the later of the range start and the page start: with range start r05
				// and page start r03 the scan starts at r05; with page start r08 it starts at r08.
				if(startRowsBt!=null && Bytes.compareTo(startRowsBt, startRows)>=0){
					startRowsVal=startRowsBt;
				}else{
					startRowsVal=startRows;
				}
			}
			
			if(startRowsVal!=null){
				scan.setStartRow(startRowsVal);
			}
			if(stopRowsBt!=null){
				scan.setStopRow(stopRowsBt);
			}
			
		}else{
			if(startRowsBt!=null){
				scan.setStartRow(startRowsBt);
			}
			if(stopRowsBt!=null){
				scan.setStopRow(stopRowsBt);
			}
		}
	}
	
	/**
	 * Runs FuncJob over the table's range and filters into a new table named from the table name,
	 * a fixed marker and the current time, then scans that table whole. Paging is refused.
	 */
	private void execFuncJob(SelectSingleTableParseResult sstpr,SelectParseResult spr) throws HBaseSQLException{
		
		HTableInterface table=null;
		ResultScanner resultScanner=null;
		
		try {
 
			if(spr.getLimit()!=0){
				throw new HBaseSQLException("Function [ Count ] [ Sum ] can not paging!!!");
			}
			
			Scan scan = new Scan();
			
			Map<String,Object> results=getHbaseParameter().getFilterList(sstpr.getTable().getTable());
			FilterList filterList=(FilterList)results.get("resultFilters");
			if(results.get("startRow")!=null)scan.setStartRow((byte[])results.get("startRow"));
			if(results.get("stopRow")!=null)scan.setStopRow((byte[])results.get("stopRow"));
			
			if(filterList.getFilters().size()>0){
				scan.setFilter(filterList);
			}
			
			scan.setCaching(CACHING);
			// The job reads each block once, so keeping its blocks in the region servers' block
			// cache gains nothing.
			scan.setCacheBlocks(false);
			
			// Upper-cased table name plus the current time, so runs at different times get
			// distinct target names.
			String targetTable=sstpr.getTable().getTable().toUpperCase()+"_SYS_MAPPING_TEMP_"+DateUtil.getNowDefault();
			FuncJob funcJob=new FuncJob();
			boolean isFuncJob=funcJob.execFuncJob(this.configuration,this.hbaseAdmin, scan, sstpr, spr, targetTable);
			
			// A job that reports failure is an error, not an empty result.
			if(isFuncJob){

				table=getTablePool().getTable(targetTable);
				// No filters or range: the job's output table is read whole.
				Scan childScan = new Scan();
				
				childScan.setCaching(CACHING);
				resultScanner = table.getScanner(childScan);  
				
				hbaseResult.initResult(resultScanner, sstpr, spr);
			}else{
				throw new HBaseSQLException("Function [ Count ] [ Sum ] job failed!!!");
			}
		
		}catch(IOException e) {
			throw new HBaseSQLException(e);
		}finally{
			
			try {
				if(table!=null)table.close();
			} catch (IOException e) {
				throw new HBaseSQLException(e);
			}
		}
	}


	public Configuration getConfiguration() {
		return configuration;
	}


	public HTablePool getTablePool() {
		return tablePool;
	}


	public HBaseAdmin getHbaseAdmin() {
		return hbaseAdmin;
	}


	public HBaseParameter getHbaseParameter() {
		return hbaseParameter;
	}


	public HBaseResult getHbaseResult() {
		return hbaseResult;
	}
	
	
	
}
