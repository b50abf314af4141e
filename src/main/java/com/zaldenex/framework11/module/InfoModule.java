/*
 * Supplies the "InfoModule" child key and the version "1.0" from which the base class resolves
 * this module's settings.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class InfoModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "InfoModule";
	static public String   KEY      = "InfoRootVC";
	static public String   LABEL    = "Info";

	public InfoModule (IModel model) {
		// Passing null gives a module whose settings lookups return null.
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
