/*
 * Static methods that each forward one call to the SDKClient singleton. init builds that client's
 * manager, and the user-id calls go to the manager's UsersStorage. Each reporting call becomes one
 * named event whose arguments alternate key and value. Every method but init dereferences the
 * manager, which stays null until init runs, so calling any of them first throws a
 * NullPointerException. setCurrentLevel only changes the stored level, while levelUp goes through
 * SDKClient, so it can also queue an event and trigger a send.
 */
package com.eltenix.core;

import android.content.Context;

import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.progression.params.LocationEventParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.UsersStorage;

import org.json.JSONObject;

import java.util.HashMap;

/** The SDK's entry point: init once, then report the active user's events. */
public class ElteNix {

    public static void init(Context context, String appKey, String secretKey) {
        SDKClient.getInstance().init(context, appKey, secretKey);
    }

    public static void setUserId(String userId) {
        users().addUser(userId);
    }

    public static String getUserId() {
        return SDKClient.getInstance().getManager().getUserId();
    }

    public static void replaceUserId(String prevUserId, String userId) {
        users().replaceUser(prevUserId, userId);
    }

    public static void setCurrentLevel(int level) {
        // Passing false for levelUp changes only the stored level. No event is queued and the
        // tracking switch is not consulted, but later events record this level.
        users().getActiveMetrics().setLevel(level, null, false);
    }

    public static void tutorialCompleted(int step) {
        track("tutorial", "step", step);
    }

    public static void levelUp(int level, HashMap<String, Integer> balance) {
        // Unlike setCurrentLevel, this queues a levelUp event with the balance while tracking is
        // on, and it sends the queue once it reaches the batch size.
        SDKClient.getInstance().levelUp(level, balance);
    }

    public static void currencyAccrual(String currency, int amount, AccrualType type) {
        // type.name() gives the constant's exact name, e.g. "Purchased", so a null type throws
        // here before anything is queued.
        track("currencyAccrual", "currency", currency, "amount", amount, "type", type.name());
    }

    public static void inAppPurchase(String item, String type, int amount, int price,
                                     String currency) {
        track("inAppPurchase", "item", item, "type", type, "amount", amount, "price", price,
                "currency", currency);
    }

    public static void realPayment(String paymentId, float amount, String item, String currency) {
        track("realPayment", "paymentId", paymentId, "amount", amount, "item", item,
                "currency", currency);
    }

    public static void customEvent(String eventName) {
        track("customEvent", "event", eventName);
    }

    public static void customEvent(String eventName, CustomEventParams params) {
        // The map is copied into a JSON object nested under params; the overload without params
        // leaves that key out.
        track("customEvent", "event", eventName, "params", new JSONObject(params));
    }

    public static void startProgressionEvent(String location, LocationEventParams params) {
        track("progressionStart", "location", location, "params", new JSONObject(params));
    }

    public static void endProgressionEvent(String location, LocationEventParams params) {
        track("progressionEnd", "location", location, "params", new JSONObject(params));
    }

    private static UsersStorage users() {
        return SDKClient.getInstance().getManager().getUsersStorage();
    }

    /**
     * values must alternate a String key and its value, because addEvent casts each even slot to
     * String and reads the slot after it; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static void track(String name, Object... values) {
        SDKClient.getInstance().track(name, values);
    }
}
