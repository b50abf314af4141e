/*
 * JSON-backed model exposing two string values stored under the keys X1 and X2.
 */
package com.zaldenex.app.assoc.tmar.model;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class Images extends JsonModel
{
	public Images(Hashtable values)
	{
		super(values);
	}

	public String getX1Image()
	{
		return getString("X1");
	}

	public String getX2Image()
	{
		return getString("X2");
	}
}
