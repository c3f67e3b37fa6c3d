/*
 * Executor holds one HBase connection setup: a Configuration, an HTablePool and an HBaseAdmin. The
 * constructors build it from the default properties file, a named file, a Properties object or
 * explicit ZooKeeper settings, and the first three all go through readByProp. createTable makes
 * sure a table with family "cf" exists and remembers known tables in a static list shared by every
 * instance in the JVM. executeUpdate and executeQuery borrow a pooled table per call and close it
 * in finally. close releases the admin, the pool and the configuration and leaves those fields
 * null.
 */
package com.al.crm.nosql.jdbc.hbase.business.blm.executor;

import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;
import com.al.crm.nosql.jdbc.hbase.util.HBaseUtils;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.HTablePool;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <pre>
 * 业务对象Hbase访问基类。主要功能如下:
 * 1.定义hbase访问资源的配置文件
 * 2.定义hbase配置相关属性（可由配置文件/Properties/参数创建）
 * 3.提供建表、写入及查询操作
 * </pre>
 */
public class Executor {

	protected static Logger logger = LoggerFactory.getLogger(Executor.class);

	/**
	 * 配置属性名
	 */
	public static final String ZOOKEEPER_QUORUM = "hbase.zookeeper.quorum";
	/**
	 * These keys are read by readByProp; MAXTABLEREFS is read only here and sizes the table pool.
	 */
	public static final String ZOOKEEPER_CLIENTPORT = "hbase.zookeeper.property.clientPort";
	public static final String MAXTABLEREFS = "hbase.maxtablerefs";
	/**
	 * This is the file name the no-argument constructor loads through HBaseUtils.getProperties.
	 */
	public static final String DEFAULT_PROPERTIES_FILE_NAME = "hbase.properties";

	/**
	 * 建表锁
	 */
	private static final Object LOCK = new Object();
	/**
	 * 已经存在的表名List集合
	 * Copy-on-write, so the unlocked log and contains in createTable are safe while another
	 * thread adds under the lock.
	 */
	private static final List<String> exiteTables = new CopyOnWriteArrayList<String>();
	
	/**
	 * configuration, tablePool and hbaseAdmin are always assigned together, either by readByProp
	 * or by the three-argument constructor.
	 */
	private Configuration configuration;
	/**
	 * table连接池
	 */
	private HTablePool tablePool;

	private HBaseAdmin hbaseAdmin;
	private Properties props;
	
	/**
	 * 默认构造函数,使用默认参数(配置文件)配置访问hbase资源
	 * 
	 * @throws HBaseBusiException 
	 */
	public Executor() throws HBaseBusiException {
		// Only IOException from loading the file is wrapped here. A non-numeric maxtablerefs value
		// in the file raises NumberFormatException from readByProp, and that is not caught.
		try { 
			if (props == null)
				props = HBaseUtils.getProperties(getClass(), DEFAULT_PROPERTIES_FILE_NAME);
			readByProp(props);
		} catch (IOException e) {
			throw new HBaseBusiException("hbase.properties read error : {}",e);
		} 
	}

	/**
	 * 构造函数,使用指定参数(配置文件)配置访问hbase资源
	 * 
	 * @param propFile 指定配置文件名
	 * 
	 * @throws HBaseBusiException 
	 */
	public Executor(String propFile) throws HBaseBusiException {
		try {
			// This local props shadows the field, so the field stays null on this path.
			Properties props = HBaseUtils.getProperties(getClass(), propFile);
			readByProp(props);
		} catch (IOException e) {
			throw new HBaseBusiException("custom properties read error : {}",e);
		}
	}

	/**
	 * 构造函数,使用指定Properties配置访问hbase资源
	 * 
	 * @param properties Properties 键值对
	 * @throws HBaseBusiException 
	 */
	public Executor(Properties properties) throws HBaseBusiException {
		// Catching Exception also wraps NumberFormatException or ClassCastException from
		// readByProp, which the file-based constructors let through.
		try {
			readByProp(properties);
		} catch (Exception e) {
			throw new HBaseBusiException("properties read error : {}",e);
		}
	}

