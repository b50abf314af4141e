/*
 * Binds an address entry to a list row by writing its formatted text into the row's text1 view;
 * get() exposes no named fields and always returns null.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Addresses;

/**
 * DataItem for an AddressEntity
 */
public class AddressDataItem extends DataItem
{
	/**
	 * Constructor
	 */
	public AddressDataItem( Object item )
	{
		super( item );

	}

	/** {@inheritDoc} */
	public Object get( String name )
	{
		return null;
	}
	
	/**
	 * Render this data item
	 */
	public void render( View container )
	{
		// A null container is skipped; otherwise mItem must be an Addresses.Item or the cast
		// throws ClassCastException.
		if ( container != null )
		{
			Addresses.Item item = ( Addresses.Item ) mItem;
			
			TextView text1 = ( TextView ) container.findViewById( R.id.text1 );
			
			text1.setText( item.getFormatted() );
		}
	}
}
