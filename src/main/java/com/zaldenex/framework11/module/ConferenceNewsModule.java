/*
 * Maps the model child "ConferenceNewsModule" onto the base class's version selection, limited to
 * "1.0".
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class ConferenceNewsModule extends AbstractModule {

	/**
	 * Because version entries are tried last to first, a newer version belongs at the end of this
	 * array.
	 */
	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "ConferenceNewsModule";
	static public String   KEY      = "ConfNewsRootVC";
	static public String   LABEL    = "News";

	public ConferenceNewsModule (IModel model) {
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
