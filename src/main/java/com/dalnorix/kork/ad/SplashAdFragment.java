/*
 * Shows a full-screen splash image ad, then signals the host through EventBus that the splash has
 * ended. onCreate runs dealCheck, which either starts at once or first asks for consent in a
 * StartCheckDialog. dealStart then waits one second and calls startPlayAd, which picks the
 * downloaded ad at the stored rotation index and either plays it with a countdown or ends
 * immediately. The end is signalled only by finishSelf, posting SplashAdEndEvent with the
 * milliseconds since onCreate. In parallel, the fetched ad list is compared with the cached one
 * and handed to DownLoadThread.
 */
package com.dalnorix.kork.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.event.SplashAdEndEvent;
import com.dalnorix.kork.fragment.BaseFragment;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.request.BaseRequestController;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.StartCheckDialog;
import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.cache.DataCacheManager;

/**
 * splash 视图，用于展示广告,图片广告和文件广告
 */

public class SplashAdFragment extends BaseFragment implements View.OnClickListener, AdApiHelper.IAdApiListener {

    /**
     * Preference key holding whether the start-check dialog was accepted; once true, later
     * launches skip the dialog.
     */
    private static final String TAG = "tag_start_check";
    /**
     * Cache key under which the last received ad list is stored for comparison on the next fetch.
     */
    public static final String SPLASH_AD_ALL_LIST = "splash_ad_list";
    /**
     * Preference key for the rotation index into the downloaded splash ads; startPlay advances it
     * and getAdInfoSuccess resets it to 0 when the list changes.
     */
    public static final String SPLASH_INDEX = "splash_ad_index";

    public static SplashAdFragment newInstance() {
        SplashAdFragment fragment = new SplashAdFragment();
        return fragment;
    }

    private Listener listener;

    private View rootView;
    private ImageView imageView;
    private TextView timeView;

    private Handler timeHandler = new Handler();

    private AdApiHelper adApiHelper;
    private BaseRequestController homeRequestManager;

