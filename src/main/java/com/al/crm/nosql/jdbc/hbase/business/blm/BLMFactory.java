package com.al.crm.nosql.jdbc.hbase.business.blm;

import com.al.crm.nosql.jdbc.hbase.business.blm.executor.Executor;
import com.al.crm.nosql.jdbc.hbase.business.blm.impl.JsonBLMBusi;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;

import java.util.Properties;

/**
 * 
 * <pre>
 * 业务操作接口数据工厂类。
 * 主要管理hbase连接属性,并根据请求数据类型(如:json)创建指定业务接口。
 * <b>note:</b> 
 * 1.executor创建后,后续的相关属性配置将不起作用
 * <b>eg:</b>
 * BLMFactory blmFactory = BLMFactory.getInstance();
 * IBLMBusi blm = blmFactory.getBLMBusi(IBLMBusi.JSON_PATTERN);
 * String table = "tabTest"
 * List<String> rowKeys = new ArrayList<String>();
 * rowKeys.add("col1");
 * rowKeys.add("col2");
 * List<String> needHashCodes = new ArrayList<String>();
 * needHashCodes.add("col1");
 * Map<String,ColDataType> fieldTypes = new HashMap<String,ColDataType>();
 * String jsonContext = "{"+"col1":"value", ..., "coln":"value"}";
 * blm.insertBusiData(null,null,table,rowKeys,needHashCodes,jsonContext,fieldTypes);
 * </pre>
 */
public class BLMFactory { 

	/**
	 * <pre>
	 * 操作所用的对象 
	 * </pre>
	 */
	private Executor executor;
	
	/**
	 * <pre>
	 * operation executor getter
	 * </pre>
	 */
	public Executor getExecutor() {
		return executor;
	}
	
	// 实例化构造器同步锁。
	private static byte[] lockGetInstance = new byte[0];
	// 配置同步锁。
	private static byte[] lockProp = new byte[0];
	//实现同步锁。
	// The same object as lockProp, so getBLMBusi and a setter never both build an executor.
	private static byte[] lockAchieve = lockProp;
	// 单例对象。
	private static BLMFactory blmFactory = null;
	/**
	 * <pre>
	 *  获取该工厂的实例。通过同步锁解决竞态条件
	 *  <b>note:</b>
	 *  1.一个应用保持一个实例。
	 * </pre>
	 *
	 * @return
	 */
	public static BLMFactory getInstance() {
		// All callers share one lock, so the null check and the creation happen once and every
		// call returns the same instance. That instance comes from the no-arg constructor, so it
		// starts without an executor.
		synchronized (lockGetInstance) {
			if (blmFactory == null)
				blmFactory = new BLMFactory();
			return blmFactory;
		}
	}

	/**
	 * <pre>
	 * 默认构造函数,不创建executor,自行使用getInstance();	
	 * <b>note:</b>
	 * 1.未配置时,获取业务接口时使用配置文件里面的参数配置初始化hbase资源
	 * 2.如需实例化时动态指定hbase资源,请使用 {@link #BLMFactory(String, String, Integer)}
	 * </pre>
	 */
	public BLMFactory() {

	}

	/**
	 * <pre>	
	 * hbase资源业务管理接口实现构造器
	 * <b>note:</b>
	 * 1.实例化时动态指定hbase资源
	 * </pre>
	 *
	 * @param zkQuorum zk的quorum集群参数
	 * @param zkClientPort zk的clientport端口参数
	 * @param maxTableRefs table连接池大小
	 * @throws HBaseBusiException
	 */
	public BLMFactory(String zkQuorum, String zkClientPort,
			Integer maxTableRefs) throws HBaseBusiException {
		// Delegates to the setter, so a null or empty quorum here falls back to the default
		// properties file.
		setParameterConfigs(zkQuorum, zkClientPort, maxTableRefs);
	}


	/**
	 * <pre>
	 * 静态参数方式配置hbase资源. <b>note:</b>
	 * 1.通过同步锁解决并发问题.
	 * 2.executor已存在时无效
	 * 3.zkQuorum为空时使用默认配置文件
	 * </pre>
	 *
	 * @param zkQuorum zk的quorum集群参数
	 * @param zkClientPort zk的clientport端口参数
	 * @param maxTableRefs table连接池大小
	 * @throws HBaseBusiException
	 */
	public void setParameterConfigs(String zkQuorum, String zkClientPort,
			Integer maxTableRefs) throws HBaseBusiException {
		synchronized (lockProp) {
			// The first configuration wins. Once an executor exists, later calls to any of the
			// three setters leave it unchanged.
			if (this.executor == null) {
				// An empty string counts as missing, like null. The port and pool size are then
				// ignored as well.
				if (zkQuorum != null && !"".equals(zkQuorum))
					this.executor = new Executor(zkQuorum, zkClientPort,
							maxTableRefs);
				else
					this.executor = new Executor();
			}
		}
	}

	/**
	 * <pre>	
	 * propFile方式配置hbase资源. <b>note:</b>
	 * 1.通过同步锁解决并发问题.
	 * 2.executor已存在时无效
	 * </pre>
	 *
	 * @param propFile hbase资源属性文件名全称
	 * @throws HBaseBusiException
	 */
	public void setPropFileConfigs(String propFile) throws HBaseBusiException {
		synchronized (lockProp) {
			if (this.executor == null) {
				if (propFile != null && !"".equals(propFile))
					this.executor = new Executor(propFile);
				else
					this.executor = new Executor();
			}
		}
	}

	
	/**
	 * <pre>	
	 * Properties 配置hbase资源. <b>note:</b>
	 * 1.通过同步锁解决并发问题.
	 * 2.executor已存在时无效
	 * </pre>
	 *
	 * @param properties hbase资源属性对象
	 * @throws HBaseBusiException
	 */
	public void setPropPropertiesConfigs(Properties properties)
			throws HBaseBusiException {
		synchronized (lockProp) {
			if (this.executor == null) {
				// Only null falls back to the default file. An empty Properties object is passed
				// on as it is.
				if (properties != null)
					this.executor = new Executor(properties);
				else
					this.executor = new Executor();
			}
		}
	}

	/**
	 * <pre>
	 * 根据请求数据类型创建业务接口实例;
	 * 未配置executor时使用默认配置文件创建
	 * 
	 * <b>note:</b>
	 * 1.目前仅支持 {@link IBLMBusi#JSON_PATTERN},其它类型返回null
	 * </pre>
	 *
	 * @param pattern 请求数据类型
	 * @return
	 * @throws HBaseBusiException
	 */
	public IBLMBusi getBLMBusi(String pattern) throws HBaseBusiException {
		synchronized (lockAchieve) {
			// A null pattern is rejected before any executor is built.
			if (pattern == null)
				throw new HBaseBusiException(
						"please set request data type pattern !!!");
			// When no setter has run, the executor is built from the default properties file on
			// first use.
			if (this.executor == null) {
				this.executor = new Executor();
			}
			if (IBLMBusi.JSON_PATTERN.equals(pattern)) {
				// Each call returns a new JsonBLMBusi, and all of them share this factory's
				// executor.
				return new JsonBLMBusi(this.executor);
			} else if (IBLMBusi.XML_PATTERN.equals(pattern)) {
				// XML and any unknown pattern give null, so callers must check the result.
				return null;
			}
			return null;
		}
	}

	/**
	 * <pre>
	 * 资源释放方法
	 * </pre>
	 *
	 * @throws HBaseBusiException 
	 */
	public void close() throws HBaseBusiException {
		// Every IBLMBusi obtained from this factory uses the executor closed here.
		if (this.executor != null)
			this.executor.close();
	}
}
