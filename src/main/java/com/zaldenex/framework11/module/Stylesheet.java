/*
 * Binds the "Stylesheet" child of the model to the base class's lookup while listing no versions.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class Stylesheet extends AbstractModule {

	/**
	 * Empty, so a "versions" entry yields null and its absence yields the child itself.
	 */
	static public String[] VERSIONS = { };
	static public String   NAME     = "Stylesheet";
	static public String   KEY      = "StylesheetRootVC";
	static public String   LABEL    = "Stylesheet";

	public Stylesheet (IModel model) {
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
