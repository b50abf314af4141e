/*
 * Gives the base class the child key "HLMessagesModule" and single version "1.0" for selecting
 * this module's settings.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class HLMessagesModule extends AbstractModule {

	/**
	 * Only keys listed here are matched; an unlisted version under "versions" is ignored.
	 */
	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "HLMessagesModule";
	static public String   KEY      = "HLMessagesRootVC";
	static public String   LABEL    = "Messages";

	public HLMessagesModule (IModel model) {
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
