/*
 * Gives AbstractModule a module definition, a version list and a name. A null model stays null and
 * any other model is cast to a Dictionary before reaching the superclass.
 */
package com.zaldenex.app.assoc.tmar.modules;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.module.AbstractModule;

public class InternalSettingsModule extends AbstractModule 
{
	
	public static String[] VERSIONS = new String[]{"1.0"};
	public static String NAME = "InternalSettingsModule";
	public static String KEY = "InternalSettingsRootVC";
	public static String LABEL = "InternalSettings";

	public InternalSettingsModule(IModel model) {
		super(model == null ? null :Dictionary.cast(model));
	}
	
	protected String[] getVersions() {
		
		
		// Returns the same public static array every call, so changes to VERSIONS show here.
		return VERSIONS;
	}
	
	protected String getName() {
		
		return NAME;
	}
	
		
}
