/*
 * Menu entry for the bottom bar that shows a paged grid of cached episodes and reports the one
 * tapped. The grid is built anew each time the content view is created; the item keeps only a weak
 * reference to it and calls the pop-show listener so the owner can fetch episodes and push them
 * back through setData. Taps are passed on as Episode objects holding the episode index and media
 * id.
 */
package com.dalnorix.kork.page.offlinecache.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.view.episode.EpisodeGridView;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.kork.view.recyclerview.ViewHolder;
import com.valsarex.kanku.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.util.UIUtils;

public class SelectEpisodeMenuItem extends BaseMenuItem {
    /**
     * Index of the playing episode; the cell whose index equals it is drawn selected.
     */
    private int curIndex;
    private Action0 onPopShowListener;
    private Action1<Episode> onItemClickListener;
    /**
     * Weak, so the item does not keep a dismissed grid alive; setData drops its list when the grid
     * has been collected.
     */
    private WeakReference<EpisodeGridView<Episode>> episodeGridViewWeakReference;


    public SelectEpisodeMenuItem(Context context) {
        super(context.getString(R.string.txt_episode_in_player), 0);
    }

    @Override
    public View onCreateContentView(Context context) {
        EpisodeGridView<Episode> episodeGridView = new EpisodeGridView<>(context);
        episodeGridView.setTabNormalColor(Color.WHITE);
        episodeGridView.setTabSelectedColor(context.getResources().getColor(R.color.n_purple));
        episodeGridView.setColumnCnt(6);
        episodeGridView.setPageCnt(24);
        episodeGridView.setConverter(R.layout.item_select_episode_menu, new EpisodeGridView.Converter<Episode>() {
            @Override
            public void convert(ViewHolder holder, Episode item) {
                TextView indexTV = (TextView) holder.getView(R.id.tv_index);
                indexTV.setSelected(curIndex == item.index);
                // The zero-based index is shown 1-based, so index 0 appears as 1.
                indexTV.setText("" + (item.index + 1));
            }
        });
        episodeGridView.setOnItemClickListener(new EpisodeGridView.OnItemClickListener<Episode>() {
            @Override
            public void onClicked(int position, Episode item) {
                if (onItemClickListener != null) {
                    onItemClickListener.call(item);
                }
            }
        });

        // Stored before the pop-show listener runs, so a listener that answers by calling setData
        // right away finds the grid.
        episodeGridViewWeakReference = new WeakReference<>(episodeGridView);
        if (onPopShowListener != null) {
            onPopShowListener.call();
        }
        // Width is 378 dp converted to pixels; height follows the content.
        episodeGridView.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dip2px(context, 378), ViewGroup.LayoutParams.WRAP_CONTENT));
        return episodeGridView;
    }

    public void setOnPopShowListener(Action0 onPopShowListener) {
        this.onPopShowListener = onPopShowListener;
    }

    public void setOnItemClickListener(Action1<Episode> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<OfflineCacheModule.CachedEpisode> data, int curIndex) {
        // Kept even when the grid is gone, and used by cells converted afterwards.
        this.curIndex = curIndex;
        EpisodeGridView<Episode> gridView = episodeGridViewWeakReference.get();
        if (gridView != null) {
            List<Episode> episodes = new ArrayList<>();
            for (OfflineCacheModule.CachedEpisode datum : data) {
                Episode episode = new Episode();
                episode.index = datum.episodeIndex;
                episode.mediaId = datum.mediaId;
                episodes.add(episode);
            }
            gridView.setData(episodes);
        }
    }

    /**
     * Grid item; getIndex gives EpisodeGridView the episode index used for paging and selection.
     */
    public static class Episode implements EpisodeGridView.GetIndex {
        public int index;
        public String mediaId;

        @Override
        public int getIndex() {
            return index;
        }
    }
}
