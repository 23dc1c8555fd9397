/*
 * Hosts offline playback of one cached episode, named by a media id carried in the starting
 * intent. onCreate puts a media player view into the container, wires the control bar and the
 * episode menu to the presenter, then hands the id and the player to the presenter, which drives
 * the screen from then on through the Contract.View callbacks. Lifecycle events go to the
 * presenter as well: resume and pause report visibility, destroy stops it and releases the player,
 * and the back key is offered to it first.
 */
package com.dalnorix.kork.page.offlinecache.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.view.playerview.PlayerControlView;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.MediaPlayerFactory;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

public class OfflinePlayerActivity extends BaseActivity implements Contract.View {
    private static final String START_ARG_MEDIA_ID = "mediaId";
    private static final String TAG = "OfflinePlayerActivity";
    /**
     * Created together with the activity, with the activity as its view, so it exists before
     * onCreate but has no player until start is called.
     */
    private Contract.Presenter presenter = new OfflinePlayerPresenter(this);
    private IMediaPlayer mediaPlayer;
    private FrameLayout playerContainer;
    private PlayerControlView controlView;
    private SelectEpisodeMenuItem selectEpisodeMenuItem;


    /**
     * Entry point for other screens; the media id travels as an intent extra and is read back in
     * onCreate.
     */
    public static void start(Context context, String mediaId) {
        Intent starter = new Intent(context, OfflinePlayerActivity.class);
        starter.putExtra(START_ARG_MEDIA_ID, mediaId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so playback is not
        // interrupted by screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String mediaId = getIntent().getStringExtra(START_ARG_MEDIA_ID);
        setContentView(R.layout.activity_offline_player);

        playerContainer = findViewById(R.id.layout_player_container);
        controlView = findViewById(R.id.player_control_view);

        // Order matters: the player must exist before the presenter receives it, and the episode
        // menu item must exist before start, because loading a multi-episode video calls
        // setEpisodeSelectItem on it right away.
        initMediaPlayer();
        initControlView();
        presenter.start(mediaId, mediaPlayer);
    }

    private void initControlView() {
        controlView.setShowVolumeBtn(false);
        controlView.setShowFullBtn(false);
        controlView.setOnControlEventListener(new PlayerControlView.OnControlEventListener() {
            @Override
            public void onPlayBtnClicked(boolean isPlay) {
                presenter.onPlayChanged(isPlay);
            }

            @Override
            public void onFullBtnClicked(boolean isFull) {

            }

            @Override
            public void onLockBtnClicked(boolean isLock) {
                presenter.onLockChanged(isLock);
            }

            @Override
            public void onBtnClicked(int btnEnum) {
                // Only the back button is handled; any other button code is ignored.
                switch (btnEnum) {
                    // back button
                    case PlayerControlView.BTN_ENUM_BACK:
                        presenter.onBackClick();
                        break;
                    default:
                }
            }

            @Override
            public void onVolumeChanged(int volume) {

            }


            @Override
            public void onStartChangeProgress(int progress) {
                presenter.onStartChangeProgress(progress);
            }

            @Override
            public void onStopChangeProgress(int progress) {
                presenter.onStopChangeProgress(progress);
            }
        });
        selectEpisodeMenuItem = new SelectEpisodeMenuItem(this);
        selectEpisodeMenuItem.setOnPopShowListener(new Action0() {
            @Override
            public void call() {
                presenter.onSelectEpisodePopShow();
            }
        });
        selectEpisodeMenuItem.setOnItemClickListener(new Action1<SelectEpisodeMenuItem.Episode>() {
            @Override
            public void call(SelectEpisodeMenuItem.Episode selectEpisode) {
                presenter.onSelectEpisodeClick(selectEpisode);
                // The popup closes on every pick, including a pick of the episode already playing,
                // which the presenter ignores.
                selectEpisodeMenuItem.dismiss();
            }
        });
        List<BaseMenuItem> menuItems = new ArrayList<>();

        menuItems.add(selectEpisodeMenuItem);
        // The episode picker is the only bottom menu item.
        controlView.setBottomMenuItems(menuItems);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
        mediaPlayer.release(null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onVisibleChange(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onVisibleChange(false);
    }

    @Override
    public void playVideo(String url, String name, String nameZh) {
        controlView.setTitle(name, nameZh);
        // When the container is not yet shown, such as during onCreate before the window is laid
        // out, setting the source is deferred with post to a later pass of the main message queue;
        // otherwise it is set at once.
        if (!playerContainer.isShown()) {
            playerContainer.post(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.setVideoURI(Uri.parse(url));
                }
            });
        } else {
            mediaPlayer.setVideoURI(Uri.parse(url));
        }
    }

    @Override
    public void setDuration(long duration) {
        controlView.setDuration(duration);
    }

    @Override
    public void setProgress(long progress) {
        controlView.setProgress(progress);
    }

    @Override
    public void setPlay(boolean play) {
        controlView.showPlayOrPause(play);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setError() {
        // Every error is shown with the network-error text, whatever its cause.
        controlView.showCoverError(getString(R.string.tips_network_err));
    }

    @Override
    public void setEpisodeSelectItem() {
        // Only makes the menu entry visible; its list is filled later by the overload below, when
        // the picker opens.
        selectEpisodeMenuItem.setShow(true);
    }


    @Override
    public void setEpisodeSelectItem(List<OfflineCacheModule.CachedEpisode> data, int curIndex) {
        selectEpisodeMenuItem.setData(data, curIndex);
    }

    @Override
    public void setLoading() {

    }

    @Override
    public void onBackPressed() {
        // While the controls are locked the presenter returns true and the back press is
        // swallowed; otherwise the activity handles it as usual.
        if (!presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initMediaPlayer() {
        mediaPlayer = MediaPlayerFactory.newInstance(this);
        // The factory result is cast to View, so it has to be a View subclass or this throws
        // ClassCastException.
        playerContainer.addView((View) mediaPlayer);
    }

}
