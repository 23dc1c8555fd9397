/*
 * Drives one video playback session by coordinating a view, a request manager, a model that
 * supplies the media-player core, and the runtime state inside MediaParams. Playback begins with
 * beginAuthCheck. Its answer arrives as a CheckAuthEvent on the main thread, and a pass or preview
 * grant leads to a URL request whose GetUrlEvent picks a cached or streamed URI for the player.
 * The player then calls back onPrepared, onInfo, onError, onCompletion and a per-second progress
 * tick. Runtime fields in MediaParams (positions, preview mode, pause intent, lock) carry
 * decisions across these callbacks and across surface loss, which releases the player and later
 * re-runs authorization. Statistics and integral-reporting hooks are notified at each transition
 * only when they were enabled.
 */
package com.dalnorix.kork.player.mvp.presenter;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.TimedText;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;
import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.VIPActivity;
import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;
import com.dalnorix.kork.event.CheckAuthEvent;
import com.dalnorix.kork.event.DlnaChangeEvent;
import com.dalnorix.kork.event.GetUrlEvent;
import com.dalnorix.kork.event.NetTypeChangeEvent;
import com.dalnorix.kork.event.PauseAdEndEvent;
import com.dalnorix.kork.event.PauseAdShowEvent;
import com.dalnorix.kork.event.PlayBillChangeEvent;
import com.dalnorix.kork.event.PlayerShowFlowBuyDialogEvent;
import com.dalnorix.kork.event.QualityChangeEvent;
import com.dalnorix.kork.event.ShareReturnEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.GuestAccoutUtils;
import com.dalnorix.kork.module.IntegralReporter;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.player.basic.BufferSpeedHelper;
import com.dalnorix.kork.player.module.PlayRequestManager;
import com.dalnorix.kork.player.mvp.bean.EpisodeList;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.PlayBill;
import com.dalnorix.kork.player.mvp.bean.PlayTipsType;
import com.dalnorix.kork.player.mvp.bean.VideoUri;
import com.dalnorix.kork.player.mvp.contract.PlayContract;
import com.dalnorix.kork.player.mvp.model.PlayModel;
import com.dalnorix.kork.utils.ActivityUtils;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.DlnaTools;
import com.dalnorix.kork.utils.EventBusUtil;
import com.dalnorix.kork.utils.NetworkMonitorReceiver;
import com.dalnorix.kork.utils.ShakeSensorEventListener;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.library.dlna.MultiScreenManager;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.IMediaPlayerCallBack;
import com.dalnorix.library.player.core.OnReleaseListener;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.util.BaseUtils;

/**
 * Presenter for the playback contract that also acts as the player's event callback, because
 * setVideoURI registers it on the media player.
 */
public class PlayPresenter implements PlayContract.Presenter {

    protected Context context;
    protected PlayContract.View playView;//影响对象
    protected PlayRequestManager playRequestManager;
    protected MediaParams mediaParams;
    protected ShakeSensorEventListener shakeSensorEventListener;//监听手机晃动
    private PlayModel playModel;//提供各种公共参数业务操作
    private IMediaPlayer mediaPlayer;//mediaplayer封装类提供prepare作用


    /*属性*/
    private ISTCPlayAction bigDataPlayAction;//大数据热点统计
    /**
     * Statistics parameters reused across sessions; they are created once, resynced before
     * requests, on URL receipt and on prepare, and their current_position is written just before
     * each drag, pause, buffer-end, error and completion report.
     */
    private PlayParams bigDataParams;
    /**
     * Video type captured at beginAuthCheck so that release can report position 0 for live streams
     * even if the runtime type has changed since.
     */
    private MediaParams.VideoType bigDataVideoType;//大数据热点统计
    /**
     * Makes buffering reports edge-triggered, so repeated buffer-start or buffer-end codes produce
     * one startBuffer/endBuffer pair.
     */
    private boolean isBuffering;//大数据热点统计
    /**
     * Separates first play from resume: start reports play() once and endPause() afterwards, and
     * pause reports startPause only after a play; initBigData and release reset it.
     */
    private boolean isStartPlay;//大数据热点统计
    /**
     * Per-instance flag, so one presenter shows the flow-purchase dialog at most once.
     */
    private boolean hasShowFlowBuyDialog;//是否显示订购提示
    /*是不是第一次导致进入播放器*/
    private boolean isFirstPrepare = true;
    /*是否prepare（e.prepared回调）*/
    private boolean isPrepared;

    /**
     * Upper bound on the static counter below.
     */
    private static final int FLOW_BUY_DIALOG_SHOW_COUNT = 2;
    /**
     * Static, so the limit counts dialogs across every PlayPresenter instance in the process; the
     * shown code only increments it, so after two shows later presenters skip the dialog.
     */
    public static int sFlowBuyDialogHasShowCount = 0;

    /*生命周期管理监听*/
    private ExternalEventReceiver eventReceiver;
    /**
     * Stays null unless setEnableIntegralReport(true) is called; every hook below checks for null.
     */
    private IntegralReporter integralReporter;

    /**
     * Registers on the EventBus immediately, so auth and URL events can arrive before onCreate;
     * destroy removes the registration. The media player comes from PlayModel and is the same core
     * for the presenter's whole lifetime.
     */
    PlayPresenter(Context context, MediaParams mediaParams, PlayContract.View playView) {
        this.context = context;
        this.mediaParams = mediaParams;
        this.playView = playView;
        playRequestManager = new PlayRequestManager(mediaParams);
        playModel = new PlayModel(mediaParams, context);
        mediaPlayer = playModel.getMediaPlayerCore();
        EventBusUtil.regist(this);
    }

