/*
 * Immutable holder of an id, a level and two data strings, read back from the gzipped DataStorage
 * file. UsersStorage.putUserData keeps it under its user id.
 */
package com.eltenix.core.logic;

import java.io.Serializable;

/** The single user's data that older versions of the SDK stored; loading migrates it. */
public class LegacyUserData implements Serializable {

    public static final String STORAGE_NAME = "DataStorage";

    private String userId;
    private int level;
    private String primaryData;
    private String secondaryData;

    /**
     * IOUtils.loadStorage uses this constructor for a fresh object when no file can be read,
     * leaving the fields null and zero.
     */
    public LegacyUserData() {
    }

    public LegacyUserData(String userId, int level, String primaryData, String secondaryData) {
        this.userId = userId;
        this.level = level;
        this.primaryData = primaryData;
        this.secondaryData = secondaryData;
    }

    public String getUserId() {
        return userId;
    }

    public int getLevel() {
        return level;
    }

    public String getPrimaryData() {
        return primaryData;
    }

    public String getSecondaryData() {
        return secondaryData;
    }
}
