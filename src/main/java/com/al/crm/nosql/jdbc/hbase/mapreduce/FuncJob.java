/*
 * Runs COUNT and SUM over an HBase table as a Hadoop MapReduce job and stores the totals in
 * another HBase table. execFuncJob first makes sure the target table exists. It then sorts the
 * parsed select list into count, sum, plain-column and constant lists and reads the GROUP BY
 * columns. It serializes these with the source table name into the job configuration and runs the
 * job with a single reducer. The mapper turns each scanned row into one tagged record per function
 * column the row holds, and the reducer adds up each key's records into one Put.
 */
package com.al.crm.nosql.jdbc.hbase.mapreduce;

import com.al.crm.nosql.jdbc.hbase.util.HBaseSQLException;
import com.al.crm.nosql.jdbc.hbase.util.HBaseUtils;
import com.al.crm.nosql.jdbc.sqlparser.SQLCol;
import com.al.crm.nosql.jdbc.sqlparser.SQLExpr;
import com.al.crm.nosql.jdbc.sqlparser.SQLFunction;
import com.al.crm.nosql.jdbc.sqlparser.SQLValue;
import com.al.crm.nosql.jdbc.sqlparser.SelectParseResult;
import com.al.crm.nosql.jdbc.sqlparser.SelectSingleTableParseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.io.ImmutableBytesWritable;
import org.apache.hadoop.hbase.mapreduce.TableInputFormat;
import org.apache.hadoop.hbase.mapreduce.TableOutputFormat;
import org.apache.hadoop.hbase.protobuf.ProtobufUtil;
import org.apache.hadoop.hbase.protobuf.generated.ClientProtos;
import org.apache.hadoop.hbase.util.Base64;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.MapWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Runs the COUNT and SUM columns of a single-table select as one MapReduce job over the source
 * table, writing one Put per function column of each result row into targetTable.
 */
public class FuncJob {
    /**
     * Column family given to a target table that tableExists creates, and the prefix a constant's
     * alias must carry for the reducer to write it.
     */
    private static final String DEFAULT_FAMILY_NAME = "cf";
    private static final String COUNT = "COUNT";
    private static final String SUM = "SUM";
    /**
     * COUNTER through NO_GROUP_ROW are the Text keys inside each map output MapWritable. COUNTER
     * holds 1 or 0 for COUNT, or the parsed long for SUM.
     */
    private static final String COUNTER = "hb_counter";
    private static final String FUNC_TYPE = "hb_funcType";
    private static final String GENERAL_VAL = "hb_generalVal";
    private static final String FUNC_COL = "hb_funcCol";
    private static final String NO_GROUP_ROW = "hb_noGrooupRow";
    /**
     * Configuration key holding the Base64 text of the serialized column array built in
     * execFuncJob.
     */
    private static final String COLS = "hb_funcJobCols";

    /**
     * Emits, for each scanned row, one record per COUNT or SUM column present in that row, tagged
     * with its function type, alias and the row's plain column values.
     */
    static class FuncMapper extends Mapper<ImmutableBytesWritable, Result, Text, MapWritable> {
        /**
         * Shared constant writables. Sharing them works because context.write serializes each
         * record as it is written.
         */
        private static final LongWritable ZERO = new LongWritable(0), ONE = new LongWritable(1);
        private List<SQLCol> countCols, sumCols, generalCols, groupbys;
        private String currTable;

