/*
 * Hosts video-on-demand playback by swapping fragments in the player_content container in response
 * to EventBus events. At creation a pre-roll ad fragment is shown over a hidden PlayFragment
 * driven by a VodPlayPresenter, with an info fragment below. Index-list and episode events call
 * startPlay, which shows a new ad for non-VIP users or the player for VIP users. The ad-end event
 * then replaces the ad with the player and tells the presenter to start. Pause ads live in their
 * own layout, and every transaction is committed through FragmentUtils.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.kork.ad.PauseAdFragment;
import com.dalnorix.kork.ad.PreLoadAdFragment;
import com.dalnorix.kork.entity.WebVideoParam;
import com.dalnorix.kork.event.EpisodeChangeEvent;
import com.dalnorix.kork.event.PauseAdEndEvent;
import com.dalnorix.kork.event.PauseAdShowEvent;
import com.dalnorix.kork.event.PreLoadAdEndEvent;
import com.dalnorix.kork.event.QualityChangeEvent;
import com.dalnorix.kork.event.RelateClickEvent;
import com.dalnorix.kork.event.UserChangedEvent;
import com.dalnorix.kork.event.VideoInfoEvent;
import com.dalnorix.kork.event.VodIndexListEvent;
import com.dalnorix.kork.fragment.VodInfoFragment;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.player.mvp.bean.PlayTipsType;
import com.dalnorix.kork.player.mvp.presenter.VodPlayPresenter;
import com.dalnorix.kork.player.mvp.view.PlayFragment;
import com.dalnorix.kork.utils.FragmentUtils;
import com.dalnorix.kork.utils.GuideImageHelper;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.view.AlertDialog;
import com.valsarex.kanku.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VodActivity extends PlayerActivity {
    /**
     * Obtained once in the constructor and used for every fragment transaction in this activity.
     */
    private FragmentManager fragmentManager;

    private VodInfoFragment vodInfoFragment;
    private PreLoadAdFragment preLoadAdFragment;
    private PauseAdFragment pauseAdFragment;
    private PlayFragment vodPlayFragment;

    private GuideImageHelper guideImageHelper;

    /**
     * Read from the "args" bundle in onCreate and passed to VodInfoFragment; stays null when the
     * intent carries no bundle.
     */
    private WebVideoParam webVideoParam;
    /**
     * Set after the first guide display, so checkAndShowGuide shows the guide again only when
     * guideImageHelper.isShownOrHide() returns true.
     */
    private boolean hasGuideShown;

    private String TAG;
    /**
     * Play-when-ready value given to each pre-roll ad created in startPlay. It is false while the
     * flow purchase dialog is open, so an ad created then stays paused, and both dialog buttons
     * reset it to true.
     */
    private boolean isPreLoadAdPlayWhenReady = true;
    /**
     * Set by the dialog's buy button when a pre-roll ad exists; onStart consumes it once to resume
     * the ad after returning from BusinessActivity.
     */
    private boolean isNeedContinuePreAdWhenOnStart = false;

    public VodActivity() {
        fragmentManager = getSupportFragmentManager();
        TAG = VodActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vod);
        setupConstraintSet(this, R.layout.activity_new_vod_land, (ConstraintLayout) findViewById(R.id.root));
        // webVideoParam must be read before initView, which hands it to VodInfoFragment;
        // createPageParams reads the same optional bundle again.
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            webVideoParam = (WebVideoParam) args.getSerializable("webVideoParam");
        }
        initView();

        guideImageHelper = new GuideImageHelper(findViewById(R.id.view_guide), VodActivity.class.getSimpleName(), R.drawable.img_guide_player);
        Log.i(TAG, "onCreate");

        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected PageEventValue createPageParams(String pageId) {
        PageEventValue pp = super.createPageParams(pageId);

        // Adds the recommendCode from the launch bundle to the page event; it is left unset when
        // there is no bundle.
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            pp.recommend_code = args.getString("recommendCode");
        }

        return pp;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before use, so the ad resumes only on the first onStart after the
        // buy button was pressed.
        if (isNeedContinuePreAdWhenOnStart) {
            isNeedContinuePreAdWhenOnStart = false;
            if (preLoadAdFragment != null) {
                preLoadAdFragment.setPlayWhenReady(true);
            }
        }
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is handled as a related-video click: the posted RelateClickEvent is the one
        // receiveRelateClick subscribes to, which hides the guide and drops both ad fragments.
        EventBus.getDefault().post(new RelateClickEvent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity, so PlayFragment gets them only through this call.
        if (vodPlayFragment != null) {
            vodPlayFragment.onActivityResult(requestCode, resultCode, data);
        }
        Log.i(TAG, "onActivityResult");
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when PlayFragment.onBackPressed returns true, so the player
        // can consume the press first. With no player fragment nothing happens, and any exception
        // is printed and the press is ignored.
        try {
            if (vodPlayFragment != null) {
                if (vodPlayFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one transaction that adds the pre-roll ad (shown) and the player (hidden) to the same
     * container, plus the info fragment to its own container. The ad therefore stays visible until
     * PreLoadAdEndEvent swaps in the player. The presenter created here is stored in
     * playPresenter, which every event handler below relies on.
     */
    private void initView() {
        View backBtn = findViewById(R.id.iv_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        preLoadAdFragment = PreLoadAdFragment.newInstance(mediaParams, false);
        fragmentTransaction.add(R.id.player_content, preLoadAdFragment).show(preLoadAdFragment);

        vodPlayFragment = PlayFragment.newInstance();
        playPresenter = new VodPlayPresenter(this, mediaParams, vodPlayFragment);
        vodPlayFragment.setPresenter(playPresenter);
        fragmentTransaction.add(R.id.player_content, vodPlayFragment).hide(vodPlayFragment);

        vodInfoFragment = VodInfoFragment.newInstance(mediaParams, webVideoParam);
        fragmentTransaction.add(R.id.bill_content_layout, vodInfoFragment).show(vodInfoFragment);

        FragmentUtils.commit(fragmentTransaction);
    }

    /**
     * Removes any pause ad and the pre-roll, replaces whatever sits in player_content with the
     * shown player, and commits. The presenter is asked to start only after the commit has been
     * issued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePreLoadAdEndEvent(PreLoadAdEndEvent event) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        clearPauseAdFragment(fragmentTransaction);

        clearPreAdFragment(fragmentTransaction);
        fragmentTransaction.replace(R.id.player_content, vodPlayFragment).show(vodPlayFragment);

        FragmentUtils.commit(fragmentTransaction);

        playPresenter.startPlayAfterAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserChangedEvent(UserChangedEvent event) {
        // Re-runs the presenter's authorization check whenever a UserChangedEvent arrives.
        playPresenter.beginAuthCheck();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveVideoInfo(VideoInfoEvent event) {
        Log.i(TAG, "receiveVideoInfo");
        // Only a final failure (no response and no retry pending) shows the error. Ads are
        // removed, and the player is added if it is not attached (for example after startPlay
        // replaced it with an ad) or merely shown otherwise.
        if (event.getResponse() == null && !event.isRetry()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            clearPauseAdFragment(fragmentTransaction);

            clearPreAdFragment(fragmentTransaction);
            if (!vodPlayFragment.isAdded()) {
                fragmentTransaction = fragmentTransaction.add(R.id.player_content, vodPlayFragment).show(vodPlayFragment);
            }
            else {
                fragmentTransaction = fragmentTransaction.show(vodPlayFragment);
            }

            vodPlayFragment.showPlayErrorTips(playPresenter.getPlayTips(PlayTipsType.ERROR));

            FragmentUtils.commit(fragmentTransaction);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveVodIndexListInfo(VodIndexListEvent event) {
        Log.i(TAG, "VodIndexListEvent");
        startPlay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveQualityChange(QualityChangeEvent event) {
        // A quality switch hides the guide and removes only the pause ad; the player and any
        // pre-roll stay in place.
        guideImageHelper.hide();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        clearPauseAdFragment(fragmentTransaction);
        FragmentUtils.commit(fragmentTransaction);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRelateClick(RelateClickEvent event) {
        // Unlike a quality change, a related click also drops the pre-roll ad and nulls its field.
        guideImageHelper.hide();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        clearPauseAdFragment(fragmentTransaction);
        clearPreAdFragment(fragmentTransaction);

        FragmentUtils.commit(fragmentTransaction);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEpisodeChange(EpisodeChangeEvent event) {
        startPlay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePauseAdShowEvent(PauseAdShowEvent event) {
        Log.i(TAG, "receivePauseAdShowEvent");
        // The container is made visible before a fresh PauseAdFragment replaces anything in it;
        // the new instance is kept so clearPauseAdFragment can remove it later.
        findViewById(R.id.pause_ad_layout).setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        pauseAdFragment = PauseAdFragment.newInstance();
        fragmentTransaction.replace(R.id.pause_ad_layout, pauseAdFragment).show(pauseAdFragment);
        FragmentUtils.commit(fragmentTransaction);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePauseAdEndEvent(PauseAdEndEvent event) {
        // receiveQualityChange, receiveRelateClick and startPlay also remove the pause ad, but
        // only this handler hides its container.
        findViewById(R.id.pause_ad_layout).setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        clearPauseAdFragment(fragmentTransaction);
        FragmentUtils.commit(fragmentTransaction);
    }

    /**
     * Non-VIP users get a new pre-roll ad in player_content, paused when isPreLoadAdPlayWhenReady
     * is false, and the player starts later on PreLoadAdEndEvent. VIP users get the player
     * directly, and the presenter starts at once. The authorization check runs in both cases, and
     * the transaction is committed last, after the presenter calls.
     */
    private void startPlay() {
        Log.i(TAG, "startPlay");
        guideImageHelper.hide();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        clearPauseAdFragment(fragmentTransaction);
        if (!AccountManager.getInstance().isUserVip()) {
            Log.i(TAG, "startPlay !isUserVip");
            preLoadAdFragment = PreLoadAdFragment.newInstance(mediaParams, true);

            fragmentTransaction.replace(R.id.player_content, preLoadAdFragment).show(preLoadAdFragment);
            preLoadAdFragment.setPlayWhenReady(isPreLoadAdPlayWhenReady);
        }
        else {
            fragmentTransaction.replace(R.id.player_content, vodPlayFragment).show(vodPlayFragment);
        }
        playPresenter.beginAuthCheck();

        if (AccountManager.getInstance().isUserVip()) {
            playPresenter.startPlayAfterAd();
        }

        FragmentUtils.commit(fragmentTransaction);
    }

    private void checkAndShowGuide() {
        Log.i(TAG, "checkAndShowGuide");
        // Shows the guide the first time, then again only while isShownOrHide() is true. The image
        // is chosen from the current orientation.
        if (!hasGuideShown || guideImageHelper.isShownOrHide()) {
            hasGuideShown = true;
            int orientation = getResources().getConfiguration().orientation;
            guideImageHelper.changeImageResource(orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.img_guide_player : R.drawable.img_guide_player_full);
            guideImageHelper.show();
        }
    }

    /**
     * FragmentUtils.remove is given the field even when it is null. Nulling it afterwards tells
     * onStart and showFlowBuyDialog that no pre-roll ad exists.
     */
    private void clearPreAdFragment(FragmentTransaction fragmentTransaction) {
        FragmentUtils.remove(fragmentTransaction, preLoadAdFragment);
        if (preLoadAdFragment != null) {
            preLoadAdFragment = null;
        }
    }

    /**
     * Same pattern for the pause ad, so receivePauseAdShowEvent always starts from a new instance.
     */
    private void clearPauseAdFragment(FragmentTransaction fragmentTransaction) {
        FragmentUtils.remove(fragmentTransaction, pauseAdFragment);
        if (pauseAdFragment != null) {
            pauseAdFragment = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swaps the guide image on rotation to match the image checkAndShowGuide would pick; this
        // happens whether or not the guide is visible.
        guideImageHelper.changeImageResource(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.img_guide_player : R.drawable.img_guide_player_full);
    }

    /**
     * Shows the guide when playback starts. Outside preview mode it also stores
     * show_continue_play_next = true in preferences.
     */
    public void onVideoStartPlay() {
        Log.i(TAG, "onVideoStartPlay");
        checkAndShowGuide();
        if (!mediaParams.getRuntime().isPreView()) {
            PreferencesHelper.getInstance().setValue("show_continue_play_next", true);
        }
    }

    /**
     * Before the dialog shows, any pre-roll ad is paused and later ads are marked as paused. The
     * buy button opens BusinessActivity with "3" and arranges for onStart to resume the ad, or the
     * video through the inherited isNeedContinueVideoWhenOnStart. The other button resumes the ad
     * at once, or restarts the presenter when no ad exists.
     */
    @Override
    protected void showFlowBuyDialog() {
        AlertDialog dialog = createFlowBuyDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessActivity.forward(VodActivity.this, "3");
                if (preLoadAdFragment != null) {
                    isNeedContinuePreAdWhenOnStart = true;
                }
                else {
                    isNeedContinueVideoWhenOnStart = true;
                }
                isPreLoadAdPlayWhenReady = true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preLoadAdFragment != null) {
                    preLoadAdFragment.setPlayWhenReady(true);
                }
                else {
                    playPresenter.start();
                }
                isPreLoadAdPlayWhenReady = true;
            }
        });

        if (preLoadAdFragment != null) {
            preLoadAdFragment.setPlayWhenReady(false);
        }
        isPreLoadAdPlayWhenReady = false;

        dialog.show();
    }
}
