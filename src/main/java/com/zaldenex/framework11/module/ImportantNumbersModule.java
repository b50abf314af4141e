/*
 * Names the "ImportantNumbersModule" model child and its one version, so the base class can pull
 * that child's "1.0" settings.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class ImportantNumbersModule extends AbstractModule {

	static public String[] VERSIONS = { "1.0" };
	static public String   NAME     = "ImportantNumbersModule";
	static public String   KEY      = "ImportantNumbersRootVC";
	static public String   LABEL    = "Important #'s";

	public ImportantNumbersModule (IModel model) {
		// NAME, read through getName in the base constructor, picks which model child becomes the
		// root.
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
