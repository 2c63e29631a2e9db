/*
 * Reports app sessions to the SDK client singleton by watching activity lifecycle callbacks. A
 * session starts when the tracker is constructed, starts again when an activity starts while
 * needSessionStart is set, and ends once every tracked activity has stopped. Activities are keyed
 * by hashCode in a map whose value says whether each one is currently started, and destroyed
 * activities are removed so they stop counting.
 */
package com.eltenix.core.logic.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eltenix.core.logic.SDKClient;

import java.util.HashMap;

public class ActivityLifecycleTracker
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Set false by startSession and onActivityPaused, and set back to true only by endSession.
     */
    private boolean needSessionStart = true;

    private HashMap<Integer, Boolean> startedActivities =
            new HashMap<>();

    public ActivityLifecycleTracker() {
        startSession();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        startedActivities.put(activity.hashCode(), true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.put(activity.hashCode(), true);

        if (needSessionStart) startSession();

        startedActivities.put(activity.hashCode(), true);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        needSessionStart = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.put(activity.hashCode(), false);

        // Stopping A while B is still started does nothing. Stopping B afterwards ends the session
        // and sets the flag, so the next onActivityStarted opens a new session.
        if (allActivitiesStopped()) endSession();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        startedActivities.remove(activity.hashCode());
    }

    private void startSession() {
        SDKClient.getInstance().startSession();
        needSessionStart = false;
    }

    private void endSession() {
        SDKClient.getInstance().endSession();
        needSessionStart = true;
    }

    /**
     * An empty map also counts as all stopped and returns true.
     */
    private boolean allActivitiesStopped() {
        for (Boolean active : startedActivities.values()) {
            if (active) return false;
        }
        return true;
    }
}