    /**
     * When reporting is off it returns before touching any field, so bigDataPlayAction keeps its
     * previous value (null if never created) and all statistics hooks are skipped.
     */
    private void initBigData() {
        if (!BigDataManager.isOpenReport()) {
            return;
        }
        // Placeholder values only; syncBigDataParams overwrites the identifying fields on the next
        // line.
        if (bigDataParams == null) {
            bigDataParams = new PlayParams("", "", "", VideoType.VOD, "", "", 0, 0, "", "", "", "", 0);
        }
        syncBigDataParams(bigDataParams);
        // A new play action is created on every auth check; its supplier returns the shared
        // bigDataParams object, so later writes to that object are seen by the action.
        bigDataPlayAction = STCBigData.playActionCreate(new IPlayData() {
            @Override
            public PlayParams getPlayParams() {
                return bigDataParams;
            }
        });
        // Fresh session flags, so the next start reports play() rather than endPause().
        isBuffering = false;
        isStartPlay = false;
    }

    /**
     * Enabling twice keeps the existing reporter; disabling stops and discards it, so a later
     * enable builds a new one.
     */
    protected void setEnableIntegralReport(boolean enable) {
        if (enable) {
            if (integralReporter == null) {
                integralReporter = new IntegralReporter(
                        ConstantUtils.getGlobalParams("mobile_points_system_report_address"),
                        new IntegralReporter.ReportBean.Updater() {
                            @Override
                            public void update(IntegralReporter.ReportBean reportBean) {
                                // Position is in milliseconds and is truncated to whole seconds,
                                // e.g. 65432 becomes 65.
                                reportBean.curProgress = (int) (mediaPlayer.getCurrentPosition() / 1000);
                            }
                        });
            }
        } else {
            if (integralReporter != null) {
                integralReporter.stop();
                integralReporter = null;
            }
        }
    }

    /**
     * Copies identifiers from mediaParams into the given params. The video type is mapped by enum
     * constant name, so a MediaParams.VideoType name missing from VideoType makes valueOf throw
     * IllegalArgumentException.
     */
    protected void syncBigDataParams(PlayParams params) {
        params.asset_id = mediaParams.getMediaAssetsId();
        params.category_id = mediaParams.getCategoryId();
        params.video_id = mediaParams.getVideoId();
        params.video_type = VideoType.valueOf(mediaParams.getRuntime().getVideoType().toString());
        params.video_name = mediaParams.getRuntime().getMediaName();
        params.event_status = "";
        params.page_id = PagePathType.p_player.toString();
        params.episode_id = Tools.getEpisodeId(mediaParams);
        params.media_id = mediaParams.getRuntime().getMediaId();
        params.putExt_info("recommend_code", mediaParams.getRuntime().getRecommendCode());
        params.putExt_info("p_id", "");
        params.putExt_info("p_name", "");
        params.putExt_info("special_id", mediaParams.getRuntime().getSpecialId());
        params.putExt_info("special_name", mediaParams.getRuntime().getSpecialName());
        // Uses the preview-capped duration, so a preview session reports the preview length rather
        // than the full video length.
        params.putExt_info("video_duration", getVideoDurationWithPreview());
    }


    /*生命周期管理*/

    @Override
    public void onCreate() {
        // The shake listener vibrates only when at least one multicast set-top device is known,
        // the video is not a preview and the cast button is allowed; a shake pushes to the set-top
        // box through receiveDlnaChange, which ignores its event argument.
        shakeSensorEventListener = new ShakeSensorEventListener() {

            @Override
            public boolean isVibrator() {
                return MultiScreenManager.getInstance(App.instance).getMulticastStbDevices().size() > 0
                        && !mediaParams.getRuntime().isPreView()
                        && mediaParams.getRuntime().isCanShowDlnaBtn();
            }

            @Override
            public void onSensorShake() {
                receiveDlnaChange(null);
            }
        };
        // Constructing the receiver is also its registration, because its constructor registers
        // itself with the context; onDestroy unregisters it.
        eventReceiver = new ExternalEventReceiver();
    }

