/*
 * Builds the episode-picker content for the player menu from the episode list in the shared
 * MediaParams runtime, highlighting the episode whose index matches the runtime's selected index
 * and showing a VIP corner on VIP episodes. onCreateContentView returns a paged grid built by
 * createEpisodeGridView. createVarietyRV builds a single-column RecyclerView over the same data.
 * Both views send clicks to handleItemClick, which acts only on a different episode: it records
 * and reports the current one, moves the runtime to the new index, posts an EpisodeChangeEvent and
 * closes the menu.
 */
package com.dalnorix.kork.player.pop;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.event.EpisodeChangeEvent;
import com.dalnorix.kork.event.ReportEvent;
import com.dalnorix.kork.player.module.PlayRequestManager;
import com.dalnorix.kork.player.mvp.bean.EpisodeList;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.view.episode.EpisodeGridView;
import com.dalnorix.kork.view.episode.EpisodeUtils;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.kork.view.recyclerview.ViewHolder;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.util2.UIUtils;

public class EpisodeMenuItem extends BaseMenuItem {

    /**
     * Shared with the player: the runtime is read when the view is built and when rows bind, and
     * is changed when an episode is clicked.
     */
    private MediaParams mediaParams;

    public EpisodeMenuItem(Context context, MediaParams mediaParams) {
        super(context.getString(R.string.txt_episode_in_player), 0);
        this.mediaParams = mediaParams;
        setContentDesc("player_episode_menu");
    }

    @Override
    public View onCreateContentView(Context context) {
        return createEpisodeGridView(context);
    }

    @NonNull
    private View createEpisodeGridView(Context context) {
        // The runtime may have no episode list yet, so the copy into a fresh list leaves the grid
        // with empty data rather than null.
        EpisodeList episode = mediaParams.getRuntime().getEpisode();
        final List<EpisodeList.Episode> episodeList = new ArrayList<>();
        if (episode != null) {
            episodeList.addAll(episode.getEpisodeList());
        }

        EpisodeGridView<EpisodeList.Episode> gridView = new EpisodeGridView<>(context);
        gridView.setTabNormalColor(Color.WHITE);
        gridView.setTabSelectedColor(context.getResources().getColor(R.color.n_purple));
        gridView.setColumnCnt(6);
        gridView.setPageCnt(24);
        // Width is fixed at 385dp converted to pixels, and height wraps the grid's content.
        gridView.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dp2px(context, 385), ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setConverter(R.layout.item_episode_menu, new EpisodeGridView.Converter<EpisodeList.Episode>() {
            @Override
            public void convert(ViewHolder holder, EpisodeList.Episode item) {
                TextView episodeTV = holder.getView(R.id.video_episode_index);
                ImageView vipCornerIV = holder.getView(R.id.iv_vip_corner);
                // Episode indexes are zero-based but shown one-based, so index 0 displays as "1".
                episodeTV.setText(String.valueOf(item.getIndex() + 1));
                // Highlighting compares the episode's own index, not its position in the grid,
                // with the runtime's selected index.
                holder.itemView.setSelected(item.getIndex() == mediaParams.getRuntime().getSelectedEpisodeIndex());
                if (item.isVip()) {
                    vipCornerIV.setVisibility(View.VISIBLE);
                } else {
                    vipCornerIV.setVisibility(View.GONE);
                }
            }
        });
        gridView.setOnItemClickListener(new EpisodeGridView.OnItemClickListener<EpisodeList.Episode>() {
            @Override
            public void onClicked(int position, EpisodeList.Episode item) {
                handleItemClick(item);
            }
        });
        gridView.setData(episodeList);
        // The grid is given the selected episode index, not a position, to scroll to.
        gridView.scrollToIndexPage(mediaParams.getRuntime().getSelectedEpisodeIndex());
        return gridView;
    }

    @NonNull
    private View createVarietyRV(Context context) {
        EpisodeList episode = mediaParams.getRuntime().getEpisode();
        final List<EpisodeList.Episode> episodeList = new ArrayList<>();
        if (episode != null) {
            episodeList.addAll(episode.getEpisodeList());
        }
        RecyclerView rv = new RecyclerView(context);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // Read once here and used only to find the initial scroll position; row highlighting is
        // left to EpisodeUtils.
        int index = mediaParams.getRuntime().getSelectedEpisodeIndex();
        BaseQuickAdapter<EpisodeList.Episode, BaseViewHolder> adapter = new BaseQuickAdapter<EpisodeList.Episode, BaseViewHolder>(R.layout.item_pop_episode_variery) {
            @Override
            protected void convert(BaseViewHolder helper, EpisodeList.Episode item) {
                TextView episodeTV = helper.getView(R.id.tv_episode);
                ImageView vipCornerIV = helper.getView(R.id.iv_vip_corner);
                EpisodeUtils.convertItemView(item, 2, mediaParams, episodeTV, vipCornerIV);
            }
        };
        rv.setAdapter(adapter);
        adapter.setNewData(episodeList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EpisodeList.Episode item = (EpisodeList.Episode) adapter.getItem(position);
                handleItemClick(item);
            }
        });
        // Finds the list position whose episode index equals the selected one. For indexes [3, 4,
        // 5] with 4 selected, pos becomes 1. If nothing matches or the list is empty, pos stays 0.
        int pos = 0;
        for (int i = 0; i < episodeList.size(); i++) {
            if (index == episodeList.get(i).getIndex()) {
                pos = i;
                break;
            }
        }
        rv.scrollToPosition(pos);
        return rv;
    }

    /**
     * Clicking the episode already selected does nothing and leaves the menu open.
     */
    private void handleItemClick(EpisodeList.Episode item) {
        if (item.getIndex() != mediaParams.getRuntime().getSelectedEpisodeIndex()) {
            // The play record and the report are made before the runtime is reset, while
            // mediaParams still describes the episode being left.
            new PlayRequestManager(mediaParams).addPlayRecordByParams();
            EventBus.getDefault().post(new ReportEvent(mediaParams));
            mediaParams.getRuntime().resetByChangeEpisode();
            mediaParams.getRuntime().setSelectedEpisodeIndex(item.getIndex());
            // Posted only after the runtime holds the new index.
            EventBus.getDefault().post(new EpisodeChangeEvent());
            dismiss();
        }
    }
}
