/*
 * Base screen for video playback. The static forward methods pick the VOD or live subclass from
 * the video type stored in a Bundle, and Builder produces that Bundle under the TAG_ keys. On
 * creation, and in VodActivity on a new intent, setGeneralParams copies the Bundle into the shared
 * mediaParams, which later supplies the page analytics fields. Subclasses must assign
 * playPresenter before onStart, onDestroy or the flow dialog reach it, and must call
 * setupConstraintSet before a rotation reaches transfer. A flow-buy event shows a dialog whose buy
 * path sets a flag so that playback resumes on the next onStart.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.WebVideoParam;
import com.dalnorix.kork.event.NetTypeChangeEvent;
import com.dalnorix.kork.event.PlayerShowFlowBuyDialogEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.contract.PlayContract;
import com.dalnorix.kork.utils.ActivityUtils;
import com.dalnorix.kork.utils.EventBusUtil;
import com.dalnorix.kork.utils.NetworkMonitorReceiver;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.library.dlna.MultiScreenManager;
import com.valsarex.kanku.R;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放器界面
 */
public abstract class PlayerActivity extends BaseActivity {
  public static final String TAG_VIDEO_ID = "video_id";
  public static final String TAG_MEDIA_ASSETS_ID = "mediaAssetsId";
  public static final String TAG_VIDEO_TYPE = "videoType";
  public static final String TAG_PLAYBACK_DAY = "playbackDay";
  public static final String TAG_PLAYBACK_TIME = "playbackTime";
  public static final String TAG_VIDEO_INDEX = "videoIndex";
  public static final String TAG_VIDEO_NAME = "videoName";
  public static final String TAG_CATEGORY_ID = "categoryId";
  public static final String TAG_QUALITY = "quality";
  public static final String TAG_RECOMMEND_CODE = "recommendCode";
  public static final String TAG_USE_CACHE = "useCache";
  public static final String TAG_SPECIAL_ID = "specialId";
  public static final String TAG_SPECIAL_NAME = "specialName";
  /**
   * The launch values travel as one nested Bundle stored under this key, not as separate Intent
   * extras, so readers must call getBundleExtra(TAG_BUNDLE) first.
   */
  public static final String TAG_BUNDLE = "args";
  public static final String TAG_WEB_VIDEO_PARAM = "webVideoParam";

  /**
   * Final and rebuilt in place rather than replaced, so any code holding this object sees the ids
   * of the latest launch Bundle; it holds three empty strings until the first Bundle is read.
   */
  protected final MediaParams mediaParams = new MediaParams("", "", "");
  protected NetworkMonitorReceiver networkMonitorReceiver;

  /**
   * Set when the user chooses to buy in the flow dialog; onStart consumes it once and restarts
   * playback.
   */
  protected boolean isNeedContinueVideoWhenOnStart = false;
  private ConstraintLayout mConstraintLayout;
  protected PlayContract.Presenter playPresenter;
  private ConstraintLayout.LayoutParams pauseAdParams;
  /**
   * mConstraintSet1 is cloned from the live layout and applied in portrait; mConstraintSet2 is
   * loaded from a layout resource and applied in landscape.
   */
  private ConstraintSet mConstraintSet1 = new ConstraintSet();
  private ConstraintSet mConstraintSet2 = new ConstraintSet();

  /**
   * Opens the player that matches the Bundle's video type: VOD goes to VodActivity and every other
   * non-null type goes to LiveActivity. Nothing starts for a null context, a null or empty Bundle,
   * or a Bundle without TAG_VIDEO_TYPE; a value under that key that is not a VideoType throws
   * ClassCastException.
   */
  public static void forward(Context ctx, Bundle bundle) {
    if (ctx == null || bundle == null || bundle.isEmpty()) {
      return;
    }
    Intent intent = new Intent();
    intent.putExtra(TAG_BUNDLE, bundle);
    Serializable videoTypeObj = bundle.getSerializable(TAG_VIDEO_TYPE);
    if (videoTypeObj != null) {
      MediaParams.VideoType videoType = (MediaParams.VideoType) videoTypeObj;
      //根据视频类型，跳转到不同的播放界面，
      if (videoType == MediaParams.VideoType.VOD) {
        intent.setClass(ctx, VodActivity.class);
      } else {
        intent.setClass(ctx, LiveActivity.class);
      }
      ctx.startActivity(intent);
    }
  }