	/**
	 * 构造函数,使用指定参数配置访问hbase资源
	 * 
	 * @param zkQuorum zk的quorum集群参数
	 * @param zkClientPort zk的clientport端口参数
	 * @param maxTableRefs table连接池大小
	 * @throws HBaseBusiException 
	 */
	public Executor(String zkQuorum, String zkClientPort, Integer maxTableRefs) throws HBaseBusiException {
		// zkQuorum is set as given. BLMFactory.setParameterConfigs uses this constructor only for
		// a non-empty quorum.
		configuration = HBaseConfiguration.create();
		configuration.set(ZOOKEEPER_QUORUM, zkQuorum);
		// A null port leaves whatever client port HBaseConfiguration.create loaded from its own
		// resources.
		if (zkClientPort != null)
			configuration.set(ZOOKEEPER_CLIENTPORT, zkClientPort);
		// A null maxTableRefs becomes Integer.MAX_VALUE, so the pool keeps effectively unlimited
		// table references per table.
		tablePool = new HTablePool(configuration,
				maxTableRefs != null ? maxTableRefs : Integer.MAX_VALUE);
		try {
			hbaseAdmin = new HBaseAdmin(configuration);
		} catch (IOException e) {
			throw new HBaseBusiException("IOException : {}",e);
		}
	}

	/**
	 * Each call rebuilds the configuration, pool and admin from scratch and replaces any previous
	 * values in those fields.
	 */
	private void readByProp(Properties props) throws HBaseBusiException {
		configuration = HBaseConfiguration.create();
		// Property values are cast to String, so a non-String value stored in the Properties
		// object throws ClassCastException.
		configuration.set(ZOOKEEPER_QUORUM,
				(String) props.get(ZOOKEEPER_QUORUM));
		if (props.get(ZOOKEEPER_CLIENTPORT) != null)
			configuration.set(ZOOKEEPER_CLIENTPORT,
					(String) props.get(ZOOKEEPER_CLIENTPORT));
		// This is the same unlimited default the three-argument constructor uses when maxTableRefs
		// is null.
		int maxTableRefs = Integer.MAX_VALUE;
		if (props.get(MAXTABLEREFS) != null)
			maxTableRefs = Integer.valueOf((String) props.get(MAXTABLEREFS));
		tablePool = new HTablePool(configuration, maxTableRefs);
		try {
			hbaseAdmin = new HBaseAdmin(configuration);
		} catch (IOException e) {
			throw new HBaseBusiException("IOException : {}",e);
		}
	}

	/**
	 * 释放资源
	 * @throws HBaseBusiException 
	 * 
	 */
	public void close() throws HBaseBusiException {
		// Each resource is nulled after it closes, so a second call to close does nothing.
		try {
			if (hbaseAdmin != null) {
				hbaseAdmin.close();
				hbaseAdmin=null;
			}
			if (tablePool != null) {
				tablePool.close();
				tablePool=null;
			}
			if (configuration != null) {
				configuration.clear();
				configuration=null;
			}
		} catch (IOException e) {
			throw new HBaseBusiException("close IOException : {}",e);
		}
	}

	/**
	 * <pre>
	 * 根据表名判断表是否存在.
	 * </pre>
	 *
	 * @param table 需要判断的表名
	 * @return
	 * @throws HBaseBusiException 
	 */
	public boolean tableExists(String table) throws HBaseBusiException {
		try {
			// This asks HBase on every call, unlike createTable's cached list.
			boolean isExists = hbaseAdmin.tableExists(table);
			logger.debug("table {} is exists? {}", table, isExists);
			return isExists;
		} catch (IOException e) {
			throw new HBaseBusiException("tableExists IOException : {}",e);
		}
	}

	/**
	 * <pre>
	 * 表创建入口,如果存在该表则无效
	 * 默认含有一个名为:cf的列簇
	 * <b>note:</b>
	 * 1.当表存在时无效
	 * </pre>
	 *
	 * @param table 需要创建的表名
	 * @throws HBaseBusiException 
	 */
	public void createTable(String table) throws HBaseBusiException {
		// -1 is not positive, so the "cf" family keeps HBase's default number of versions.
		createTable(table,-1);
	}
	
