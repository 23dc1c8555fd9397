/*
 * Defines the presenter and view contracts for the home screen, plus the plain data holders passed
 * between them. A HomePresenter is started with a HomeView and an IndexModel, then pushes a
 * HomeTab list, a hot-search name or an error into the view. A PagePresenter does the same for one
 * page, chosen by a template and instance id, and pushes TemplateData rows. TemplateData and Video
 * are public-field structs whose comparison methods let callers tell whether refreshed content
 * actually differs.
 */
package com.dalnorix.kork.page.home.index;

import java.util.List;

public interface Contract {

    interface HomePresenter {
        /**
         * The implementation shown keeps the view and model passed here and uses both in
         * onDataChanged, so this call has to come first.
         */
        void start(HomeView view, IndexModel indexModel);

        void onDataChanged();
    }

    interface PagePresenter {
        /**
         * Takes the same view and model as a home presenter, plus the template and instance id
         * pair that picks which page this presenter serves.
         */
        void start(PageView view, IndexModel model, String templateId, String instanceId);

        void onDataChanged();
    }

    interface HomeView {
        void showTabs(List<HomeTab> tabs);

        void showError();

        void showHotSearch(String name);
    }

    interface PageView {
        void showData(List<TemplateData> data);

        void showError();

        void refreshVideoInfo();
    }

    /**
     * One top-level tab: its two display names and the template and instance id pair that selects
     * the page content shown under it.
     */
    class HomeTab {
        public String name;
        public String nameZh;
        public String templateId;
        public String instanceId;
    }

    /**
     * One row of page content: two titles, an int type, an optional actionItem video, the list of
     * videos in the row and an int page field.
     */
    class TemplateData {
        public String name;
        public String nameZh;
        public int type;
        public Video actionItem;
        public List<Video> videos;
        public int page;

        // 简单比较两个数据是否相同，只比较两者字段以及 actionItem，不比较 videos
        public boolean isSameContents(Object another) {
            // The checks run in order: identity, exact class, type, then null-safe name, nameZh
            // and actionItem. Both videos and page are ignored, so two rows with type 1 and name
            // "A" but different video lists count as the same.
            if (this == another) {
                return true;
            }
            if (another == null || getClass() != another.getClass()) {
                return false;
            }

            TemplateData that = (TemplateData) another;

            if (type != that.type) {
                return false;
            }
            if (name != null ? !name.equals(that.name) : that.name != null) {
                return false;
            }
            if (nameZh != null ? !nameZh.equals(that.nameZh) : that.nameZh != null) {
                return false;
            }
            // actionItem is compared with Video.equals, so two separate Video objects with equal
            // compared fields match, and two null actionItems match as well.
            return actionItem != null ? actionItem.equals(that.actionItem) : that.actionItem == null;

        }
    }

    /**
     * A single item shown in a row, holding a poster URL, names, ids that locate the asset,
     * episode index and type, an action string with an optional exUrl, watchCnt and a
     * showLatestCorner flag.
     */
    class Video {
        public String posterUrl;
        public String name;
        public String nameZh;
        public String videoId;
        public String assetsId;
        public String categoryId;
        public int episodeIndex;
        public int videoType;
        public String action;
        public String exUrl;
        public String specialId;
        public String templateId;
        public String instanceId;
        public int watchCnt;
        public String recommendId;
        public boolean showLatestCorner;


        // 简单比较两个数据是否相同，只比较其中字段
        @Override
        public boolean equals(Object another) {
            if (this == another)
                return true;
            if (another == null || getClass() != another.getClass())
                return false;

            Video anotherVideo = (Video) another;
            // Every field is compared except watchCnt and showLatestCorner, so two videos that
            // differ only in those two still count as equal.
            return episodeIndex == anotherVideo.episodeIndex &&
                    videoType == anotherVideo.videoType &&
                    (posterUrl != null ? posterUrl.equals(anotherVideo.posterUrl) : anotherVideo.posterUrl == null) &&
                    (name != null ? name.equals(anotherVideo.name) : anotherVideo.name == null) &&
                    (nameZh != null ? nameZh.equals(anotherVideo.nameZh) : anotherVideo.nameZh == null) &&
                    (videoId != null ? videoId.equals(anotherVideo.videoId) : anotherVideo.videoId == null) &&
                    (assetsId != null ? assetsId.equals(anotherVideo.assetsId) : anotherVideo.assetsId == null) &&
                    (categoryId != null ? categoryId.equals(anotherVideo.categoryId) : anotherVideo.categoryId == null) &&
                    (action != null ? action.equals(anotherVideo.action) : anotherVideo.action == null) &&
                    (exUrl != null ? exUrl.equals(anotherVideo.exUrl) : anotherVideo.exUrl == null) &&
                    (specialId != null ? specialId.equals(anotherVideo.specialId) : anotherVideo.specialId == null) &&
                    (templateId != null ? templateId.equals(anotherVideo.templateId) : anotherVideo.templateId == null) &&
                    (instanceId != null ? instanceId.equals(anotherVideo.instanceId) : anotherVideo.instanceId == null) &&
                    (recommendId != null ? recommendId.equals(anotherVideo.recommendId) : anotherVideo.recommendId == null);
        }

        /**
         * Mixes exactly the fields that equals compares, in declaration order, with null as 0 and
         * a multiply by 31 at each step. Leaving out watchCnt and showLatestCorner keeps it
         * consistent with equals, so equal videos behave as one key in hash-based collections.
         */
        @Override
        public int hashCode() {
            int result = posterUrl != null ? posterUrl.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (nameZh != null ? nameZh.hashCode() : 0);
            result = 31 * result + (videoId != null ? videoId.hashCode() : 0);
            result = 31 * result + (assetsId != null ? assetsId.hashCode() : 0);
            result = 31 * result + (categoryId != null ? categoryId.hashCode() : 0);
            result = 31 * result + episodeIndex;
            result = 31 * result + videoType;
            result = 31 * result + (action != null ? action.hashCode() : 0);
            result = 31 * result + (exUrl != null ? exUrl.hashCode() : 0);
            result = 31 * result + (specialId != null ? specialId.hashCode() : 0);
            result = 31 * result + (templateId != null ? templateId.hashCode() : 0);
            result = 31 * result + (instanceId != null ? instanceId.hashCode() : 0);
            result = 31 * result + (recommendId != null ? recommendId.hashCode() : 0);
            return result;
        }
    }
}
