/*
 * Gives the base class the child key "ConferenceModule" and the single version "1.0" used to
 * select that child's settings.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class ConferenceModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "ConferenceModule";
	static public String   KEY      = "ConferenceRootVC";

	public ConferenceModule (IModel model) {
		// A null model yields a null version dictionary on every call.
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
