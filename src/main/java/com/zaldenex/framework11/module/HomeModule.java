/*
 * Points the base class at the "HomeModule" child of the model, with "1.0" as its only supported
 * version.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class HomeModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "HomeModule";
	static public String   KEY      = "HomeRootVC";
	static public String   LABEL    = "Home";

	public HomeModule (IModel model) {
		// With a null model the version dictionary is always null.
		super(model == null? null : Dictionary.cast(model));
	}

	@Override
	protected String[] getVersions () {
		return VERSIONS;
	}

	@Override
	protected String getName () {
		return NAME;
	}
}
