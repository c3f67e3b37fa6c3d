/*
 * Holds result values in a growable array with optional lookup by name, much like a list. add
 * appends a value and may record a name for it, get reads by 1-based position or by name, and
 * clear empties both the array and the names. The name map stores 1-based positions, so the array
 * and the map must change together; inserting at a position shifts both.
 */
package com.al.crm.nosql.jdbc.hbase.custom;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HBaseResultIter<E> implements Iterable<E> {

    /**
     * Maps each name to the 1-based position its value was stored at.
     */
    private final Map<String, Integer> idxs = new HashMap<String, Integer>();

    private transient Object[] objs;

    private int size;

    public HBaseResultIter() {
        this(10);
    }

    public HBaseResultIter(final int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + capacity);
        }
        this.objs = new Object[capacity];
        this.size = 0;
    }

    public boolean add(final String name, final Object obj) {
        add(obj);
        // size was already incremented by add, so the stored position is 1-based: the first value
        // gets 1, the second 2.
        idxs.put(name, this.size);
        return true;
    }

    public boolean add(final Object obj) {
        ensureCapacity(this.size + 1);
        objs[this.size++] = obj;
        return true;
    }

    public void add(final int index, final Object obj) {
        if (index > this.size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
        }
        ensureCapacity(this.size + 1);
        // Shifts the tail right by one to open a slot; e.g. with size 3 and index 1, elements 1..2
        // move to 2..3.
        System.arraycopy(objs, index, objs, index + 1, this.size - index);

        objs[index] = obj;
        this.size++;
        // Names at or after the inserted position move one place on, like their values.
        for (Map.Entry<String, Integer> entry : idxs.entrySet()) {
            if (entry.getValue() > index) {
                entry.setValue(entry.getValue() + 1);
            }
        }
    }

    // Indices are 1-based, matching the positions recorded by add(String, Object)
    @SuppressWarnings("unchecked")
    public E get(final int index) {
        RangeCheck(index);
        // Converts the 1-based position to the 0-based array offset.
        return (E) objs[index - 1];
    }

    public E get(final String name) {
        final Integer index = idxs.get(name);

        // An unknown name yields null rather than an exception.
        return index == null ? null : get(index);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        if (this.size == 0) {
            return true;
        }
        return false;
    }

    public void ensureCapacity(final int minCapacity) {
        int oldCapacity = objs.length;
        if (minCapacity > oldCapacity) {
            // Grows by about half: capacity 10 becomes 16 and capacity 0 becomes 1; if that still
            // falls short, the requested minimum is used instead.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            objs = Arrays.copyOf(objs, newCapacity);
        }
    }

    public void clear() {
        // Let gc do its work
        for (int i = 0; i < size; i++) {
            objs[i] = null;
        }
        size = 0;
        // Names are dropped too, since their positions no longer point at stored values.
        idxs.clear();
    }

    private void RangeCheck(final int index) {
        if (index > this.size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }

    }

    @Override
    public Iterator<E> iterator() {
        return null;
    }

}