        /**
         * Takes this job's lists from its configuration, where execFuncJob put them.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void setup(Context context) {
            Object[] cols = (Object[]) SerializationUtils.deserialize(Base64.decode(context.getConfiguration().get(COLS)));
            currTable = (String) cols[0];
            countCols = (List<SQLCol>) cols[1];
            sumCols = (List<SQLCol>) cols[2];
            generalCols = (List<SQLCol>) cols[3];
            // Index 4 holds the constants, which only the reducer uses.
            groupbys = (List<SQLCol>) cols[5];
        }

        @Override
        protected void map(ImmutableBytesWritable key, Result value, Context context) throws IOException, InterruptedException {

            int contains = 0;
            StringBuffer groupKeySb = new StringBuffer();
            for (SQLCol gbCol : groupbys) {

                // Column names are "family:qualifier". A name without ':' has no gbs[1] and throws
                // ArrayIndexOutOfBoundsException.
                String[] gbs = gbCol.getColName().split(":");
                if (value.containsColumn(Bytes.toBytes(gbs[0]), Bytes.toBytes(gbs[1])) && currTable.equalsIgnoreCase(gbCol.getTable().getTable())) {
                    // Values are joined by '\0' in Bytes.toStringBinary form, which keeps bytes that
                    // are not text (such as a stored long) apart and has no '\0' of its own; for
                    // example, group values "a" and "bc" give the key "a\0bc".
                    groupKeySb.append(contains > 0 ? "\0" : "").append(Bytes.toStringBinary(value.getValue(Bytes.toBytes(gbs[0]), Bytes.toBytes(gbs[1]))));
                    contains++;
                }
            }
            // Raw bytes of each plain select column present in the row, keyed by column name. It
            // goes into every record this row emits so the reducer can copy the values into the
            // output row.
            MapWritable generalMap = new MapWritable();
            for (SQLCol gCol : generalCols) {
                String[] gs = gCol.getColName().split(":");
                if (value.containsColumn(Bytes.toBytes(gs[0]), Bytes.toBytes(gs[1])) && currTable.equalsIgnoreCase(gCol.getTable().getTable()))
                    generalMap.put(new Text(gCol.getColName()), new BytesWritable(value.getValue(Bytes.toBytes(gs[0]), Bytes.toBytes(gs[1]))));            
            }
            // Without GROUP BY every row contributes, and all function columns share one output
            // row.
            if (groupbys.size() == 0) {

                // without GROUP BY, the concatenated function column names serve as the output row key
                StringBuffer tempKeySb = new StringBuffer();
                // Example: COUNT(cf:a) and SUM(cf:b) give the row key "cf:acf:b", built from
                // column names rather than aliases.
                for (SQLCol cCol : countCols) {
                    tempKeySb.append(cCol.getColName());
                }
                for (SQLCol sCol : sumCols) {
                    tempKeySb.append(sCol.getColName());
                }

                for (SQLCol cCol : countCols) {
                    String[] cs = cCol.getColName().split(":");
                    if (value.containsColumn(Bytes.toBytes(cs[0]), Bytes.toBytes(cs[1]))&& currTable.equalsIgnoreCase(cCol.getTable().getTable()) ) {
                        // The bytes are decoded with the platform default charset.
                        String csVal = new String(value.getValue(Bytes.toBytes(cs[0]), Bytes.toBytes(cs[1])));
                        MapWritable advMap = new MapWritable();
                        // Any non-empty value counts as 1 and an empty one as 0. A row lacking the
                        // column emits nothing, so it is not counted.
                        if (csVal != null && !"".equals(csVal)) {
                            advMap.put(new Text(COUNTER), ONE);
                        } else {
                            advMap.put(new Text(COUNTER), ZERO);
                        }
                        advMap.put(new Text(FUNC_TYPE), new Text(COUNT));
                        advMap.put(new Text(GENERAL_VAL), generalMap);
                        advMap.put(new Text(FUNC_COL), new Text(cCol.getAlias()));
                        advMap.put(new Text(NO_GROUP_ROW), new Text(tempKeySb.toString()));
                        // Keyed by the alias, so each COUNT column reduces on its own.
                        context.write(new Text(cCol.getAlias()), advMap);
                    }
                }

                for (SQLCol sCol : sumCols) {
                    String[] ss = sCol.getColName().split(":");
                    if (value.containsColumn(Bytes.toBytes(ss[0]), Bytes.toBytes(ss[1]))&& currTable.equalsIgnoreCase(sCol.getTable().getTable()) ) {
                        // SUM expects the cell to hold decimal text, not a binary long.
                        String ssVal = new String(value.getValue(Bytes.toBytes(ss[0]), Bytes.toBytes(ss[1])));
                        MapWritable advMap = new MapWritable();
                        if (ssVal != null && !"".equals(ssVal)) {
                            // For example, the text "42" adds 42. Text that is not a decimal long
                            // throws NumberFormatException and fails the map task.
                            advMap.put(new Text(COUNTER), new LongWritable(Long.parseLong(ssVal)));
                        } else {
                            advMap.put(new Text(COUNTER), ZERO);
                        }
                        advMap.put(new Text(FUNC_TYPE), new Text(SUM));
                        advMap.put(new Text(GENERAL_VAL), generalMap);
                        advMap.put(new Text(FUNC_COL), new Text(sCol.getAlias()));
                        advMap.put(new Text(NO_GROUP_ROW), new Text(tempKeySb.toString()));
                        context.write(new Text(sCol.getAlias()), advMap);
                    }
                }
                // Returning here keeps the GROUP BY branch below from emitting a second time.
                return;
            }
            // A row is emitted only if it holds every GROUP BY column of the source table. For
            // example, with GROUP BY cf:x, cf:y, a row with only cf:x gives contains 1 against
            // size 2 and emits nothing.
            if (contains == groupbys.size()) {

                for (SQLCol cCol : countCols) {
                    String[] cs = cCol.getColName().split(":");
                    if (value.containsColumn(Bytes.toBytes(cs[0]), Bytes.toBytes(cs[1])) && currTable.equalsIgnoreCase(cCol.getTable().getTable())) {
                        String csVal = new String(value.getValue(Bytes.toBytes(cs[0]), Bytes.toBytes(cs[1])));
                        MapWritable advMap = new MapWritable();
                        if (csVal != null && !"".equals(csVal)) {
                            advMap.put(new Text(COUNTER), ONE);
                        } else {
                            advMap.put(new Text(COUNTER), ZERO);
                        }
                        advMap.put(new Text(FUNC_TYPE), new Text(COUNT));
                        advMap.put(new Text(GENERAL_VAL), generalMap);
                        advMap.put(new Text(FUNC_COL), new Text(cCol.getAlias()));
                        // With GROUP BY, the key is the group key, '\0' and the alias, so each COUNT
                        // and SUM column of a group reduces on its own.
                        context.write(new Text(groupKeySb.toString() + "\0" + cCol.getAlias()), advMap);
                    }
                }
                for (SQLCol sCol : sumCols) {
                    String[] ss = sCol.getColName().split(":");
                    if (value.containsColumn(Bytes.toBytes(ss[0]), Bytes.toBytes(ss[1])) && currTable.equalsIgnoreCase(sCol.getTable().getTable()) ) {
                        String ssVal = new String(value.getValue(Bytes.toBytes(ss[0]), Bytes.toBytes(ss[1])));
                        MapWritable advMap = new MapWritable();
                        if (ssVal != null && !"".equals(ssVal)) {
                            advMap.put(new Text(COUNTER), new LongWritable(Long.parseLong(ssVal)));
                        } else {
                            advMap.put(new Text(COUNTER), ZERO);
                        }
                        advMap.put(new Text(FUNC_TYPE), new Text(SUM));
                        advMap.put(new Text(GENERAL_VAL), generalMap);
                        advMap.put(new Text(FUNC_COL), new Text(sCol.getAlias()));
                        context.write(new Text(groupKeySb.toString() + "\0" + sCol.getAlias()), advMap);
                    }
                }
                return;
            }
            
        }

    }

    /**
     * Sums the COUNTER values arriving under one key and writes Puts into the table named by
     * TableOutputFormat.OUTPUT_TABLE.
     */
    static class FuncReduce extends Reducer<Text, MapWritable, ImmutableBytesWritable, Put> {
        private List<SQLCol> generalCols, groupbys;
        private List<SQLValue> valueCols;

