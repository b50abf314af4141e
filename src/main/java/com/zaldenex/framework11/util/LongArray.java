/*
 * Keeps a growable long array in two slots: add, remove and replace(long[]) copy into the unused
 * slot and flip mIndex, so array() is always exact-length.
 */
package com.zaldenex.framework11.util;

import java.util.Arrays;

/*
 * Provides dynamic allocation for long values like ArrayList does for Objects
 */
public class LongArray
{
	private int mIndex = 0;
	private long[][] mLong;

	public LongArray()
	{
		mLong = new long[2][0];
	}

	public long[] array()           {return mLong[mIndex];}

	public long get(int position)
	{
		// An out-of-range position returns -1, which cannot be told apart from a stored -1.
		return (position < mLong[mIndex].length && position >= 0) ? mLong[mIndex][position] : -1;
	}

	public void add(long value)     // appends value
	{
		int i = (mIndex == 0) ? 1 : 0;
		mLong[i] = new long[mLong[mIndex].length + 1];
		System.arraycopy(mLong[mIndex], 0, mLong[i], 0, mLong[mIndex].length);
		mLong[i][mLong[i].length-1] = value;
		mLong[mIndex] = null;
		mIndex = i;
	}

	/**
	 * An out-of-range position appends instead. Example: at length 3, replace(7, x) stores x at
	 * index 3.
	 */
	public void replace(int position, long value)
	{
		if (position < mLong[mIndex].length && position >= 0)
			mLong[mIndex][position] = value;
		else
			add(value);
	}

	public void replace(long[] v)
	{
		int i = (mIndex == 0) ? 1 : 0;
		mLong[i] = new long[v.length];
		System.arraycopy(v, 0, mLong[i], 0, v.length);
		mLong[mIndex] = null;
		mIndex = i;
	}

	public void remove(int position)
	{
		if (position < mLong[mIndex].length && position >= 0)
		{
			int i, k, j;
			j = (mIndex == 0) ? 1 : 0;
			mLong[j] = new long[mLong[mIndex].length - 1];

			for (i = 0, k = 0; i < mLong[mIndex].length; i++)
			{
				if (i != position)
					mLong[j][k++] = mLong[mIndex][i];
			}
			mLong[mIndex] = null;
			mIndex = j;
		}
	}

	public void sort()
	{
		// Sorts ascending in place, so an array returned earlier by array() sees the new order.
		Arrays.sort(mLong[mIndex], 0, mLong[mIndex].length);
	}

	public int length()            {return mLong[mIndex].length;}
}