    @Override
    public void onCreateView() {
        // Guarded in case onCreate has not created the listener; registration is paired with
        // unRegister in onDestroyView.
        if (shakeSensorEventListener != null) {
            shakeSensorEventListener.register();
        }
        // Duration is 0 while the player reports a negative value, as before prepare.
        playView.initView(mediaParams, getVideoDuration(), mediaPlayer);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {


    }

    @Override
    public void onPause() {


    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroyView() {//只是view被销毁了
        // Saves the play record while only the view is torn down, before the shake listener is
        // unregistered.
        playRequestManager.addPlayRecordByParams();
        if (shakeSensorEventListener != null) {
            shakeSensorEventListener.unRegister();
        }
    }

    @Override
    public void onDestroy() {

        // Clears the restore flag first so that no later onSurfaceCreated re-runs authorization
        // for a destroyed presenter.
        playModel.setNeedRestorePlay(false);

        //释放播放器
        release(null, null);
        context.unregisterReceiver(eventReceiver);
    }

    /**
     * Drops the EventBus subscription and releases the player; the screen broadcast receiver is
     * left to onDestroy.
     */
    @Override
    public void destroy() {
        EventBusUtil.unRegist(this);
        release(null, null);
    }

    /*======== 视图区 =========*/

    @Override
    public void onStartProgressDrag(int progress) {
        // Only reports the drag start; playback keeps running while the user drags.
        if (bigDataPlayAction != null) {
            bigDataParams.current_position = progress;
            bigDataPlayAction.startDrag();
        }
    }

    @Override
    public void onStopProgressDrag(int targetPosition) {
        // seekTo silently ignores targets outside 0..duration, but start still runs, so releasing
        // the slider always leaves playback running.
        seekTo(targetPosition);
        if (!isPlaying()) {
            start();//既是开始也是恢复
        }
        if (bigDataPlayAction != null) {
            bigDataParams.current_position = targetPosition;
            bigDataPlayAction.endDrag();
        }
    }

    @Override
    public void onConfigurationChanged() {
        playView.onConfigurationChanged(mediaParams);
    }

    @Override
    public void onPlayBtnClicked(boolean isPlay) {
        // A play request while already playing does nothing; a pause request always pauses and may
        // show the pause ad.
        if (isPlay && !isPlaying()) {
            start();
        } else if (!isPlay) {
            pause();
        }
    }

    @Override
    public void onLockBtnClicked(boolean lock) {
        mediaParams.getRuntime().setVideoIsLocked(lock);
    }

    @Override
    public void onGoVipClick() {
        VIPActivity.forward(context, mediaParams, true);
    }


    /*======== 网络请求区 =========*/


    /**
     * 开始鉴权。
     * 取消旧的请求，发起新的鉴权请求
     * (错误处理，换集，码流切换，登录)
     */
    @Override
    public void beginAuthCheck() {
        // Order matters: the loading tips show first, a new statistics session starts, pending
        // requests are cancelled before the new check, and isPrepared is cleared so
        // startPlayAfterAd cannot start the previous stream.
        playView.showPlayLoadingTips(getPlayTips(PlayTipsType.LOAD));
        initBigData();
        if (bigDataPlayAction != null) {
            bigDataPlayAction.startApi();
        }
        if (playRequestManager != null) {
            playRequestManager.cancelAll();
            playRequestManager.checkAuthByParams();
        }
        isPrepared = false;
        bigDataVideoType = mediaParams.getRuntime().getVideoType();
    }

    /*鉴权回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void receiveCheckAuth(CheckAuthEvent event) {
        // Branch order decides the outcome: forced logout first, then full access, preview, login,
        // purchase, and finally a generic error.
        try {
            // This new_state value logs out both the account and the guest info, then calls
            // beginAuthCheck again so the check is retried for the logged-out user.
            if (event.getResponse().result != null
                    && "9".equals(event.getResponse().result.new_state)) {
                playView.showLoginTips(getPlayTips(PlayTipsType.LOGIN));
                playView.dismissAndResetLockView();
                endAndCloseBigData();
                AccountManager.getInstance().userLogout();
                GuestAccoutUtils.getInstance().clearUserInfo();
                beginAuthCheck();
                return;
            } else if (event.getResponse() != null
                    && event.getResponse().result != null
                    && event.getResponse().arg_list != null) {
                String state = event.getResponse().result.state;//0:有权限；1:无权限
                String newState = event.getResponse().result.new_state;
                // Treated as seconds and multiplied by 1000 below, e.g. "300" becomes 300000 ms; a
                // non-numeric value becomes 0.
                int previewTime = BaseUtils.string2Int(event.getResponse().arg_list.preview_time, 0);
                ArrayList<N51A7CheckAuthByMedia.Response.Product> productArrayList = event.getResponse().product_list;

                mediaParams.getRuntime().setProductArrayList(productArrayList);
                // A null state throws here and ends in the catch block, which shows the error
                // tips.
                if (state.equals("0")) {
                    mediaParams.getRuntime().setCheckAuthPass(true);
                    playModel.setPreViewMode(false, 0);
                    beginGetVideoUrl();
                } else if (isCanPreview(event.getResponse())) {
                    playModel.setPreViewMode(true, previewTime * 1000);
                    beginGetVideoPreviewUrl();
                } else if ("1".equals(state)
                        && "1".equals(newState)) {
                    playView.showLoginTips(getPlayTips(PlayTipsType.LOGIN));
                    endAndCloseBigData();
                } else if (productArrayList != null && productArrayList.size() != 0
                        && "1".equals(state)) {
                    playView.showVipBuyTips(getPlayTips(PlayTipsType.VIP));
                    playView.dismissAndResetLockView();
                    endAndCloseBigData();
                } else {
                    onError(mediaPlayer, -1, -1);
                    endAndCloseBigData();
                }
            } else {
                onError(mediaPlayer, -1, -1);
                endAndCloseBigData();
            }
        } catch (Exception e) {
            onError(mediaPlayer, -1, -1);
            endAndCloseBigData();
        }
    }

    /**
     * Ends the API timing phase and then closes the statistics action.
     */
    private void endAndCloseBigData() {
        if (bigDataPlayAction != null) {
            bigDataPlayAction.endApi();
            bigDataPlayAction.close();
        }
    }

    /**
     * Previewable only when state is "1", the support flag is "1" and preview_infos holds
     * "start,end". A positive end admits selected indexes below it: "0,3" with ten episodes allows
     * indexes 0 to 2. A negative end counts back from the last episode's index: last index 10 with
     * "0,-2" allows 9 and 10. An end of 0, malformed text or missing fields give false.
     */
    private boolean isCanPreview(N51A7CheckAuthByMedia.Response response) {

        boolean rlt = false;

        try {
            boolean inSupportPreview = "1".equals(response.arg_list.is_support_preview);
            String state = response.result.state;
            if ("1".equals(state)
                    && inSupportPreview
                    && !TextUtils.isEmpty(response.arg_list.preview_infos)) {
                try {
                    String[] sections = response.arg_list.preview_infos.split(",");
                    int start = Integer.parseInt(sections[0]);
                    int end = Integer.parseInt(sections[1]);
                    // The episode list must hold more entries than start, otherwise nothing is
                    // previewable.
                    if (mediaParams.getRuntime().getEpisode().size() > start) {
                        if (end > 0) {//结束集数为正数
                            if (mediaParams.getRuntime().getSelectedEpisodeIndex() < end) {
                                rlt = true;
                            }
                        } else if (end < 0) {// 结束集数为负数
                            ArrayList<EpisodeList.Episode> episodeList = mediaParams.getRuntime().getEpisode().getEpisodeList();
                            // Uses the index stored on the last episode, not the list size, so
                            // gaps in numbering are respected.
                            int maxIndex = episodeList.get(episodeList.size() - 1).getIndex();
                            if (mediaParams.getRuntime().getSelectedEpisodeIndex() > (maxIndex + end)) {
                                rlt = true;
                            }
                        }
                    }
                } catch (PatternSyntaxException
                        | ArrayIndexOutOfBoundsException
                        | NumberFormatException e) {
                    //这里捕获三种情况，第一种情况，格式不正确；第二种，数组越界；第三种，数字格式错误
                }
            }
        } catch (NullPointerException e) {
            //do nothing
        }

        return rlt;
    }


    /**
     * 请求正常视频播放地址
     */
    @Override
    public void beginGetVideoUrl() {
        // The result comes back as a GetUrlEvent, handled in receiveGetUrl.
        playRequestManager.getUriByParams();
    }


    /**
     * 请求预览视频播放地址
     */
    @Override
    public void beginGetVideoPreviewUrl() {
        playRequestManager.getPreUriByParams();
    }


    /*获取播放地址回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void receiveGetUrl(GetUrlEvent event) {

        //获取MediaID
        try {
            // Missing fields are ignored and the previous value is kept; the media id read here
            // drives the offline-cache lookup below.
            mediaParams.getRuntime().setMediaId(event.getResponse().video.index.media.id);
        } catch (Exception e) {
        }

        //获取checkedProductId
        try {
            mediaParams.getRuntime().setCheckedProductId(event.getResponse().arg_list.checked_product_id);
        } catch (Exception e) {
        }

        //同步大数据参数
        if (bigDataPlayAction != null) {
            // Resynced because the media id may have just changed, then the API phase of the
            // statistics session ends.
            syncBigDataParams(bigDataParams);
            bigDataPlayAction.endApi();
        }

        //获取播放地址
        VideoUri videoUri = VideoUri.formatVideoUri(event.getResponse());
        // Same login handling as the auth callback, but without a retry: the user is logged out
        // and playback stops at the login tips.
        if (videoUri != null && videoUri.state == 9) {
            playView.showLoginTips(getPlayTips(PlayTipsType.LOGIN));
            playView.dismissAndResetLockView();
            AccountManager.getInstance().userLogout();
            if (bigDataPlayAction != null)
                bigDataPlayAction.close();
        } else if (!VideoUri.isVideoUrlValidate(videoUri)) {
            if (bigDataPlayAction != null)
                bigDataPlayAction.close();
            onError(mediaPlayer, -1, -1);
        } else {
            /*播放地址有效，设置码流列表，开始prepare*/
            playModel.updateQualityList(event.getResponse());
            playView.updateQualityView(mediaParams.getRuntime().getQuality().toUygString());
            playView.showPlayLoadingTips(getPlayTips(PlayTipsType.LOAD));
            String mediaId = mediaParams.getRuntime().getMediaId();
            OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();
            OfflineCacheEpisode episode = cacheModule.queryEpisodeByMediaId(mediaId);
            // A finished or equivalent download state uses the cached file whatever the cache
            // preference; an in-progress state uses it only when isUseCache is set, which onError
            // clears. An empty cache URL falls back to the network URI.
            if (episode != null && (episode.downloadState == 1 || episode.downloadState == 3)) {
                /*缓存完成*/
                String cacheUrl = cacheModule.getCacheUrl(mediaId);
                if (!TextUtils.isEmpty(cacheUrl)) {
                    setVideoURI(Uri.parse(cacheUrl));
                } else {
                    setVideoURI(videoUri.uri);
                }
            } else if (episode != null
                    && mediaParams.getRuntime().isUseCache()
                    && (episode.downloadState == 0
                    || episode.downloadState == 2)) {
                /*缓存中*/
                String cacheUrl = cacheModule.getCacheUrl(mediaId);
                if (!TextUtils.isEmpty(cacheUrl)) {
                    setVideoURI(Uri.parse(cacheUrl));
                } else {
                    setVideoURI(videoUri.uri);
                }
            } else {
                /*推流播放，没有缓存，没有选中缓存*/
                setVideoURI(videoUri.uri);
            }
        }

    }

