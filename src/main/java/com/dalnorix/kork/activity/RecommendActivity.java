/*
 * Shows a screen for recommending the app, with a coloured action bar, one button per share target
 * and a copy-link button. The title colour arrives as an int extra through forward. onClick maps
 * the clicked view to a share platform and hands the app name, icon, text and link to
 * UMShareHelper, or copies the link to the clipboard. Every activity result is passed to the same
 * helper before the base class handles it.
 */
package com.dalnorix.kork.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.dalnorix.library.um.UMShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valsarex.kanku.R;

/**
 * 推荐界面
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG_TITLE_COLOR = "title_color";

  private ActionBarController actionBarController;
  private UMShareHelper umShareHelper;
  /**
   * Stays -1 when no colour is passed, and that value goes to setActionBarColor unchanged.
   */
  private int mTitleColor = -1;

  public static void forward(Context context, int titleColor) {
    Intent intent = new Intent(context, RecommendActivity.class);
    intent.putExtra(TAG_TITLE_COLOR, titleColor);
    context.startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    // Share buttons set share_media and reach the dialog call below; the copy button leaves it
    // null, so it only copies and shows a toast, and unknown ids do nothing.
    SHARE_MEDIA share_media = null;
    switch (v.getId()) {
      case R.id.tv_wechat:
        share_media = SHARE_MEDIA.WEIXIN;
        break;
      case R.id.tv_wechat_circle:
        share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        break;
      case R.id.tv_yixin:
        share_media = SHARE_MEDIA.YIXIN;
        break;
      case R.id.tv_yixin_circle:
        share_media = SHARE_MEDIA.YIXIN_CIRCLE;
        break;
      case R.id.tv_copy_url:
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("kork url", getString(R.string.recommend_share_url));
        clipboard.setPrimaryClip(clip);
        CustomToast.show(this, getString(R.string.recommend_copy_clipboard_success));
        break;
      default:
        break;
    }

    if (share_media != null) {
      umShareHelper.showShareDialog(getString(R.string.app_name), R.mipmap.ic_launcher, getString(R.string.recommend_share_content),
          getString(R.string.recommend_share_url), share_media);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recommend);
    // Created before initView attaches the click listeners, so onClick never sees a null helper.
    umShareHelper = new UMShareHelper(this);
    // Runs before initView so mTitleColor is read before the action bar colour is applied.
    initDataFromIntent();
    initView();
  }

  private void initView() {
    actionBarController = new ActionBarController(findViewById(R.id.action_bar));
    actionBarController.setTitle(getResources().getString(R.string.txt_recommend_kork));
    actionBarController.setActionBarColor(mTitleColor);
    findViewById(R.id.tv_wechat).setOnClickListener(this);
    findViewById(R.id.tv_wechat_circle).setOnClickListener(this);
    findViewById(R.id.tv_yixin).setOnClickListener(this);
    findViewById(R.id.tv_yixin_circle).setOnClickListener(this);
    findViewById(R.id.tv_copy_url).setOnClickListener(this);
  }

  private void initDataFromIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      mTitleColor = intent.getIntExtra(TAG_TITLE_COLOR, -1);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    umShareHelper.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }
}
