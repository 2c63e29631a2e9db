/*
 * Gives static entry points into the ElteNix analytics SDK and a Facebook game request dialog. A
 * lazily created singleton keeps the main activity passed to init. Every static bridge method
 * except dvdGetUserId runs its work on that activity's UI thread, so init must run before any of
 * them. init also starts the SDK and registers the request dialog on a callback manager whose
 * outcomes show toasts. Most methods pass their arguments straight through, while dvdCustomEvent
 * parses a JSON parameter list and the progression methods build location parameter objects.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.widget.Toast;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.progression.params.LocationEventParams;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sns Utils
 *
 */
public class UtilsHelper {
    /**
     * Created on the first getInstance call, and every static method below reaches the activity
     * and dialog through it.
     */
    private static UtilsHelper mInstance = null;

    /**
     * Created in init, and the request dialog's callback is registered on it, so dialog outcomes
     * reach that callback only through this manager.
     */
    public CallbackManager callbackManager;

    /**
     * Null until init, and every runOnUiThread dispatch below goes through it.
     */
    private Activity mainActive = null;

    public GameRequestDialog requestDialog;

    public static UtilsHelper getInstance()
    {
        if(mInstance == null){
            mInstance = new UtilsHelper();
        }
        return mInstance;
    }

    public void init(Activity mainActive){
        this.mainActive = mainActive;
        ElteNix.init(this.mainActive, "YOUR_APP_ID", "YOUR_SECRET_KEY");
        // The callback manager must exist before the dialog registers its callback on it.
        callbackManager = CallbackManager.Factory.create();

        requestDialog = new GameRequestDialog(mainActive);
        // Each outcome only shows a short toast on the stored activity, and no result data is
        // passed back to the caller.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Toast.makeText(UtilsHelper.getInstance().getActivity(), "Request sent", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(UtilsHelper.getInstance().getActivity(), "Request cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(UtilsHelper.getInstance().getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public Activity getActivity(){
        return this.mainActive;
    }

    public static void showFBGameRequest(){
        // Needs init first, because both the activity and requestDialog are set there.
        UtilsHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The filter offers only friends who are not yet users of the app.
                GameRequestContent content = new GameRequestContent.Builder().setMessage("Let's play together!").setFilters(GameRequestContent.Filters.APP_NON_USERS).build();
                UtilsHelper.getInstance().requestDialog.show(content);
            }
        });
    }

    /**
     * Returns at once, and the SDK call runs later when it is called off the UI thread, so a
     * dvdGetUserId made right after may not yet see the new id.
     */
    public static void dvdSetUserId(final String activeUserId)
    {
        UtilsHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElteNix.setUserId(activeUserId);
            }
        });
    }

    public static String dvdGetUserId()
    {
        // Reads the id directly on the calling thread, unlike the setters, which post to the UI
        // thread.
        return ElteNix.getUserId();
    }

    public static void dvdReplaceUserId(final String prevUserId, final String userId)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElteNix.replaceUserId(prevUserId, userId);
            }
        });
    }

    public static void dvdSetCurrentLevel(final int currentLevel)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElteNix.setCurrentLevel(currentLevel);
            }
        });
    }

    public static void dvdTutorialCompleted(final int tutorialStep)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElteNix.tutorialCompleted(tutorialStep);
            }
        });
    }

    public static void dvdLevelUp(final int level, final int goal)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Integer> achievements = new HashMap<String, Integer>();
                ElteNix.levelUp(level, achievements);
            }
        });
    }

    /**
     * dvdCurrencyEarned and dvdCurrencyPurchased differ only in the AccrualType they pass, Earned
     * or Purchased.
     */
    public static void dvdCurrencyEarned(final String currency, final int amount)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElteNix.currencyAccrual(currency, amount, AccrualType.Earned);
            }
        });
    }

    public static void dvdCurrencyPurchased(final String currency, final int amount)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElteNix.currencyAccrual(currency, amount, AccrualType.Purchased);
            }
        });
    }

    public static void dvdItemPurchased(final String item, final String type, final int amount, final int price, final String currency)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElteNix.inAppPurchase(item, type, amount, price, currency);
            }
        });
    }

    public static void dvdRealPayment(final String paymentId, final float amount, final String item, final String currency)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElteNix.realPayment(paymentId, amount, item, currency);
            }
        });
    }

    public static void dvdCustomEvent(final String eventName, final String params)
    {
        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty string sends the event with no parameters. Any other value must be JSON
                // with a "params" array of objects, each holding name, type and value.
                if(params.equals("")){
                    ElteNix.customEvent(eventName);
                }else {
                    CustomEventParams eventParams = new CustomEventParams();
                    try {
                        JSONObject js = new JSONObject(params);
                        JSONArray jArr = js.getJSONArray("params");
                        for(int i=0;i<jArr.length();i++){
                            JSONObject temp = jArr.getJSONObject(i);
                            String pName = temp.getString("name");
                            // The value is read as a string for every type and then parsed. For
                            // example, value "1.5" with type float becomes 1.5f, and value "abc"
                            // with type int throws NumberFormatException.
                            String pType = temp.getString("type");
                            if(pType.equals("float")){
                                eventParams.putFloat(pName, Float.parseFloat(temp.getString("value")));
                            }else if(pType.equals("int")){
                                // Parsing as long first lets values outside the int range be
                                // caught before Integer.parseInt would reject them.
                                long tmp = Long.parseLong(temp.getString("value"));
                                // Int values from Integer.MIN_VALUE to below Integer.MAX_VALUE go as
                                // int, and others go as long. For example, "42" is sent as an int and
                                // "5000000000" as a long. Exactly 2147483647 is also sent as a long.
                                if(tmp >= Integer.MIN_VALUE && tmp < Integer.MAX_VALUE)
                                    eventParams.putInteger(pName, Integer.parseInt(temp.getString("value")));
                                else
                                    eventParams.putLong(pName, tmp);
                            }else if(pType.equals("string")){
                                // Entries whose type is not float, int or string are skipped
                                // without any error.
                                eventParams.putString(pName, temp.getString("value"));
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // A JSON or number error stops the loop, but the parameters already added
                        // are still sent with the event.
                        e.printStackTrace();
                    }
                    ElteNix.customEvent(eventName, eventParams);
                }
            }
        });
    }

    public static void dvdStartProgressionEvent(final String location) {

        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The location string serves both as the event's name argument and as the source
                // in its parameters.
                LocationEventParams locationEventParams = new LocationEventParams();
                locationEventParams.setSource(location);
                ElteNix.startProgressionEvent(location, locationEventParams);
            }
        });
    }

    public static void dvdEndProgressionEvent(final String location, final boolean result, final int duration, final int coins, final int power) {

        final UtilsHelper self = UtilsHelper.getInstance();

        self.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationEventParams locationEventParams = new LocationEventParams();
                locationEventParams.setSource(location);
                // result, duration, coins and power are passed as given, with no unit conversion
                // or range check here.
                locationEventParams.setSuccess(result);
                locationEventParams.setDuration(duration);

                // Power spent and coins earned go under the fixed keys "Power" and "Money". For
                // example, coins 30 and power 5 give earned {Money=30} and spent {Power=5}.
                HashMap<String, Number> spent = new HashMap<>();
                spent.put("Power", power);
                locationEventParams.setSpent(spent);

                HashMap<String, Number> earned = new HashMap<>();
                earned.put("Money", coins);
                locationEventParams.setEarned(earned);
                ElteNix.endProgressionEvent(location, locationEventParams);
            }
        });
    }
}
