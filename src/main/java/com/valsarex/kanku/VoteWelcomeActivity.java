/*
 * Shows a full-screen picture and a button image under a wait dialog, both downloaded from URLs
 * passed in the launching intent. onCreate reads the intent extras and posts the dialog. It then
 * starts two BitmapDownloaderTask instances, and only the main-picture task, flagged with
 * isOverShow, tells the closeWait handler to dismiss the dialog. Tapping the picture opens another
 * activity chosen by the "next" extra, unless clickFlag was cleared. A "closeWelcomePic" broadcast
 * makes the screen leave through pushOutActivity.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.bralarex.fximgload.HttpDownloadUtil;
import com.bralarex.fximgload.ImageDownloader;
import com.custom.WaitDialog;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.Game_stasic;
import com.valsarex.common.utils.ImageViewUtil;

import java.io.InputStream;

public class VoteWelcomeActivity extends CommonActivity<VoteWelcomeActivity> {

    ImageView button;
    ImageView pic;
    Handler closeWait;
    Dialog waitDialog;

    String butImgUrl;
    String img;
    String next;
    /**
     * Picture taps are allowed unless the intent extra "btnClick" is exactly "1"; a missing extra
     * leaves this true.
     */
    boolean clickFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vote_welcome);

        pic = (ImageView) getImage(R.id.pic);
        button = (ImageView) getView(R.id.toVote);

        Intent intent = getIntent();
        butImgUrl = intent.getStringExtra("btn");
        img = intent.getStringExtra("img");
        next = intent.getStringExtra("next");
        String tempStr = intent.getStringExtra("btnClick");
        if ("1".equals(tempStr)) {
            clickFlag = false;
        }

        setTextViewUKIJTuT(R.id.toVote, R.string.to_vote_button);

        // The dialog is shown from a queued Runnable, so it appears after onCreate returns rather
        // than during it. Until then waitDialog stays null, which the null check in closeWait
        // covers.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                waitDialog = WaitDialog.show(VoteWelcomeActivity.this, "..يۈكلىنىۋاتىدۇ،سەل ساقلاڭ", true, true);
            }
        });

        closeWait = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        };

        initBroadcast("closeWelcomePic", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("closeWelcomePic".equals(intent.getAction())) {
                    pushOutActivity();
                }
            }
        });

        // Both downloads run at once, but only the first, with isOverShow true, can close the wait
        // dialog; the button image arriving has no effect on it.
        new BitmapDownloaderTask(img, pic, true).execute();
        new BitmapDownloaderTask(butImgUrl, button, false).execute();
        initPicAction();// 初始化广告链接
    }

    private void initPicAction() {
        pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickFlag) {
                    // next is trimmed before it is compared with four fixed labels, each leading
                    // to its own activity, and the game branch also starts a Game_stasic task
                    // first. A null or unmatched value makes the tap do nothing.
                    if (next != null) {
                        if (next.trim().equals("投票")) {
                            pushActivity(VoteListTodayActivity.class);
                        } else if (next.trim().equals("游戏")) {
                            Game_stasic gs_get_t = new Game_stasic();
                            gs_get_t.execute();
                            pushActivity(GameActivity.class);
                        } else if(next.trim().equals("订购"))
                        {
                        	pushActivity(SendMsmAndPayActivity.class);
                        }else if(next.trim().equals("流量抢购"))
                        {
                        	pushActivity(FlowEventsJoinActivity.class);
                        }
                    }

                }
            }
        });
    }

    /**
     * 异步加载图片
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

        private String url;
        private ImageView image;
        private boolean isOverShow;

        public BitmapDownloaderTask(String url, ImageView image, boolean isOverShow) {
            this.url = url;
            this.image = image;
            this.isOverShow = isOverShow;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // The URL comes from the constructor; the arguments given to execute are not used.
            InputStream inputStream = HttpDownloadUtil.DOWNLOAD(url);

            Bitmap bitmap = ImageDownloader.readBitMap(inputStream, 1.0);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task discards its result. A null bitmap or view also leaves the image
            // unset and, for the main picture, the wait dialog still showing.
            if (isCancelled()) {
                return;
            }
            if (bitmap != null && image != null) {
                Bitmap bitmapQ = bitmap;
                // Images shorter than the window's maximum height are scaled to the window's
                // maximum width and height; taller ones are shown as decoded.
                if (bitmap.getHeight() < getWindowMaxH()) {
                    bitmapQ = ImageViewUtil.zoomImgWH(bitmap, getWindowMaxW(), getWindowMaxH());
                }
                image.setImageBitmap(bitmapQ);
                if (isOverShow) {
                    closeWait.sendEmptyMessage(1);
                }
            }

        }

    }


}
