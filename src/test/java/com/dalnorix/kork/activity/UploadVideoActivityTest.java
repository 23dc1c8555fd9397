/*
 * Drives the upload path end to end under Robolectric. setUp registers PHONE at the StandIns api
 * server through APIManager and logs it in locally. It also copies a sample clip into the cache
 * and registers MediaFiles under the "media" authority, so the video picker's content URI resolves
 * to that clip. The test moves from AccountUploadActivity through UploadAgreementActivity and
 * UploadUserInfoActivity to UploadVideoActivity and back, answering each file picker through pick.
 * It checks the server's upload ids, the static progress on UploadVideoActivity and the text of
 * Toasts.latest.
 */
package com.dalnorix.kork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.Toasts;
import com.dalnorix.kork.entity.N217UserRegist;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.request.APIParams;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pinwheel.agility.net.HttpClientAgent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading a video, started by the host on "My uploads": the upload terms, the uploader's details
 * with an ID photo, a save without a video refused, a picked video sent as a multipart form with
 * progress, the upload listed as in review, a second upload from the list that came back, and deleted again.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {
    /**
     * The same number is registered at the server and logged in locally, so the app's requests
     * carry a user the server knows.
     */
    private static final String PHONE = "13800000021";
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    /** The device's media store, as far as the picker's answer needs it: the file path of a picked video. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp sets it to the
         * copied clip before registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are no-ops: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        // The verify code is requested first, so the server holds a code for PHONE that verifyCode
        // can return for registration.
        call(new N217VerifyCode(PHONE));
        call(new N217UserRegist(PHONE, "secret1", servers.api.verifyCode(PHONE)));
        AccountManager.getInstance().userLogin(new UserInfo(PHONE, PHONE, "token", "86400", "", "", "", "", "",
                "false", "0", "", "", ""));
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The clip is copied into the app's cache so the path MediaFiles hands back points to a
        // readable file.
        Files.copy(new File(StandIns.defaultDir(), "media/clip.mp4").toPath(), clip.toPath());
        MediaFiles.path = clip.getPath();
        Robolectric.setupContentProvider(MediaFiles.class, "media");
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    private <T> void call(APIParams<T> api) throws Exception {
        // A one-element array lets the anonymous adapter set a flag that the runUntil lambda can
        // read.
        final boolean[] done = new boolean[1];
        api.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<T>() {
            @Override
            public void onDeliverSuccess(T obj) {
                done[0] = true;
            }

            @Override
            public void onDeliverError(Exception e) {
                // Error ends the wait just as success does, so call never checks the outcome; a
                // failed registration only shows up later in the flow.
                done[0] = true;
            }
        });
        APIManager.getInstance().execute(api);
        // runUntil keeps the looper running so the delivered callback gets its turn; it gives up
        // after 10 s.
        assertTrue(app.runUntil(() -> done[0], 10000));
    }

    /** Answers the picker the app opened, as the person picking the file would. */
    private void pick(Uri picked) {
        // Takes the intent sent last, which is the picker just opened; removing it keeps a later
        // pick from answering the same intent.
        Intent picker = app.outside.remove(app.outside.size() - 1);
        // receiveResult delivers RESULT_OK with the picked URI as data to the top activity, as
        // onActivityResult would get from a real picker.
        shadowOf(app.top()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void uploadListAndDelete() throws Exception {
        app.start(new Intent(RuntimeEnvironment.getApplication(), AccountUploadActivity.class).putExtra("type", "0"));
        // A freshly registered user has no uploads, so the list starts with "No videos".
        assertTrue(app.runUntil(() -> app.texts().contains("No videos"), 10000));
        app.click("iv_add_upload_video");
        assertTrue(app.runUntil(() -> app.top() instanceof UploadAgreementActivity, 10000));
        // The agreement must be checked before the next step leads on.
        app.click("rb_agreement");
        app.click("tv_next_step");
        assertTrue(app.runUntil(() -> app.top() instanceof UploadUserInfoActivity, 5000));

        ((EditText) app.find("personal_idCard")).setText("11010519491231002X");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.png");
        Files.copy(new File(StandIns.defaultDir(), "media/poster.png").toPath(), photo.toPath());
        app.click("personla_inCord_im");
        // run(200) lets the picker launch, so app.outside holds its intent before pick answers it.
        app.run(200);
        pick(Uri.fromFile(photo));
        app.click("personal_love");
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AdapterView<?> interests = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first interest by an item click on a freshly built row view; OK then closes
        // the dialog with that choice.
        interests.performItemClick(interests.getAdapter().getView(0, null, interests), 0, 0);
        app.click("OK");
        app.run(200);
        app.click("submitButton");
        // The latest toast is added to the message, so a refused submit shows the reason the
        // screen gave.
        assertTrue(app.texts() + " " + Toasts.latest(), app.runUntil(() -> app.top() instanceof UploadVideoActivity, 10000));

        // Waits for all three video types to load, since upload takes the first one.
        assertTrue(app.runUntil(() -> ((GridView) app.find("video_type_gridview")).getCount() == 3, 5000));
        app.click("tv_save");
        // A save with no video picked is refused by a toast before anything is sent.
        assertEquals("Please choose a video", Toasts.latest());
        upload("Mountain song");
        // mProgress is static, so it can be read after the screen has closed; 100 means the send
        // completed.
        assertEquals(100, UploadVideoActivity.mProgress);
        assertEquals(1, servers.api.uploadIds().size());

        // approved, so the list that came back takes a second upload
        servers.api.setUploadStatus(servers.api.uploadIds().get(0), "1");
        // The second upload starts from the list screen that came back after the first save.
        app.click("iv_add_upload_video");
        assertTrue(app.runUntil(() -> app.top() instanceof UploadVideoActivity, 10000));
        assertTrue(app.runUntil(() -> ((GridView) app.find("video_type_gridview")).getCount() == 3, 5000));
        upload("River song");
        assertEquals(2, servers.api.uploadIds().size());

        View row = app.find("River song");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The long-press listener is called directly with the row found by climbing parents; it
        // opens the menu holding tv_delete.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        app.click("tv_delete");
        assertTrue(app.runUntil(() -> "Video deleted".equals(Toasts.latest()), 5000));
        // Deleting removes the upload at the server, so the count goes from 2 to 1.
        assertEquals(1, servers.api.uploadIds().size());
        assertTrue(app.runUntil(() -> !app.texts().contains("River song"), 5000));
    }

    /** On the upload screen: picks the video, names it, takes the first type and saves; the upload list comes back with it. */
    private void upload(String name) throws Exception {
        app.click("choose_video");
        app.run(200);
        // The id 7 doesn't matter: MediaFiles answers every URI with the copied clip.
        pick(Uri.parse("content://media/external/video/media/7"));
        ((EditText) app.find("et_video_name")).setText(name);
        ((EditText) app.find("et_video_introduction")).setText("Sung on the way up");
        GridView types = (GridView) app.find("video_type_gridview");
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        app.click("tv_save");
        // The save ends back on AccountUploadActivity, and it must list the new name; 15 s covers
        // the multipart send and the reload of the list.
        assertTrue(app.runUntil(() -> app.top() instanceof AccountUploadActivity && app.texts().contains(name), 15000));
    }
}
