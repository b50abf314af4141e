package com.zaldenex.app.assoc.application;

import android.app.Application;

/**
 * Application base of the association apps. The brand's subclass (TMARDubApp) does all set-up in
 * its onCreate.
 */
public class AssocDubApp extends Application
{
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
