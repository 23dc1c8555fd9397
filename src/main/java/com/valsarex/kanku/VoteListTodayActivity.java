/*
 * Shows today's vote list of videos in a grid, lets the user tick videos and sends one vote
 * request for all of them, with the device identifier as vote_mark. On create, resetVoteData posts
 * the list request, and resetVideoHandler handles the reply: it replaces videoListData, clears the
 * selection and shows or hides the submit button according to the server's isVoted flag. At the
 * same time, http_post_Vote runs a raw HTTP POST on a worker thread and passes a boolean to
 * AddVoteHandler, which decides what a tap on the submit button does. doAddVote joins checkedVideo
 * into a comma list and posts it, and on success addVoteHandler reloads the list and dims the
 * button. VideoAdapter reads videoListData, isVoted and checkedVideo, so these must be updated
 * before notifyDataSetChanged.
 */
package com.valsarex.kanku;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.bralarex.common.Session;
import com.bralarex.fximgload.ImageDownloader;
import com.custom.WaitDialog;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.adapter.BaseAdapter;
import com.valsarex.kanku.entity.FXJson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class VoteListTodayActivity extends CommonActivity<VoteListTodayActivity> {
    VideoAdapter videoAdapter;
    LayoutInflater voteListInflater;
    Typeface textTypefaceActivity;
    GridView videoGridView;
    /**
     * Rows shown by VideoAdapter. resetVideoHandler replaces the whole list rather than changing
     * it, so the adapter must be notified after each swap.
     */
    List<FXJson> videoListData = new ArrayList<FXJson>();
    /**
     * resetVideoHandler receives the list reply and addVoteHandler the vote-submit reply. Both are
     * created in initHandler and must exist before any post uses them.
     */
    Handler resetVideoHandler, addVoteHandler;
    /**
     * Differs from addVoteHandler only in letter case. This one receives the boolean from
     * http_post_Vote and sets the submit button's click action.
     */
    Handler AddVoteHandler;                 //处理当天是否投过票的结果
    /**
     * The host comes from a system property when one is set, otherwise from the literal default.
     */
    private String Url_Vote = "http://" + System.getProperty("kork.host.203.0.113.10", "203.0.113.10") + "/korkApi/IOSVote-IsTodayVote";
    Dialog waitDialog;                      //加载框
    ImageDownloader imgUtil;                //图片加载
    /**
     * Set from each list reply. VideoAdapter reads it to lock the check boxes.
     */
    boolean isVoted = false;                //是否已经投过票
    /**
     * Ids of ticked videos. A new empty set replaces it on every successful list reload, so ticks
     * never carry over into a reloaded list.
     */
    Set<String> checkedVideo = new HashSet<String>();//投票视频列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_video_today_list);
        //初始化
        voteListInflater = LayoutInflater.from(this);
        textTypefaceActivity = Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf");
        // Posting to the main looper shows the dialog after onCreate has returned.
        // resetVideoHandler dismisses it when the list reply arrives.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                waitDialog = WaitDialog.show(VoteListTodayActivity.this, "..يۈكلىنىۋاتىدۇ،سەل ساقلاڭ", true, true);
            }
        });
        // Order matters: initView must set videoGridView before the adapter is attached, and
        // initHandler must create the handlers before resetVoteData and http_post_Vote deliver
        // replies to them.
        initText();
        initView();
        initHandler();
        initClickListener();
        videoAdapter = new VideoAdapter();
        videoGridView.setAdapter(videoAdapter);
        // Must exist before the first list reply, because getView calls imgUtil for every cell.
        imgUtil = new ImageDownloader(this, R.drawable.default_img);
        resetVoteData();

        //查询今天是否投过票
        http_post_Vote(Url_Vote, getImei(getApplicationContext(), ""));

    }

    public void initView() {
        videoGridView = (GridView) getView(R.id.videoGridView);
        textViewUKIJTuT(R.id.head_title).setText(getRes(R.string.vote_title));
    }

    public void initHandler() {
        resetVideoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                FXJson findData = new FXJson(msg);
                // A false flag leaves the old list and selection untouched, but the wait dialog is
                // still dismissed below.
                if (findData.getBoolean("flag")) {
                    isVoted = findData.getBoolean("isVoted");
                    checkedVideo = new HashSet<String>();
                    if (isVoted) {
                        getView(R.id.addVoteSubmit).setVisibility(View.GONE);
                    } else {
                        getView(R.id.addVoteSubmit).setVisibility(View.VISIBLE);
                    }
                    // The bottom panel appears only after the first successful reply, so nothing
                    // can be submitted before a list is loaded.
                    getView(R.id.bottomButtonPanel).setVisibility(View.VISIBLE);
                    videoListData = findData.getFXList("list");
                    videoAdapter.notifyDataSetChanged();
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        };
        addVoteHandler = new Handler() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void handleMessage(Message msg) {
                FXJson findData = new FXJson(msg);
                // On success, the list is reloaded through resetVoteData, whose handler then
                // dismisses the wait dialog. On failure, only the dialog is dismissed, so the
                // ticks stay and the user can retry.
                if (findData.getBoolean("flag")) {
                    showToast(getRes(R.string.vote_ok));
                    resetVoteData();
                    // setAlpha needs API 11, which the TargetApi annotation declares. Together
                    // with setClickable(false), this blocks a second submit.
                    getView(R.id.addVoteSubmit).setAlpha((float) 0.2);
                    getView(R.id.addVoteSubmit).setClickable(false);
                } else if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        };
        AddVoteHandler = new Handler() {
            //今天是否投过票的handle
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                boolean result = bundle.getBoolean("servlet");
                // The button is locked only when the server replied yes and
                // Session.channelCategoryList is not empty. In every other case, including any
                // network failure, a tap submits the vote.
                if (result && Session.channelCategoryList.size() > 0) {
                    //改变透明度,修改按钮点事件
                    getView(R.id.addVoteSubmit).setAlpha((float) 0.2);
                    // The click action is replaced with a message rather than disabling the
                    // button, so taps still give feedback.
                    getView(R.id.addVoteSubmit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("سىز بۈگۈن بىر قېتىم بىلەت تاشلاپ بولدىڭىز");
                        }
                    });
                    Log.i("tp_info", "投过" + String.valueOf(result));
                } else {
                    Log.i("tp_info", "没投过" + String.valueOf(result));
                    getView(R.id.addVoteSubmit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doAddVote();
                        }
                    });
                }

            }
        };
    }

    /**
     * 初始化文字显示
     */
    public void initText() {
        setTextViewUKIJTuT(R.id.addVoteSubmit, R.string.vote_add);

    }

    public void resetVoteData() {
        // Asks for today's list for this device, and the reply goes to resetVideoHandler.
        // doAddVote and http_post_Vote send the same vote_mark value, so all three requests
        // identify the same device.
        Map<String, Object> params = Http.initParams();
        params.put("vote_mark", getImei(getApplicationContext(), ""));
        post(getRes(R.string.today_url), params, resetVideoHandler);
    }

    public void doAddVote() {
        // This dialog is dismissed by addVoteHandler on failure, or by resetVideoHandler after a
        // successful reload.
        waitDialog = WaitDialog.show(this, "..يۈكلىنىۋاتىدۇ،سەل ساقلاڭ", true, true);
        Map<String, Object> params = Http.initParams();
        params.put("vote_mark", getImei(getApplicationContext(), ""));
        Log.i("t_p", (String) params.get("vote_mark"));
        // Example: ticked ids {3, 7} build "3,7," in HashSet iteration order, and the trailing
        // comma is trimmed to "3,7". With nothing ticked, the buffer stays empty and video_ids is
        // sent as an empty string.
        StringBuffer videos = new StringBuffer("");
        for (String onevideoId : checkedVideo) {
            videos.append(onevideoId);
            videos.append(",");
        }
        if (videos.length() > 1) {
            videos.deleteCharAt(videos.length() - 1);
        }
        params.put("video_ids", videos.toString());
        post(getRes(R.string.add_vote_url), params, addVoteHandler);
    }

    /**
     * 初始化点击事件
     */
    public void initClickListener() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Returns the telephony device id, or the passed-in fallback if the lookup throws. Callers
     * pass an empty string. Whatever getDeviceId returns, including null, is passed through
     * unchanged.
     */
    public static String getImei(Context context, String imei) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.e("info", e.getMessage());
        }
        return imei;
    }

    /**
     * 开始发送http。post请求
     */
    public void http_post_Vote(final String url, final String imei) {
        // 开启子线程，进行http通讯
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call uses its own client and sends vote_mark as a UTF-8 form body. The
                // client's connections are shut down at the end, whatever the outcome.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("vote_mark", imei));
                UrlEncodedFormEntity entity = null;
                try {
                    entity = new UrlEncodedFormEntity(list, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // A null or "null" url skips the request entirely, and then no message reaches
                // AddVoteHandler.
                if (url != null && !"null".equals(url)) { // 如果地址不为空
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(entity);
                    try {
                        Log.i("info", "-->http子线程启动");
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String Result = EntityUtils.toString(httpResponse
                                    .getEntity());
                            Log.i("tp_info1", String.valueOf(Result));
                            // Only a 200 reply whose body is exactly "1" counts as already voted.
                            // Any other body, status or exception sends false to AddVoteHandler,
                            // which was created on the main thread.
                            if ("1".equals(Result)) {
                                sendMessage(AddVoteHandler, true);
                            } else {
                                sendMessage(AddVoteHandler, false);
                            }
                        } else {
                            Log.i("info", "-->http返回json字段错误");
                            sendMessage(AddVoteHandler, false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("info", "-->http子线程启动失败");
                        sendMessage(AddVoteHandler, false);
                    }
                }
                httpClient.getConnectionManager().shutdown();
            }
        }).start();

    }

    /**
     * Binds each FXJson row to a grid cell, using the activity's font for text and its shared
     * state for ticks.
     */
    class VideoAdapter extends BaseAdapter {

        public VideoAdapter() {
            textTypeface = textTypefaceActivity;
            inflater = LayoutInflater.from(VoteListTodayActivity.this);
        }

        @Override
        public int getCount() {
            return videoListData.size();
        }

        @Override
        public FXJson getItem(int i) {
            return videoListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is the row's numeric video_id, not its position.
            return videoListData.get(i).getInt("video_id");
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled cell keeps listeners from an earlier row, so the listeners below are set
            // again on every bind.
            if (view == null) {
                view = voteListInflater.inflate(R.layout.vote_video_list_item, null);
            }
            FXJson itemData = videoListData.get(i);
            final String objectId = itemData.getStr("video_id");
            final String videoInfo = itemData.toString();
            ImageView pic = (ImageView) view.findViewById(R.id.pic);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's string form is passed to VoteInfoActivity as videoInfo.
                    requestIntent.putExtra("videoInfo", videoInfo);
                    pushActivity(VoteInfoActivity.class);
                }
            });
            RelativeLayout name = (RelativeLayout) view.findViewById(R.id.name);
            formatSetText(name, itemData.getStr("name"));
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
            TextView num = (TextView) view.findViewById(R.id.num);
            num.setText(itemData.getStr("vote_num"));
            imgUtil.cleanDownload(itemData.getStr("pic_url"), pic);
            view.findViewById(R.id.checkNumPanel).setVisibility(View.VISIBLE);
            if (isVoted) {
                checkBox.setClickable(false);
            } else {
                // Because this listener is set before setChecked below, any change that setChecked
                // makes fires it. It then adds or removes objectId to match what checkedVideo
                // already holds, so nothing changes.
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            checkedVideo.add(objectId);
                        } else {
                            checkedVideo.remove(objectId);
                        }
                    }
                });
                checkBox.setClickable(true);
            }
            // The check state comes from checkedVideo, not from the recycled view, so ticks follow
            // the video id when cells are reused.
            if (checkedVideo.contains(objectId)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            return view;
        }
    }
}
