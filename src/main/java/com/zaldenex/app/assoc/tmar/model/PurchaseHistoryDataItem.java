/*
 * Fills a purchase-history row with the trimmed short name on the first line and "$amount - date"
 * on the second, then makes the row non-interactive and hides its image.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Purchases;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PurchaseHistoryDataItem extends DataItem
{

	/**
	 * Set to UTC before each use in render, so the printed day does not shift with the device time
	 * zone.
	 */
	private DateFormat	date_formatter	= new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * US symbols keep the output in the form "1,234.50" whatever the device locale; "1234.5"
	 * formats to "1,234.50".
	 */
	private DecimalFormat dec = new DecimalFormat("###,##0.00", DecimalFormatSymbols.getInstance(Locale.US));

	public PurchaseHistoryDataItem(Object item)
	{
		super(item);

	}

	@Override
	public Object get(String key)
	{
		return null;
	}

	@Override
	public void render(View container)
	{
		Purchases.Item item = (Purchases.Item) mItem;
		// Shown when the amount is empty or not above zero, e.g. "0" or "-5" both display as
		// "0.00".
		String totalAmount = "0.00"; 
		TextView lblShortName = (TextView) container.findViewById(R.id.text1);
		
		lblShortName.setEllipsize(TextUtils.TruncateAt.END);
		lblShortName.setSingleLine(true);
		
		TextView lblPrice_and_date= (TextView)container.findViewById(R.id.text2);
		
		if (!AndroidUtils.isEmpty(item.getShortName()))
		{
			lblShortName.setText(item.getShortName().trim());
			lblShortName.setVisibility(View.VISIBLE);
		}
		else
		{
			lblShortName.setVisibility(View.GONE);
		}

		// The amount must be non-null and numeric: trim fails on null and parseFloat throws
		// NumberFormatException on other text.
		if (!AndroidUtils.isEmpty(item.getTotalAmount().trim()) && Float.parseFloat(item.getTotalAmount().trim()) > 0)
		{
			totalAmount = dec.format(Double.valueOf(item.getTotalAmount().trim()));
			//added condition to append .00 to final totalAmount string if it does not have a decimal point  
			if(totalAmount.lastIndexOf(".")<0)
			{
				totalAmount+=".00";
			}
		}

		date_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The second line is set only inside this branch; the displayed date comes from
		// getDate("orderDate", true), not from getOrderDate.
		if (!AndroidUtils.isEmpty(date_formatter.format(new java.util.Date(item.getOrderDate()))))
		{
			String orderDate = "orderDate";

			long orderTime = item.getDate(orderDate,true);
			lblPrice_and_date.setText("$" + totalAmount + " - " + date_formatter.format(new Date(orderTime)).trim());
		}
		
		container.setClickable(false);
		container.setFocusable(false);
		ImageView image = (ImageView) container.findViewById(R.id.img1);
		image.setVisibility(View.GONE);
		
	}
}
