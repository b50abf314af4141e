package com.zaldenex.framework11.model;

/**
 * Use this class to wrap an arbitrary object as an IModel.
 *
 */
public class ObjectModel implements IModel {

	/**
	 * The contained data object
	 */
	private Object mData;

	/**
	 * Cast the given IModel to ObjectModel, if possible.
	 * 
	 * @param model
	 * @return
	 */
	public static ObjectModel cast(IModel model) {
		// Only an ObjectModel is returned as is. Any other IModel, or null, gives null instead of
		// a ClassCastException.
		if (model instanceof ObjectModel) {
			return (ObjectModel) model;
		} else {
			return null;
		}
	}

	/**
	 * Construct a ObjectModel that contains the given object
	 * 
	 * @param data
	 */
	public ObjectModel(Object data) {
		mData = data;
	}

	/**
	 * Get the contained object
	 * 
	 * @return
	 */
	public Object getData() {
		return mData;
	}

	/**
	 * Get the class name of this model
	 * 
	 */
	@Override
	public String toString() {
		// Reports the runtime class name, so a subclass shows its own name and never the wrapped
		// data.
		return this.getClass().getName();
	}
}
