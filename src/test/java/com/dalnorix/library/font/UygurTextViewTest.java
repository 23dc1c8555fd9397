/*
 * Sets Uyghur text on a UygurTextView and a UygurCheckBox and checks three things: the stored text
 * is the joined presentation-form string, setting that string again leaves it unchanged, and the
 * view uses the typeface from Tools.getTypeface.
 */
package com.dalnorix.library.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dalnorix.library.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UygurTextViewTest {

    @Test
    public void showsUyghurInJoinedFormsInTheAppFont() {
        Context context = RuntimeEnvironment.getApplication();
        UygurTextView view = new UygurTextView(context);

        // kitab (book) and salam: initial, medial and final forms, and lam-alef as one ligature
        view.setText("\u0643\u0649\u062A\u0627\u0628 \u0633\u0627\u0644\u0627\u0645!");

        String joined = "\uFEDB\uFBE9\uFE98\uFE8E\uFE8F \uFEB3\uFE8E\uFEFB\uFEE1!";
        assertEquals(joined, view.getText().toString());
        // Setting already joined text again must not reshape it.
        view.setText(view.getText());
        assertEquals(joined, view.getText().toString());
        // assertSame: the very Typeface instance, not merely an equal one.
        assertSame(Tools.getTypeface(context), view.getTypeface());

        UygurCheckBox box = new UygurCheckBox(context);
        box.setText("\u0626\u06C7");
        assertEquals("\uFE8B\uFBD8", box.getText().toString());
    }
}
