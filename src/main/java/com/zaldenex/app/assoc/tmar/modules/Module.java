package com.zaldenex.app.assoc.tmar.modules;

import com.zaldenex.framework11.model.Dictionary;

/**
 * A module of the home screen: its key, its definition dictionary and the values HomeScreen reads
 * from the plist entry (title, icon, type, DUB and private flags, tracker). Kept in Modules.
 */
public class Module
{
	private String moduleKey;
	private Dictionary module;
	private String title;
	private String icon;
	private String dubtype;
	private String isPrivate;
	private String type;
	private String tracker;

	public String getModuleKey() { return moduleKey; }
	public void setModuleKey(String moduleKey) { this.moduleKey = moduleKey; }

	public Dictionary getModule() { return module; }
	public void setModule(Dictionary module) { this.module = module; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }

	public String getDubtype() { return dubtype; }
	public void setDubtype(String dubtype) { this.dubtype = dubtype; }

	public String getIsPrivate() { return isPrivate; }
	public void setIsPrivate(String isPrivate) { this.isPrivate = isPrivate; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	public String getTracker() { return tracker; }
	public void setTracker(String tracker) { this.tracker = tracker; }
}
