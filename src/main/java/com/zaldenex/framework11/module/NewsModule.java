/*
 * Points the base class's version lookup at the "NewsModule" child of the model, accepting only
 * "1.0".
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class NewsModule extends AbstractModule {

	/**
	 * The base class scans this array from its end, so a later version goes last.
	 */
	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "NewsModule";
	static public String   KEY      = "NewsRootVC";
	static public String   LABEL    = "News";

	public NewsModule (IModel model) {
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
