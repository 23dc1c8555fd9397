/*
 * Shows a stored message's image as a dialog-style screen, looked up by the id passed in the start
 * intent; if no message is found, it closes at once. A touch listener records where the press
 * began, and the click handler uses that point to choose between closing and acting on the
 * message. Acting marks the message read, resolves its action through STCMsgModule and opens the
 * matching screen. Sign-in first goes through a login round trip when the user is logged out. On
 * destroy, it announces the dismissal on the EventBus and releases the message service.
 */
package com.dalnorix.kork.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnorix.kork.event.MsgDialogDismissEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.db.table.Message;
import com.dalnorix.kork.module.msg.STCMsgModule;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.page.msgcenter.MsgDetailActivity;
import com.dalnorix.kork.page.msgcenter.MsgService;
import com.dalnorix.kork.page.signin.SignInActivity;
import com.dalnorix.kork.utils.action.Action1;
import com.valsarex.kanku.R;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.greenrobot.eventbus.EventBus;

public class MsgDialogActivity extends BaseActivity {
    private static final String TAG = "MsgDialogActivity";

    public static final String INTENT_MSG_ID = "msgId";

    private ImageView contentIV;
    /**
     * Side of the top-right square of the image that acts as a close button, converted from 24 dp
     * to pixels in onCreate.
     */
    private int closeSquareLenPx;

    private MsgService msgService = new MsgService();
    private Message msg;
    /**
     * Written on ACTION_DOWN and read by the click handler, because OnClickListener is not given
     * touch coordinates.
     */
    private Point downPoint = new Point();

    public static void start(Context context, String msgId) {
        Intent starter = new Intent(context, MsgDialogActivity.class);
        starter.putExtra(INTENT_MSG_ID, msgId);
        context.startActivity(starter);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeSquareLenPx = UIUtil.dip2px(this, 24);

        // Must run before queryForId, which reads through this service.
        msgService.onCreate(this);

        setContentView(R.layout.activity_dialog_new_msg);
        contentIV = this.findViewById(R.id.iv_content);

        String id = getIntent().getStringExtra(INTENT_MSG_ID);
        Log.d(TAG, "onCreate: id = " + id);
        msg = msgService.queryForId(id);

        if (msg != null) {
            Glide.with(this).load(msg.show_content_image).into(contentIV);
            contentIV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downPoint.x = (int) event.getX();
                        downPoint.y = (int) event.getY();
                    }
                    // Returning false leaves the event unconsumed, so the view's normal click
                    // handling still fires onClick.
                    return false;
                }
            });
            contentIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleImgOnClick(downPoint.x, downPoint.y);
                }
            });
        } else {
            finish();
        }
    }

    private void handleImgOnClick(int downX, int downY) {
        if (msg == null) {
            return;
        }

        int width = contentIV.getWidth();
        // Hits in the top-right square close the dialog. If the square is 48 px and the image is
        // 600 px wide, a press at (560, 30) closes it. Presses at (560, 60) or (500, 30) run the
        // message action instead.
        if (downX > width - closeSquareLenPx && downY < closeSquareLenPx) {
            finish();
        } else {
            if (!msg.isRead) {
                // The result is ignored; navigation below does not wait for the read flag to be
                // saved.
                msgService.setRead(msg.id, new Action1<Exception>() {
                    @Override
                    public void call(Exception e) {
                    }
                });
            }

            STCMsgModule.parseAction(msg.action, msg.action_params, new STCMsgModule.ParseActionResultCallback() {
                @Override
                public void openWeb(String page_url) {
                    BusinessActivity.forward(MsgDialogActivity.this, page_url);
                    finish();
                }

                @Override
                public void openSpecialPage(String title, String param) {
                    ColumnListActivity.forward(MsgDialogActivity.this, title, param);
                    finish();
                }

                @Override
                public void openPlayer(PlayerActivity.Builder builder) {
                    PlayerActivity.forward(MsgDialogActivity.this, builder.create());
                    finish();
                }

                @Override
                public void openMsgDetail() {
                    MsgDetailActivity.start(MsgDialogActivity.this, msg.id);
                    finish();
                }

                @Override
                public void openMediaAssetList(String searchArea, String searchTag, String defaultPlayId) {
                    VodListActivity.forward(MsgDialogActivity.this, searchArea, searchTag, defaultPlayId);
                    finish();
                }

                @Override
                public void openSigninPage() {
                    // A logged-out user is sent to login for a result, and this dialog stays open
                    // until onActivityResult handles it.
                    if (AccountManager.getInstance().isUserLogin()) {
                        SignInActivity.forward(MsgDialogActivity.this);
                        finish();
                    } else {
                        startActivityForResult(new Intent(MsgDialogActivity.this, LoginActivity.class),
                                REQUEST_CODE_LOGIN_BEFORE_SIGN_IN);
                    }
                }

                @Override
                public void unsupportedAction() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();

        // Posted on every destroy, including when no message was found in onCreate, so listeners
        // always learn that the dialog is gone.
        EventBus.getDefault().post(new MsgDialogDismissEvent());
        msgService.onDestroy();
    }


    /**
     * Tags the login launched from openSigninPage so that onActivityResult can tell its result
     * apart.
     */
    private static final int REQUEST_CODE_LOGIN_BEFORE_SIGN_IN = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN_BEFORE_SIGN_IN) {
            // Only the logged-in result goes on to sign-in; any other result leaves the dialog open.
            if (resultCode == LoginActivity.ACTIVITY_RESULT_LOGIN_OK) {
                SignInActivity.forward(this);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
