/*
 * Builds an ordered list of episodes from a video index response and looks episodes up by their
 * server index number, which need not match their position in the list. convertFrom copies each
 * index entry into an Episode in response order. It may also seed the selected episode in the
 * shared MediaParams runtime. getEpisode and getEpisodePos then map an index number back to an
 * episode or to a list position.
 */
package com.dalnorix.kork.player.mvp.bean;

import com.dalnorix.kork.entity.N39A30GetVideoIndexList;
import com.dalnorix.kork.view.episode.EpisodeGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class EpisodeList implements Serializable {
    /**
     * Starts non-null and is only appended to by convertFrom, so size and the lookups also work on
     * an empty instance.
     */
    private ArrayList<Episode> episodeList = new ArrayList<Episode>();


    public static EpisodeList convertFrom(MediaParams params, N39A30GetVideoIndexList.Response n39a30VideoIndexResponse) {
        EpisodeList episodeList = new EpisodeList();

        // A missing level anywhere in the nested response, or an empty index list, gives an empty
        // list and leaves the runtime selection untouched. The get(0) further down depends on this
        // guard.
        if(n39a30VideoIndexResponse == null || n39a30VideoIndexResponse.il == null
                || n39a30VideoIndexResponse.il.i == null|| n39a30VideoIndexResponse.il.i.index_list ==
                null
                || n39a30VideoIndexResponse.il.i.index_list.index == null || n39a30VideoIndexResponse.il.i.index_list.index
                .size() == 0){
            return episodeList;
        }

        for (int i = 0,size = n39a30VideoIndexResponse.il.i.index_list.index.size(); i < size; i++) {
            N39A30GetVideoIndexList.Response.Index n39a30Index = n39a30VideoIndexResponse.il.i.index_list.index.get(i);

            Episode episode = new Episode();
            episode.index = n39a30Index.index;
            episode.name = n39a30Index.name;
            episode.episodeId = n39a30Index.id;
            episode.online_time = n39a30Index.online_time;
            episode.watch_focus = n39a30Index.watch_focus;
            episode.originalId = n39a30Index.original_id;

            episodeList.episodeList.add(episode);
        }

        // Only a fresh start is seeded: selected index 0 and position 0, as after reset. It takes
        // the first episode's index number rather than position 0, so if the first entry has index
        // 1 the selected episode index becomes 1. A selection made earlier is kept.
        if(params.getRuntime().getSelectedEpisodeIndex() == 0 && params.getRuntime().getMediaPosition()== 0){
            params.getRuntime().setSelectedEpisodeIndex(episodeList.episodeList.get(0).getIndex());
        }
        return episodeList;
    }

    /**
     * Linear scan comparing each episode's index number. It returns the first match, or null when
     * nothing matches, so a duplicate index hides the later entries.
     */
    public Episode getEpisode(int index) {
        if (episodeList == null) {
            return null;
        }
        int position = -1;
        for (int i = 0; i < episodeList.size(); i++) {
            if (episodeList.get(i).getIndex()==index) {
                position = i;
                break;
            }
        }
        if(position== -1){
            return null;
        }
        return episodeList.get(position);
    }

    public ArrayList<Episode> getEpisodeList() {
        return episodeList;
    }

    public int size() {
        return episodeList == null ? 0 : episodeList.size();
    }
    /**
     * Same scan as getEpisode but over any list, returning the position of the first match or -1.
     * For example, indexes [1, 2, 5] with episodeIndex 5 give 2.
     */
    public static int getEpisodePos(List<Episode> episodeList, int episodeIndex) {
        int pos = -1;
        for (int i = 0; i < episodeList.size(); i++) {
            if (episodeIndex == episodeList.get(i).index) {
                pos = i;
                break;
            }
        }
        return pos;
    }
    /**
     * The private constructor means instances come only from convertFrom; getIndex implements
     * EpisodeGridView.GetIndex by returning the server index number.
     */
    public static final class Episode implements Serializable,EpisodeGridView.GetIndex{
        private String text;
        private String episodeId;
        private String img;
        private String desc;
        private int index;
        private String online_time;
        private String watch_focus;
        private String originalId;
        private boolean isVip;
        private String name;

        private Episode() {}

        public String getText() {
            return text;
        }

        public String getEpisodeId() {
            return episodeId;
        }

        public String getDesc() {
            return desc;
        }

        public String getImg() {
            return img;
        }

        @Override
        public int getIndex() {
            return index;
        }

        public String getOnline_time() {
            return online_time;
        }

        public void setOnline_time(String online_time) {
            this.online_time = online_time;
        }

        public String getWatch_focus() {
            return watch_focus;
        }

        public void setWatch_focus(String watch_focus) {
            this.watch_focus = watch_focus;
        }

        public String getOriginalId() {
            return originalId;
        }

        public void setOriginalId(String originalId) {
            this.originalId = originalId;
        }

        public boolean isVip() {
            return isVip;
        }

        public void setVip(boolean vip) {
            isVip = vip;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