    /*dlna显示*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void receiveDlnaChange(DlnaChangeEvent event) {
        // The event content is unused; the current media parameters are pushed to the set-top box.
        DlnaTools.pushToSTB(mediaParams, context);
    }

    /*点击码率回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void receiveQualityChange(QualityChangeEvent event) {
        // Events without a quality type are ignored. The label is read from the runtime, so the
        // sender must already have stored the new quality.
        if (event.qualityType != null) {
            playView.updateQualityView(mediaParams.getRuntime().getQuality().toUygString());
            mediaParams.getRuntime().setManualChangeQuality(true);
            // Cleared so startOrPauseVideo starts the re-prepared stream instead of pausing it.
            mediaParams.getRuntime().setPauseBeforeDestorySurface(false);

            // Re-authorization waits for the release callback, so the new prepare never overlaps
            // the old player.
            release(new OnReleaseListener() {
                @Override
                public void onReleaseComplete(boolean isSuccess, Object object) {
                    beginAuthCheck();
                }
            }, null);
        }
    }

    /*分享回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void receiveShareEvent(ShareReturnEvent event) {
        // Nothing happens once the view is gone; the success tip needs code 200, while the soft
        // keyboard is dismissed for every code.
        if (playView.isAlive()) {
            if (event.getCode() == 200) {
                playView.showShareTips(getPlayTips(PlayTipsType.SHARE));
            }
            playView.dismissSoftInput();
        }
    }

    /*网络提示回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void receiveNetTypeChangeEvent(NetTypeChangeEvent event) {
        // Only types 2 and 3 are handled; other values are ignored. onPrepared also calls this
        // with the current type on the first prepare.
        int netType = event.getNetType();

        if (netType == 2) {
            // The dialog needs all three conditions: not yet shown by this presenter, fewer than
            // two shows overall, and flow ordering supported. The pause skips the ad so it does
            // not compete with the dialog.
            if (!hasShowFlowBuyDialog
                    && sFlowBuyDialogHasShowCount < FLOW_BUY_DIALOG_SHOW_COUNT
                    && App.isSupportFlowOrder()) {
                pauseWithoutAd();
                EventBus.getDefault().post(new PlayerShowFlowBuyDialogEvent());
                sFlowBuyDialogHasShowCount++;
                hasShowFlowBuyDialog = true;
            } else if (mediaPlayer != null && isPlaying()) {
                pause();
            } else {
                // When the error panel is showing, playback is re-requested and then paused; pause
                // sets the pause-before-destroy flag, so the re-prepared stream stays paused.
                if (playView.isErrorReplayShow()) {
                    beginAuthCheck();
                    pause();
                }
            }
        } else if (netType == 3) {
            // Only an error state triggers a retry; a healthy stream is left alone.
            if (playView.isErrorReplayShow()) {
                beginAuthCheck();
            }
        }
    }


    /*======== 播放核心 设置播放资源（自马上stop重设），播放控制（自动闭环）=========*/


