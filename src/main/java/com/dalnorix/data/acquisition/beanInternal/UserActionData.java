/*
 * Public fields a caller fills directly; event_value starts as an empty HashMap and
 * putAllEventValue merges into it, ignoring null, so repeated calls add keys and later values
 * overwrite earlier ones.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.beanExternal.BaseBeanExternal;

import java.util.HashMap;
import java.util.Map;

/**
 * A user action as handed to UserActionReporter, before it becomes a UserActionBean_SDKPrivate.
 */
public class UserActionData implements BaseBeanExternal {
    public String event_name;
    public String event_source;
    public String event_target;
    public String event_time;
    public String page_sid;
    public Map<String, Object> event_value = new HashMap<>();

    public void putAllEventValue(Map<String, Object> value) {
        if (value != null) {
            event_value.putAll(value);
        }
    }
}
