/*
 * String-keyed map of custom event values; the typed putters only restrict what callers pass, and
 * ElteNix turns the map into the event's params JSON.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import java.util.HashMap;

public class CustomEventParams extends HashMap<String, Object> {

    public void putFloat(String name, float value) {
        put(name, value);
    }

    public void putInteger(String name, int value) {
        put(name, value);
    }

    public void putLong(String name, long value) {
        put(name, value);
    }

    public void putString(String name, String value) {
        put(name, value);
    }
}