  /**
   * Same routing as forward, plus FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start it,
   * and FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing instance of the
   * target in its task.
   */
  public static void forwardNewTask(Context ctx, Bundle bundle) {
    if (ctx == null || bundle == null || bundle.isEmpty()) {
      return;
    }
    Intent intent = new Intent();
    intent.putExtra(TAG_BUNDLE, bundle);
    Serializable videoTypeObj = bundle.getSerializable(TAG_VIDEO_TYPE);
    if (videoTypeObj != null) {
      MediaParams.VideoType videoType = (MediaParams.VideoType) videoTypeObj;
      //根据视频类型，跳转到不同的播放界面，
      if (videoType == MediaParams.VideoType.VOD) {
        intent.setClass(ctx, VodActivity.class);
      } else {
        intent.setClass(ctx, LiveActivity.class);
      }
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      ctx.startActivity(intent);
    }
  }

  /**
   * Copies the launch Bundle into mediaParams; a null Bundle leaves the previous values untouched.
   * Missing keys read as null for strings and enums, false for useCache and 0 for the episode
   * index.
   */
  private void setGeneralParams(Bundle bundle) {
    if (bundle != null) {
      String mediaId = bundle.getString(TAG_VIDEO_ID);
      String assetId = bundle.getString(TAG_MEDIA_ASSETS_ID);
      String categoryId = bundle.getString(TAG_CATEGORY_ID);
      MediaParams.QualityType quality = (MediaParams.QualityType) bundle.getSerializable(TAG_QUALITY);
      MediaParams.VideoType video_type = (MediaParams.VideoType) bundle.getSerializable(TAG_VIDEO_TYPE);
      boolean useCache = bundle.getBoolean(TAG_USE_CACHE);
      String mediaName = bundle.getString(TAG_VIDEO_NAME);

      mediaParams.reBuild(mediaId, assetId, categoryId);
      mediaParams.getRuntime().setQuality(quality);
      mediaParams.getRuntime().setVideoType(video_type);
      mediaParams.getRuntime().setSpecialId(bundle.getString(TAG_SPECIAL_ID));
      mediaParams.getRuntime().setSpecialName(bundle.getString(TAG_SPECIAL_NAME));
      mediaParams.getRuntime().setRecommendCode(bundle.getString(TAG_RECOMMEND_CODE));
      mediaParams.getRuntime().setUseCache(useCache);
      // An empty or missing name does not overwrite the name the runtime holds after reBuild.
      if (!TextUtils.isEmpty(mediaName)) {
        mediaParams.getRuntime().setMediaName(mediaName);
      }

      int index = bundle.getInt(TAG_VIDEO_INDEX, 0);
      mediaParams.getRuntime().setSelectedEpisodeIndex(index);
    }
  }

