/*
 * Holds one mutable value object describing a condition or paging step: target table, family,
 * qualifier and row key, the comparison operator, how it relates to other conditions, the compared
 * value, and paging data (limit and start row). Setters store their arguments without validation
 * or copying, so any field may be null until set.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

/**
 * One condition or paging value of a statement, as HBaseParameter collects it.
 */
public class HBaseFilterValue<T> {

    private String table;
    private String family;
    private String qualifier;
    private String rowKey;
    private String operator;
    /**
     * How this condition combines with the others, as an IHBaseParameter.Relation.
     */
    private IHBaseParameter.Relation relation;
    /**
     * Untyped so that strings, numbers, dates or raw bytes can be held alike.
     */
    private Object value;
    /**
     * Boxed, so null can stand for "no limit set".
     */
    private Long limit;
    /**
     * The array reference is stored and returned as is, so changes made by a caller after setting
     * it are seen here.
     */
    private byte[] startRow;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public IHBaseParameter.Relation getRelation() {
        return relation;
    }

    public void setRelation(IHBaseParameter.Relation relation) {
        this.relation = relation;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Long getLimit() {
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    public byte[] getStartRow() {
        return startRow;
    }

    public void setStartRow(byte[] startRow) {
        this.startRow = startRow;
    }
}
