/*
 * Builds a tracking record of which contact was acted on, the contact type and the action taken,
 * using the int constants declared here: TYPE_ values 1 to 3 and ACTION_TYPE_ values 1 to 4.
 */
package com.zaldenex.framework11.model.dub;

import java.util.Date;
import java.util.Hashtable;

public class ContactTrackingData extends DubModel {
    public static int ACTION_TYPE_VIEW= 1;
    public static int ACTION_TYPE_EMAIL= 2;
    public static int ACTION_TYPE_CALL= 3;
    public static int ACTION_TYPE_TEXT= 4;
    public static int TYPE_BUSINESS= 1;
    public static int TYPE_PERSONAL= 2;
    public static int TYPE_SERVICE_PROVIDER= 3;

    public static String DTO_TYPE = "ContactTrackingData";

    public ContactTrackingData() {
        super(new Hashtable());
        // One Date instance is stored as both CreatedDate and StartDate, so the two start out
        // equal to the construction time.
        Date now = new Date();
        set("CreatedDate", now);
        set("StartDate", now);
    }

    @Override
    public String getDTOType() {
        return DTO_TYPE;
    }

    public void setContactId(String aId) {
        set("ContactId", aId);
    }

    public void setType(int aType) {
        set("Type", aType);
    }

    public void setActionType(int aActionType) {
        set("ActionType", aActionType);
    }
}