        @Override
        @SuppressWarnings("unchecked")
        protected void setup(Context context) {
            // Same array as the mapper reads. Index 4 holds the constants written into each output
            // row.
            Object[] cols = (Object[]) SerializationUtils.deserialize(Base64.decode(context.getConfiguration().get(COLS)));
            generalCols = (List<SQLCol>) cols[3];
            valueCols = (List<SQLValue>) cols[4];
            groupbys = (List<SQLCol>) cols[5];
        }

        /**
         * The framework may refill the same value object on each step of the iteration, so the
         * entries of the first record are moved into a new map to keep them. Returns null for a
         * null input.
         */
        private MapWritable MapCopyTo(MapWritable mw) {
            if (mw != null) {
                MapWritable map = new MapWritable();
                Text counter = new Text(COUNTER);
                if (mw.containsKey(counter)) {
                    map.put(counter, mw.get(counter));
                }
                Text funcType = new Text(FUNC_TYPE);
                if (mw.containsKey(funcType)) {
                    map.put(funcType, mw.get(funcType));
                }
                Text genVal = new Text(GENERAL_VAL);
                if (mw.containsKey(genVal)) {
                    map.put(genVal, mw.get(genVal));
                }
                Text funcCol = new Text(FUNC_COL);
                if (mw.containsKey(funcCol)) {
                    map.put(funcCol, mw.get(funcCol));
                }
                Text noGroupRow = new Text(NO_GROUP_ROW);
                if (mw.containsKey(noGroupRow)) {
                    map.put(noGroupRow, mw.get(noGroupRow));
                }
                return map;
            }
            return null;
        }

