// Stand-in for the Facebook SDK's CallbackManager: hands a game request's answer to the callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.widget.GameRequestDialog;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<GameRequestDialog.Result> callback;

    public void registerCallback(FacebookCallback<GameRequestDialog.Result> callback) {
        this.callback = callback;
    }

    /**
     * Returns nothing, unlike the Facebook SDK's onActivityResult, which returns whether it
     * handled the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != GameRequestDialog.REQUEST_CODE || callback == null) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("request")) {
            callback.onSuccess(new GameRequestDialog.Result());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Game request failed: " + resultCode));
        }
    }
}
