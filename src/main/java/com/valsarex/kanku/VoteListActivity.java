/*
 * Shows a grid of videos for voting, switching between today's list and the history list with a
 * radio group. onCreate builds the views, handlers and listeners, then requests today's data.
 * resetVoteData posts to the chosen URL, and resetVideoHandler stores the returned isVoted flag
 * and list, then rebuilds the adapter. In today's grid, checkboxes add or remove video ids in
 * checkedVideo. The submit button sends those ids joined by commas, after which addVoteHandler
 * shows a toast and reloads. isToday and isVoted are shared state read by both the handlers and
 * the adapter when rows are drawn.
 */
package com.valsarex.kanku;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.bralarex.fximgload.ImageDownloader;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.adapter.BaseAdapter;
import com.valsarex.kanku.entity.FXJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoteListActivity extends CommonActivity<VoteListActivity> {
    VideoAdapter videoAdapter;
    GridView videoGridView;
    List<FXJson> videoListData = new ArrayList<FXJson>();
    LayoutInflater voteListInflater;
    Handler resetVideoHandler;
    Handler addVoteHandler;
    Typeface textTypeface;
    ImageDownloader imgUtil;
    RadioGroup todayOrHistory;
    /**
     * Starts true so the first request in onCreate goes to today's URL and the grid shows
     * checkboxes.
     */
    boolean isToday = true;
    /**
     * Set from each response; when true, today's checkboxes are made unclickable and the submit
     * button is hidden.
     */
    boolean isVoted = false;
    /**
     * Holds the video ids the user picked; as a set, checking the same video twice keeps one
     * entry, and it outlives adapter rebuilds and row recycling.
     */
    Set<String> checkedVideo = new HashSet<String>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_video_list);
        this.voteListInflater=LayoutInflater.from(this);
        textTypeface = Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf");
        initText();
        initView();
        initHandler();
        initClickListener();
        videoAdapter = new VideoAdapter();
        // Starts with the empty list so the grid has an adapter before the first response arrives.
        videoGridView.setAdapter(videoAdapter);
        imgUtil = new ImageDownloader(this, R.drawable.default_img);
        //默认第一次请求“今日投票”
        resetVoteData();
    }

    public void initView() {
        videoGridView = (GridView) getView(R.id.videoGridView);
        todayOrHistory = (RadioGroup) getView(R.id.todayOrHistory);
        todayOrHistory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than todayVote counts as history, and data is then
                // requested again for the new mode.
                isToday = checkedId == R.id.todayVote;
                resetVoteData();
            }
        });
    }

    public void initHandler() {
        resetVideoHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                FXJson findData = new FXJson(msg);
                // When the response's flag is false nothing changes, so the grid keeps its
                // previous list.
                if(findData.getBoolean("flag")){
                    isVoted = findData.getBoolean("isVoted");
                    if(isVoted)
                        getView(R.id.addVoteSubmit).setVisibility(View.GONE);
                    else getView(R.id.addVoteSubmit).setVisibility(View.VISIBLE);
                    if(isToday)
                        getView(R.id.bottomButtonPanel).setVisibility(View.VISIBLE);
                    else getView(R.id.bottomButtonPanel).setVisibility(View.GONE);
                    // The adapter reads videoListData directly, so a fresh adapter is set to
                    // redraw every row with the new list and the updated isToday and isVoted.
                    videoListData = findData.getFXList("list");
                    videoAdapter = new VideoAdapter();
                    videoGridView.setAdapter(videoAdapter);
                }
            }
        };
        addVoteHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if(new FXJson(msg).getBoolean("flag")){
                    showToast(getRes(R.string.vote_ok));
                    resetVoteData();
                }
            }
        };
    }

    public void initText() {
        setTextViewUKIJTuT(R.id.head_title, R.string.vote_title);
        setTextViewUKIJTuT(R.id.addVoteSubmit, R.string.vote_add);
    }
    public void resetVoteData(){
        Map<String, Object> params = Http.initParams();
        // Only today's request carries the device id, so only that request ties the response to
        // this device.
        if(isToday){
            params.put("vote_mark", deviceUUID());
            post(getRes(R.string.today_url), params, resetVideoHandler);
        }else{
            post(getRes(R.string.history_url), params, resetVideoHandler);
        }
    }
    public void doAddVote(){
        Map<String, Object> params = Http.initParams();
        params.put("vote_mark",deviceUUID());
        // Joins ids with commas; for example, ids 3 and 7 give "3,7," and the last comma is then
        // removed, giving "3,7", with set iteration order deciding which id comes first.
        StringBuffer videos=new StringBuffer("");
        for(String oneVideoId:checkedVideo){
            videos.append(oneVideoId);
            videos.append(",");
        }
        // With nothing checked the buffer stays empty, and video_ids is sent as an empty string.
        if(videos.length()>1)
            videos.deleteCharAt(videos.length()-1);
        params.put("video_ids",videos.toString());
        post(getRes(R.string.add_vote_url),params,addVoteHandler);
    }
    public void initClickListener() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getView(R.id.addVoteSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAddVote();
            }
        });
    }

    class VideoAdapter extends BaseAdapter {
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
            return videoListData.get(i).getInt("video_id");
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so a reused view keeps its old listeners and checkbox state, and
            // every field below is set again for position i.
            if (view == null)
                view = voteListInflater.inflate(R.layout.vote_video_list_item, null);
            final FXJson itemData = videoListData.get(i);
            final String objectId = itemData.getStr("video_id");
            final String nameStr=itemData.getStr("name");
            ImageView pic = (ImageView) view.findViewById(R.id.pic);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestIntent.putExtra("objectId", objectId);
                    requestIntent.putExtra("resourceName", nameStr);
                    // Opens the playing screen with this video's id and name placed in
                    // requestIntent.
                    pushActivity(VotePlayingActivity.class);
                }
            });
            //投票复选框
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
            //投票数
            TextView num = (TextView) view.findViewById(R.id.num);
            num.setText(itemData.getStr("vote_num"));
            imgUtil.cleanDownload(itemData.getStr("pic_url"), pic);

            if (isToday) {
                view.findViewById(R.id.checkNumPanel).setVisibility(View.VISIBLE);
                //已经参与今日投票的不可以再次参与
                if (isVoted) {
                    checkBox.setClickable(false);
                } else {
                    // The listener is set before setChecked below, so restoring the state also
                    // runs it; adding an id already in the set, or removing one that is absent,
                    // changes nothing.
                    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(b){
                                checkedVideo.add(objectId);
                            }else{
                                checkedVideo.remove(objectId);
                            }
                        }
                    });
                    checkBox.setClickable(true);
                    // Restores the pick for this video, since a recycled checkbox may still show
                    // another row's state.
                    if(checkedVideo.contains(objectId)){
                        checkBox.setChecked(true);
                    }else{
                        checkBox.setChecked(false);
                    }
                }
            } else {
                // History rows hide the panel holding both the checkbox and the vote count.
                view.findViewById(R.id.checkNumPanel).setVisibility(View.GONE);
            }
            return view;
        }
    }
}
