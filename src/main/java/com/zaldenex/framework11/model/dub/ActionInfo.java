/*
 * Wraps an action's hashtable and exposes its arguments by reinterpreting the same record as an
 * Args model.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ActionInfo extends JsonModel {
    public ActionInfo(Hashtable data) {
        super(data);
    }
    
    public Args getArgs() {
        return Args.cast(this);
    }
}
