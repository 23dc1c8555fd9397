/*
 * Collects a video file, title, introduction and category from the user, hands them to a
 * background upload service, and mirrors upload progress on screen. Picking a file goes through a
 * chooser and onActivityResult, which resolves the file path and shows a rounded frame of the
 * video. The save button validates input, builds the form map and calls startUpload. The receiver
 * callbacks then drive the progress ring and reset or close the screen. Progress, title,
 * introduction and chosen category live in static fields, so a reopened screen can go back to
 * showing an upload that is still running.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorix.kork.entity.KVideoTypeList;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.upload.AbstractUploadServiceReceiver;
import com.dalnorix.kork.utils.upload.HttpUploadTask;
import com.dalnorix.kork.utils.upload.UploadRequest;
import com.dalnorix.kork.utils.upload.UploadService;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.RoundDrawable;
import com.dalnorix.kork.view.RoundProgressBar;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BitmapUtils;

/**
 * 视频上传主界面
 */
public class UploadVideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private ActionBarController actionBarController;
    /**
     * Request code for the video chooser; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int RESULT_ID = 0x1001;

    private EditText etTitle;
    private EditText etIntroduction;
    private TextView chooseVideoView;
    private RelativeLayout progressLayout;
    private TextView tvSave;
    private ImageButton cancelBtn;
    private RoundProgressBar roundProgressBar;
    private ImageView firstZImage;

    private String userPhone;
    /**
     * Static upload state shared across instances: initView restores the uploading layout only
     * when mProgress is strictly between 0 and 100 and the upload task reports running.
     * clearAllData resets all five fields.
     */
    public static int mProgress;
    public static String videoTitle;
    public static String videoInstroducation;
    public static String videoType;
    public static int chooseVideoTypeId;


    /**
     * Form fields sent with the file. userInputIsValid rebuilds it on every successful check, and
     * clearAllData replaces it with an empty map.
     */
    private Map<String, String> uploadParaMap = new HashMap<String, String>();
    private String videoPath;
    private GridView gridView;
    private VideoTypeAdapter vAdapter;
    private View typeProgress;
    /**
     * Categories from the server. The adapter reads this field on every call, so it is reassigned
     * before the adapter is created.
     */
    private ArrayList<KVideoTypeList.Response.Item> vTypelist = new ArrayList<>();
    private View typeErrorTips;

    /**
     * Upload callbacks, registered in initData and unregistered in onDestroy; they update this
     * instance's views directly.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void onProgress(final String uploadId, final int progress) {
            // Values of 100 or more are ignored here, so the ring shows full only when onCompleted
            // sets it after the server answers.
            if (progress < 100) {
                // The loading dialog shown on save stays up until progress reaches at least 1.
                if (progress >= 1) { //进度条动了dismiss仍在的dialog
                    if (mDilaog != null && mDilaog.getVisibility() == View.VISIBLE) {
                        mDilaog.dismiss();
                    }
                }
                // Kept static so a new instance of the screen can restore the ring at this value.
                mProgress = progress;
                roundProgressBar.setProgress(progress);
            }
        }

        @Override
        public void onError(final String uploadId, final Exception exception) {
            roundProgressBar.setProgress(0);
            // Clears the static state before resetView, so a reopened screen starts empty instead
            // of resuming the failed upload.
            clearAllData();
            resetView();
            setEtEnable(true);
            tvSave.setText(getResources().getString(R.string.txt_save));
            CustomToast.show(UploadVideoActivity.this, getResources().getString(R.string.txt_upload_fail));
            if (mDilaog != null && mDilaog.getVisibility() == View.VISIBLE) {
                mDilaog.dismiss();
            }
        }

        @Override
        public void onCompleted(final String uploadId, final int serverResponseCode, final String serverResponseMessage) {
            roundProgressBar.setProgress(100);
            mProgress = 100;
            tvSave.setText(getResources().getString(R.string.txt_upload_success));
            cancelBtn.setVisibility(View.GONE);
            setEtEnable(true);
            CustomToast.show(UploadVideoActivity.this, getResources().getString(R.string.txt_upload_success));
            // Closes the existing upload list screen and opens a new one with the my-upload title,
            // the blue bar colour and the upload icon, then finishes this screen.
            AccountUploadActivity.instance.finish();
            AccountUploadActivity.forward(UploadVideoActivity.this, getResources().getString(R.string.txt_my_upload), 0xFF398DE3, "1", R.mipmap.ic_upload);
            UploadVideoActivity.this.finish();
            if (mDilaog != null && mDilaog.getVisibility() == View.VISIBLE) {
                mDilaog.dismiss();
            }
        }
    };

    /**
     * Starts the screen with no extras; any in-progress state comes from the static fields.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, UploadVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        // Both the choose button and the preview image open the chooser, so a selected video can
        // be replaced by tapping its preview.
        switch (v.getId()) {
            case R.id.choose_video:
            case R.id.first_image:
                ChooseVideo();
                break;
            case R.id.btn_cancel_pregress:

                new AlertDialog(this).builder().setMsg(getResources().getString(R.string.txt_cancel_upload_notice)).
                        setPositiveButton(getResources().getString(R.string.txt_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) { //点击确定进行取消上传操作
                                // Confirming stops the running upload and wipes the state and the
                                // form. The negative button does nothing, so the dialog simply
                                // closes.
                                UploadService.stopCurrentUpload();
                                clearAllData();
                                resetView();
                                setEtEnable(true);
                            }
                        }).
                        setNegativeButton(getResources().getString(R.string.txt_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                return;
                            }
                        }).show();
                break;
            case R.id.tv_save:
                // With valid input, this shows the loading dialog, locks the form and switches to
                // the progress layout. It then starts the upload with the file under the
                // "videoFile" form field.
                if (userInputIsValid()) {
                    mDilaog.show();
                    tvSave.setText(getResources().getString(R.string.txt_uploading));
                    setEtEnable(false);
                    changeViewState(2);
                    startUpload(this,ConstantUtils.KAPI_UPLOAD_URL  , videoPath, uploadParaMap, "videoFile");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        // Order matters: initView finds the views that the request callbacks in initData and the
        // listeners in initListener rely on.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getResources().getString(R.string.txt_upload_video));
        actionBarController.setActionBarColor(0xFF398DE3);
        actionBarController.setTitleDrawable(null, null, getResources().getDrawable(R.mipmap.ic_upload), null, 10);
        actionBarController.hideDivider();

        chooseVideoView = (TextView) findViewById(R.id.choose_video);
        // setBackground exists only from API 16; older devices use the deprecated setter with the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            chooseVideoView.setBackground(new RoundDrawable(0xff398DE3, true, 255));
        } else {
            chooseVideoView.setBackgroundDrawable(new RoundDrawable(0xff398DE3, true, 255));
        }

        tvSave = (TextView) findViewById(R.id.tv_save);
        // Tints the save button's shape blue, for both the fill and a 1-pixel stroke.
        GradientDrawable shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.search_result_item_category);
        if (shapeDrawable != null) {
            shapeDrawable.setColor(0xff398DE3);
            shapeDrawable.setStroke(1, 0xff398DE3);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tvSave.setBackground(shapeDrawable);
        } else {
            tvSave.setBackgroundDrawable(shapeDrawable);
        }

        gridView = (GridView) findViewById(R.id.video_type_gridview);
        typeProgress = findViewById(R.id.video_type_progress);
        typeErrorTips = findViewById(R.id.video_type_error);

        etTitle = (EditText) findViewById(R.id.et_video_name);
        etIntroduction = (EditText) findViewById(R.id.et_video_introduction);
        etIntroduction.setOnTouchListener(this);

        // Hooks the input-method helper to the root layout for both text fields.
        inputMethodPop = new InputMethodPop(this, findViewById(R.id.rl_upload_video_activity), true, new EditText[]{etTitle, etIntroduction,});

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        cancelBtn = (ImageButton) findViewById(R.id.btn_cancel_pregress);
        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        firstZImage = (ImageView) findViewById(R.id.first_image);
        // Resumes the uploading view only when the static progress is mid-way and the upload task
        // is running. Otherwise leftover state is cleared; for example, mProgress 40 with the task
        // stopped resets the form.
        if (mProgress > 0 && mProgress < 100 && HttpUploadTask.isServiceRun()) { // 正在上传
            changeViewState(2);
            roundProgressBar.setProgress(mProgress);
            etTitle.setText(videoTitle);
            etIntroduction.setText(videoInstroducation);
            tvSave.setText(getResources().getString(R.string.txt_uploading));
            setEtEnable(false);
        } else {
            clearAllData();
            resetView();
            setEtEnable(true);
        }

    }


    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The introduction field sits inside scrolling parents. Asking its parent and grandparent
        // not to intercept lets the field scroll its own text. On ACTION_UP only the direct parent
        // is released, and returning false keeps the normal EditText handling.
        switch (v.getId()) {
            case R.id.et_video_introduction:
                /** 禁止触摸事件冒泡 */
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                // ACTION_MASK strips the pointer-index bits, so multi-touch action codes still
                // compare as ACTION_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Resets the shared static state, the file path and the form map; resetView resets the views
     * separately.
     */
    private void clearAllData() {
        mProgress = 0;
        videoTitle = "";
        videoInstroducation = "";
        videoType = "";
        chooseVideoTypeId = 0;
        videoPath = "";
        uploadParaMap = new HashMap<>();
    }

    private void resetView() {
        progressLayout.setVisibility(View.GONE);
        chooseVideoView.setVisibility(View.VISIBLE);
        etIntroduction.setText("");
        etTitle.setText("");
        // Unchecks every category so the grid shows no selection. vAdapter stays null until the
        // category request succeeds.
        for (KVideoTypeList.Response.Item item : vTypelist) {
            item.isChecked = false;
        }
        if (vAdapter != null) {
            vAdapter.notifyDataSetChanged();
        }
        tvSave.setText(getResources().getString(R.string.txt_save));
    }

    private void initData() {
        uploadReceiver.register(this);
        // This userId is later sent as the "mobile" form field in userInputIsValid.
        userPhone = AccountManager.getInstance().getCurrentUserInfo().userId;
        // Starts the category request; the grid is filled and its click handling is set up in the
        // response callback.
        requestVideoTypeList();
    }


    private void initListener() {
        chooseVideoView.setOnClickListener(this);
        firstZImage.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        tvSave.setOnClickListener(this);

    }

    /**
     * 选择视频
     */
    private void ChooseVideo() {
        // Tries ACTION_PICK with a video MIME type first, and falls back to ACTION_GET_CONTENT
        // when no app handles it. Both routes return to onActivityResult with RESULT_ID.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
        if (Tools.isIntentAvailable(UploadVideoActivity.this, intent)) {
            startActivityForResult(intent, RESULT_ID);
        } else {
            Intent getContent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getContent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(getContent, RESULT_ID);
        }
    }

    /**
     * State 0 shows only the choose button, state 1 shows the chosen video's preview, and state 2
     * shows the progress layout. Any other value leaves the views unchanged.
     */
    private void changeViewState(final int type) {
        switch (type) {
            case 0:
                chooseVideoView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                firstZImage.setVisibility(View.GONE);
                break;
            case 1:
                chooseVideoView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                firstZImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                chooseVideoView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                firstZImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }


    }

    /**
     * 开始上传时EditText可用性处理（不可用）
     *
     * @param enable
     */
    private void setEtEnable(final boolean enable) {
        // Also disables the category grid and the save button, so the form cannot change or be
        // sent again while uploading.
        etTitle.setEnabled(enable);
        etIntroduction.setEnabled(enable);
        gridView.setEnabled(enable);
        tvSave.setEnabled(enable);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case RESULT_ID:
                if (resultCode == RESULT_OK) {
                    // Resolves the returned Uri to a file path through the media DATA column. If
                    // the cursor is null or empty, videoPath keeps its previous value.
                    Uri uri = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        videoPath = c.getString(columnIndex);
                    }
                    if (c != null) {
                        c.close();
                    }

                    // Only a non-empty path gets a preview. The retriever is released in finally
                    // even if reading the frame throws, and errors from release are ignored.
                    if (videoPath != null && !videoPath.equals("")) {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        try {
                            media.setDataSource(videoPath);
                            // getFrameAtTime with no time argument returns a representative frame,
                            // which is rounded before display.
                            firstZImage.setImageBitmap(BitmapUtils.toRoundBitmap(media.getFrameAtTime()));
                        } finally {
                            try {
                                media.release();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                        // Switches to preview mode, hiding the choose button and showing the
                        // frame.
                        changeViewState(1);
                    }

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        uploadReceiver.unregister(this);
    }

    /**
     * 用户输入的视频信息是否可用
     *
     * @return
     */
    private boolean userInputIsValid() {
        // Checks run in order: file, title, introduction, category. The first failure shows its
        // toast and returns false. Title and introduction are copied into the static fields even
        // when a later check fails.
        if (videoPath == null || videoPath.equals("")) {
            CustomToast.show(this, getResources().getString(R.string.txt_video_empty));
            return false;
        }

        videoTitle = etTitle.getText().toString();
        if (etTitle.getText().toString().equals("")) {
            CustomToast.show(this, getResources().getString(R.string.txt_video_name_empty));
            return false;
        }

        videoInstroducation = etIntroduction.getText().toString();
        if (videoInstroducation.equals("")) {
            CustomToast.show(this, getResources().getString(R.string.txt_video_introducation_empty));
            return false;
        }

        // A category counts as missing only when the id is 0 and the name is empty.
        if (chooseVideoTypeId == 0 && videoType.equals("")) {
            CustomToast.show(this, getResources().getString(R.string.txt_video_type_empty));
            return false;
        }
        // A fresh map is built each time, so fields from an earlier attempt do not linger.
        uploadParaMap = new HashMap<>();
        uploadParaMap.put("upload_user_name", AccountManager.getInstance().getCurrentUserInfo().userName);
        uploadParaMap.put("video_name", videoTitle);
        uploadParaMap.put("upload_content", videoInstroducation);
        uploadParaMap.put("upload_type", videoType);
        uploadParaMap.put("mobile", userPhone);

        return true;
    }

    /**
     * Static so it accepts any Context; the UI rollback on failure applies only when the context
     * is this activity. Each call gets a random UUID as its upload id.
     */
    public static void startUpload(final Context activity, final String urlStr, final String filePath, final Map<String, String> paramsValue, final String paramName) {
        final UploadRequest request = new UploadRequest(activity, UUID.randomUUID().toString(), urlStr);
        // The form fields are passed with the file and are also added below as separate request
        // parameters.
        request.addFileToUpload(filePath, paramsValue, paramName, "application/octet-stream");
        for (final String key : paramsValue.keySet()) {
            final String value = paramsValue.get(key);
            request.addParameter(key, value);
        }
        // Sets the notification texts for uploading, success and failure. Tapping the notification
        // reopens this screen, which restores itself from the static state.
        request.setNotificationConfig(R.mipmap.ic_launcher, activity.getString(R.string.txt_upload_video), activity.getResources().getString(R.string.txt_uploading), activity.getResources().getString(R.string.txt_upload_success), activity.getResources().getString(R.string.txt_upload_fail), true);
        request.setCustomUserAgent("UploadService/1.0");

        final Intent clickIntent = new Intent(activity, UploadVideoActivity.class);
        request.setNotificationClickIntent(clickIntent);
        // Allows at most 2 retries.
        request.setMaxRetries(2);

        try {
            UploadService.startUpload(request);
        } catch (final Exception exc) {
            CustomToast.show(activity, activity.getResources().getString(R.string.txt_upload_fail));
            if (activity instanceof UploadVideoActivity) {
                final UploadVideoActivity uploadActivity = (UploadVideoActivity) activity;
                uploadActivity.changeViewState(1);
                uploadActivity.setEtEnable(true);
                uploadActivity.tvSave.setText(activity.getResources().getString(R.string.txt_save));
                if (uploadActivity.mDilaog != null && uploadActivity.mDilaog.getVisibility() == View.VISIBLE) {
                    uploadActivity.mDilaog.dismiss();
                }
            }
        }
    }


    private void requestVideoTypeList() {
        // Only a response flag of "1" counts as success; any other flag goes to onDeliverError,
        // which shows the error tip in place of the grid.
        KVideoTypeList videoTypeList = new KVideoTypeList(ConstantUtils.KAPI_GET_VIDEO_LIST);
        videoTypeList.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<KVideoTypeList.Response>() {
            @Override
            public void onDeliverSuccess(final KVideoTypeList.Response obj) {
                String flag = obj.flag;
                if (flag != null && flag.equals("1")) {
                    gridView.setVisibility(View.VISIBLE);
                    typeErrorTips.setVisibility(View.GONE);
                    typeProgress.setVisibility(View.GONE);

                    // A null list becomes empty. The item matching both the stored name and id is
                    // re-checked, so a resumed screen shows its earlier choice.
                    vTypelist = obj.list != null ? obj.list : new ArrayList<KVideoTypeList.Response.Item>();
                    if (vTypelist != null) {
                        for (KVideoTypeList.Response.Item item : vTypelist) {
                            if (item.key_name.equals(videoType) && item.id == chooseVideoTypeId) {
                                item.isChecked = true;
                            }
                        }
                    }
                    vAdapter = new VideoTypeAdapter();
                    gridView.setAdapter(vAdapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                            KVideoTypeList.Response.Item item = (KVideoTypeList.Response.Item) parent.getItemAtPosition(position);
                            // Tapping an already-checked item does nothing. Otherwise selection is
                            // single: every item is cleared, this one is checked, and its name and
                            // id are stored in the static fields.
                            if (!item.isChecked) {
                                for (int i = 0; i < vTypelist.size(); i++) {
                                    vTypelist.get(i).isChecked = false;
                                }

                                item.isChecked = true;
                                videoType = item.key_name;
                                chooseVideoTypeId = item.id;
                                vAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    onDeliverError(new Exception("Response error"));
                }

            }

            @Override
            public void onDeliverError(final Exception e) {
                typeErrorTips.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                typeProgress.setVisibility(View.GONE);
            }
        });

        APIManager.getInstance().execute(videoTypeList);
    }


    /**
     * Reads vTypelist directly and uses the position as the item id.
     */
    public class VideoTypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public VideoTypeAdapter() {
            inflater = LayoutInflater.from(UploadVideoActivity.this);
        }

        @Override
        public int getCount() {
            return vTypelist.size();
        }

        @Override
        public Object getItem(final int position) {
            return vTypelist.get(position);

        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            KVideoTypeList.Response.Item item = (KVideoTypeList.Response.Item) getItem(position);
            // Inflates only when there is no recycled view, and AutoUtils.auto scales new views.
            // The cast below requires the item layout's root to be a TextView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.upload_gridview_item, parent, false);
                AutoUtils.auto(convertView);
            }

            TextView itemView = (TextView) convertView;
            itemView.setText(item.key_name);
            // The background is set on every bind because a recycled view may still carry the
            // other state. From Lollipop on, drawables load with the activity theme.
            if (item.isChecked) {
                GradientDrawable shapeDrawable = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.upload_gridview_item_sel, UploadVideoActivity.this.getTheme());
                } else {
                    shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.upload_gridview_item_sel);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    itemView.setBackground(shapeDrawable);  // 选中时背景色
                } else {
                    itemView.setBackgroundDrawable(shapeDrawable);
                }
            } else {
                GradientDrawable shapeDrawable = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.upload_gridview_item_nor, UploadVideoActivity.this.getTheme());
                } else {
                    shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.upload_gridview_item_nor);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    itemView.setBackground(shapeDrawable);
                } else {
                    itemView.setBackgroundDrawable(shapeDrawable);
                }
            }
            return itemView;
        }
    }

}