    /*设置播放资源*/
    @Override
    public void setVideoURI(Uri uri) {
        // Rewrites the first ".ts" in the URI to ".m3u8", e.g. ".../a.ts?k=1" becomes
        // ".../a.m3u8?k=1"; the dot is escaped in the pattern. The presenter is registered as
        // callback each time a URI is set.
        if (uri != null && mediaPlayer != null) {
            Log.d("mediaPlayer", "setVideoURI:" + uri.toString());
            mediaPlayer.setVideoURI(Uri.parse(uri.toString().replaceFirst("\\.ts", ".m3u8")));
            mediaPlayer.setPlayerEventCallBack(this);
        }
        // The prepare phase is reported even when no URI was passed.
        if (bigDataPlayAction != null)
            bigDataPlayAction.startPrepare();
    }

    @Override
    public Uri getCurrentURI() {
        return mediaPlayer == null ? null : mediaPlayer.getCurrentURI();
    }

    /*释放资源*/
    @Override
    public void release(OnReleaseListener listener, Object object) {
        // The position is read before the player is released; the type snapshotted at
        // beginAuthCheck decides whether live reports 0.
        if (bigDataPlayAction != null) {
            bigDataParams.current_position = bigDataVideoType == MediaParams.VideoType.LIVE ? 0L : mediaPlayer.getCurrentPosition();
            bigDataPlayAction.close();
        }
        if (integralReporter != null) {
            integralReporter.stop();
        }
        // Cleared so the next start after re-preparing reports a fresh play().
        isStartPlay = false;
        if (mediaPlayer != null) {
            // The listener is passed through to the player; callers chain re-authorization or
            // error tips onto its completion.
            mediaPlayer.release(listener, object);
        }
    }

    /*开始播放，类开关行为*/
    @Override
    public void start() {

        // The first start of a session reports play(); later starts report the end of a pause.
        if (bigDataPlayAction != null) {
            if (isStartPlay) {
                bigDataPlayAction.endPause();
            } else {
                bigDataPlayAction.play();
                isStartPlay = true;
            }
        }
        if (integralReporter != null) {
            integralReporter.resume();
        }

        //速度测试
        BufferSpeedHelper.updateTotalSize();

        //修改pause行为的设置
        mediaParams.getRuntime().setPauseBeforeDestorySurface(false);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        //恢复显示和回调
        playView.showPlayStateView();

        //通知广告停止
        EventBus.getDefault().post(new PauseAdEndEvent());
    }

    @Override
    public void pause() {
        pause(true);
    }

    @Override
    public void pauseWithoutAd() {
        pause(false);
    }

    /**
     * 暂停播放
     *
     * @param showPauseAd 是否显示一定条件下的暂停广告
     */
    private void pause(boolean showPauseAd) {

        // Remembered so that a re-pause in startOrPauseVideo after a re-prepare keeps the same ad
        // choice, so a pause without an ad does not bring one back later.
        shouldShowPauseAdWhenReadyPause = showPauseAd;

        if (bigDataPlayAction != null && isStartPlay) {
            // Live streams report position 0; other types report the runtime position kept up to
            // date by onProgressInSecond.
            bigDataParams.current_position = mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.LIVE ? 0L : mediaParams.getRuntime().getMediaPosition();
            bigDataPlayAction.startPause();
        }
        if (integralReporter != null) {
            integralReporter.pause();
        }
        //设置pause行为
        mediaParams.getRuntime().setPauseBeforeDestorySurface(true);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        //恢复显示和回调
        playView.showPauseStateView();

        //通知广告播放
        if (showPauseAd && playModel.isNeedShowPauseAd() && playView.isShown()) {
            EventBus.getDefault().post(new PauseAdShowEvent());
        }
    }

