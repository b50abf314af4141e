/*
 * Renders one staff choice in a single-select list: the row shows the entry's staffName, escaped
 * for display, and a check image appears only when that name matches the static selectedAssignTo,
 * ignoring case. The selection is shared through that static field, so the screen must set it
 * before rows are drawn for the marks to be right.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.model.DataItem;

import java.util.Hashtable;

public class AssignToListDataItem extends DataItem {
    /**
     * Shared by every instance; while it is null or empty, render leaves selectImage's visibility
     * untouched.
     */
    public static String selectedAssignTo = null;

    public AssignToListDataItem(Object item) {
        super(item);
    }

    @Override
    public Object get(String name) {
        return null;
    }

    /**
     * Render this data item
     */
    public void render(View container) {
        Hashtable htpref = (Hashtable) mItem;
        TextView text1 = (TextView) container.findViewById(R.id.text1);
        ImageView selectImage = (ImageView) container.findViewById(R.id.selectImage);
        if (htpref != null) {
            // An entry without a staffName key leaves text1 and the check image as they were.
            String callTypedescr = (String) htpref.get("staffName");
            if (callTypedescr != null) {
                text1.setText(Text.escapeText(callTypedescr));
                if (!AndroidUtils.isEmpty(selectedAssignTo)) {
                    if (selectedAssignTo.equalsIgnoreCase(callTypedescr)) {
                        selectImage.setVisibility(View.VISIBLE);
                    } else {
                        selectImage.setVisibility(View.GONE);
                    }
                }

            }
        }

    }
}
