/*
 * Builds HBase row keys as byte arrays: an optional prefix, one encoded segment per row-key
 * column, then an optional suffix. Each column's text value is parsed by its ColDataType,
 * defaulting to STRING when no type is known. It is encoded with HBaseUtils.convertToBytes, or as
 * its int hashCode() when the column name appears in needHashCodes. getRowKey reads the values
 * from a JSON node and queryRowKey from a map, each producing one exact key. conditionRowKey
 * produces a lower and upper key for a scan range, filling absent column values, prefix and suffix
 * with 0x00 in the lower key and 0xFF in the upper key.
 */
package com.al.crm.nosql.jdbc.hbase.business.blm.util;

import com.al.crm.nosql.jdbc.hbase.util.DataType.ColDataType;
import com.al.crm.nosql.jdbc.hbase.util.HBaseBusiException;
import com.al.crm.nosql.jdbc.hbase.util.HBaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class RowKeyUtil {

	/**
	 * These are the two keys of the map returned by conditionRowKey: ROWKEY_MIN holds the lower
	 * scan bound and ROWKEY_MAX the upper one.
	 */
	public final static String ROWKEY_MIN = "ROWKEY_MIN";
	public final static String ROWKEY_MAX = "ROWKEY_MAX";
	
	// 最小值填0x00，最大值填0xFF
	private static void setByteValue(int len, byte[] min, byte[] max )throws HBaseBusiException {
		// Only the first len entries are written: min gets 0x00 and max gets (byte)255, i.e. 0xFF;
		// a len of 0 writes nothing.
		for (int i = 0; i < len; i++) {
			min[i] = (byte) 0;
			max[i] = (byte) 255;
		}
	}

	/**
	 * @return Map<String, byte[]> key:ROWKEY_MIN:最小rowKey或ROWKEY_MAX:最大rowKey
	 */
	public static Map<String, byte[]> conditionRowKey(
			List<String> rowKeyColNames, 
			Map<String, String> rowKeyCols,
			List<String> needHashCodes, 
			Map<String, ColDataType> fieldTypes,
			int rowKeyPrefixLen,
			int rowKeySuffixLen)
			throws HBaseBusiException {
		
		// The two running lengths always end up equal, because every branch below gives the min
		// and max segments the same width; they are kept apart only to size each result array.
		int rowKeyLengthMin = 0;
		int rowKeyLengthMax = 0;
		
		byte[] rowKeyMin = null;
		byte[] rowKeyMax = null;
		
		byte[] rowKeyPrefixMin = null;
		byte[] rowKeyPrefixMax = null;
		
		byte[] rowKeySuffixMin = null;
		byte[] rowKeySuffixMax = null;
		
		List<byte[]> rowKeyBytesMin = new ArrayList<byte[]>();
		List<byte[]> rowKeyBytesMax = new ArrayList<byte[]>();
		Map<String, byte[]> retMap = new HashMap<String, byte[]>();

		// Segments follow the order of rowKeyColNames, not of the rowKeyCols map. A name whose
		// value is absent or null in rowKeyCols becomes a wildcard segment.
		for (String rowKeyColName : rowKeyColNames) {
			
			String rkColValString = rowKeyCols.get(rowKeyColName);
			ColDataType rkColDataType = fieldTypes.get(rowKeyColName);
			
			// fieldTypes is dereferenced directly here, so it must not be null in this method; a
			// column with no type is encoded as STRING.
			if (rkColDataType == null) {
				rkColDataType = ColDataType.STRING;
			}

			byte[] rkColValByteMin = null;
			byte[] rkColValByteMax = null;
			
			switch (rkColDataType) {

			case INTEGER:
				Integer rkColValInteger = null;
				if(rkColValString != null) {
					rkColValInteger = (Integer) HBaseUtils.convertStringToObj(	rkColValString, rkColDataType);
					// For an Integer, hashCode() equals the value itself, so the hashed and plain
					// paths differ only in which convertToBytes overload is called.
					if (needHashCodes != null
							&& needHashCodes.contains(rowKeyColName)) {
						rkColValByteMin = HBaseUtils.convertToBytes(rkColValInteger.hashCode());
						// With a known value, the lower and upper bound share one array, so this
						// segment pins the range to that exact encoding.
						rkColValByteMax = rkColValByteMin;
					} else {
						rkColValByteMin = HBaseUtils.convertToBytes(rkColValInteger);
						rkColValByteMax = rkColValByteMin;
					}
				} else {
					// Wildcard width is 4 bytes for INTEGER and STRING and 8 for LONG and DATE, or 4
					// for a hashed LONG or DATE, whose stored segment is the int hashCode().
					// Following segments line up only when the stored segment has that same width.
					rkColValByteMin = new byte[4];
					rkColValByteMax = new byte[4];
					setByteValue(4, rkColValByteMin, rkColValByteMax);
				}
				rowKeyLengthMin += rkColValByteMin.length;
				rowKeyBytesMin.add(rkColValByteMin);
				
				rowKeyLengthMax += rkColValByteMax.length;
				rowKeyBytesMax.add(rkColValByteMax);

				break;
			case LONG:
				Long rkColValLong = null;
				if(rkColValString != null) {
					rkColValLong = (Long) HBaseUtils.convertStringToObj( rkColValString, rkColDataType);
					if (needHashCodes != null && needHashCodes.contains(rowKeyColName)) {
						// Long.hashCode() is (int)(v ^ (v >>> 32)), so a hashed LONG stores an
						// int-sized value rather than the full long.
						rkColValByteMin = HBaseUtils.convertToBytes(rkColValLong.hashCode());
						rkColValByteMax = rkColValByteMin;
					} else {
						rkColValByteMin = HBaseUtils.convertToBytes(rkColValLong);
						rkColValByteMax = rkColValByteMin;
					}
				} else {
					// The wildcard width depends on hashing. An unhashed LONG gets 8 bytes, and a
					// hashed one gets 4.
					int len = needHashCodes != null && needHashCodes.contains(rowKeyColName) ? 4 : 8;
					rkColValByteMin = new byte[len];
					rkColValByteMax = new byte[len];
					setByteValue(len, rkColValByteMin, rkColValByteMax);
				}
				rowKeyLengthMin += rkColValByteMin.length;
				rowKeyBytesMin.add(rkColValByteMin);
				
				rowKeyLengthMax += rkColValByteMax.length;
				rowKeyBytesMax.add(rkColValByteMax);

				break;
			case STRING:
				if(rkColValString != null) {
					if (needHashCodes != null && needHashCodes.contains(rowKeyColName)) {
						// A hashed STRING stores the int from String.hashCode(), which has a fixed
						// width; an unhashed one is as long as its encoded text.
						rkColValByteMin = HBaseUtils.convertToBytes(rkColValString.hashCode());
						rkColValByteMax = rkColValByteMin;
					} else {
						rkColValByteMin = HBaseUtils.convertToBytes(rkColValString);
						rkColValByteMax = rkColValByteMin;
					}
				} else {
					rkColValByteMin = new byte[4];
					rkColValByteMax = new byte[4];
					setByteValue(4, rkColValByteMin, rkColValByteMax);
				}

				rowKeyLengthMin += rkColValByteMin.length;
				rowKeyBytesMin.add(rkColValByteMin);
				
				rowKeyLengthMax += rkColValByteMax.length;
				rowKeyBytesMax.add(rkColValByteMax);

				break;
			case DATE:
				Long rkColValDate = null;
				if(rkColValString != null) {
					// The cast requires convertStringToObj to return a Long for DATE; after that
					// the value is handled exactly like LONG.
					rkColValDate = (Long) HBaseUtils.convertStringToObj(rkColValString, rkColDataType);
					
					if (needHashCodes != null && needHashCodes.contains(rowKeyColName)) {
						rkColValByteMin = HBaseUtils.convertToBytes(rkColValDate.hashCode());
						rkColValByteMax = rkColValByteMin;
					} else {
						rkColValByteMin = HBaseUtils.convertToBytes(rkColValDate);
						rkColValByteMax = rkColValByteMin;
					}
				} else {
					int len = needHashCodes != null && needHashCodes.contains(rowKeyColName) ? 4 : 8;
					rkColValByteMin = new byte[len];
					rkColValByteMax = new byte[len];
					setByteValue(len, rkColValByteMin, rkColValByteMax);
				}

				rowKeyLengthMin += rkColValByteMin.length;
				rowKeyBytesMin.add(rkColValByteMin);
				
				rowKeyLengthMax += rkColValByteMax.length;
				rowKeyBytesMax.add(rkColValByteMax);

				break;
			// Any other type aborts the whole call with HBaseBusiException, so no partial bounds
			// are returned.
			default:
				throw new HBaseBusiException(
						"rowKey dataType must be [ java.lang.Integer ], [ java.lang.Long ], [ java.lang.String ], [ java.util.Date ] !!!");
			}
		}
		
		int rkLenMin = 0;
		int rkLenMax = 0;
		
		// Only lengths of the prefix and suffix are given, so their bytes are all 0x00 in the
		// lower key and all 0xFF in the upper key. The range therefore spans every prefix and
		// suffix of those lengths. A negative length makes this allocation throw
		// NegativeArraySizeException.
		rowKeyPrefixMin = new byte[rowKeyPrefixLen];
		rowKeyPrefixMax = new byte[rowKeyPrefixLen];
		
		// Example: prefix length 2, columns [A INTEGER "5", B LONG with no value, not hashed],
		// suffix length 1. The total is 2 + len(bytes of 5) + 8 + 1. The lower key is 00 00, then
		// the bytes of 5, then eight 00, then 00. The upper key is FF FF, then the same bytes of
		// 5, then eight FF, then FF.
		rowKeyLengthMin = rowKeyPrefixLen + rowKeyLengthMin;
		rowKeyLengthMax = rowKeyPrefixLen + rowKeyLengthMax;
		
		rowKeySuffixMin = new byte[rowKeySuffixLen];
		rowKeySuffixMax = new byte[rowKeySuffixLen];
		
		rowKeyLengthMin = rowKeySuffixLen + rowKeyLengthMin;
		rowKeyLengthMax = rowKeySuffixLen + rowKeyLengthMax;
		
		rowKeyMin = new byte[rowKeyLengthMin];
		rowKeyMax = new byte[rowKeyLengthMax];
		
		setByteValue(rowKeyPrefixLen, rowKeyPrefixMin, rowKeyPrefixMax);
		
		// The prefix goes first; rkLenMin and rkLenMax are the write positions and carry on into
		// the segment and suffix loops.
		for(int i = 0; i < rowKeyPrefixLen; i++) {
			rowKeyMin[rkLenMin] = rowKeyPrefixMin[i];
			rowKeyMax[rkLenMax] = rowKeyPrefixMax[i];
			rkLenMin++;
			rkLenMax++;
		}
		
		// 设置rowKey
		for(int i = 0; i < rowKeyBytesMin.size(); i++) {
			byte[] rkbt = rowKeyBytesMin.get(i);
			for(int j = 0; j < rkbt.length; j++) {
				rowKeyMin[rkLenMin] = rkbt[j];
				rkLenMin++;
			}
		}
		// 设置rowKey
		for(int i = 0; i < rowKeyBytesMax.size(); i++) {
			byte[] rkbt = rowKeyBytesMax.get(i);
			for(int j = 0; j < rkbt.length; j++) {
				rowKeyMax[rkLenMax] = rkbt[j];
				rkLenMax++;
			}
		}
		
		// The suffix is written last. Both positions then equal their array lengths, since the
		// arrays were sized as prefix + segments + suffix.
		setByteValue(rowKeySuffixLen, rowKeySuffixMin, rowKeySuffixMax);
		
		for(int i = 0; i < rowKeySuffixLen; i++) {
			rowKeyMin[rkLenMin] = rowKeySuffixMin[i];
			rowKeyMax[rkLenMax] = rowKeySuffixMax[i];
			
			rkLenMin++;
			rkLenMax++;
		}
		
		retMap.put(ROWKEY_MIN, rowKeyMin);
		retMap.put(ROWKEY_MAX, rowKeyMax);
		
		return retMap;
	}
	
	/**
	 * Builds one exact key for every entry of rowKeyCols. Unlike conditionRowKey it has no
	 * wildcard handling: each value is parsed and encoded as it stands. A null prefix or suffix is
	 * simply omitted.
	 */
	public static byte[] queryRowKey(Map<String, String> rowKeyCols,
			List<String> needHashCodes, Map<String, ColDataType> fieldTypes,
			byte[] rowKeyPrefix, byte[] rowKeySuffix)
			throws HBaseBusiException {
		int rowKeyLength = 0;
		
		byte[] rowKey = null;

		List<byte[]> rowKeyBytes = new ArrayList<byte[]>();

		// Segments follow the iteration order of rowKeyCols.keySet(), so the caller's choice of
		// map type decides the order of segments in the key.
		for (String rkCol : rowKeyCols.keySet()) {

			String rkColValString = rowKeyCols.get(rkCol);
			ColDataType rkColDataType = fieldTypes.get(rkCol);
			
			if (rkColDataType == null) {
				rkColDataType = ColDataType.STRING;
			}

			byte[] rkColValByte = null;

			switch (rkColDataType) {

			case INTEGER:

				Integer rkColValInteger = (Integer) HBaseUtils.convertStringToObj(
						rkColValString, rkColDataType);
				if (needHashCodes != null && needHashCodes.contains(rkCol)) {
					rkColValByte = HBaseUtils.convertToBytes(rkColValInteger
							.hashCode());
				} else {
					rkColValByte = HBaseUtils.convertToBytes(rkColValInteger);
				}

				rowKeyLength += rkColValByte.length;
				rowKeyBytes.add(rkColValByte);

				break;
			case LONG:

				Long rkColValLong = (Long) HBaseUtils.convertStringToObj(
						rkColValString, rkColDataType);
				if (needHashCodes != null && needHashCodes.contains(rkCol)) {
					rkColValByte = HBaseUtils.convertToBytes(rkColValLong
							.hashCode());
				} else {
					rkColValByte = HBaseUtils.convertToBytes(rkColValLong);
				}

				rowKeyLength += rkColValByte.length;
				rowKeyBytes.add(rkColValByte);

				break;
			case STRING:

				// A hashed STRING is stored as its int hashCode(), which gives a fixed-width
				// segment; otherwise the encoded text is used.
				if (needHashCodes != null && needHashCodes.contains(rkCol)) {
					rkColValByte = HBaseUtils
							.convertToBytes(rkColValString.hashCode());
				} else {
					rkColValByte = HBaseUtils.convertToBytes(rkColValString);
				}

				rowKeyLength += rkColValByte.length;
				rowKeyBytes.add(rkColValByte);

				break;
			case DATE:
				Long rkColValDate = (Long) HBaseUtils.convertStringToObj(
						rkColValString, rkColDataType);
				
				if (needHashCodes != null && needHashCodes.contains(rkCol)) {
					rkColValByte = HBaseUtils.convertToBytes(rkColValDate
							.hashCode());
				} else {
					rkColValByte = HBaseUtils.convertToBytes(rkColValDate);
				}

				rowKeyLength += rkColValByte.length;
				rowKeyBytes.add(rkColValByte);

				break;
			default:
				throw new HBaseBusiException(
						"rowKey dataType must be [ java.lang.Integer ], [ java.lang.Long ], [ java.lang.String ], [ java.util.Date ] !!!");
			}
		}

		// rowkey前缀，后缀
		if (rowKeyPrefix != null) {
			// The total length is computed before allocation, so the copies below fill the array
			// exactly, with no trailing unused bytes.
			rowKeyLength = rowKeyPrefix.length + rowKeyLength;
		}
		if (rowKeySuffix != null) {
			rowKeyLength = rowKeySuffix.length + rowKeyLength;
		}
		
		rowKey = new byte[rowKeyLength];
		
		int rkLen = 0;

		// 设置rowKey前缀
		if (rowKeyPrefix != null) {
			// After the prefix is copied, rkLen points just past it, where the first column
			// segment is written.
			System.arraycopy(rowKeyPrefix, 0, rowKey, rkLen, rowKeyPrefix.length);
			rkLen = rowKeyPrefix.length;
		}

		// 设置rowKey
		for(int i = 0; i < rowKeyBytes.size(); i++) {
			byte[] rkbt = rowKeyBytes.get(i);
			System.arraycopy(rkbt, 0, rowKey, rkLen, rkbt.length);
			rkLen += rkbt.length;
		}

		// 设置rowKey后缀
		if (rowKeySuffix != null) {
			// The suffix is the last part, so rkLen is not advanced afterwards.
			System.arraycopy(rowKeySuffix, 0, rowKey, rkLen, rowKeySuffix.length);
		}

		return rowKey;
	}

	/**
	 * Builds one exact key from a JSON node. It takes values in rowKeyCols list order, which
	 * matches the ordering rule of conditionRowKey's rowKeyColNames. A bound from conditionRowKey
	 * brackets these keys only when the columns, types, hashing and prefix and suffix lengths are
	 * the same.
	 */
	public static byte[] getRowKey(JsonNode jsonNode, List<String> rowKeyCols, List<String> needHashCodes,
			Map<String, ColDataType> fieldTypes,
			byte[] rowKeyPrefix, byte[] rowKeySuffix)
					throws HBaseBusiException {
		
		int rowKeyLength = 0;
		
		byte[] rowKey = null;

		List<byte[]> rowKeyBytes = new ArrayList<byte[]>();

		for (String rkCol : rowKeyCols) {

			// path() never returns null in Jackson, so a field missing from the JSON still yields
			// a text value, which is then parsed by the column's type.
			String rkColValString = jsonNode.path(rkCol).asText();
			ColDataType rkColDataType = ColDataType.STRING;
			// Unlike the other two methods, this one accepts a null fieldTypes, and then every
			// column is encoded as STRING.
			if (fieldTypes != null) {
				rkColDataType = fieldTypes.get(rkCol);
				if (rkColDataType == null) {
					rkColDataType = ColDataType.STRING;
				}	
			}			
			
			byte[] rkColValByte = null;

			switch (rkColDataType) {
				
				case INTEGER:
		
					Integer rkColValInteger = (Integer) HBaseUtils.convertStringToObj(
							rkColValString, rkColDataType);
					if (needHashCodes != null && needHashCodes.contains(rkCol)) {
						rkColValByte = HBaseUtils.convertToBytes(rkColValInteger
								.hashCode());
					} else {
						rkColValByte = HBaseUtils.convertToBytes(rkColValInteger);
					}
		
					rowKeyLength += rkColValByte.length;
					rowKeyBytes.add(rkColValByte);
		
					break;
				case LONG:
		
					Long rkColValLong = (Long) HBaseUtils.convertStringToObj(
							rkColValString, rkColDataType);
					if (needHashCodes != null && needHashCodes.contains(rkCol)) {
						rkColValByte = HBaseUtils.convertToBytes(rkColValLong
								.hashCode());
					} else {
						rkColValByte = HBaseUtils.convertToBytes(rkColValLong);
					}
		
					rowKeyLength += rkColValByte.length;
					rowKeyBytes.add(rkColValByte);
		
					break;
				case STRING:
		
					if (needHashCodes != null && needHashCodes.contains(rkCol)) {
						rkColValByte = HBaseUtils
								.convertToBytes(rkColValString.hashCode());
					} else {
						rkColValByte = HBaseUtils.convertToBytes(rkColValString);
					}
		
					rowKeyLength += rkColValByte.length;
					rowKeyBytes.add(rkColValByte);
		
					break;
				case DATE:
					Long rkColValDate = (Long) HBaseUtils.convertStringToObj(
							rkColValString, rkColDataType);
					
					if (needHashCodes != null && needHashCodes.contains(rkCol)) {
						rkColValByte = HBaseUtils.convertToBytes(rkColValDate
								.hashCode());
					} else {
						rkColValByte = HBaseUtils.convertToBytes(rkColValDate);
					}
		
					rowKeyLength += rkColValByte.length;
					rowKeyBytes.add(rkColValByte);
		
					break;
				default:
					throw new HBaseBusiException(
							"rowKey dataType must be [ java.lang.Integer ], [ java.lang.Long ], [ java.lang.String ], [ java.util.Date ] !!!");
			}
		}

		// rowkey前缀，后缀
		if (rowKeyPrefix != null) {
			// A null prefix or suffix contributes no bytes; the key is then just the concatenated
			// column segments.
			rowKeyLength = rowKeyPrefix.length + rowKeyLength;
		}
		if (rowKeySuffix != null) {
			rowKeyLength = rowKeySuffix.length + rowKeyLength;
		}
		
		rowKey = new byte[rowKeyLength];
		
		int rkLen = 0;

		// 设置rowKey前缀
		if (rowKeyPrefix != null) {
			System.arraycopy(rowKeyPrefix, 0, rowKey, rkLen, rowKeyPrefix.length);
			rkLen = rowKeyPrefix.length;
		}

		// 设置rowKey
		for(int i = 0; i < rowKeyBytes.size(); i++) {
			byte[] rkbt = rowKeyBytes.get(i);
			System.arraycopy(rkbt, 0, rowKey, rkLen, rkbt.length);
			rkLen += rkbt.length;
		}

		// 设置rowKey后缀
		if (rowKeySuffix != null) {
			// The suffix is copied at the offset reached after the last column segment, which
			// completes the key.
			System.arraycopy(rowKeySuffix, 0, rowKey, rkLen, rowKeySuffix.length);
		}

		return rowKey;
	}

}