    @Override
    public void seekTo(long position) {
        // Accepts 0..duration inclusive; while the player reports a negative duration every seek
        // is ignored.
        if (mediaPlayer != null
                && position >= 0
                && position <= mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mediaPlayer != null && mediaPlayer.isBuffering();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer.getBufferPercentage();
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void reSize(int width, int height) {
        mediaPlayer.reSize(width, height);
    }

    @Override
    public void setVideoLayout(int layout, float aspectRatio) {
        mediaPlayer.setVideoLayout(layout, aspectRatio);
    }

    @Override
    public void setPlayerEventCallBack(IMediaPlayerCallBack cb) {

    }

    @Override
    public Bitmap getCurrentFrame() {
        return mediaPlayer.getCurrentFrame();
    }

    @Override
    public void onPrepared(Object mp) {

        // Order: statistics and reporter are refreshed, the position is restored, the views are
        // reset, then startOrPauseVideo decides whether to play.
        if (bigDataParams != null)
            syncBigDataParams(bigDataParams);
        isPrepared = true;

        if (bigDataPlayAction != null) {
            bigDataPlayAction.endPrepare();
        }
        if (integralReporter != null) {
            integralReporter.start();
            integralReporter.getReportBean().episodeId = Tools.getEpisodeId(mediaParams);
            integralReporter.getReportBean().videoId = mediaParams.getVideoId();
            // Durations are milliseconds converted to whole seconds.
            integralReporter.getReportBean().videoTimeLen = (int) getVideoDuration() / 1000;
            // Preview sessions cap the reportable progress at the preview length in seconds; full
            // sessions use the whole duration.
            integralReporter.getReportBean().maxCurProgress = mediaParams.getRuntime().isPreView() ? (mediaParams.getRuntime().getPreViewTime() / 1000) : (int) (getVideoDuration() / 1000);
        }

        /*初始化*/
        playModel.setLastPosition(-1);
        // Restores the stored position after a re-authorization, such as a quality change or
        // surface restore.
        syncPlayedPosition();
        playView.resetAllView();
        playView.updateBottomView(getVideoDuration(), 0);
        playView.updateTitleView(playModel.getTitleTips(), playModel.getTitleTipsZh());//播放集数概述

        // Milliseconds cast to int.
        mediaParams.getRuntime().setPlayerDuration((int) mediaPlayer.getDuration());
        if (!mediaParams.getRuntime().isVideoIsLocked()) {
            playView.dismissAndResetLockView();
        }

        // Runs after the views are reset so that the state views it shows are not overwritten.
        startOrPauseVideo();//需要响应打开关闭非全屏，分辨率更改等Runtime的改变

		/*网络环境提示*/
        if (isFirstPrepare) {
            isFirstPrepare = false;
            // Runs once per presenter, on the first prepare, so the network prompt logic sees the
            // current connection type.
            receiveNetTypeChangeEvent(new NetTypeChangeEvent(NetworkMonitorReceiver.getNetworkType(context)));
        }

		/*判断是否需要显示预览条*/
        int previewTime = (int) getVideoDurationWithPreview();
        if (mediaParams.getRuntime().isPreView()) {
            playView.setPreviewTime(previewTime);
        } else {
            playView.setPreviewTime(0);
        }
    }

    @Override
    public boolean onInfo(Object mp, int what, int extra) {
        // Only two codes are acted on, and any code returns true. The isBuffering flag turns
        // repeated start or end codes into a single transition.
        switch (what) {
            // 开始缓冲
            case 513:
                playView.showPlayBufferTips();

                //状态变换
                if (!isBuffering) {
                    isBuffering = true;
                    if (bigDataPlayAction != null) {
                        // The integral reporter is paused during buffering, so stalled time is not
                        // counted.
                        bigDataPlayAction.startBuffer();
                    }
                    if (integralReporter != null) {
                        integralReporter.pause();
                    }
                }
                break;
            // 缓冲结束
            case 514:
                playView.dismissPlayBufferTips();

                //状态变换
                if (isBuffering) {
                    isBuffering = false;
                    if (bigDataPlayAction != null) {
                        bigDataParams.current_position = mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.LIVE ? 0L : mediaParams.getRuntime().getMediaPosition();
                        bigDataPlayAction.endBuffer();
                    }
                    if (integralReporter != null) {
                        integralReporter.resume();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onError(Object mp, int what, int extra) {
        // The what and extra values are ignored; every error is handled the same way.
        if (bigDataPlayAction != null) {
            bigDataParams.current_position = mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.LIVE ? 0L : mediaParams.getRuntime().getMediaPosition();
            bigDataPlayAction.error();
        }
        //释放成功后显示错误提示
        release(new OnReleaseListener() {
            @Override
            public void onReleaseComplete(boolean isSuccess, Object object) {
                playView.dismissAllPop();
                Log.d("mediaplay", "onError 播放错误:" + PlayTipsType.ERROR);
                playView.showPlayErrorTips(getPlayTips(PlayTipsType.ERROR));

                // The lock view is reset only in landscape while the screen is locked.
                if (playView.isLock() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    playView.dismissAndResetLockView();
                }
            }
        }, null);

        // Cleared at once, before the release completes, so the next GetUrlEvent ignores a partial
        // download and streams from the network.
        mediaParams.getRuntime().setUseCache(false);
        return true;
    }


    /*======== 播放核心子事件回调 =========*/

    @Override
    public void onBufferingUpdate(Object mp,
                                  int percent) {

    }

    @Override
    public void onCompletion(Object mp) {

        // Playback is not released here and no completion tips are shown; only popups, the lock,
        // statistics and the reporter are closed.
        playView.dismissAllPop();
        playView.dismissAndResetLockView();
        if (bigDataPlayAction != null) {
            bigDataParams.current_position = mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.LIVE ? 0L : mediaParams.getRuntime().getMediaPosition();
            bigDataPlayAction.complete();
        }
        if (integralReporter != null) {
            integralReporter.stop();
        }
    }

    @Override
    public void onSeekComplete(Object mp) {

    }

    @Override
    public void onTimedText(Object mp, TimedText text) {

    }

    @Override
    public void onProgressInSecond() {
        // Does nothing while paused or buffering-stopped, so stored positions freeze at the last
        // playing second.
        if (isPlaying()) {

            long position = mediaPlayer.getCurrentPosition();
            long duration = getVideoDurationWithPreview();

            if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.LIVE) {
                if (mediaParams.getRuntime().isPreView()) {
                    // In a live preview the position never falls below the saved preview position,
                    // so a restarted stream cannot reset the preview allowance.
                    position = Math.max(position, mediaParams.getRuntime().getPreMediaPosition());
                }
                playView.showLiveBottomBar();

            } else if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.VOD) {
                playView.showVodBottomBar(position);
            } else if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.PLAYBACK) {
                playView.showVodBottomBar(position);
            }


            // Stored positions feed syncPlayedPosition after a re-prepare and the statistics
            // reports.
            mediaParams.getRuntime().setMediaPosition(position);

            if (mediaParams.getRuntime().isPreView()) {
                mediaParams.getRuntime().setPreMediaPosition(position);
            }

			/*预览，适用于点播直播回放*/
            if (position >= duration && duration > 0 && mediaParams.getRuntime().isPreView()) {
                if (bigDataPlayAction != null) {
                    bigDataParams.current_position = position;
                    bigDataPlayAction.complete();
                }
                if (integralReporter != null) {
                    integralReporter.stop();
                }
                release(null, null);
                //提示
                playView.showPreviewCompleteTips(getPlayTips(PlayTipsType.PRECOMPLETE));
            }
            // Neither the start nor exactly the end is recorded as a last position.
            if (position != 0 && position != duration) {
                playModel.setLastPosition(position);
            }

            //速度测试
            BufferSpeedHelper.updateTotalSize();
        }
    }


    /* 内部影响 Surface生命周期等*/

    /*自动调用*/
    @Override
    public void onSurfaceCreated() {
        // 恢复播放
        if (playModel.isNeedRestorePlay()) {
            playModel.setNeedRestorePlay(false);
            beginAuthCheck();
        }
    }

    @Override
    public void onSurfaceChanged(int format, int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed() {
        /*转屏，压后台*/
        playModel.setNeedRestorePlay(true);
        // Marks the session for restore and releases the player; the stored runtime position lets
        // syncPlayedPosition resume near the same point.
        playView.onSurfaceDestroyed();
        release(null, null);
    }

    @Override
    public boolean onBackPressed() {
        // In landscape it returns false; if the screen is unlocked and the context is an Activity
        // it also switches to portrait. A locked landscape screen also returns false but keeps its
        // orientation. Portrait returns true.
        if (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!playView.isLock()) {
                if (context instanceof Activity) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ActivityUtils.setRequestedOrientation(((Activity) context), playView.isShown(), 2000);
                }
            }
            return false;
        }
        return true;
    }

    private void syncPlayedPosition() {
        // Full playback seeks to the stored position only when it differs from the player by more
        // than 5000 ms, e.g. player 0 with stored 120000 seeks, stored 3000 does not; seekTo still
        // drops targets beyond the duration.
        if (!mediaParams.getRuntime().isPreView()) {
            mediaParams.getRuntime().setMediaDuration(mediaPlayer.getDuration());
            if (Math.abs(getCurrentPosition() - mediaParams.getRuntime()
                    .getMediaPosition()) > 5 * 1000) {
                seekTo(mediaParams.getRuntime().getMediaPosition());
            }
        } else {
            // In preview mode the stored duration is capped at the preview length. A player
            // duration of zero or less falls back to that length. For example, with a preview time
            // of 300000, a player duration of 1200000 is cut down to 300000.
            long duration = Math.min(mediaPlayer.getDuration() <= 0
                            ? mediaParams.getRuntime().getPreViewTime()
                            : mediaPlayer.getDuration(),
                    mediaParams.getRuntime().getPreViewTime()
            );
            // The capped value is negative only when the preview time itself is negative; then the
            // raw player duration is stored.
            if (duration < 0) {
                duration = mediaPlayer.getDuration();
            }
            mediaParams.getRuntime().setMediaDuration(duration);

            // Preview sessions resume from the separate preview position instead of the main one.
            if (Math.abs(getCurrentPosition() - mediaParams.getRuntime()
                    .getPreMediaPosition()) > 5 * 1000) {
                seekTo(mediaParams.getRuntime().getPreMediaPosition());
            }
        }
    }

    /**
     * Decision order: a preview already past its limit pauses the raw player without statistics or
     * ads and shows the end tips; a remembered pause intent pauses; otherwise it plays only if
     * allowed after prepare and the view is shown, and pauses in every other case.
     */
    private void startOrPauseVideo() {
        playView.onConfigurationChanged(mediaParams);
        if (mediaParams.getRuntime().isPreView() && mediaParams.getRuntime().getPreMediaPosition() > mediaParams.getRuntime().getPreViewTime()) {
            mediaPlayer.pause();
            playView.showPreviewCompleteTips(getPlayTips(PlayTipsType.PRECOMPLETE));
        } else if (mediaParams.getRuntime().isPauseBeforeDestorySurface()) {
            pause(shouldShowPauseAdWhenReadyPause);
        } else if (mediaParams.getRuntime().isCanPlayAfterPrepare() && playView.isShown()) {
            start();
        } else {
            pause(shouldShowPauseAdWhenReadyPause);
        }
    }


    /*======== 播放参数设置和提供-======== */

    /**
     * 标识是否应该在进入准备好状态后暂停时显示暂停广告，用于播放暂停广告时，为了不再次触发暂停广告
     */
    private boolean shouldShowPauseAdWhenReadyPause = true;

    /**
     * Sets the runtime so that a pending prepare starts in startOrPauseVideo; if the stream is
     * already prepared with a non-empty URI it starts at once.
     */
    @Override
    public void startPlayAfterAd() {
        /*设置可以播放*/
        mediaParams.getRuntime().setCanPlayAfterPrepare(true);
        mediaParams.getRuntime().setPauseBeforeDestorySurface(false);
        /*状态已经确定*/
        if (mediaPlayer.getCurrentURI() != null
                && !TextUtils.isEmpty(mediaPlayer.getCurrentURI().toString())
                && isPrepared) {
            start();
        }
    }

    @Override
    public String getPlayTips(PlayTipsType which) {
        // A type not listed here yields an empty string.
        return which == PlayTipsType.ERROR ? playModel.getPlayErrorTips()
                : which == PlayTipsType.LOAD ? playModel.getUpcomingTips()
                : which == PlayTipsType.LOGIN ? playModel.getLoginTips()
                : which == PlayTipsType.VIP ? playModel.getVIPTips()
                : which == PlayTipsType.SHARE ? playModel.getShareCompleteTips()
                : which == PlayTipsType.COMPLETE ? playModel.getPlayCompleteTips()
                : which == PlayTipsType.PRECOMPLETE ? playModel.getPreCompleteTips()
                : which == PlayTipsType.NETWORK ? playModel.getNetworkTips()
                : "";
    }

    @Override
    public void goToLiveMode() {
        // Resets the per-episode runtime, clears the bill name, switches to live and selects the
        // time slot, then leaves reloading to subscribers of the posted PlayBillChangeEvent.
        mediaParams.getRuntime().resetByChangeEpisode();
        mediaParams.getRuntime().setPlayBillName("");
        mediaParams.getRuntime().setVideoType(MediaParams.VideoType.LIVE);
        mediaParams.getRuntime().setSelectedTime(PlayBill.BEFORE_DAY, -1);
        EventBus.getDefault().post(new PlayBillChangeEvent());
    }

    @Override
    public long getVideoDurationWithPreview() {
        // A negative player duration counts as 0. A preview returns the smaller of the preview
        // time and the duration, e.g. 300000 and 1200000 give 300000; before prepare this is 0,
        // which disables the preview-end check.
        long duration = 0;
        if (mediaPlayer.getDuration() >= 0) {
            duration = mediaPlayer.getDuration();
        }
        return mediaParams.getRuntime().isPreView() ? Math.min(
                mediaParams.getRuntime().getPreViewTime(),
                duration
        ) : duration;
    }

    @Override
    public long getVideoDuration() {
        // Same clamping as above without the preview cap.
        return mediaPlayer.getDuration() >= 0 ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void reset() {
        // Clears only the restore flag and last position; the player is not released.
        playModel.setNeedRestorePlay(false);
        playModel.setLastPosition(-1);
    }

    /*======== 生命周期绑定内部类 =========*/


    private final class ExternalEventReceiver extends BroadcastReceiver {
        /**
         * Set at screen-on when the keyguard is active, and read at user-present to decide whether
         * to restore.
         */
        private boolean isNeedRestoreAfterLock;

        /**
         * Registers on the outer presenter's context for screen off, screen on and user present.
         */
        public ExternalEventReceiver() {
            IntentFilter lockfilter = new IntentFilter();
            lockfilter.addAction(Intent.ACTION_SCREEN_OFF);
            lockfilter.addAction(Intent.ACTION_SCREEN_ON);
            lockfilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(this, lockfilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen off follows the surface-loss path: release the player and mark the session
            // for restore.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mediaPlayer != null) {
                    onSurfaceDestroyed();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isNeedRestoreAfterLock = false;
                KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // While the keyguard is showing, restoration waits for user present; otherwise it
                // happens now. onSurfaceCreated re-authorizes only if the restore flag was set, so
                // a screen-on with no earlier screen-off does nothing.
                if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                    isNeedRestoreAfterLock = true;
                } else {
                    if (mediaPlayer != null) {
                        onSurfaceCreated();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {//解锁后恢复播放
                // The flag is not cleared here; the next screen-on resets it.
                if (isNeedRestoreAfterLock) {
                    if (mediaPlayer != null) {
                        onSurfaceCreated();
                    }
                }
            }
        }
    }


}