        @Override
        protected void reduce(Text key, Iterable<MapWritable> value, Context context) throws IOException, InterruptedException {
            // COUNT and SUM totals are kept apart. Each block below writes a Put only when at
            // least one record of its type arrived.
            long sum = 0;
            MapWritable mapSum = null;
            long count = 0;
            MapWritable mapCount = null;
            for (MapWritable mw : value) {
                // Every mapper record carries FUNC_TYPE and COUNTER; a record without them would
                // throw NullPointerException here.
                String funcType = ((Text) mw.get(new Text(FUNC_TYPE))).toString();
                if (COUNT.equals(funcType)) {
                    count += ((LongWritable) mw.get(new Text(COUNTER))).get();
                    if (mapCount == null)
                        mapCount = MapCopyTo(mw);
                } else if (SUM.equals(funcType)) {
                    sum += ((LongWritable) mw.get(new Text(COUNTER))).get();
                    if (mapSum == null)
                        mapSum = MapCopyTo(mw);
                }
            }

            if (mapCount != null) {
                Put put=null;
                // Without GROUP BY the reduce key is an alias, so the row comes from NO_GROUP_ROW,
                // and every function column lands in the same row. With GROUP BY the row is the
                // group key, the reduce key before its last '\0'.
                if (groupbys.size() == 0){
                    byte[] row = Bytes.toBytes(((Text) mapCount.get(new Text(NO_GROUP_ROW))).toString());
                    put = new Put(row);
                }else{
                    // Example: key "a\0bc\0cnt" gives row "a\0bc". lastIndexOf finds the separator
                    // before the alias, so '\0' inside the group key survives.
                    byte[] row = Bytes.toBytes(key.toString().substring(0, key.toString().lastIndexOf('\0')));
                    put = new Put(row);  
                }
                // The alias is split on ':' into the family and qualifier of the output cell, so
                // it must have the form "family:qualifier".
                String fCol = ((Text) mapCount.get(new Text(FUNC_COL))).toString();
                String[] fCols = fCol.split(":");
                // The count is stored as an 8-byte big-endian long.
                put.add(Bytes.toBytes(fCols[0]), Bytes.toBytes(fCols[1]), Bytes.toBytes(count));
                if (generalCols.size() > 0) {
                    MapWritable generalMap = (MapWritable) mapCount.get(new Text(GENERAL_VAL));
                    for (SQLCol gCol : generalCols) {
                        // A plain column missing from the row of the first record kept gets no
                        // cell, and so reads as null.
                        BytesWritable bw = (BytesWritable) generalMap.get(new Text(gCol.getColName()));
                        if (bw == null)
                            continue;
                        // The backing array of a BytesWritable can be longer than its data, so
                        // only getLength bytes are copied.
                        byte[] val = Arrays.copyOf(bw.getBytes(), bw.getLength());
                        String[] gs = gCol.getColName().split(":");
                        put.add(Bytes.toBytes(gs[0]), Bytes.toBytes(gs[1]), val );
                    }
                }
                if (valueCols.size()>0) {
                    for (SQLValue vCol : valueCols) {
                        // A constant whose alias is "cf:qualifier" is written to that cell. The reader
                        // takes constants from the select list, so any other constant is left out.
                        if (vCol.getAlias() == null || !vCol.getAlias().startsWith(DEFAULT_FAMILY_NAME + ":"))
                            continue;
                        String[] vs = vCol.getAlias().split(":");
                        put.add(Bytes.toBytes(vs[0]), Bytes.toBytes(vs[1]), HBaseUtils.convertToBytes(vCol.getValue()) );
                    }
                }
                // TableOutputFormat takes the row from the Put itself, so the key is left null.
                context.write(null, put);
            }

            // Builds the SUM row the same way as the COUNT row above, apart from how the total is
            // stored.
            if (mapSum != null) {
                Put put=null;
                if (groupbys.size() == 0){
                    byte[] row = Bytes.toBytes(((Text) mapSum.get(new Text(NO_GROUP_ROW))).toString());
                    put = new Put(row);
                }else{
                    byte[] row = Bytes.toBytes(key.toString().substring(0, key.toString().lastIndexOf('\0')));
                    put = new Put(row);  
                }
                String fCol = ((Text) mapSum.get(new Text(FUNC_COL))).toString();
                String[] fCols = fCol.split(":");
                // A total of 0 is stored as an empty value instead of eight zero bytes. This
                // happens when every value was empty or the values cancel out.
                put.add(Bytes.toBytes(fCols[0]), Bytes.toBytes(fCols[1]), (sum)==0?Bytes.toBytes(""):Bytes.toBytes(sum));
                if (generalCols.size() > 0) {
                    MapWritable generalMap = (MapWritable) mapSum.get(new Text(GENERAL_VAL));
                    for (SQLCol gCol : generalCols) {
                        BytesWritable bw = (BytesWritable) generalMap.get(new Text(gCol.getColName()));
                        if (bw == null)
                            continue;
                        byte[] val = Arrays.copyOf(bw.getBytes(), bw.getLength());
                        String[] gs = gCol.getColName().split(":");
                        put.add(Bytes.toBytes(gs[0]), Bytes.toBytes(gs[1]), val );
                    }
                }
                if (valueCols.size()>0) {
                    for (SQLValue vCol : valueCols) {
                        if (vCol.getAlias() == null || !vCol.getAlias().startsWith(DEFAULT_FAMILY_NAME + ":"))
                            continue;
                        String[] vs = vCol.getAlias().split(":");
                        put.add(Bytes.toBytes(vs[0]), Bytes.toBytes(vs[1]), HBaseUtils.convertToBytes(vCol.getValue()) );
                    }
                }
                context.write(null, put);
            }

        }

    }

