/*
 * Gives the base class the "MapsModule" child key and one version, "1.0", to select this module's
 * settings from the model.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class MapsModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "MapsModule";
	static public String   KEY      = "MapsRootVC";
	static public String   LABEL    = "Maps";

	public MapsModule (IModel model) {
		// A null model leaves this module with no root dictionary.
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
