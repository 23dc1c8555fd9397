/*
 * Runs the games page, a game's detail screen, the image viewer, a web page and the album against
 * the old API server. Views without ids are reached by their place in the view tree under
 * android.R.id.content, so a layout change breaks these casts. The first test goes from banner to
 * details to screenshot viewer, then back to a second banner that opens a web page. It then writes
 * a small JPEG that PhoneMedia reports as the phone's only picture, so the album can hand it back.
 * The second test stops the server before a button press to see a failed fetch end its progress,
 * then starts a fresh server.
 */
package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valsarex.kanku.widget.ViewFlow;
import com.valsarex.stub.OldApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Images: the games page's banners open a game's details, whose screenshots open in the image
 * viewer, or a web page; the album lists the phone's pictures and hands the chosen one back.
 */
public class ImageScreensTest extends OldServerTest {

    @Test
    public void bannersScreenshotsAndTheAlbum() throws Exception {
        // the app's start (PrologueActivity) sets the image loader up
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context()).build());
        app.start(intent(GameActivity.class));
        // The banner pager is the first child of the screen's root layout.
        ViewPager banners = (ViewPager) ((ViewGroup) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The adapter may be set late, so it is null-checked before its count of two pages is
        // read.
        assertTrue(app.runUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2
                && app.texts().contains("Game"), 10000));
        app.click("imageView");
        assertTrue(app.runUntil(() -> app.top() instanceof DetailActivity && app.texts().contains("A game"), 10000));
        Activity detail = app.top();
        // The screenshots' row is child 3 of the detail layout's first child, then that child's
        // first child.
        ViewGroup shots = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).getChildAt(3)).getChildAt(0);
        assertEquals(2, shots.getChildCount());
        // Clicking the second screenshot opens the viewer with both image addresses and at index
        // 1.
        shots.getChildAt(1).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof ImageViewer, 5000));
        assertEquals(Arrays.asList("http://media.example/media/poster.png", "http://media.example/media/vip.png"),
                Arrays.asList(app.top().getIntent().getStringArrayExtra("DisplayImages")));
        assertEquals(1, ((ViewFlow) app.find("viewflow")).getSelectedItemPosition());
        app.top().finish();
        app.run(300);
        // Closing the viewer and then the detail screen, running the looper after each, leaves the
        // games page on top with its banners.
        detail.finish();
        app.run(300);

        banners.setCurrentItem(1);
        // Running after setCurrentItem lets the pager lay out page 1, which is then its second
        // child.
        app.run(300);
        banners.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof GotoWeb, 5000));
        WebView web = (WebView) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://share.video.example/news", shadowOf(web).getLastLoadedUrl());

        File picture = new File(context().getExternalFilesDir(null), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 JPEG is written so the album has a real file to list.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhoneMedia.holding(picture.getPath(), null);
        Activity album = app.start(intent(AlbumActivity.class));
        ListView pictures = album.findViewById(R.id.albumload_list);
        assertEquals(1, pictures.getCount());
        // The album returns the path as File and, as Name, the part after the last slash, which
        // PhoneMedia gives as the display name.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        assertEquals(picture.getPath(), shadowOf(album).getResultIntent().getStringExtra("File"));
        assertEquals("card.jpg", shadowOf(album).getResultIntent().getStringExtra("Name"));
    }

    @Test
    public void aGameThatCannotBeFetchedEndsItsProgress() throws Exception {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context()).build());
        app.start(intent(GameActivity.class));
        assertTrue(app.runUntil(() -> app.find("opButton") != null, 10000));
        // The progress view is the second child of the root layout.
        TextView status = (TextView) ((ViewGroup) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The toast count is taken first, so only a toast shown after the failure counts.
        int toasts = ShadowToast.shownToastCount();
        server.stop();
        app.click("opButton");
        assertTrue(app.runUntil(() -> status.getVisibility() == View.GONE && ShadowToast.shownToastCount() > toasts, 10000));
        // A fresh server on the same address and stubs gives the base class's after-step a running
        // server to stop.
        server = new OldApiServer("127.0.0.1", 80, new File("stubs/com/valsarex/stub/oldapi.json"));
        server.start();
    }
}
