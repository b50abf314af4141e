/*
 * Reads the "CourseList" array of a JSON-backed model into course Items, each giving names,
 * section details and a term start date by key, and offering meetings and instructors by passing
 * the course itself to SectionMeetings.cast and Instructors.cast.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Courses extends JsonModel {

	public static Courses cast(IModel m) {
		return m instanceof JsonModel ? new Courses((JsonModel) m) : null;
	}
	
	public Courses(JsonModel data) {
		super(data);
	}
	
	public Item[] getChildren() {
		// Empty, not null, when data or the "CourseList" array is missing; elements must be
		// Hashtables.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("CourseList");
			if (items != null) {
				result = new Item[items.length];
				for (int i = 0; i < items.length; i++) {
					result[i] = new Item((Hashtable) items[i]);
				}
			}
		}
		return result;
	}
	
	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		
		public String getCourseDescription() {
			return getString("CourseDescription");
		}
		
		public String getCourseName() {
			return getString("CourseName");
		}
		
		public boolean isHasAssignments() {
			return getBoolean("HasAssignments");
		}
		
		public String getPath() {
			return getString("Path");
		}
		
		public String getPortalGUID() {
			return getString("PortalGUID");
		}
		
		public String getSectionID() {
			// The key is "SectionId", not "SectionID".
			return getString("SectionId");
		}
		
		public String getSectionTerm() {
			return getString("SectionTerm");
		}
		
		public long getSectionTermStartDate() {
			return getDate("SectionTermStartDate");
		}
		
		public String getSectionTitle() {
			return getString("SectionTitle");
		}
		
		public SectionMeetings getSectionMeetings() {
			return SectionMeetings.cast(this);
		}

		public Instructors getInstructors() {
			return Instructors.cast(this);
		}
		
	}
	
}
