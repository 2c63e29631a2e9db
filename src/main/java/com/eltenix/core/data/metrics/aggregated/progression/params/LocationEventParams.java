/*
 * Map of a progression event's details under the fixed keys source, success, duration, spent and
 * earned; when ElteNix converts it to JSON, the spent and earned maps become nested objects.
 */
package com.eltenix.core.data.metrics.aggregated.progression.params;

import java.util.HashMap;

public class LocationEventParams extends HashMap<String, Object> {

    public void setSource(String source) {
        put("source", source);
    }

    public void setSuccess(boolean success) {
        put("success", success);
    }

    public void setDuration(int duration) {
        put("duration", duration);
    }

    public void setSpent(HashMap<String, Number> spent) {
        put("spent", spent);
    }

    public void setEarned(HashMap<String, Number> earned) {
        put("earned", earned);
    }
}
