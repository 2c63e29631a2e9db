/*
 * The whole object is serialized, so the tracking switch, the flag, the active id and every user's
 * queue persist across restarts. settings is transient, so after loading it is null until init
 * supplies it again, and isBatchFull throws until then. getActiveMetrics returns null when no
 * metrics exist under activeUserId. Migration fills users and usersData through putMetricsStorage
 * and putUserData, and restoreUser then makes the migrated id active once.
 */
package com.eltenix.core.logic;

import android.content.Context;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

/** The users by id with their metrics, the active user, the tracking switch and the flag. */
public class UsersStorage implements Serializable {

    private final HashMap<String, MetricsStorage> users = new HashMap<>();
    private final HashMap<String, LegacyUserData> usersData = new HashMap<>();
    private String activeUserId;
    private String migratedUserId;
    private boolean trackingEnabled = true;
    private boolean flag;
    private String primaryData;
    private String secondaryData;
    private transient AppSettings settings;

    public void init(Context context, AppSettings settings) {
        this.settings = settings;
    }

    public int getUsersCount() {
        return users.size();
    }

    public void addUser(String userId) {
        // An existing user keeps its queue and level; only the active id switches, so setting the
        // same id twice resets nothing.
        if (!users.containsKey(userId)) {
            MetricsStorage metrics = new MetricsStorage();
            metrics.setUserId(userId);
            users.put(userId, metrics);
        }
        activeUserId = userId;
    }

    /** After a migration, the migrated user becomes the active one. */
    public void restoreUser() {
        if (migratedUserId != null) activeUserId = migratedUserId;
        // Cleared after use, so a later call keeps the current active user.
        migratedUserId = null;
    }

    public void replaceUser(String prevUserId, String userId) {
        // An unknown prevUserId changes nothing. If userId already had metrics, the moved ones
        // replace them.
        MetricsStorage metrics = users.remove(prevUserId);
        if (metrics == null) return;
        metrics.setUserId(userId);
        users.put(userId, metrics);
        if (usersData.containsKey(prevUserId)) usersData.put(userId, usersData.remove(prevUserId));
        // The active id follows the rename only when the renamed user was active: renaming "" to
        // "c" while "b" is active leaves "b" active.
        if (prevUserId.equals(activeUserId)) activeUserId = userId;
    }

    public void updateUser() {
        // Queues a bare user event for the active user, only while tracking is on.
        if (trackingEnabled) getActiveMetrics().addEvent("user");
    }

    public void updateSession() {
        getActiveMetrics().startSession();
    }

    public boolean isBatchFull() {
        // Copies the queue just to count it; equal counts as full, e.g. 10 of 10.
        return getActiveMetrics().getEvents().size() >= settings.getBatchSize();
    }

    public MetricsStorage getActiveMetrics() {
        return users.get(activeUserId);
    }

    public Collection<MetricsStorage> getAllMetrics() {
        // A live view of the map's values, not a copy; endSession iterates it to send each user's
        // queue.
        return users.values();
    }

    public String getActiveUserId() {
        return activeUserId;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void putUserData(String userId, LegacyUserData userData) {
        usersData.put(userId, userData);
        // Storing legacy data also marks its user as the one restoreUser activates.
        migratedUserId = userId;
    }

    public void putMetricsStorage(String userId, MetricsStorage metricsStorage) {
        // Neither the metrics' userId nor the active id is set here.
        users.put(userId, metricsStorage);
    }

    public void setPrimaryData(String primaryData) {
        this.primaryData = primaryData;
    }

    public void setSecondaryData(String secondaryData) {
        this.secondaryData = secondaryData;
    }
}
