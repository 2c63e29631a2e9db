/*
 * Robolectric tests of the Facebook game request flow and of the saved registration id. The first
 * test reads the intent the dialog started and feeds results back through the activity, whose
 * onActivityResult passes them to the callback manager. Each outcome is expected to show its own
 * toast.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltenix.push.registration.RegistrationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

    @Test
    public void gameRequestAnswersShowTheirToasts() {
        UtilsHelper.showFBGameRequest();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals("Let's play together!", request.getStringExtra("message"));
        assertEquals("APP_NON_USERS", request.getStringExtra("filters"));

        // RESULT_OK with a request extra counts as sent and RESULT_CANCELED as cancelled. Any
        // other code, here RESULT_FIRST_USER, counts as an error.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("request", "7"));
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
        shadow.receiveResult(request, Activity.RESULT_FIRST_USER, null);
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationIdHoldsForItsVersionCode() {
        // The id is expected to be stored trimmed, and a null save should leave it in place.
        RegistrationStore.saveRegistrationId(activity, " id-1 ");
        RegistrationStore.saveRegistrationId(activity, null);
        assertEquals("id-1", RegistrationStore.getRegistrationId(activity));

        // Once the stored appVersion differs from the running app's version code, the id is
        // expected to read back empty.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("appVersion", 2).commit();
        assertEquals("", RegistrationStore.getRegistrationId(activity));
    }
}
