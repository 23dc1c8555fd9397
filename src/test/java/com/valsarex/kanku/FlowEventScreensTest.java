package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnorix.kork.Toasts;

import org.junit.Test;

/**
 * Flow events: from the picture a banner of the main screen opens, a logged-in user joins the
 * data offer with a carrier's number and wins a place; the same number is refused for the rest of
 * the month; another carrier's number is turned away.
 */
public class FlowEventScreensTest extends OldServerTest {

    @Test
    public void aNumberWinsTheOfferOnceAMonth() throws Exception {
        logIn();
        // a banner of the main screen's index leads to the offer
        app.start(intent(MainActivity.class));
        assertTrue(app.runUntil(() -> ((ViewGroup) app.find("indexlayout_id")).getChildCount() == 4, 15000));
        ((AdapterView<?>) app.find("gallery_id")).performItemClick(null, 3, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof VoteWelcomeActivity, 5000));
        app.click("pic");
        assertTrue(app.runUntil(() -> app.top() instanceof FlowEventsJoinActivity, 5000));
        ((TextView) app.find("joinFlowEventPhone")).setText("13800000005");
        app.click("joinFlowEventSubmit");
        assertEquals(View.VISIBLE, app.find("flowNotCTPhonePanel").getVisibility());

        ((TextView) app.find("joinFlowEventPhone")).setText("13300000005");
        app.click("joinFlowEventSubmit");
        assertTrue(app.runUntil(() -> app.top() instanceof FlowEventsNowActivity, 10000));
        assertEquals(View.VISIBLE, app.find("startFlowPanel").getVisibility());
        app.click("startFlowBtn");
        assertTrue(app.runUntil(() -> app.top() instanceof FlowNowSuccessActivity, 10000));
        assertEquals("13300000005", ((TextView) app.find("flow_success_phone")).getText().toString());

        app.start(intent(FlowEventsNowActivity.class).putExtra("login_phone", USER).putExtra("flow_phone", "13300000005")
                .putExtra("flow_events_info_id", "f1").putExtra("outTime", 0));
        app.click("startFlowBtn");
        assertTrue(app.runUntil(() -> context().getString(R.string.flow_this_month_msg).equals(Toasts.latest()), 10000));
        assertEquals(1, server.state.requests().stream().filter(r -> r.startsWith("/api/flow/add ")).count());
    }
}
