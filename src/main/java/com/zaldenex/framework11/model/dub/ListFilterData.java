/*
 * Carries list filter settings typed ListFilterData and stores criteria filters under the key
 * named by CriteriaFilters.DTO_TYPE.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ListFilterData extends DubModel {

	/**
	 * Constructor
	 */
	public ListFilterData() {
		super(new Hashtable());
	}
	
	/**
	 * Constructor
	 */
	public ListFilterData(JsonModel model) {
		super(model);
	}
	
	/**
	 * Cast from an abstract interface
	 * @param model
	 * @return
	 */
	public static ListFilterData cast(IModel model) {
		ListFilterData lf = null;
		if (model instanceof JsonModel) {
			lf = new ListFilterData((JsonModel)model);
		}
		return lf;
	}
	
	/**
	 * Get DTOType
	 * @return a string that describes the json
	 */
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Copies the object array held under CriteriaFilters.DTO_TYPE in value into this model under
	 * the same key, so getCriteriaFilters reads it back by casting this model. value must be
	 * non-null.
	 */
	public void setCriteriaFilters(CriteriaFilters value) {
		set(CriteriaFilters.DTO_TYPE, value.getObjectArray(CriteriaFilters.DTO_TYPE));
	}
	
	public CriteriaFilters getCriteriaFilters() {
		return CriteriaFilters.cast(this);
	}
	
	public static String DTO_TYPE = "ListFilterData";

}
