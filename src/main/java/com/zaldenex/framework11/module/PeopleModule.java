/*
 * Gives the base class the "PeopleModule" key and its one version so that this module's settings
 * can be drawn from the model.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class PeopleModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "PeopleModule";
	static public String   KEY      = "PeopleRootVC";
	static public String   LABEL    = "People";

	public PeopleModule (IModel model) {
		// A null model yields null settings.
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
