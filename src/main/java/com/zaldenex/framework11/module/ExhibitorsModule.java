/*
 * Connects the model child "ExhibitorsModule" to the base class's version lookup, which accepts
 * only "1.0" for this module.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class ExhibitorsModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "ExhibitorsModule";
	static public String   KEY      = "ConfExhibitorsRootVC";
	static public String   LABEL    = "Exhibitors";

	public ExhibitorsModule (IModel model) {
		// getName is called from the base constructor, so NAME must not depend on instance state.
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
