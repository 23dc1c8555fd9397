/*
 * Text-entry screen that sends what the user typed to MultiScreenManager's current device, the one
 * chosen in MultiscreenControllerActivity. onCreate attaches an InputMethodPop to the screen's
 * layout and edit text and sets up the action bar. Send posts the text as a TextEvent and leaves
 * the screen open; cancel closes it.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.IEventDispatcher;
import com.dalnorix.library.dlna.MultiScreenManager;
import com.dalnorix.library.dlna.event.TextEvent;
import com.valsarex.kanku.R;

public class MultiscreenInputActivity extends BaseActivity implements View.OnClickListener {
    public static void forward(Context context) {
        Intent intent = new Intent(context, MultiscreenInputActivity.class);
        context.startActivity(intent);
    }

    private EditText inputEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_multiscreen_input);

        inputEdt = (EditText) findViewById(R.id.multi_edt_input);
        // Given the screen's root layout and an array holding the single edit text.
        inputMethodPop = new InputMethodPop(this, findViewById(R.id.ll_multiscreen_input_activity), true, new EditText[]{inputEdt});

        ActionBarController actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setActionBarColor(getResources().getColor(R.color.app));
        actionBarController.setTitle(getResources().getString(R.string.multi_virtual_input));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multi_btn_cancel:
                finish();
                break;
            case R.id.multi_btn_send:
                // Reads the same view as inputEdt; empty text is not sent.
                String text = ((TextView) findViewById(R.id.multi_edt_input)).getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    seedSTBText(text);
                }
                break;
        }
    }

    /**
     * Text is dropped when no device is current; no result listener is passed, so no delivery
     * feedback reaches the user.
     */
    private void seedSTBText(String text) {
        DeviceInfo targetDevice = MultiScreenManager.getInstance(App.instance).getCurrentDevice();
        if (targetDevice != null) {
            IEventDispatcher dispatcher = MultiScreenManager.getInstance(App.instance).getEventDispatcher();
            dispatcher.dispatchEvent(targetDevice, new TextEvent(text), null);
        }
    }

}
