/*
 * Opens the player for a VOD video through PlayerActivity.forwardNewTask, waits for its share
 * button, opens the share board and taps one platform. The ShareReturnEvent the app posts on
 * EventBus is caught by Results. The share content kept for WEIXIN_CIRCLE is then read back from
 * the UMeng service to check its title and link. setUp starts the local servers before registering
 * Results, and tearDown undoes both in reverse order.
 */
package com.dalnorix.kork.player;

import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.event.ShareReturnEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.stub.server.StandIns;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a video from the player: the board lists the platforms, the share carries the video's
 * title and its link, and the result (not sent: no platform app here) comes back to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {
    private StandIns servers;
    private final AppRunner app = new AppRunner();
    private final Results results = new Results();

    /**
     * Collects the code of each ShareReturnEvent in posting order; the test waits until the list
     * is not empty and reads only the first code.
     */
    public static class Results {
        public final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onShareReturn(ShareReturnEvent event) {
            codes.add(event.getCode());
        }
    }

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        EventBus.getDefault().register(results);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(results);
        servers.stop();
    }

    @Test
    public void shareTheVideoOnTheBoard() throws Exception {
        PlayerActivity.forwardNewTask(RuntimeEnvironment.getApplication(),
                new PlayerActivity.Builder(MediaParams.VideoType.VOD, "v1", "movie_uya", "m1").setVideoName("تاغ يولى").create());
        // The share button is looked up again on each poll, since it may not exist until the
        // player screen is built; the wait gives up after 15 s.
        assertTrue(app.runUntil(() -> app.find("btn_share") != null && app.find("btn_share").isShown(), 15000));
        app.run(1000);
        app.click("btn_share");
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        AdapterView<?> platforms = (AdapterView<?>) board.getContentView();
        assertEquals(4, platforms.getAdapter().getCount());

        // Position 1 is clicked with a freshly made row view for that position; the assertions
        // below show it is the platform whose content is kept under WEIXIN_CIRCLE.
        platforms.performItemClick(platforms.getAdapter().getView(1, null, platforms), 1, 1);
        assertTrue(app.runUntil(() -> !results.codes.isEmpty(), 5000));
        assertTrue(results.codes.get(0) != 200);
        BaseShareContent shared = UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
        assertEquals("تاغ يولى", shared.getTitle());
        // The builder's three ids land in the link in order: v1 as v_id, movie_uya as v_media_id
        // and m1 as v_category_id, with v_type=0 for this VOD video; the link itself is the
        // failure message.
        assertTrue(shared.getTargetUrl(), shared.getTargetUrl().contains("?v_id=v1&v_media_id=movie_uya&v_category_id=m1&v_type=0"));
    }
}
