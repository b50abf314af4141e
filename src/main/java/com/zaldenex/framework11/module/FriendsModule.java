/*
 * Supplies the "FriendsModule" key and the version "1.0" that the base class uses to find this
 * module's settings in the model.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class FriendsModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "FriendsModule";
	static public String   KEY      = "FriendsRootVC";
	static public String   LABEL    = "Friends";

	public FriendsModule (IModel model) {
		// A null model gives null settings.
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
