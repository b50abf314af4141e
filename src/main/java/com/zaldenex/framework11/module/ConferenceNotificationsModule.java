/*
 * Supplies the child key "ConferenceNotificationsModule" and version "1.0" so the base class can
 * find this module's settings in the model.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class ConferenceNotificationsModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "ConferenceNotificationsModule";
	static public String   KEY      = "ConfNotificationsRootVC";
	static public String   LABEL    = "Notifications";

	public ConferenceNotificationsModule (IModel model) {
		// If "versions" exists but lacks "1.0", the version dictionary is null.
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
