/*
 * Lets the base class choose between two versions of the "CoursesModule" child's settings,
 * preferring "2.0" and falling back to "1.0".
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class CoursesModule extends AbstractModule {

	/**
	 * Order matters: the last entry is tried first.
	 */
	static public String[] VERSIONS = { "1.0", "2.0" };
	static public String   NAME     = "CoursesModule";
	static public String   KEY      = "CoursesRootVC";
	static public String   LABEL    = "Courses";

	public CoursesModule (IModel model) {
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
