/*
 * Supplies the name and version list the base class uses to find this module's settings under the
 * model child "ConfSessionModule".
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class ConfSessionModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "ConfSessionModule";
	static public String   KEY      = "ConfSessionRootVC";
	static public String   LABEL    = "Sessions";

	public ConfSessionModule (IModel model) {
		// A null model skips the cast and leaves the module without settings.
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