    /**
     * Each execFuncJob call clears and refills these lists before the job starts and hands them to
     * the job in its configuration. The mapper and reducer, which may run in other JVMs, read their
     * own copies from there in setup, so jobs running at the same time keep their own columns.
     */
    private List<SQLCol> countCols = new ArrayList<SQLCol>();
    private List<SQLCol> sumCols = new ArrayList<SQLCol>();
    private List<SQLCol> generalCols = new ArrayList<SQLCol>();
    private List<SQLValue> valueCols = new ArrayList<SQLValue>();
    private List<SQLCol> groupbys = new ArrayList<SQLCol>();
    private String currTable;

    public boolean execFuncJob(Configuration configuration, HBaseAdmin hbaseAdmin, Scan scan, SelectSingleTableParseResult sstpr,
            SelectParseResult spr, String targetTable) throws HBaseSQLException {
        Job job = null;
        try {
        	// Empties the lists filled by an earlier call, which would otherwise add their columns
        	// to this job.
        	clear();
            String sourceTable = sstpr.getTable().getTable();
            if(null==sourceTable || "".equals(sourceTable)){
                throw new HBaseSQLException("func Job tablename is null......");
            }
            // tableExists creates the target table with family "cf" when it is absent.
            if (!this.tableExists(targetTable, hbaseAdmin)) {
                return false;
            }
            currTable = sourceTable;
            getFuncGroup(sstpr);
            getGroupby(spr);
            // The mapper and reducer read this array by position: 0 table name, 1 count, 2 sum, 3
            // plain, 4 constants, 5 group columns. The order must stay in step with both setup
            // methods, and every element must be Serializable.
            configuration.set(COLS, Base64.encodeBytes(SerializationUtils.serialize(new Object[] {currTable, countCols, sumCols, generalCols, valueCols, groupbys})));
            // TableInputFormat reads the scan from this key as a Base64 protobuf, so the caller's
            // scan decides which rows and columns the mapper sees.
            configuration.set(TableInputFormat.SCAN, convertScanToString(scan));
            configuration.set(TableInputFormat.INPUT_TABLE, sourceTable);
            configuration.set(TableOutputFormat.OUTPUT_TABLE, targetTable);
            job = Job.getInstance(configuration);
            job.setJobName(sstpr.getTable().getTable().toUpperCase()+"_FUN_JOB");
            job.setJarByClass(FuncJob.class);

            job.setMapperClass(FuncMapper.class);
            job.setMapOutputKeyClass(Text.class);
            job.setMapOutputValueClass(MapWritable.class);
            job.setInputFormatClass(TableInputFormat.class);

            job.setReducerClass(FuncReduce.class);
            job.setOutputFormatClass(TableOutputFormat.class);
            // A single reducer receives every key, so all output Puts come from one task.
            job.setNumReduceTasks(1);

            // Blocks until the job ends, printing progress, and returns whether it succeeded.
            return job.waitForCompletion(true);
        } catch (IOException e) {
            throw new HBaseSQLException("func Job IOException : ", e);
        } catch (InterruptedException e) {
            throw new HBaseSQLException("func Job InterruptedException : ", e);
        } catch (ClassNotFoundException e) {
            throw new HBaseSQLException("func Job ClassNotFoundException : ", e);
        }catch (Exception e) {
            throw new HBaseSQLException("func Job Exception : ", e);
        }
    }

