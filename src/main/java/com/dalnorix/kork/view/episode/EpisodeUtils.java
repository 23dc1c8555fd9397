/*
 * Fills one episode cell: the text is getIndex plus 1, selected when it equals the runtime's
 * selected episode index, and the VIP corner shows only for VIP episodes, otherwise GONE.
 */
package com.dalnorix.kork.view.episode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.player.mvp.bean.EpisodeList;
import com.dalnorix.kork.player.mvp.bean.MediaParams;

public class EpisodeUtils {
    public static void convertItemView(EpisodeList.Episode episode, int episodeStyle, MediaParams mediaParams, TextView tv, ImageView vipCornerIV) {
        tv.setSelected(episode.getIndex() == mediaParams.getRuntime().getSelectedEpisodeIndex());
        tv.setText(String.valueOf(episode.getIndex()+1));
        if (episode.isVip()) {
            vipCornerIV.setVisibility(View.VISIBLE);
        } else {
            vipCornerIV.setVisibility(View.GONE);
        }
    }
}