	/**
	 * <pre>
	 * 表创建入口,如果存在该表则无效
	 * 默认含有一个名为:cf的列簇
	 * <b>note:</b>
	 * 1.当表存在时无效
	 * </pre>
	 *
	 * @param table 需要创建的表名
	 * @param maxVersions 表的版本数
	 * @throws HBaseBusiException 
	 */
	public void createTable(String table,int maxVersions) throws HBaseBusiException {
		/*
		 * 先查询已经存在的表中是否包含table,仅需要内存中的list判断是否
		 * 含有表名,如果有,则直接返回,而无需连接hmaster.
		 */
		logger.debug("exiteTables :"+exiteTables);
		// This is a fast path without the lock. The list is shared by all instances and keyed only
		// by table name.
		if (exiteTables.contains(table)) {
			return;
		}
		// LOCK is static, so table creation is serialised across every Executor in the JVM.
		synchronized (LOCK) {
			// The check is repeated against HBase inside the lock because another thread or
			// process may have created the table after the cache check.
			if (!tableExists(table)) {
				try {
					HTableDescriptor tableDesc = new HTableDescriptor(table);
					HColumnDescriptor hc = new HColumnDescriptor("cf");
					// Only a positive value overrides the family's version count; for example, 3
					// keeps three versions per cell.
					if(maxVersions > 0)
						hc.setMaxVersions(maxVersions);
					tableDesc.addFamily(hc);
					logger.debug("Now begin create table : {}", table);
					hbaseAdmin.createTable(tableDesc);// 创建表
					// The name is cached only after createTable succeeds, so a failed create is
					// retried on the next call.
					exiteTables.add(table);
					logger.debug("create table : {} OK!", table);
				} catch (IOException e) {
					throw new HBaseBusiException("createTable IOException : {}",e);
				}
			} else {
				// The table already existed in HBase but was not yet cached, for example because
				// it was made elsewhere. Caching it lets later calls skip HBase.
				if (!exiteTables.contains(table)) {
					exiteTables.add(table);
				}
			}
		}
	}
	
	/**
	 * <pre>
	 * 批量提交数据.
	 * </pre>
	 *
	 * @param table 表名
	 * @param puts 批量插入Put对象
	 * @throws HBaseBusiException 
	 */
	public void executeUpdate(String table, List<Put> puts) throws HBaseBusiException {
		HTableInterface tableObj = null;
		try {
			// The table is borrowed from the pool, and the close in finally hands it back.
			tableObj = tablePool.getTable(table);
			// The whole list is sent in one put call.
			tableObj.put(puts);
		} catch (IOException e) {
			throw new HBaseBusiException("executeUpdate IOException : {}",e);
		} finally {
			if (tableObj != null)
				try {
					tableObj.close();
				} catch (IOException e) {
					throw new HBaseBusiException("executeUpdate table close IOException : {}",e);
				}
		}
	}

	
	/**
	 * <pre>
	 * 单次提交数据
	 * </pre>
	 *
	 * @param table 表名
	 * @param put 插入Put对象
	 * @throws HBaseBusiException 
	 */
	public void executeUpdate(String table, Put put) throws HBaseBusiException {
		HTableInterface tableObj = null;
		try {
			tableObj = tablePool.getTable(table);
			tableObj.put(put);
		} catch (IOException e) {
			throw new HBaseBusiException("executeUpdate IOException : {}",e);
		} finally {
			if (tableObj != null)
				try {
					tableObj.close();
				} catch (IOException e) {
					throw new HBaseBusiException("executeUpdate table close IOException : {}",e);
				}
		}
	}

	/**
	 * <pre>
	 * hbase查询(get)操作。
	 * </pre>
	 *
	 * @param table 表名
	 * @param get 查询条件对象
	 * @return 查询结果
	 * @throws HBaseBusiException
	 */
	public List<KeyValue> executeQuery(String table, Get get)
			throws HBaseBusiException {
		HTableInterface tableObj = null;
		try {
			// As in executeUpdate, the table reference comes from the pool and is returned by
			// close.
			tableObj = tablePool.getTable(table);
			Result result = tableObj.get(get);
			// Result.list() returns null, not an empty list, when the row has no cells.
			return result.list();
		} catch (IOException e) {
			throw new HBaseBusiException("executeQuery IOException : {}",e);
		} finally {
			if (tableObj != null)
				try {
					tableObj.close();
				} catch (IOException e) {
					throw new HBaseBusiException("executeQuery table close IOException : {}",e);
				}
		}
	}

	
	/**
	 * <pre>
	 * hbase批量查询(get)操作
	 * </pre>
	 *
	 * @param table 表名
	 * @param gets 查询条件对象List形式
	 * @return 查询结果
	 * @throws HBaseBusiException 
	 */
	public Result[] executeQuery(String table, List<Get> gets) throws HBaseBusiException {
		HTableInterface tableObj = null;
		try {
			tableObj = tablePool.getTable(table);
			// The returned array lines up with gets by index.
			return tableObj.get(gets);
		} catch (IOException e) {
			throw new HBaseBusiException("executeQuery IOException : {}",e);
		} finally {
			if (tableObj != null)
				try {
					tableObj.close();
				} catch (IOException e) {
					throw new HBaseBusiException("executeQuery table close IOException : {}",e);
				}
		}
	}
}
