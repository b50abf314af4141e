/*
 * Gives the base class the "DirectoryModule" child key and two versions; when both appear under
 * "versions", the "2.0" entry wins over "1.0".
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class DirectoryModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0", "2.0" };
	static public String   NAME     = "DirectoryModule";
	static public String   KEY      = "DirectoryRootVC";
	static public String   LABEL    = "Directory";

	public DirectoryModule (IModel model) {
		// NAME is read through getName while the base constructor runs.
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
