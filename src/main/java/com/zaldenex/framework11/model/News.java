package com.zaldenex.framework11.model;

import com.zaldenex.framework11.android.Util;

import java.util.Hashtable;

public class News extends JsonModel {
	/**
	 * Returns null unless model is a JsonModel. The result shares that model's table.
	 */
	public static News cast(IModel model) {
		return (model instanceof JsonModel) ? new News((JsonModel) model) : null;
	}
	
	public News(JsonModel model) {
		super(model);
	}
	
	/**
	 * Never returns null: a missing "entries" key gives an empty array. Each element must be a
	 * table, or the cast fails.
	 */
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			Object[] array = getArray("entries");
			if(array != null) {
				res = new Item[array.length];
				for (int i = 0; i < array.length; i++) {
					Hashtable ht = (Hashtable) array[i];
					res[i] = new Item(ht);
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
	 * @return Title.
	 */
	public String getTitle() {
		return getString("title");
	}
	
	/**
	 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
	 */
	public long getUpdated() {
		// Atom "updated" wins. RSS "lastBuildDate" is read only when "updated" is absent.
		String res = getString("updated");
		return (res == null) ? Util.parseDateString(getString("lastBuildDate")) : Util.parseDateString(res);
	}
	
	/**
	 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
	 */
	public long getPublished() {
		// "published" wins. "pubDate" is read only when "published" is absent.
		String res = getString("published");
		return (res == null) ? Util.parseDateString(getString("pubDate")) : Util.parseDateString(res);
	}
	
	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Either published date or pubDate.  Returns long as milliseconds since January 1, 1970, 00:00:00 GMT.
		 */
		private long mCachedPublished = -1;
		/**
		 * -1 means not yet computed. The first non-negative result is kept, so later changes to
		 * "published" or "pubDate" are not seen. A negative parse result is recomputed on every
		 * call.
		 */
		public long getPublished() {
			if(mCachedPublished < 0) {
				String updateStr = getString("published");
				mCachedPublished = (updateStr == null) ? Util.parseDateString(getString("pubDate")) : Util.parseDateString(updateStr);
			}
			return mCachedPublished;
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Either description or content.
		 */
		public String getDescription() {
			// Prefers "description". getContent checks the same two keys in the opposite order.
			String res = getString("description");
			if(res == null) {
				res = getString("content");
			}
			return res;
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Either content or description.
		 */
		public String getContent() {
			String res = getString("content");
			if(res == null) {
				res = getString("description");
			}
			return res;
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return May be null.
		 */
		public String getEnclosureUrl() {
			return getString("enclosureUrl");
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return May be null.
		 */
		public String getEnclosureType() {
			return getString("enclosureType");
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 */
		private long mCachedUpdated = -1;
		/**
		 * Cached the same way as getPublished, reading "updated" and then "lastBuildDate".
		 */
		public long getUpdated() {
			if(mCachedUpdated < 0) {
				String strMCachedUpdated = getString("updated");
				mCachedUpdated = (strMCachedUpdated == null) ? Util.parseDateString(getString("lastBuildDate")) : Util.parseDateString(strMCachedUpdated);
			}
			return mCachedUpdated;
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return The updated value, or the published value if updated is not found.
		 */
		public long getUpdatedOrPublished() {
			// 0 counts as having no updated date, so an updated value of exactly zero also falls
			// through to the published date.
			long res = getUpdated();
			if(res == 0) {
				res = getPublished();
			}
			return res;
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return If title is available title, else description.
		 */
		public String getTitleOrDescription() {
			// Title first, then getDescription, which itself falls back to "content".
			String res = getTitle();
			if(res == null) {
				res = getDescription();
			}
			return res;
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Link URL.
		 */
		public String getLink() {
			return getString("link");
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Title.
		 */
		public String getTitle() {
			return getString("title");
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Summary.
		 */
		public String getSummary() {
			return getString("summary");
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Id or GUID.
		 */
		public String getId() {
			// Atom "id" first, then RSS "guid".
			String res = getString("id");
			if(res == null) {
				res = getString("guid");
			}
			return res;
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Author.
		 */
		public String getAuthor() {
			return getString("author");
		}
		
		/**
		 * Because both Atom and RSS feeds do not follow a consistent naming convention, we have a router function.
		 * @return Name.
		 */
		public String getName() {
			return getString("name");
		}
		
		public String getCategory() {
			return getString("category");
		}
	}
}