  /**
   * setIntent keeps getIntent() pointing at the newest launch. Only a VodActivity re-reads the
   * parameters here; a LiveActivity keeps the ones from its creation.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    if (this instanceof VodActivity) {
      setGeneralParams(intent.getBundleExtra(TAG_BUNDLE));
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the display awake while this window is shown, so the screen timeout does not interrupt
    // playback.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setGeneralParams(getIntent().getBundleExtra(TAG_BUNDLE));
    ActivityUtils.setRequestedOrientation(this, true, 2000L);
    MultiScreenManager.getInstance(App.instance).startMulticastService();
    networkMonitorReceiver = new NetworkMonitorReceiver(new NetworkMonitorReceiver.OnNetworkChangeListener() {
      // isFirst belongs to this one listener, so only the first callback in the activity's
      // lifetime is dropped, not the first after each re-registration in onStart; every later
      // change is re-posted as a NetTypeChangeEvent.
      private boolean isFirst = true;
      @Override
      public void onNetworkChanged(int netType) {
        if (isFirst){
          //第一次回调不用处理
          isFirst = false;
        } else {
          EventBus.getDefault().post(new NetTypeChangeEvent(netType));
        }
      }
    });
    // Needed for receiveFlowBuyDialogShow to get events; undone in onDestroy.
    EventBusUtil.regist(this);
  }

  @Override
  protected PageEventValue createPageParams(String pageId) {
    // Adds the current media's ids, name, episode and special fields to the base page parameters,
    // so they reflect whatever setGeneralParams last stored.
    PageEventValue params = super.createPageParams(pageId);
    params.asset_id = mediaParams.getMediaAssetsId();
    params.category_id = mediaParams.getCategoryId();
    params.video_id = mediaParams.getVideoId();
    params.video_name = mediaParams.getRuntime().getMediaName();
    params.episode_id = Tools.getEpisodeId(mediaParams);
    params.special_id = mediaParams.getRuntime().getSpecialId();
    params.special_name = mediaParams.getRuntime().getSpecialName();
    return params;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered here and unregistered in onStop, so network changes are watched only while the
    // activity is visible.
    networkMonitorReceiver.register(this);
    if(isNeedContinueVideoWhenOnStart){
      //流量购买后恢复播放
      isNeedContinueVideoWhenOnStart = false;
      playPresenter.start();
    }
  }

  @Override
  protected void onStop() {
    unregisterReceiver(networkMonitorReceiver);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the multicast service started in onCreate; the presenter is destroyed last, so
    // playPresenter must be non-null by this point.
    MultiScreenManager.getInstance(App.instance).stopMulticastService();
    EventBusUtil.unRegist(this);
    playPresenter.destroy();
  }

  /**
   * 播放器界面横竖屏布局转换，监听系统自动旋转
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    switch (newConfig.orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        transfer(true);
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        transfer(false);
        break;
      // Square or undefined orientations leave the current layout in place.
      default:
        break;
    }
  }

  /**
   * 加载并克隆需要用到的布局
   *
   * @param context          Activity
   * @param layout           需要加载的约束布局
   * @param constraintLayout 主约束布局
   */
  public void setupConstraintSet(Context context, int layout, ConstraintLayout constraintLayout) {
    // Set2 comes from the layout resource and set1 from the current state of constraintLayout, so
    // call this once the main layout is in place and before any orientation change reaches
    // transfer.
    mConstraintSet2.clone(context, layout);
    mConstraintLayout = constraintLayout;
    mConstraintSet1.clone(constraintLayout);
  }