    private long startTime;
    /**
     * Set only when the pause happened while the ad layer was visible, so onResume restarts the
     * countdown only for an ad that was actually showing.
     */
    private boolean isPaused;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adApiHelper = new AdApiHelper();
        adApiHelper.setListener(this);
        homeRequestManager = new BaseRequestController();
        startTime = System.currentTimeMillis();
        // startPlay needs rootView, which onCreateView sets, but dealStart reaches it only through
        // a one-second delayed post.
        dealCheck();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rootView.findViewById(R.id.splash_ad).getVisibility() == View.VISIBLE) {
            isPaused = true;
            stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPaused) {
            startTimer();
            isPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed start and any countdown tick so neither runs after
        // destruction.
        timeHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.ad_image);
        imageView.setOnClickListener(this);
        timeView = (UygurTextView) rootView.findViewById(R.id.ad_time_tv);
        timeView.setOnClickListener(this);
        return rootView;
    }

    /**
     * A stored true flag skips the dialog; accepting starts the splash and then stores the flag,
     * while declining ends the whole process with System.exit.
     */
    private void dealCheck() {
        boolean isStart = PreferencesHelper.getInstance().getBoolean(TAG);
        if (isStart) {
            dealStart();
            return;
        }
        new StartCheckDialog(getContext(), new StartCheckDialog.Listener() {
            @Override
            public void dealCallback(boolean start) {
                if (start) {
                    dealStart();
                    PreferencesHelper.getInstance().setValue(TAG, true);
                } else {
                    System.exit(0);
                }
            }
        }).show();
    }

    private void dealStart() {
        if (listener != null) {
            listener.onSplashAdStart();
        }
        homeRequestManager.start();

        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed start is dropped if the fragment is no longer attached or its
                // activity is finishing.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()) {
                    return;
                }
                startPlayAd();
            }
        }, 1000);
    }

    private void startPlayAd() {
        // The index defaults to 0 when nothing is stored yet.
        int index = PreferencesHelper.getInstance().getInteger(SPLASH_INDEX, 0);
        splashAdInfo = DownLoadThread.getSplashAd(index);
        //请求广告信息
        startRequestAdInfo();
        if (splashAdInfo != null) {
            File file = new File(splashAdInfo.localPath);
            // The ad plays only when its file is already on disk and Tools.isFirstBoot() returns
            // false; otherwise the splash ends at once.
            if (file.exists() && !Tools.isFirstBoot()) {
                startPlay();
            } else {
                finishSelf();
            }
        } else {
            finishSelf();
        }
    }

    private void startRequestAdInfo() {
        adApiHelper.requestN7A4(1);
    }

    private void startPlay() {
        rootView.findViewById(R.id.splash_ad).setVisibility(View.VISIBLE);
        // The countdown starts from splashAdInfo.time; with 5 it shows 5, then each one-second
        // tick shows 4, 3, 2, 1, 0 and ends at 0.
        currentTotalTime = splashAdInfo.time;
        timeView.setVisibility(View.VISIBLE);
        setTimeText(currentTotalTime);

        startTimer();

        //播放图片广告
        File file = new File(splashAdInfo.localPath);
        ImageGlideLoader.getInstance().setSplashFileImage(imageView, file);

        int index = PreferencesHelper.getInstance().getInteger(SPLASH_INDEX, 0);
        // Rotation wraps around: with 3 downloaded ads the stored index goes 0, 1, 2, 0.
        if (index < DownLoadThread.getSplashAdSize() - 1) {
            PreferencesHelper.getInstance().setValue(SPLASH_INDEX, index + 1);
        } else {
            PreferencesHelper.getInstance().setValue(SPLASH_INDEX, 0);
        }

        // Reports this display; goToAdAddress makes the same call with false when the image is
        // clicked.
        BigDataManager.reportAdInfo(true, splashAdInfo.adInfoBean, "p_system_init");

        //播放成功调用N7A7
        new AdApiHelper().requestN7A7(splashAdInfo.adInfoBean.posId, splashAdInfo.adInfoBean.adId);
    }

    private String getPlayUri() {
        return splashAdInfo.adInfoBean.url;
    }

    private int currentTotalTime;
    private DownLoadThread.SplashAdInfo splashAdInfo;
    /**
     * Reschedules itself every second until the count reaches zero, then ends the splash instead
     * of posting again.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            currentTotalTime--;
            setTimeText(currentTotalTime);

            if (currentTotalTime <= 0) {
                finishSelf();
            } else {
                timeHandler.postDelayed(countDownRunnable, 1000);
            }
        }
    };

    private void startTimer() {
        // Removing first keeps at most one tick pending, so a resume after a pause cannot make the
        // count drop twice per second.
        timeHandler.removeCallbacks(countDownRunnable);
        timeHandler.postDelayed(countDownRunnable, 1000);
    }

    private void stopTimer() {
        timeHandler.removeCallbacks(countDownRunnable);
    }

    private void finishSelf() {
        // Clears every pending task on the handler, including a delayed start, before posting the
        // end event; each call posts its own event.
        timeHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().post(new SplashAdEndEvent(System.currentTimeMillis() - startTime));
    }

    private void goToAdAddress() {
        if (splashAdInfo == null || splashAdInfo.adInfoBean == null) {
            return;
        }
        String linkUrl = splashAdInfo.adInfoBean.linkUrl;
        // Only non-empty links beginning with "http" (so https too) are opened and reported; the
        // check runs before trimming, so leading spaces fail it.
        if (TextUtils.isEmpty(linkUrl) || !linkUrl.startsWith("http")) {
            return;
        }
        BigDataManager.reportAdInfo(false, splashAdInfo.adInfoBean, "p_system_init");

        Uri uri = Uri.parse(linkUrl.trim());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required when starting an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing starts unless Tools.isIntentAvailable accepts the intent, and any exception from
        // startActivity is swallowed.
        if (Tools.isIntentAvailable(getContext(), intent)) {
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the image opens the ad link; tapping the countdown text skips to the end.
        switch (v.getId()) {
            case R.id.ad_image:
                goToAdAddress();
                break;
            case R.id.ad_time_tv:
                finishSelf();
                break;
        }
    }

    public interface Listener {
        void onSplashAdStart();
    }

    @Override
    public void getAdPosInfoError() {
        //当前不做考虑，不需要处理
    }

    @Override
    public void getAdInfoSuccess(ArrayList<AdInfoBean> adList) {
        //重置index,再次获取广告列表，如有不同 则更新index，更新list,下载到本地
        try {
            // The list comparison uses ArrayList.equals, so it depends on AdInfoBean's equals; a
            // missing cache counts as changed and resets the index to 0.
            ArrayList<AdInfoBean> infoBeanArrayList = (ArrayList) DataCacheManager.getInstance(App.instance)
                    .getObject(SPLASH_AD_ALL_LIST);
            if (infoBeanArrayList == null || !infoBeanArrayList.equals(adList)) {
                PreferencesHelper.getInstance().setValue(SPLASH_INDEX, 0);
                DataCacheManager.getInstance(App.instance).setObject(SPLASH_AD_ALL_LIST, adList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Downloading starts on every successful fetch, even when the list is unchanged or reading
        // the cache threw.
        new DownLoadThread(adList).start();
    }

    private void setTimeText(int time) {
        // The common_ad_skip resource is formatted with the seconds left and rendered as HTML.
        timeView.setText(Html.fromHtml(String.format(getContext().getString(R.string.common_ad_skip), time)));
    }
}
