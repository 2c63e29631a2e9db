/*
 * Serializable settings whose only value is the batch size: ten queued events trigger a send.
 */
package com.eltenix.core.logic;

import java.io.Serializable;

public class AppSettings implements Serializable {

    public static final String STORAGE_NAME = "AppSettings";

    private int batchSize = 10;

    public int getBatchSize() {
        return batchSize;
    }
}