  /**
   * 切换布局
   *
   * @param portrait 是否切换为竖屏模式
   */
  public void transfer(boolean portrait) {
    // Applying a ConstraintSet also applies the visibility it recorded, so the live visibility of
    // the pause-ad and guide views is copied into the chosen set first; otherwise rotation would
    // reset them to how they looked when the set was cloned. Either view may be absent, in which
    // case it is skipped.
    View ad = findViewById(R.id.pause_ad_layout);
    View vg = findViewById(R.id.view_guide);
    if (portrait) {
      if (ad != null) {
        mConstraintSet1.setVisibility(R.id.pause_ad_layout, ad.getVisibility());
      }
      if (vg != null) {
        mConstraintSet1.setVisibility(R.id.view_guide, vg.getVisibility());
      }
      mConstraintSet1.applyTo(mConstraintLayout);
    } else {
      if (ad != null) {
        mConstraintSet2.setVisibility(R.id.pause_ad_layout, ad.getVisibility());
      }
      if (vg != null) {
        mConstraintSet2.setVisibility(R.id.view_guide, vg.getVisibility());
      }
      mConstraintSet2.applyTo(mConstraintLayout);
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  /**
   * 流量购买弹窗
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void receiveFlowBuyDialogShow(PlayerShowFlowBuyDialogEvent event){
    // The subscription runs on the main thread, so the dialog is built and shown on the UI thread.
    showFlowBuyDialog();
  }

  /**
   * 展示流量购买提示
   */
  protected void showFlowBuyDialog(){
    // Buying opens the business screen and marks playback to resume when this activity returns to
    // onStart; declining, or cancelling the dialog, starts playback at once.
    AlertDialog dialog = createFlowBuyDialog(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BusinessActivity.forward(PlayerActivity.this, "3");
        isNeedContinueVideoWhenOnStart = true;
      }
    }, new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        playPresenter.start();
      }
    });
    dialog.show();
  }

  protected AlertDialog createFlowBuyDialog(View.OnClickListener onConfirmClickListener,
                                                  final View.OnClickListener onCancelClickListener){
    final AlertDialog dialog = new AlertDialog(this)
        .builder()
        .setTitle(getString(R.string.player_flow_buy_title))
        .setMsg(getString(R.string.player_flow_buy_content))
        .setPositiveButton(getString(R.string.common_buy), onConfirmClickListener)
        .setNegativeButton(getString(R.string.player_no_thanks), onCancelClickListener);
    // A cancel is routed to the negative listener with a null view, so cancelling behaves like
    // declining; that listener must therefore accept a null argument.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        if (onCancelClickListener != null) {
          onCancelClickListener.onClick(null);
        }
      }
    });
    return dialog;
  }

  /**
   * Collects launch parameters and writes them under the TAG_ keys in create(), producing the
   * Bundle that forward and forwardNewTask expect. The four constructor values are the required
   * ones; episode index defaults to 0 and playback day and time to empty strings, while the other
   * fields stay null or false until set.
   */
  public static class Builder implements Serializable {
    private String videoId;
    private MediaParams.VideoType videoType;
    private String mediaAssetsId;
    private String categoryId;
    private MediaParams.QualityType quality;
    private int videoIndex;
    private String playbackDay;
    private String playbackTime;
    private String videoName;
    private String recommmendCode;
    private boolean useCache;
    private boolean isFromHomePage;
    private String specialId;
    private String specialName;
    private WebVideoParam webVideoParam;

    public Builder(MediaParams.VideoType videoType,
                   String video_id,
                   String mediaAssetsId,
                   String categoryId) {
      this.videoType = videoType;
      this.videoId = video_id;
      this.mediaAssetsId = mediaAssetsId;
      this.categoryId = categoryId;
      this.videoIndex = 0;
      this.playbackDay = "";
      this.playbackTime = "";
    }

    public Builder quality(MediaParams.QualityType quality) {
      this.quality = quality;
      return this;
    }

    public Builder setVideoName(String videoName) {
      this.videoName = videoName;
      return this;
    }

    public Builder setVideoIndex(int index) {
      this.videoIndex = index;
      return this;
    }

    public Builder playbackDay(String txt) {
      this.playbackDay = txt;
      return this;
    }

    public Builder playbackTime(String txt) {
      this.playbackTime = txt;
      return this;
    }

    public Builder isFromHomePage(boolean isFromHomePage){
      this.isFromHomePage = isFromHomePage;
      return this;
    }

    public Builder setRecommmendCode(String recommendCode){
      this.recommmendCode = recommendCode;
      return this;
    }

    public Builder setWebVideoParam(WebVideoParam webVideoParam){
      this.webVideoParam = webVideoParam;
      return this;
    }

    public Builder useCache(boolean useCache){
      this.useCache = useCache;
      return this;
    }

    public Builder setSpecialId(String specialId){
      this.specialId = specialId;
      return this;
    }

    public Builder setSpecialName(String specialName){
      this.specialName = specialName;
      return this;
    }

    public Bundle create() {
      // Null fields are stored as null entries, so setGeneralParams reads back a null quality or
      // video type when none was set.
      Bundle bundle = new Bundle();
      bundle.putSerializable(TAG_VIDEO_TYPE, videoType);
      bundle.putString(TAG_VIDEO_ID, videoId);
      bundle.putString(TAG_MEDIA_ASSETS_ID, mediaAssetsId);
      bundle.putString(TAG_CATEGORY_ID, categoryId);
      bundle.putSerializable(TAG_QUALITY, quality);
      bundle.putInt(TAG_VIDEO_INDEX, videoIndex);
      bundle.putString(TAG_PLAYBACK_DAY, playbackDay);
      bundle.putString(TAG_PLAYBACK_TIME, playbackTime);
      bundle.putString(TAG_VIDEO_NAME, videoName);
      bundle.putString(TAG_RECOMMEND_CODE, recommmendCode);
      bundle.putString(TAG_SPECIAL_ID, specialId);
      bundle.putString(TAG_SPECIAL_NAME, specialName);
      bundle.putSerializable(TAG_WEB_VIDEO_PARAM, webVideoParam);
      bundle.putBoolean(TAG_USE_CACHE, useCache);
      return bundle;
    }
  }
}
