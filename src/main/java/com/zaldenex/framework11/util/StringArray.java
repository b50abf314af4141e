/*
 * A growable string list using the same two-slot swap as ObjectArray; unlike it, add accepts null.
 */
package com.zaldenex.framework11.util;

public class StringArray {
	//Inner variables
	private String[][] mObject;
	private int mIndex;
	
	public StringArray() {
		mIndex = 0;
		mObject = new String[][] {new String[0], new String[0]};
	}
	
	public void add(String object) {
		int index = (mIndex == 0) ? 1 : 0;
		int length = mObject[mIndex].length + 1;
		mObject[index] = new String[length];
		System.arraycopy(mObject[mIndex], 0, mObject[index], 0, mObject[mIndex].length);
		mObject[index][mObject[index].length - 1] = object;
		mObject[mIndex] = null;
		mIndex = index;
	}
	
	public String[] array(boolean sorted) {
		// The stored array itself is returned, so sorting here also reorders later results.
		String[] array = mObject[mIndex];
		if (sorted)
			U.sort(array,String.class);
		return array;
	}
}
