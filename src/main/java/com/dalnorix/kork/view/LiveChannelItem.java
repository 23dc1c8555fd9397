/*
 * Shows a vertical list of live channels, highlights the row whose id equals the current video id
 * in a shared MediaParams, and switches that MediaParams to another channel when a row is tapped.
 * The caller must call setVideoParams before rows are bound or clicked, because both read
 * videoParams directly. The caller must also call setTheme, setDarkTheme or setLightTheme before
 * binding, because the row binding reads the color and background fields directly. setData fills
 * the list and toggles between the list and the empty-state view. A click rewrites the
 * MediaParams, clears PlaybillDataProvider, rebinds every row so the highlight moves, then
 * notifies the listener.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.entity.N39A1GetChannelListByMediaAssetsID;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.PlaybillDataProvider;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.valsarex.kanku.R;
import com.zhy.autolayout.AutoFrameLayout;

import java.util.List;

public class LiveChannelItem extends AutoFrameLayout {

    /**
     * Values accepted by setTheme; any other value leaves the current colors untouched.
     */
    public static final int THEME_DARK = 0;
    public static final int THEME_LIGHT = 1;

    private MediaParams videoParams;
    private int backgroundSelected;
    /**
     * A background resource id of 0 makes setBackgroundResource remove the background. The text
     * color fields also stay 0, which is fully transparent ARGB, until a theme method runs.
     */
    private int backgroundUnselected = 0;
    private int nameViewTxtSelected;
    private int nameViewTxtUnselected;
    private IChannelItemOnClickListener listener;

    private RecyclerView recyclerView;
    private LoadStatusView loadStatusView;


    private int descriptionViewColorSelected;
    private int descriptionViewColorUnselected;

    public LiveChannelItem(Context context) {
        super(context);
        init(context);
    }

    public LiveChannelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveChannelItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initRV must run after recyclerView has been found, since it sets the layout manager and
     * adapter on that view.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_live_channel, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadStatusView = (LoadStatusView) findViewById(R.id.loadview);
        initRV();
    }

    public void setVideoParams(MediaParams videoParams) {
        this.videoParams = videoParams;
    }

    public void setListener(IChannelItemOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter's own convert code refers to this field when it computes each row's index.
     */
    private BaseQuickAdapter<N39A1GetChannelListByMediaAssetsID.Response.Item, BaseViewHolder> adapter;

    private void initRV() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<N39A1GetChannelListByMediaAssetsID.Response.Item, BaseViewHolder>(R.layout.item_live_detail_channel) {
            @Override
            protected void convert(BaseViewHolder helper, N39A1GetChannelListByMediaAssetsID.Response.Item item) {
                // The index comes from indexOf on the adapter data, which matches by equals, so
                // two equal items both get the first one's index.
                helper.itemView.setContentDescription("livechannel_item_" + adapter.getData().indexOf(item));
                View rootView = helper.getView(R.id.item_root);
                ImageView imageView = helper.getView(R.id.channel_img);
                TextView nameView = helper.getView(R.id.channel_name);
                TextView description = helper.getView(R.id.channel_description);
                BitmapLoader.getInstance().setBitmap(imageView, item.img_small);
                nameView.setText(item.name);
                // If the channel has no current playbill, the description is cleared to an empty
                // string so a recycled row keeps no stale text.
                description.setText(item.current_playbill == null ? "" : item.current_playbill.name);
                // The selected or unselected look is chosen on every bind by comparing the shared
                // video id with the row's id, so a row restyles only when it is rebound.
                if (videoParams.getVideoId().equals(item.id)) {
                    rootView.setBackgroundResource(backgroundSelected);
                    nameView.setTextColor(nameViewTxtSelected);
                    description.setTextColor(descriptionViewColorSelected);
                } else {
                    rootView.setBackgroundResource(backgroundUnselected);
                    nameView.setTextColor(nameViewTxtUnselected);
                    description.setTextColor(descriptionViewColorUnselected);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                N39A1GetChannelListByMediaAssetsID.Response.Item item = (N39A1GetChannelListByMediaAssetsID.Response.Item) adapter.getItem(position);
                // Clicks on a missing item, or on the channel already playing, return early so the
                // params are not rebuilt and the listener is not called.
                if (item == null || item.id.equals(videoParams.getVideoId())) {
                    return;
                }
                // The shared params are rebuilt for the tapped channel with the fixed string
                // "TimeShift_uya" and the item's category. They are then marked LIVE and given the
                // channel name.
                videoParams.reBuild(item.id, "TimeShift_uya", item.arg_list.category);
                videoParams.getRuntime().setVideoType(MediaParams.VideoType.LIVE);
                videoParams.getRuntime().setMediaName(item.name);
                PlaybillDataProvider.getInstance().clear();
                // All rows are rebound because convert recomputes the highlight from videoParams;
                // this clears the old highlight and marks the new one.
                adapter.notifyItemRangeChanged(0,adapter.getItemCount());
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });
    }

    /**
     * A null list is ignored and leaves the current rows and visibility as they are. An empty list
     * hides the RecyclerView and shows the empty state instead.
     */
    public void setData(List<N39A1GetChannelListByMediaAssetsID.Response.Item> list) {
        if (list != null) {
            adapter.setNewData(list);
            if (list.size() == 0) {
                recyclerView.setVisibility(GONE);
                loadStatusView.showEmpty();
            } else {
                recyclerView.setVisibility(VISIBLE);
                loadStatusView.dismiss();
            }
        }
    }

    public interface IChannelItemOnClickListener {
        void onItemClick();
    }


    public void setDarkTheme() {
        nameViewTxtSelected = getResources().getColor(R.color.text_white);
        nameViewTxtUnselected = getResources().getColor(R.color.text_white);
        descriptionViewColorSelected = getResources().getColor(R.color.text_white);
        descriptionViewColorUnselected = getResources().getColor(R.color.text_un_selected_gray_light);
        backgroundSelected = R.drawable.bg_common_radius_purple_rectangle;
        backgroundUnselected = R.drawable.bg_common_radius_gray_rectangle;
    }

    public void setLightTheme() {
        nameViewTxtSelected = getResources().getColor(R.color.text_purple);
        nameViewTxtUnselected = getResources().getColor(R.color.text_black);
        descriptionViewColorSelected = getResources().getColor(R.color.text_purple);
        descriptionViewColorUnselected = getResources().getColor(R.color.text_gray);
        backgroundSelected = R.drawable.bg_common_rectangle_frame_selected;
        backgroundUnselected = 0;
    }

    /**
     * Only the fields change here, so rows already on screen keep their old colors until they are
     * bound again.
     */
    public void setTheme(int type) {
        if (type == THEME_DARK) {
            setDarkTheme();
        } else if (type == THEME_LIGHT) {
            setLightTheme();
        }
    }

    public void scrollToCurrentChannel() {
        // Posted to the RecyclerView so it runs after pending layout. It scans for the first id
        // equal to the current video id and scrolls only when one is found.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                List<N39A1GetChannelListByMediaAssetsID.Response.Item> data = adapter.getData();
                int pos = -1;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).id.equals(videoParams.getVideoId())) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {
                    recyclerView.smoothScrollToPosition(pos);
                }
            }
        });
    }

}
