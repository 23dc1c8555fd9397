/*
 * Drives InputMethodPopWY on a bare Activity by sending touch events to its content view at the
 * centres of key rectangles. The pop opens when an EditTextKeyboard it was given gains focus. Its
 * keyboardController then holds the current keyboard, whose keys are found by tag through key()
 * and pressed through tap(). The tests cover typing, shift, the number keyboard, delete and done,
 * the done key's text set before focus, and a held delete whose touch is cancelled.
 */
package com.dalnorix.library_keyborad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalnorix.library.uygur.R;
import com.dalnorix.library_keyborad.key.BaseKey;
import com.dalnorix.library_keyborad.keyboard.Keyboard_num;
import com.dalnorix.library_keyborad.keyboard.Keyboard_wy;
import com.dalnorix.library_keyborad.view.EditTextKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InputMethodPopWYTest {

    @Test
    public void uyghurKeyboardTypesIntoTheField() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditTextKeyboard edit = fieldAfterAnother(activity);

        InputMethodPopWY pop = new InputMethodPopWY(activity, true, new EditText[]{edit});
        edit.requestFocus();
        assertTrue(pop.isShowing());
        View board = pop.getContentView();
        // The board is laid out at the pop's size so that the keys' rectF, whose centres tap()
        // touches, have positions.
        board.layout(0, 0, pop.getWidth(), pop.getHeight());
        KeyboardController controller = pop.keyboardController;
        assertTrue(controller.currentKeyboard instanceof Keyboard_wy);

        // Tapping a letter key inserts its tag, so the expected text is read from the key rather
        // than written out.
        String letter = controller.currentKeyboard.getKeys().get(0).tag;
        tap(board, controller.currentKeyboard.getKeys().get(0));
        assertEquals(letter, edit.getText().toString());

        tap(board, key(controller, "shift_en"));
        String shifted = controller.currentKeyboard.getKeys().get(0).tag;
        // After shift_en the first key is the first entry of R.array.wy_lock, and tapping it
        // appends that entry.
        assertEquals(activity.getResources().getStringArray(R.array.wy_lock)[0], shifted);
        tap(board, controller.currentKeyboard.getKeys().get(0));
        assertEquals(letter + shifted, edit.getText().toString());

        tap(board, key(controller, "123"));
        assertTrue(controller.currentKeyboard instanceof Keyboard_num);
        tap(board, key(controller, "7"));
        assertEquals(letter + shifted + "7", edit.getText().toString());

        tap(board, key(controller, "delete"));
        assertEquals(letter + shifted, edit.getText().toString());

        tap(board, key(controller, "done"));
        assertFalse(pop.isShowing());
    }

    /** A field laid out after another view that holds the focus, so that focusing the field opens the pop. */
    private static EditTextKeyboard fieldAfterAnother(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        View other = new View(activity);
        // A plain View cannot take focus, so it is made focusable in touch mode; it then holds the
        // focus, and the field's later requestFocus is a real focus change.
        other.setFocusableInTouchMode(true);
        EditTextKeyboard edit = new EditTextKeyboard(activity);
        root.addView(other);
        root.addView(edit);
        activity.setContentView(root);
        other.requestFocus();
        return edit;
    }

    @Test
    public void doneKeyShowsTheTextSetBeforeTheFieldIsFocused() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditTextKeyboard edit = fieldAfterAnother(activity);

        InputMethodPopWY pop = new InputMethodPopWY(activity, true, new EditText[]{edit});
        // The text is set while the keyboard is not yet shown and must still be on the done key
        // once focus brings it up.
        pop.setBtDoneText("Search");
        edit.requestFocus();
        KeyboardController controller = pop.keyboardController;
        assertTrue(controller.currentKeyboard instanceof Keyboard_wy);
        assertEquals("Search", key(controller, "done").getContent());
    }

    @Test
    public void heldDeleteStopsWhenTheTouchIsCancelled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditTextKeyboard edit = new EditTextKeyboard(activity);
        activity.setContentView(edit);
        InputMethodPopWY pop = new InputMethodPopWY(activity, true, new EditText[]{edit});
        edit.requestFocus();
        edit.setText("hello");
        // The cursor sits at the end, after the five characters, so any delete would remove the
        // final o.
        edit.setSelection(5);
        View board = pop.getContentView();
        board.layout(0, 0, pop.getWidth(), pop.getHeight());
        BaseKey delete = key(pop.keyboardController, "delete");

        long now = SystemClock.uptimeMillis();
        float x = delete.rectF.centerX(), y = delete.rectF.centerY();
        // Down and then cancel, never up, 50 ms apart; idling the main looper for 2 s afterwards
        // runs anything the press scheduled, and the text must still be hello with the key no
        // longer pressed.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("hello", edit.getText().toString());
        assertFalse(delete.isPressDown);
    }

    private static BaseKey key(KeyboardController controller, String tag) {
        for (BaseKey key : controller.currentKeyboard.getKeys()) {
            if (tag.equals(key.tag)) {
                return key;
            }
        }
        // A missing tag fails the test with the tag in its message.
        throw new AssertionError("no key " + tag);
    }

    /**
     * Both events share the down time and hit the key's centre, with the up 50 ms after the down.
     */
    private static void tap(View board, BaseKey key) {
        long now = SystemClock.uptimeMillis();
        float x = key.rectF.centerX(), y = key.rectF.centerY();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
