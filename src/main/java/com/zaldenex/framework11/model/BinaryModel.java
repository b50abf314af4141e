/*
 * Carries a raw byte array as an IModel, and cast hands back the same instance only when it
 * already is a BinaryModel, else null.
 */
package com.zaldenex.framework11.model;

public class BinaryModel implements IModel {

	private byte[] mData;
	
	public static BinaryModel cast(IModel m) {
		BinaryModel result = m instanceof BinaryModel ? (BinaryModel) m : null;
		return result;
	}
	
	public BinaryModel(byte[] data) {
		mData = data;
	}
	
	public byte[] getData() {
		return mData;
	}
	
	@Override
	public String toString() {
		// A null array is reported as size 0.
		String data = "BinaryModel data size=" + (mData == null ? 0 : mData.length);
		return data;
	}
}