    /**
     * Encodes the scan in the protobuf-then-Base64 form that TableInputFormat.SCAN expects.
     */
    private String convertScanToString(Scan scan) throws IOException {
        ClientProtos.Scan proto = ProtobufUtil.toScan(scan);
        return Base64.encodeBytes(proto.toByteArray());
    }

    /**
     * Sorts the select list: COUNT and SUM arguments go to countCols and sumCols, bare columns to
     * generalCols and literals to valueCols. Other function names are ignored.
     */
    private void getFuncGroup(SelectSingleTableParseResult sstpr) throws HBaseSQLException {
        for (SQLExpr sqlepr : sstpr.getSelectCols()) {
            if (sqlepr instanceof SQLFunction) {
                String funcName = ((SQLFunction) sqlepr).getFuncName();
                String funcAlias = ((SQLFunction) sqlepr).getAlias();
                if ("count".equalsIgnoreCase(funcName)) {
                    // Only the first argument is used, and only when it is a column. For example,
                    // COUNT(*) or SUM(1) adds nothing to the job.
                    Object objCol = ((SQLFunction) sqlepr).getFunParameters().get(0);
                    if (objCol instanceof SQLCol) {
                        // Sets the function's alias on the parsed column itself, so the mapper and
                        // reducer see it through getAlias. Without an alias, the column keeps
                        // whatever alias it already had.
                        if(null!=funcAlias && !"".equals(funcAlias))
                            ((SQLCol)objCol).setAlias(funcAlias);
                        countCols.add((SQLCol) objCol);
                    }
                } else if ("sum".equalsIgnoreCase(funcName)) {
                    Object objCol = ((SQLFunction) sqlepr).getFunParameters().get(0);
                    if (objCol instanceof SQLCol) {
                        if(null!=funcAlias && !"".equals(funcAlias))
                            ((SQLCol)objCol).setAlias(funcAlias);
                        sumCols.add((SQLCol) objCol);
                    }
                }
            } else if (sqlepr instanceof SQLCol) {
                generalCols.add((SQLCol) sqlepr);
            }else if (sqlepr instanceof SQLValue) {
                valueCols.add((SQLValue) sqlepr);
            }
        }

    }

    /**
     * Only plain columns are kept as group keys; other GROUP BY expressions are dropped.
     */
    private void getGroupby(SelectParseResult spr) throws HBaseSQLException {
        for (SQLExpr sqlepr : spr.getGroupByCols()) {
            if (sqlepr instanceof SQLCol) {
                groupbys.add((SQLCol) sqlepr);
            }
        }
    }
    /**
     * Resets the per-job lists and table name. execFuncJob calls it at its start.
     */
    public void clear() throws HBaseSQLException {
        currTable=null;
        countCols.clear();
        sumCols.clear();
        generalCols.clear();
        valueCols.clear();
        groupbys.clear(); 
    }

    /**
     * Creates the table with the single family "cf" when HBase reports it absent. An IOException
     * from the check or the create is rethrown as HBaseSQLException; otherwise it returns true.
     */
    private boolean tableExists(String tableName, HBaseAdmin hbaseAdmin) throws HBaseSQLException {
        HTableDescriptor tableDesc = null;
        try {
            if (!hbaseAdmin.tableExists(tableName)) {
                tableDesc = new HTableDescriptor(tableName);
                tableDesc.addFamily(new HColumnDescriptor(DEFAULT_FAMILY_NAME));
                hbaseAdmin.createTable(tableDesc);
            }
        } catch (IOException e) {
            throw new HBaseSQLException("func Job tableExists IOException : ", e);
        } finally {
            tableDesc = null;
        }
        return true;
    }
}
