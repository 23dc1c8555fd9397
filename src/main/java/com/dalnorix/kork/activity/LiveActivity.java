/*
 * Hosts live playback: onCreate builds a player fragment wired to a LivePlayPresenter, plus a
 * channel-list fragment and a playbill fragment that share one container and are toggled by
 * hide/show rather than replaced. The presenter and mediaParams are shared state: onNewIntent
 * rewrites mediaParams from the "args" bundle and then posts PlayChannelChangeEvent so listeners
 * can reload for the new channel. The auth check runs on the first onStart only, back presses go
 * to the player fragment first, and onDestroy empties the PlaybillDataProvider singleton.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.event.PlayChannelChangeEvent;
import com.dalnorix.kork.fragment.LiveChannelFragment;
import com.dalnorix.kork.fragment.LivePlayBillFragment;
import com.dalnorix.kork.module.PlaybillDataProvider;
import com.dalnorix.kork.player.mvp.presenter.LivePlayPresenter;
import com.dalnorix.kork.player.mvp.view.PlayFragment;
import com.dalnorix.kork.utils.FragmentUtils;
import com.valsarex.kanku.R;

import org.greenrobot.eventbus.EventBus;

public class LiveActivity extends PlayerActivity implements View.OnClickListener {
    /**
     * These tags are used both to add the side fragments and to find them again with
     * findFragmentByTag, so a fragment the FragmentManager already holds is reused instead of
     * added a second time.
     */
    public static final String FLAG_FRAGMENT_CHANNEL = "fragment_channel";
    public static final String FLAG_FRAGMENT_PLAYBILL = "fragment_playbill";

    private TextView btnChannelList, btnProgram, btnChannelListCh, btnProgramCh;
    private ImageView imageChannelListIndicator, imageProgramIndicator;

    private LiveChannelFragment liveChannelFragment;
    private LivePlayBillFragment livePlayBillFragment;
    private PlayFragment livePlayFragment;

    /**
     * Stays true only until the end of the first onStart, so later onStart calls, such as
     * returning from the background, skip the auth check.
     */
    private boolean isFirstOnStartCalled = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        setupConstraintSet(this,R.layout.activity_live_land, (ConstraintLayout) findViewById(R.id.root));
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mediaParams is updated before the event is posted so that subscribers reading it see the
        // new channel.
        parseParams(intent.getBundleExtra("args"));
        EventBus.getDefault().post(new PlayChannelChangeEvent());
    }

    /**
     * The keys must match what the sender put in the "args" bundle; the name goes into
     * mediaParams' runtime part rather than its top level.
     */
    private void parseParams(Bundle args) {
        String videoId = args.getString("video_id");
        String mediaAssetsId = args.getString("mediaAssetsId");
        String categoryId = args.getString("categoryId");
        String videoName =args.getString("videoName");
        mediaParams.setVideoId(videoId);
        mediaParams.setCategoryId(categoryId);
        mediaParams.setMediaAssetsId(mediaAssetsId);
        mediaParams.getRuntime().setMediaName(videoName);
    }

    @Override
    public void onBackPressed() {
        // The player fragment decides first: when it returns false the press is consumed and the
        // activity stays open.
        if (livePlayFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirstOnStartCalled) {
            // playPresenter is created in initView during onCreate, so it is already set when the
            // first onStart runs.
            playPresenter.beginAuthCheck();
        }
        isFirstOnStartCalled = false;
    }

    private void initView() {
        btnChannelList = (TextView) findViewById(R.id.btn_channel);
        btnChannelListCh = (TextView) findViewById(R.id.btn_channel_zh);
        imageChannelListIndicator = (ImageView) findViewById(R.id.image_channel);

        btnProgram = (TextView) findViewById(R.id.btn_program);
        btnProgramCh = (TextView) findViewById(R.id.btn_program_zh);
        imageProgramIndicator = (ImageView) findViewById(R.id.image_program);

        findViewById(R.id.iv_back_btn).setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The player fragment is always created fresh and added without a tag, and it and the
        // presenter reference each other, so setPresenter must follow the presenter's
        // construction.
        livePlayFragment = PlayFragment.newInstance();
        playPresenter = new LivePlayPresenter(this, mediaParams, livePlayFragment);
        livePlayFragment.setPresenter(playPresenter);
        fragmentTransaction.add(R.id.player_content, livePlayFragment).show(livePlayFragment);

        // A fragment found by tag keeps whatever hidden or shown state it already has; only a
        // newly created one is added hidden.
        liveChannelFragment = (LiveChannelFragment) fragmentManager.findFragmentByTag(FLAG_FRAGMENT_CHANNEL);
        if (liveChannelFragment == null) {
            liveChannelFragment = LiveChannelFragment.newInstance(mediaParams);
            fragmentTransaction.add(R.id.fragment_container, liveChannelFragment, FLAG_FRAGMENT_CHANNEL).hide(liveChannelFragment);
        }

        livePlayBillFragment = (LivePlayBillFragment) fragmentManager.findFragmentByTag(FLAG_FRAGMENT_PLAYBILL);
        if (livePlayBillFragment == null) {
            livePlayBillFragment = LivePlayBillFragment.newInstance(mediaParams);
            // A new playbill fragment starts visible, so the program tab's three views are marked
            // selected to match it.
            fragmentTransaction.add(R.id.fragment_container, livePlayBillFragment, FLAG_FRAGMENT_PLAYBILL).show(livePlayBillFragment);
            btnProgram.setSelected(true);
            btnProgramCh.setSelected(true);
            imageProgramIndicator.setSelected(true);
        }
        FragmentUtils.commit(fragmentTransaction);
    }

    /**
     * State 0 shows the playbill and selects the program tab, state 1 shows the channel list and
     * selects the channel tab; any other value commits an empty transaction. Returns early while
     * either fragment is missing.
     */
    private void switchFragmentShow(int state) {
        if (liveChannelFragment == null || livePlayBillFragment == null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (state == 0) {
            fragmentTransaction.hide(liveChannelFragment).show(livePlayBillFragment);
            btnChannelList.setSelected(false);
            btnChannelListCh.setSelected(false);
            imageChannelListIndicator.setSelected(false);
            btnProgram.setSelected(true);
            btnProgramCh.setSelected(true);
            imageProgramIndicator.setSelected(true);
        } else if (state == 1) {
            fragmentTransaction.hide(livePlayBillFragment).show(liveChannelFragment);
            btnChannelList.setSelected(true);
            btnChannelListCh.setSelected(true);
            imageChannelListIndicator.setSelected(true);
            btnProgram.setSelected(false);
            btnProgramCh.setSelected(false);
            imageProgramIndicator.setSelected(false);
        }
        FragmentUtils.commit(fragmentTransaction);
    }

    @Override
    public void onClick(View view) {
        // Each tab has three views, two texts and an indicator image, mapped to the same switch,
        // so tapping any of them selects that tab.
        switch (view.getId()) {
        case R.id.btn_channel:
        case R.id.btn_channel_zh:
        case R.id.image_channel:
            switchFragmentShow(1);
            break;
        case R.id.iv_back_btn:
            onBackPressed();
            break;
        case R.id.btn_program:
        case R.id.btn_program_zh:
        case R.id.image_program:
            switchFragmentShow(0);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared playbill cache so the next live screen does not start with this one's
        // data.
        PlaybillDataProvider.getInstance().clear();
    }
}
