/*
 * Robolectric tests that check the exact events queued by each game-facing UtilsHelper call. Each
 * test builds AppActivity first, which queues user and sessionStart for the anonymous user; that
 * is why some tests drop two events before starting. The queue text is compared as a literal
 * string.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.SDKClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UtilsHelperTest {

    private final ActivityController<AppActivity> controller =
            Robolectric.buildActivity(AppActivity.class).setup();

    public static MetricsStorage active() {
        return SDKClient.getInstance().getManager().getUsersStorage().getActiveMetrics();
    }

    /** The queue, with ' for " and without the times. */
    static String queue() {
        // The pattern relies on the comma after time, which is always there because level is
        // inserted right after it.
        return active().getEvents().toString().replace('"', '\'').replaceAll("'time':\\d+,", "");
    }

    @Test
    public void stopEndsTheSessionAndStartOpensANewOne() {
        controller.pause().stop().destroy();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Stopping ends the first session and the new activity opens another, so four events queue
        // in order. The length in seconds varies, so it is masked.
        assertEquals("[{'name':'user','level':0}, {'name':'sessionStart','level':0}, "
                + "{'name':'sessionEnd','level':0,'length':N}, {'name':'sessionStart','level':0}]",
                queue().replaceAll("'length':\\d", "'length':N"));
    }

    @Test
    public void userIdsAreSetAndReplaced() {
        UtilsHelper.dvdSetUserId("a");
        UtilsHelper.dvdTutorialCompleted(1);
        // Replacing "a" with "b" moves the queue and keeps it active under "b".
        UtilsHelper.dvdReplaceUserId("a", "b");
        assertEquals("b", UtilsHelper.dvdGetUserId());
        assertEquals("[{'name':'tutorial','level':0,'step':1}]", queue());
        // Renaming "" to "c" leaves "b" active; setting "c" afterwards finds the moved user and
        // sessionStart events.
        UtilsHelper.dvdReplaceUserId("", "c");
        assertEquals("b", UtilsHelper.dvdGetUserId());
        UtilsHelper.dvdSetUserId("c");
        assertEquals(2, active().getEvents().size());
    }

    @Test
    public void eachCallQueuesItsEvent() {
        // Drops the two startup events so that only this test's events remain.
        active().removeEvents(2);
        // Queues nothing, but the following events carry level 5.
        UtilsHelper.dvdSetCurrentLevel(5);
        UtilsHelper.dvdTutorialCompleted(2);
        // The expected levelUp has an empty balance, and every later event carries level 6.
        UtilsHelper.dvdLevelUp(6, 100);
        UtilsHelper.dvdCurrencyPurchased("gems", 3);
        UtilsHelper.dvdItemPurchased("sword", "weapon", 1, 50, "gold");
        UtilsHelper.dvdRealPayment("p1", 0.99f, "pack", "USD");
        UtilsHelper.dvdStartProgressionEvent("cave");
        // Expected params are source, success and duration, plus the two counts as earned Money
        // and spent Power.
        UtilsHelper.dvdEndProgressionEvent("cave", true, 30, 7, 2);
        assertEquals("[{'name':'tutorial','level':5,'step':2}, "
                + "{'name':'levelUp','level':6,'balance':{}}, {'name':'currencyAccrual','level':6,"
                + "'currency':'gems','amount':3,'type':'Purchased'}, {'name':'inAppPurchase','level':6,"
                + "'item':'sword','type':'weapon','amount':1,'price':50,'currency':'gold'}, "
                + "{'name':'realPayment','level':6,'paymentId':'p1','amount':0.99,'item':'pack',"
                + "'currency':'USD'}, {'name':'progressionStart','level':6,'location':'cave',"
                + "'params':{'source':'cave'}}, {'name':'progressionEnd','level':6,'location':'cave',"
                + "'params':{'duration':30,'earned':{'Money':7},'success':true,'spent':{'Power':2},"
                + "'source':'cave'}}]", queue());
    }

    @Test
    public void customEventKeepsEachParameterType() {
        active().removeEvents(2);
        // An empty parameter string is expected to give an event without params.
        UtilsHelper.dvdCustomEvent("win", "");
        // Each typed value is expected to keep its JSON type, with ints beyond the int range kept
        // as longs; the expected params stop at n, without b, broken or after.
        UtilsHelper.dvdCustomEvent("win", "{'params':[{'name':'f','type':'float','value':'1.5'},"
                + "{'name':'i','type':'int','value':'42'},{'name':'l','type':'int','value':'5000000000'},"
                + "{'name':'n','type':'int','value':'-5000000000'},{'name':'s','type':'string','value':'7'},"
                + "{'name':'b','type':'bool','value':'1'},{'name':'broken'},{'name':'after','type':'string','value':'x'}]}");
        // A non-numeric int is expected to leave the event with empty params rather than drop it.
        UtilsHelper.dvdCustomEvent("nan", "{'params':[{'name':'x','type':'int','value':'x'}]}");
        assertEquals("[{'name':'customEvent','level':0,'event':'win'}, {'name':'customEvent',"
                + "'level':0,'event':'win','params':{'s':'7','f':1.5,'i':42,'l':5000000000,"
                + "'n':-5000000000}}, {'name':'customEvent','level':0,'event':'nan','params':{}}]", queue());
    }
}
