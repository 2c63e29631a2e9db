/*
 * Each event is turned into a string as it is added, so a later level change never alters queued
 * events. The queue methods are synchronized because SDKClient's sender thread reads and trims the
 * queue while the caller's thread appends. getEvents hands out a copy and removeEvents drops from
 * the front, so events added during a send survive.
 */
package com.eltenix.core.logic;

import com.eltenix.core.utils.log.CoreLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** One user's level, session and queue of events as JSON text, locked for the sender thread. */
public class MetricsStorage implements Serializable {

    private String userId;
    private int level;
    private long sessionStart;
    private final ArrayList<String> events = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level, HashMap<String, Integer> balance, boolean levelUp) {
        this.level = level;
        // The level is stored before the event is built, so setLevel(6, balance, true) queues a
        // levelUp event with level 6.
        if (levelUp) addEvent("levelUp", "balance", new JSONObject(balance));
    }

    public long getSessionStart() {
        return sessionStart;
    }

    public void startSession() {
        sessionStart = System.currentTimeMillis();
    }

    /** Queues an event: its name, the time, the level, then names and values in turn. */
    public synchronized void addEvent(String name, Object... values) {
        try {
            JSONObject event = new JSONObject().put("name", name)
                    .put("time", System.currentTimeMillis()).put("level", level);
            // ("step", 1) adds "step":1; with org.json, putting a null value removes the key
            // instead of storing null.
            for (int i = 0; i < values.length; i += 2) event.put((String) values[i], values[i + 1]);
            events.add(event.toString());
        } catch (JSONException e) {
            CoreLog.d("ElteNix", e.getMessage());
        }
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void removeEvents(int count) {
        // count must not exceed the queue length, or subList throws; SDKClient passes the size of
        // the copy it sent.
        events.subList(0, count).clear();
    }

    /**
     * Serializing under the object's lock keeps a save from reading the list while an event is
     * appended.
     */
    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
