/*
 * Supplies the "VideosNewsModule" child key and single version "1.0" for the base class's lookup
 * of this module's settings.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class VideosNewsModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "VideosNewsModule";
	static public String   KEY      = "VideosRootVC";
	static public String   LABEL    = "Videos";

	public VideosNewsModule (IModel model) {
		// With a null model, the base root stays null and so does every version lookup.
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
