/*
 * Views a parsed JSON model as a grade list: getChildren wraps each table in its "Grades" array as
 * an Item, whose getters read the name, grade, average, grading flag and URL as strings.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Grades extends JsonModel {
	public static Grades cast(IModel model) {
		// Any model that is not a JsonModel yields null; a JsonModel is wrapped around its own
		// table, so changes through either object show in both.
		return (model instanceof JsonModel) ? new Grades((JsonModel) model) : null;
	}
	
	public Grades(JsonModel model) {
		super(model);
	}
	
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			// An absent "Grades" key keeps the zero-length result, so callers never get null.
			Object[] array = getArray("Grades");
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
	
	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		
		public Item() {
			// Starts an empty item, whose getters then return null.
			super(new Hashtable());
		}
		
		/**
		 * Item name.
		 * @return
		 */
		public String getName() {
			return getString("name");
		}

		/**
		 * Students' grade. 
		 * @return
		 */
		public String getGrade() {
			return getString("grade");
		}

		/**
		 * Class average grade. 
		 * @return
		 */
		public String getAverageGrade() {
			return getString("averagegrade");
		}
		
		/**
		 * Grades need grading.
		 * @return
		 */
		public String getRequiresGrading() {
			return getString("requiresgrading");
		}
		
		/**
		 * Item URL.
		 * @return
		 */
		public String getUrl() {
			return getString("url");
		}
	}
}
