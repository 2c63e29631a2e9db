/*
 * Holds the credentials, the context and two persisted storages, settings and users, that session
 * tracking works on. A Builder fills in the keys, and loadStorages reads both storages from disk
 * and folds any older single-user data into the users storage. Then initialize and startTracking
 * prepare the active user and session, and saveStorages writes both storages back. initialize does
 * nothing until both storages are set, and getBatchSize and getUserId fall back when they are
 * missing. startTracking and the tracking-enabled methods use usersStorage unchecked, so
 * loadStorages must run before them.
 */
package com.eltenix.core.logic.session;

import android.content.Context;

import com.eltenix.core.logic.AppSettings;
import com.eltenix.core.logic.LegacyUserData;
import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.UsersStorage;
import com.eltenix.core.utils.AppUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;

public class UserStorageManager {

    private UsersStorage usersStorage;
    private AppSettings settings;
    private final Context context;
    private String appKey;
    private String secretKey;


    /**
     * Writes straight into one manager created up front, so build returns that same instance each
     * time, and any later with-call on the builder still changes it.
     */
    public static class Builder {
        private UserStorageManager target;

        public Builder(Context context) {
            target = new UserStorageManager(context);
        }

        public Builder withAppKey(String appKey) {
            target.appKey = appKey;
            return this;
        }

        public Builder withSecretKey(String secretKey) {
            target.secretKey = secretKey;
            return this;
        }

        public UserStorageManager build() {
            return target;
        }
    }

    /**
     * Only the Builder creates instances, and the keys stay null unless the builder sets them.
     */
    private UserStorageManager(Context context) {
        this.context = context;
    }

    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    public boolean isReady() {
        return usersStorage != null && settings != null;
    }

    /*     ------------------------- Getters ------------------------- */

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public Context getContext() {
        return context;
    }

    public UsersStorage getUsersStorage() {
        return usersStorage;
    }

    public AppSettings getSettings() {
        return settings;
    }

    /*     ------------------------- Public methods ------------------------- */

    public void initialize() {
        if (isReady()) usersStorage.init(context, settings);
    }

    /**
     * Falls back to a batch size of 10 while settings are neither loaded nor set.
     */
    public int getBatchSize() {
        return settings != null ?
                settings.getBatchSize() : 10;
    }

    /**
     * Null until the users storage is loaded.
     */
    public String getUserId() {
        return usersStorage != null ?
                usersStorage.getActiveUserId() : null;
    }

    public void startTracking() {
        // On a first run with no users, one user is added with an empty id. Otherwise the stored
        // active user is restored, and in both cases the user and session records are then
        // updated.
        if (usersStorage.getUsersCount() == 0) usersStorage.addUser("");
        else usersStorage.restoreUser();
        usersStorage.updateUser();
        usersStorage.updateSession();
        // The flag is set only when AppUtils.checkFlag reports true for this context, and nothing
        // here clears it.
        if (AppUtils.checkFlag(context)) usersStorage.setFlag(true);
    }

    public void setTrackingEnabled(boolean tracking) {
        usersStorage.setTrackingEnabled(tracking);
    }

    public boolean isTrackingEnabled() {
        return usersStorage.isTrackingEnabled();
    }

    /**
     * Settings load before users, and migration runs last because it writes into usersStorage.
     */
    public void loadStorages() {
        settings = IOUtils.loadStorage(context, AppSettings.class, AppSettings.STORAGE_NAME,
                true);
        usersStorage = IOUtils.loadStorage(context, UsersStorage.class,
                "UsersStorages", true);
        migrateLegacyStorages();
    }

    public void saveStorages() {
        // If saving settings throws, the users storage is not saved in that call. The exception's
        // message is logged under the tag ElteNix and is not rethrown.
        try {
            IOUtils.saveStorage(context, settings, AppSettings.STORAGE_NAME, true);
            IOUtils.saveStorage(context, usersStorage, "UsersStorages", true);
        } catch (Exception e) {
            CoreLog.d("ElteNix", e.getMessage());
        }
    }

    // Moves data from the old single-user storages into the users storage and deletes them
    private void migrateLegacyStorages() {
        // Runs only while the legacy storage exists, and deleting it at the end keeps the
        // migration from repeating on later loads.
        if (IOUtils.isStorageExist(context, LegacyUserData.STORAGE_NAME)) {
            LegacyUserData legacyUserData = IOUtils.loadDataStorage(context);
            MetricsStorage metricsStorage = IOUtils.loadStorage(
                    context, MetricsStorage.class, "MetricsStorage", true);
            // The legacy user id becomes the key for both the user data and the metrics storage,
            // so both stay tied to the same user after migration.
            String userId = legacyUserData.getUserId();
            metricsStorage.setUserId(userId);
            metricsStorage.setLevel(legacyUserData.getLevel(), null, false);
            usersStorage.putUserData(userId, legacyUserData);
            usersStorage.putMetricsStorage(userId, metricsStorage);
            usersStorage.setPrimaryData(legacyUserData.getPrimaryData());
            usersStorage.setSecondaryData(legacyUserData.getSecondaryData());
            IOUtils.deleteStorage(context, LegacyUserData.STORAGE_NAME);
            IOUtils.deleteStorage(context, "MetricsStorage");
        }
    }
}
