/*
 * Keeps an ordered, growable list of LogicalConnectionDesc entries for a pool configuration. It
 * offers indexed add, get, set and remove, bulk replacement from an array, and array or
 * Enumeration views. Every method works on the one Vector, whose individual methods are
 * synchronized.
 */
package com.talriro.utility.jdbc;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the list of logical connection descriptions of a connection pool configuration.
 */

public class DbConnectionPoolConf implements Serializable {

    private Vector<LogicalConnectionDesc> _logicalConnectionDescList;
    
    
    public DbConnectionPoolConf() {
        super();
        
        _logicalConnectionDescList = new Vector<LogicalConnectionDesc>();
    } 

    public void addLogicalConnectionDesc(final LogicalConnectionDesc vLogicalConnectionDesc)
            throws IndexOutOfBoundsException {
        _logicalConnectionDescList.addElement(vLogicalConnectionDesc);        
    } 

    public void addLogicalConnectionDesc(final int index, 
                                            final LogicalConnectionDesc vLogicalConnectionDesc)
            throws IndexOutOfBoundsException {
        // Shifts later entries up by one. The index may equal the size to append; outside 0..size,
        // Vector throws ArrayIndexOutOfBoundsException.
        _logicalConnectionDescList.insertElementAt(vLogicalConnectionDesc, index);        
    } 

    public Enumeration enumerateLogicalConnectionDesc() {
        // The Enumeration reads the live Vector, so changes made while enumerating show up instead
        // of failing fast.
        return _logicalConnectionDescList.elements();
    } 

    public LogicalConnectionDesc getLogicalConnectionDesc(final int index) throws IndexOutOfBoundsException {
        if ( index >= 0 && index < _logicalConnectionDescList.size()) {
            return _logicalConnectionDescList.elementAt(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    } 

    public LogicalConnectionDesc[] getLogicalConnectionDesc() {
        int size = _logicalConnectionDescList.size();
        // The new array holds the current references, so later list changes do not alter it; an
        // empty list gives a zero-length array.
        LogicalConnectionDesc[] mArray = new LogicalConnectionDesc[size];    
        for (int index = 0; index < size; index++) {
            mArray[index] = _logicalConnectionDescList.elementAt(index);
        }
        return mArray;
    } 

    public int getLogicalConnectionDescCount() {
        return _logicalConnectionDescList.size();
    } 

    public void removeAllLogicalConnectionDesc() {
        _logicalConnectionDescList.removeAllElements();        
    } 

    public LogicalConnectionDesc removeLogicalConnectionDesc(final int index) {
        // Without a range check here, a bad index makes elementAt throw before anything is
        // removed.
        LogicalConnectionDesc obj = _logicalConnectionDescList.elementAt(index);        
        _logicalConnectionDescList.removeElementAt(index);        
        return obj;
    } 

    public void setLogicalConnectionDesc(final int index, 
                                            final LogicalConnectionDesc vLogicalConnectionDesc)
            throws IndexOutOfBoundsException {
        if ( index >= 0 && index < _logicalConnectionDescList.size()) {
            _logicalConnectionDescList.setElementAt(vLogicalConnectionDesc, index);        
        } else {
            throw new IndexOutOfBoundsException();
        }
    } 

    /**
     * Replaces the whole list with the given descriptions.
     * @param logicalConnectionDescArray new descriptions
     */
    public void setLogicalConnectionDesc(final LogicalConnectionDesc[] logicalConnectionDescArray) 
    {
        // Clearing first leaves exactly the array's elements in array order; a null array throws
        // at .length after the list is emptied.
        _logicalConnectionDescList.removeAllElements();
        for (int i = 0; i < logicalConnectionDescArray.length; i++) {
            _logicalConnectionDescList.addElement(logicalConnectionDescArray[i]);
        }
    } 
}
