/*
 * Because every mutation allocates a fresh exact-size array and switches slots, array() always
 * returns an array sized to the content. An array returned earlier is not changed by later calls,
 * and each add or remove costs a full copy.
 */
package com.zaldenex.framework11.util;

/*
 * Growable int array. Each change builds a new array in the other of the
 * 2 internal slots and then switches to it.
 */
public class IntArray
{
	private int mIndex = 0;
	private int[][] mInt;

	public IntArray()
	{
		mInt = new int[2][0];
	}

	public int[] array()           {return mInt[mIndex];}
	public void add(int value)     // appends value
	{
		int i = (mIndex == 0) ? 1 : 0;
		mInt[i] = new int[mInt[mIndex].length + 1];
		System.arraycopy(mInt[mIndex], 0, mInt[i], 0, mInt[mIndex].length);
		mInt[i][mInt[i].length-1] = value;
		mInt[mIndex] = null;
		mIndex = i;
	}

	/**
	 * Copies v, so later changes to v do not reach this object.
	 */
	public void replace(int[] v)
	{
		int i = (mIndex == 0) ? 1 : 0;
		mInt[i] = new int[v.length];
		System.arraycopy(v, 0, mInt[i], 0, v.length);
		mInt[mIndex] = null;
		mIndex = i;
	}

	// private internal method
	private void removeByPosition(int position)
	{
		// An out-of-range position is silently ignored.
		if (position < mInt[mIndex].length && position >= 0)
		{
			int i, k, j;
			j = (mIndex == 0) ? 1 : 0;
			mInt[j] = new int[mInt[mIndex].length - 1];

			for (i = 0, k = 0; i < mInt[mIndex].length; i++)
			{
				if (i != position)
					mInt[j][k++] = mInt[mIndex][i];
			}
			mInt[mIndex] = null;
			mIndex = j;
		}
	}

	/**
	 * Removes every occurrence. The i-- re-checks the same index after the shift. Example: [5,5,3]
	 * minus 5 removes at 0, giving [5,3], then removes at 0 again, giving [3].
	 */
	public void removeByValue(int value)
	{
		for (int i = 0; i < mInt[mIndex].length; i++)
		{
			if (mInt[mIndex][i] == value)
			{
				removeByPosition(i);
				i--;
			}
		}
	}

	public boolean contains(int value)
	{
		boolean rc = false;
		for (int i = 0; i < mInt[mIndex].length; i++)
		{
			if (mInt[mIndex][i] == value)
			{
				rc = true;
				break;
			}
		}
		return rc;
	}

	public int length()            {return mInt[mIndex].length;}
}
