/*
 * A growable object list backed by two array slots; every change builds a fresh array in the idle
 * slot, nulls the old one and flips the active index. Callers see only the active slot, through
 * array(), length() and get().
 */
package com.zaldenex.framework11.util;

public class ObjectArray {

	//Inner variables
	private Object[][] mObject;
	/**
	 * Active slot, always 0 or 1.
	 */
	private int mIndex;
	
	public ObjectArray() {
		mIndex = 0;
		mObject = new Object[][] {new Object[0], new Object[0]};
	}
	
	public Object[] array() {
		return mObject[mIndex];
	}
	
	public int length() {
		return mObject[mIndex].length;
	}
	
	public void replace(long[] array) {
		int index = (mIndex == 0) ? 1 : 0;
		mObject[index] = new Object[array.length];
		// Box each value; a primitive array cannot be copied into an Object[] with arraycopy
		for (int j = 0; j < array.length; j++)
			mObject[index][j] = array[j];
		mObject[mIndex] = null;
		mIndex = index;
	}

	public void remove(int i) {
		// Out-of-range indexes are silently ignored.
		if (i >= mObject[mIndex].length || i < 0)
			return;
		int index = (mIndex == 0) ? 1 : 0;
		mObject[index] = new Object[mObject[mIndex].length - 1];
		// Copies all but index i; removing 1 from [a,b,c] gives [a,c].
		for (int j = 0, k = 0; j < mObject[mIndex].length; j++) {
			if (j != i)
				mObject[index][k++] = mObject[mIndex][j];
		}
		mObject[mIndex] = null;
		mIndex = index;
	}
	
	public void add(Object object) {
		// Nulls are dropped, so get() returning null means out of range.
		if (object == null)
			return;
		int index = (mIndex == 0) ? 1 : 0;
		int length = mObject[mIndex].length + 1;
		mObject[index] = new Object[length];
		System.arraycopy(mObject[mIndex], 0, mObject[index], 0, mObject[mIndex].length);
		mObject[index][mObject[index].length - 1] = object;
		mObject[mIndex] = null;
		mIndex = index;
	}
	
	public Object get(int i) {
		return ((i < mObject[mIndex].length) && (i >= 0)) ? mObject[mIndex][i] : null;
	}
	
	public void clear() {
		// Empties only the active slot; no swap is needed.
		mObject[mIndex] = new Object[0];
	}
}
