/*
 * Drives the subscription, bought-list and data-plan screens through the test app and checks both
 * the views and the server's record of requests. The first test subscribes to a channel from the
 * settings. It then shows that the bought list fills only after the server marks an order paid,
 * and that its item opens the player. The second test checks that the channel list request carries
 * the user, and the third that the data plan goes out as SMS, first through SmsManager and then
 * through a compose activity, without leaving the screen.
 */
package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.junit.Test;

/**
 * Subscriptions and purchases: a channel is subscribed from the settings; the bought list stays
 * empty until an order is paid (only the test pays one), then the bought film plays; the data
 * plan is ordered by SMS to the carrier and, with no answer from it, nothing is bought.
 */
public class PurchaseScreensTest extends OldServerTest {

    @Test
    public void aChannelIsSubscribedAndOnlyAPaidOrderIsListed() throws Exception {
        logIn();
        app.start(intent(SetActivity.class));
        app.click("subscription_layout");
        assertTrue(app.runUntil(() -> app.top() instanceof SubscriptionActivity, 5000));
        ListView have = app.top().findViewById(R.id.haved_sub_list);
        ListView offered = app.top().findViewById(R.id.no_sub_list);
        // Starts with three channels offered and none held; both counts are polled for up to 10 s,
        // so the check waits for the lists to fill.
        assertTrue(app.runUntil(() -> offered.getCount() == 3 && have.getCount() == 0, 10000));
        app.click("sub_delete_btn");
        app.click("OK");
        // Clicking sub_delete_btn and confirming OK moves one channel over: offered goes from 3 to
        // 2 and held from 0 to 1.
        assertTrue(app.runUntil(() -> have.getCount() == 1 && offered.getCount() == 2, 10000));
        assertTrue(server.state.requests().toString().contains("subScribe/toSubscribe {"));

        app.start(intent(BuyListActivity.class));
        // An empty list can't be waited for, since its count is already 0 before anything loads,
        // so a fixed 2 s pass runs before the check.
        app.run(2000);
        assertEquals(0, ((ListView) app.find("buy_list")).getCount());

        server.state.markOrderPaid("u1", "p1", "101");
        // The screen is opened again after the order is paid, so the count of 1 comes from a fresh
        // start of the screen.
        app.start(intent(BuyListActivity.class));
        ListView bought = app.top().findViewById(R.id.buy_list);
        assertTrue(app.runUntil(() -> bought.getCount() == 1, 10000));
        assertTrue(app.texts().contains("Film one"));
        bought.performItemClick(bought.getChildAt(0), 0, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof VideoPlayingActivity, 10000));
    }

    @Test
    public void theChannelListIsAskedForTheLoggedInUser() throws Exception {
        logIn();
        app.start(intent(SubscriptionActivity.class));
        assertTrue(app.runUntil(() -> server.state.requests().stream()
                .anyMatch(r -> r.startsWith("subScribe/getList ") && r.contains("uid=u1")), 10000));
    }

    @Test
    public void theDataPlanIsOrderedBySmsAndStaysUnpaid() throws Exception {
        app.start(intent(SendMsmAndPayActivity.class));
        app.click("flowPackKorkInfoButton");
        // The info button sends a text straight through SmsManager, which the Robolectric shadow
        // records for these checks.
        assertEquals("10001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("108", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        app.click("flowPackKorkPayButton");
        app.click("OK");
        // Paying hands the message to another app: after OK the screen starts an ACTION_SENDTO
        // intent for smsto:10001 rather than sending the text itself.
        Intent sms = shadowOf(context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10001", sms.getDataString());
        assertEquals("407742", sms.getStringExtra("sms_body"));
        // the carrier never answers here: no confirmation reaches the screen
        app.run(1000);
        assertTrue(app.top() instanceof SendMsmAndPayActivity);

        // the phone has an SMS app
        ComponentName smsApp = new ComponentName("org.example.sms", "org.example.sms.Compose");
        // Registers a compose activity for ACTION_SENDTO with the smsto scheme, so the package
        // manager can resolve the intent the next screen starts.
        IntentFilter compose = new IntentFilter(Intent.ACTION_SENDTO);
        compose.addCategory(Intent.CATEGORY_DEFAULT);
        compose.addDataScheme("smsto");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(smsApp);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(smsApp, compose);
        app.start(intent(SendMsmAndEWMActivity.class));
        app.click("startToSendMsm");
        Intent share = shadowOf(context()).getNextStartedActivity();
        assertTrue(String.valueOf(share), share != null && share.getDataString().startsWith("smsto:"));
        // Exactly one activity may be started by the click.
        assertNull(shadowOf(context()).getNextStartedActivity());
    }
}
