/*
 * Gives AbstractModule a module definition, a version list and a name. The constructor passes a
 * null model through unchanged and casts any other model to a Dictionary first.
 */
package com.zaldenex.app.assoc.tmar.modules;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.module.AbstractModule;

public class BannerAdModule extends AbstractModule {

	public static String[] VERSIONS = new String[]{"1.0"};
	public static String NAME = "BannerModule";
	public static String KEY = "BannerRootVC";
	public static String LABEL = "Banner";
	
	public BannerAdModule(IModel model) {
		super(model == null ? null :Dictionary.cast(model));
	}
	
	protected String[] getVersions() {
		
		
		// Returns the shared static array itself, not a copy.
		return VERSIONS;
	}
	
	protected String getName() {
		
		return NAME;
	}

}
