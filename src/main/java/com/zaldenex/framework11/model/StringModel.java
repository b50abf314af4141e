/*
 * Wraps a plain string as an IModel so it can go where models are expected; toString returns the
 * same string that getData returns.
 */
package com.zaldenex.framework11.model;

public class StringModel implements IModel {
	public static StringModel cast(IModel item) {
		return (item instanceof StringModel) ? (StringModel)item : null;
	}
	
	/// Class Data Members
	private String mData;
	
	public StringModel(String item) {
		mData= item;
	}
	
	public String getData() {
        return mData;
    }
	
	public String toString() {
        return mData;
    }
}
