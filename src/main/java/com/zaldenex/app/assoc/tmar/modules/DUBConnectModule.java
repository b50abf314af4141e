/*
 * Gives AbstractModule a module definition, a version list and a name. The constructor keeps a
 * null model as null and casts any other model to a Dictionary.
 */
package com.zaldenex.app.assoc.tmar.modules;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.module.AbstractModule;

public class DUBConnectModule extends AbstractModule {

	
	
	
	public static String[] VERSIONS = new String[]{"1.0"};
	public static String NAME = "DUBConnectModule";
	public static String KEY = "DUBConnectRoot"; 
	public static String LABEL = "DUBConnect";

	public DUBConnectModule(IModel model) {
		super(model == null ? null :Dictionary.cast(model));
	}
	
	protected String[] getVersions() {
		
		
		// Hands back the public static array itself, so a reassignment of VERSIONS shows here.
		return VERSIONS;
	}
	
	protected String getName() {
		
		return NAME;
	}

}
