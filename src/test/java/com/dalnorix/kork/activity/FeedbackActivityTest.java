/*
 * Starts FeedbackActivity on its own, with no servers, and checks the toasts it raises. Content of
 * spaces only is refused with a hint. After ShadowToast.reset, written content raises no toast
 * within 200 ms.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.widget.EditText;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.Toasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Feedback: an empty (or blank) text is refused with a hint; a written one raises no complaint.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final AppRunner app = new AppRunner();

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        app.start(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        ((EditText) app.find("edt_feedback_content")).setText("   ");
        app.click("btn_feedback_submit");
        app.run(200);
        assertEquals("Please write your feedback", Toasts.latest());

        // Clears the earlier hint, so a null afterwards means the second submit raised no toast of
        // its own.
        ShadowToast.reset();
        ((EditText) app.find("edt_feedback_content")).setText("The sound is late on channel 2");
        app.click("btn_feedback_submit");
        app.run(200);
        assertNull(Toasts.latest());
    }
}
