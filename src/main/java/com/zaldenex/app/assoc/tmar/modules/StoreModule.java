/*
 * Gives AbstractModule a module definition, a version list and a name. The constructor passes null
 * along and casts any other model to a Dictionary.
 */
package com.zaldenex.app.assoc.tmar.modules;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.module.AbstractModule;

public class StoreModule extends AbstractModule {

	
	public static String[] VERSIONS = new String[]{"1.0"};
	public static String NAME = "StoreModule";
	public static String KEY = "StoreRootVC";
	public static String LABEL = "Store";
	
	public StoreModule(IModel model) {
		super(model == null ? null :Dictionary.cast(model));
	}
	
	protected String[] getVersions() {
		
		
		// Returns the public static array itself rather than a copy.
		return VERSIONS;
	}
	
	protected String getName() {
		
		return NAME;
	}
}
