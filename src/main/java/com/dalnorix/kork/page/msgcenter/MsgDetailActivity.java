/*
 * Shows the images of one message in a vertical list, found by the message id passed in by start.
 * onCreate reads that id from the intent and asks MsgService for the detail. If the load fails, or
 * no message has that id, the network error view is shown. Otherwise msgDetailBean is stored, the
 * content view appears, and syncImageViews fills one ImageView per image URL.
 */
package com.dalnorix.kork.page.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

public class MsgDetailActivity extends BaseActivity {
    //    #region --- StarterArgs
    private static final String STARTER_MSG_ID = "msgId";

    public static void start(Context context, String msgId) {
        Intent starter = new Intent(context, MsgDetailActivity.class);
        starter.putExtra(STARTER_MSG_ID, msgId);
        context.startActivity(starter);
    }
//    #endregion

//    #region --- Fields
    private MsgService msgService = new MsgService();
    /**
     * Set only after a successful load, before syncImageViews, which reads it.
     */
    private MsgService.MsgDetailBean msgDetailBean;

    private LinearLayout imgsLayout;
    private ActionBarController actionBar;
    private View contentLayout;
    private LoadStatusView loadStatusView;
//    #endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_msg_detail);

        this.msgService.onCreate(this);

        this.imgsLayout = (LinearLayout) this.findViewById(R.id.layout_imgs);
        this.actionBar = new ActionBarController(this.findViewById(R.id.action_bar));
        this.contentLayout = this.findViewById(R.id.scroll_view);
        this.loadStatusView = (LoadStatusView) this.findViewById(R.id.load_status_view);

        this.initActionBar();

        // A missing extra yields null, which is passed on to the service as the id.
        String msgId = this.getIntent().getStringExtra(STARTER_MSG_ID);
        this.msgService.getMsgDetail(msgId, new Action2<MsgService.MsgDetailBean, Exception>() {
            @Override
            public void call(MsgService.MsgDetailBean msgDetail, Exception err) {
                // A null detail with no error means no stored message has this id; both cases show
                // the same error view.
                if (err != null || msgDetail == null) {
                    MsgDetailActivity.this.showError();
                } else {
                    MsgDetailActivity.this.msgDetailBean = msgDetail;
                    MsgDetailActivity.this.showContent();
                    MsgDetailActivity.this.syncImageViews();
                }
            }
        });
    }

    private void syncImageViews() {
        // Child views are rebuilt only when their count differs from the image count. With 0
        // children and 3 images, three ImageViews are created, and a later call with 3 images
        // reuses them.
        if (this.imgsLayout.getChildCount() != this.msgDetailBean.imgs.size()) {
            this.imgsLayout.removeAllViews();
            for (int i = 0; i < this.msgDetailBean.imgs.size(); i++) {
                ImageView child = new ImageView(this);
                child.setScaleType(ImageView.ScaleType.FIT_XY);
                child.setAdjustViewBounds(true);
                // Each view takes the full width and a height from its content; adjustViewBounds
                // lets the height follow the image's aspect ratio as it scales.
                this.imgsLayout.addView(child, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        // Images are assigned by index, so child i shows the i-th URL of the list.
        for (int i = 0; i < this.msgDetailBean.imgs.size(); i++) {
            String img = this.msgDetailBean.imgs.get(i);
            ImageView imageView = (ImageView) this.imgsLayout.getChildAt(i);
            BitmapLoader.getInstance().setBitmap(imageView, img);
        }
    }

    private void initActionBar() {
        this.actionBar.setTitle(this.getString(R.string.msg_center));
    }

    private void showError() {
        this.contentLayout.setVisibility(View.GONE);
        this.loadStatusView.showError(R.string.tips_network_err, null);
    }

    private void showContent() {
        this.contentLayout.setVisibility(View.VISIBLE);
        this.loadStatusView.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.msgService.onDestroy();
    }
}
