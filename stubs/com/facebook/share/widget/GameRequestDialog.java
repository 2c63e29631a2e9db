// Stand-in for the Facebook SDK's GameRequestDialog: starts the request screen for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    public static final int REQUEST_CODE = 0xface;

    public static class Result {
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(callback);
    }

    /**
     * Content built without a filter throws here, unlike the SDK, where the filter is optional.
     */
    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage())
                .putExtra("filters", content.getFilters().name()), REQUEST_CODE);
    }
}
