/*
 * Shows the vote history as a grid without voting controls. onCreate sets the layout and adapter,
 * sends the history request and posts a wait dialog. resetVideoHandler dismisses the dialog, and
 * on a true flag swaps in the returned list and tells the adapter to redraw. Each row shows or
 * hides a marker from isMax, shows its name and vote count, and opens VoteInfoActivity with the
 * whole entry as a string when its picture is tapped.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarex.common.Http;
import com.bralarex.fximgload.ImageDownloader;
import com.custom.WaitDialog;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.adapter.BaseAdapter;
import com.valsarex.kanku.entity.FXJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoteListHistoryActivity extends CommonActivity<VoteListHistoryActivity> {
    VideoAdapter videoAdapter;
    GridView videoGridView;
    List<FXJson> videoListData = new ArrayList<FXJson>();
    LayoutInflater voteListInflater;
    Handler resetVideoHandler;
    Typeface textTypefaceActivity;
    ImageDownloader imgUtil;
    Dialog waitDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_video_history_list);
        this.voteListInflater=LayoutInflater.from(this);
        textTypefaceActivity = Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf");
        initView();
        initHandler();
        videoAdapter = new VideoAdapter();
        videoGridView.setAdapter(videoAdapter);
        imgUtil = new ImageDownloader(this, R.drawable.default_img);
        resetVoteData();
        //显示等待提示
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                waitDialog=WaitDialog.show(VoteListHistoryActivity.this,
                        "..\u064a\u06c8\u0643\u0644\u0649\u0646\u0649\u06cb\u0627\u062a\u0649\u062f\u06c7\u060c\u0633\u06d5\u0644 \u0633\u0627\u0642\u0644\u0627\u06ad",
                        true, true);
            }
        });
    }

    public void initView() {
        videoGridView = (GridView) getView(R.id.videoGridView);
    }

    public void initHandler() {
        resetVideoHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                FXJson findData = new FXJson(msg);
                // Dismissed on every response, including one whose flag is false, so the dialog
                // does not stay up after a failed load.
                if(waitDialog!=null&&waitDialog.isShowing())
                    waitDialog.dismiss();
                if(findData.getBoolean("flag")){
                    videoListData = findData.getFXList("list");
                    // The adapter reads videoListData on each call, so notifying it is enough
                    // after the field is replaced.
                    videoAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    public void resetVoteData(){
        Map<String, Object> params = Http.initParams();
        post(getRes(R.string.history_url), params, resetVideoHandler);
    }

    class VideoAdapter extends BaseAdapter {
        /**
         * Fills the BaseAdapter fields textTypeface and inflater from this activity before any row
         * is drawn.
         */
        public VideoAdapter() {
            this.textTypeface=textTypefaceActivity;
            inflater=LayoutInflater.from(VoteListHistoryActivity.this);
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
            return videoListData.get(i).getInt("video_id");
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = voteListInflater.inflate(R.layout.vote_video_list_item, null);
            final FXJson itemData = videoListData.get(i);
            // Both branches set visibility, so a recycled row never keeps the marker from a
            // previous entry.
            if(itemData.getBoolean("isMax"))
                view.findViewById(R.id.isMax).setVisibility(View.VISIBLE);
            else view.findViewById(R.id.isMax).setVisibility(View.GONE);

            // The entry is turned into a string once per bind and captured, so the click passes
            // exactly this row's data.
            final String videoInfo = itemData.toString();
            ImageView pic = (ImageView) view.findViewById(R.id.pic);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestIntent.putExtra("videoInfo", videoInfo);
                    pushActivity(VoteInfoActivity.class);
                }
            });
            RelativeLayout name = (RelativeLayout) view.findViewById(R.id.name);
            formatSetText(name,itemData.getStr("name"));
            //投票数
            TextView num = (TextView) view.findViewById(R.id.num);
            num.setText(itemData.getStr("vote_num"));
            imgUtil.cleanDownload(itemData.getStr("pic_url"), pic);
                // The shared row layout has a checkbox panel; history never takes votes, so the
                // panel is always hidden.
                view.findViewById(R.id.checkNumPanel).setVisibility(View.GONE);
            return view;
        }
    }
}
