package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;

/**
 * Provides a base implementation for interpreting version-specific settings for subclass modules.
 */
public abstract class AbstractModule {

	private Dictionary mRoot;
	private Dictionary mCache;

	protected AbstractModule (Dictionary root) {
		super();
		// Runs before subclass fields are set, so getName must return a constant rather than an
		// instance field.
		mRoot = root == null? null : root.getChild(getName());
	}

	public Dictionary getVersionDictionary () {
		// A null result is not cached, so the lookup repeats on every call.
		if (mCache == null)
			mCache = getBestVersion();

		return mCache;
	}

	public Dictionary getRootDictionary () {
		return mRoot;
	}

	// Picks the newest supported version found under "versions"; falls back to the root when that entry is absent.
	private Dictionary getBestVersion () {

		Dictionary rc = null;

		if (mRoot != null) {

			String[] moduleVersions = getVersions();
			Dictionary configVersions = mRoot.getChild("versions");
			
			if (configVersions != null) {

				// The last entry counts as newest. If a "versions" child matches nothing, the
				// result is null, not the root.
				for (int i = moduleVersions.length - 1; i >= 0; i--) {
					rc = configVersions.getChild(moduleVersions[i]);
					if (rc != null)
						return rc;
				}

			}
			else rc = mRoot;
		}

		return rc;
	}

	abstract protected String getName ();
	abstract protected String[] getVersions ();
}
