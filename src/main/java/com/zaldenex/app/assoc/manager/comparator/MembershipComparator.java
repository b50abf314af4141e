/*
 * Sorts membership items directly by their membership string, case-sensitive and ascending, with
 * null values after all others.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.framework11.model.Memberships;

import java.util.Comparator;

public class MembershipComparator implements Comparator<Memberships.Item>{

	@Override
	public int compare(Memberships.Item obj0, Memberships.Item obj1) {
		int returnValue = 0;
		String str0 = obj0.getMembership();
		String str1 = obj1.getMembership();
		if(str0 == null && str1 == null){
			returnValue = 0;
		}else if(str0 == null && str1 != null){
			returnValue = 1;
		}else if(str0 != null && str1 == null){
			returnValue = -1;
		}else{
			// Plain compareTo, so "Gold" sorts before "gold".
			returnValue = str0.compareTo(str1);
		}
		return returnValue;
	}

}
