/*
 * Shows the runtime's available qualities as a vertical list. The current quality is disabled, and
 * clicking any other one stores it in the runtime, posts a QualityChangeEvent carrying it and
 * closes the menu.
 */
package com.dalnorix.kork.player.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.event.QualityChangeEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.valsarex.kanku.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class QualityMenuItem extends BaseMenuItem {
    private MediaParams mediaParams;

    public QualityMenuItem(Context context, MediaParams mediaParams) {
        super(context.getString(R.string.txt_episode_in_quality), 0);
        this.mediaParams = mediaParams;
        setContentDesc("player_quality_menu");
    }

    @Override
    public View onCreateContentView(Context context) {
        RecyclerView rv = new RecyclerView(context);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(context));
        BaseQuickAdapter<MediaParams.QualityType, BaseViewHolder> adapter = new BaseQuickAdapter<MediaParams.QualityType, BaseViewHolder>(R.layout.item_pop_in_player) {
            @Override
            protected void convert(BaseViewHolder helper, MediaParams.QualityType item) {
                // Each row is tagged with its layout position.
                helper.itemView.setContentDescription("player_quality_" + helper.getLayoutPosition());
                TextView itemView = (TextView) helper.itemView;
                itemView.setText(item.toUygString());
                // Compared by identity with the runtime's current quality; only the current one is
                // disabled.
                itemView.setEnabled(item != mediaParams.getRuntime().getQuality());
            }
        };
        rv.setAdapter(adapter);
        // The same list backs the adapter and the click handler, so a click position indexes the
        // row that was tapped.
        final ArrayList<MediaParams.QualityType> qualityList = mediaParams.getRuntime().getQualityList();
        adapter.setNewData(qualityList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MediaParams.QualityType quality = qualityList.get(position);
                // Clicking the current quality does nothing and leaves the menu open.
                if (quality != mediaParams.getRuntime().getQuality()) {
                    mediaParams.getRuntime().setQuality(quality);
                    EventBus.getDefault().post(new QualityChangeEvent(quality));
                    dismiss();
                }
            }
        });
        return rv;
    }

}
