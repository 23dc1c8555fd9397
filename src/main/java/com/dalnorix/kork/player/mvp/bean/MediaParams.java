/*
 * Holds the identity of the media being played (video, media asset and category ids) together with
 * one mutable MediaRuntime that the player reads and writes while it runs. reBuild swaps the ids
 * and clears the runtime for new media. MediaRuntime.resetByChangeEpisode clears only the
 * per-episode state, keeping the episode list, playbill and names. The runtime also links to
 * EpisodeList and PlayBill, selecting an episode by index number and a day and time by list index.
 * Static helpers map video and view types to and from ints.
 */
package com.dalnorix.kork.player.mvp.bean;

import android.support.annotation.Nullable;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N39A1GetChannelListByMediaAssetsID;
import com.dalnorix.kork.entity.N39A25GetMediaAssetsId;
import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;
import com.dalnorix.kork.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class MediaParams implements Serializable {
    public enum VideoType {
        VOD, LIVE, PLAYBACK, TSTV
    }

    /**
     * LIVE maps to 1 and PLAYBACK to 2; VOD and TSTV both fall through to 0.
     */
    public static int convertVideoType(VideoType videoType) {
        if (videoType == VideoType.LIVE) {
            return 1;
        } else if (videoType == VideoType.PLAYBACK) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * setQualityList sorts on this declaration order through Collections.reverseOrder, so
     * reordering the constants changes which quality is listed first.
     */
    public enum QualityType {
        //码率从小到大排列
        LOW, STD, HD, SD, UHD;

        /**
         * Returns a fixed display string for LOW, STD and HD; SD and UHD fall back to the
         * constant's own name.
         */
        public String toUygString() {
            switch (this) {
                case LOW:
                    return "\u0631\u0627\u06cb\u0627\u0646";
                case STD:
                    return "\u0626\u06d0\u0646\u0649\u0642";
                case HD:
                    return "\u0633\u06c8\u0632\u06c8\u0643";
                default:
                    return name();
            }
        }


    }

    public enum ViewType {
        MOVIE, //电影
        TV, //电视剧
        VARIETY, //综艺
        CARTOON, //动漫
        MUSIC, //音乐
        DOCUMENTARY, //记录片
        EDUCATION, //教育
        SPORTS, //体育
        LIFE, //生活
        FINANCE, //财经
        MICROFILM, //微电影
        BRAN, //品牌
        ADVERTISEMENT2, //广告片/海外片
        NEWS //新闻
    }

    /**
     * Indexes values() by ordinal, so 0 is MOVIE and 13 is NEWS, and any value of 14 or more falls
     * back to MOVIE.
     */
    public static ViewType convertViewType(int viewType) {
        if (viewType >= ViewType.values().length) {
            return ViewType.MOVIE;
        }
        return ViewType.values()[viewType];
    }


    private String videoId;
    private String mediaAssetsId;
    private String categoryId;

    /**
     * Delegates to reBuild so that a new instance starts with a reset runtime.
     */
    public MediaParams(String videoId, String mediaAssetsId, String categoryId) {
        reBuild(videoId, mediaAssetsId, categoryId);
    }

    /**
     * Replaces the three ids and clears the per-media runtime in one step. runtime is already
     * non-null here, because field initialisers run before the constructor body even though the
     * field is declared further down.
     */
    public void reBuild(String videoId, String mediaAssetsId, String categoryId) {
        this.videoId = videoId;
        this.mediaAssetsId = mediaAssetsId;
        this.categoryId = categoryId;
        runtime.reset();
    }

    /**
     * Has no setter, so a reference obtained from getRuntime stays the same object across reBuild;
     * it is reset in place, never replaced.
     */
    private MediaRuntime runtime = new MediaRuntime();

    public MediaRuntime getRuntime() {
        return runtime;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getMediaAssetsId() {
        return mediaAssetsId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setMediaAssetsId(String mediaAssetsId) {
        this.mediaAssetsId = mediaAssetsId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    /**
     * Per-playback state read and written by the player during a session. Several getters derive
     * their answer from videoType or other fields instead of returning the stored flag alone.
     */
    public static final class MediaRuntime implements Serializable {

        private String mediaName = "";
        private String mediaNameZh = "";
        private String originalId = "";
        private VideoType videoType = VideoType.VOD;
        /**
         * Null means not yet chosen; getQuality fills it in lazily.
         */
        private QualityType quality = null;

        /**
         * Holds an episode's index number from EpisodeList, not a list position;
         * EpisodeList.getEpisodePos converts it to a position.
         */
        private int selectedIndexInEpisodeList;
        /**
         * Boxed, but setSelectedTime always assigns both, and reset calls it from the constructor.
         * They are therefore non-null after construction, and the int getters can unbox them.
         */
        private Integer selectedDayIndex;
        private Integer selectedTimeIndex;

        private long mediaPosition = 0;
        private long mediaDuration = 0;
        private PlayBill playbill;
        private EpisodeList episodeList;
        private ArrayList<QualityType> qualityList = new ArrayList<>();
        /**
         * Their setters ignore negative values, so both stay at zero or above.
         */
        private int allIndex, newIndex;
        //是否是预览片
        private boolean isPreView = true;
        private int preViewTime;
        //退出预览时记录退出点
        private long preMediaPosition = 0;
        //是否手动切换过清晰度
        private boolean isManualChangeQuality = false;
        private String dayTimeText;
        private ViewType viewType = ViewType.MOVIE;
        private ArrayList<N51A7CheckAuthByMedia.Response.Product> productArrayList = new ArrayList<>();
        private String shareImgUrl = "";
        private boolean videoIsLocked = false;
        private String playBillName = "";
        private boolean isCanShowDlnaBtn;
        private boolean isPauseBeforeDestorySurface;
        private ArrayList<N39A25GetMediaAssetsId.Response.Category> allCategorylist = new ArrayList<>();
        private HashMap<Integer, List<N39A1GetChannelListByMediaAssetsID.Response.Item>> categoryItemMap = new
                HashMap<>();

        private int category_position;
        private boolean isCanPlayAfterPrepare;
        private int time_len = 0;
        private String summary;
        private String mediaId;//媒资id
        private String recommendCode;//推荐项id
        private String specialId;//专题id
        private String specialName;//专题名
        private String checkedProductId;//选用产品包id

        /**
         * Run by reBuild when the media changes. List setters given null install empty lists.
         * setDayTimeText("") runs before setSelectedTime(BEFORE_DAY, -1); that call returns early
         * because the time index is negative, so the text stays empty. videoType, viewType,
         * mediaNameZh, the category list and map, summary, the special and product ids,
         * mediaDuration, useCache, checkAuthPass and playerDuration are left as they are.
         */
        public void reset() {
            setCanShowDlnaBtn(false);
            setOriginalId("");
            setDayTimeText("");
            setMediaName("");
            setMediaPosition(0);
            setPreMediaPosition(0);
            setQuality(null);
            setPlaybill(null);
            setPlayBillName("");
            setEpisodeList(null);
            setSelectedTime(PlayBill.BEFORE_DAY, -1);
            setAllIndex(0);
            setNewIndex(0);
            setSelectedEpisodeIndex(0);
            setPreView(true);
            setPreViewTime(0);
            setQualityList(null);
            setProductArrayList(null);
            setShareImgUrl("");
            setManualChangeQuality(false);
            setVideoIsLocked(false);
            setPauseBeforeDestorySurface(false);
            setCanPlayAfterPrepare(false);
            setTime_len(0);
            setMediaId("");
            setRecommendCode("");
        }

        /**
         * Used when moving to another episode of the same media. It clears position, preview,
         * products, lock and auth state, but keeps the episode list, selected episode index,
         * playbill and media name. Quality survives only after a manual change, so a user's pick
         * carries over while an automatic one is re-derived by getQuality. The quality list is set
         * to a new empty list, and checkAuthPass goes back to null.
         */
        public void resetByChangeEpisode() {
            setMediaPosition(0);
            setPreMediaPosition(0);
            setPreView(true);
            setPreViewTime(0);
            if (!isManualChangeQuality) {
                setQuality(null);
            }
            setQualityList(new ArrayList<>());
            setProductArrayList(null);
            setCanShowDlnaBtn(false);
            setVideoIsLocked(false);
            setPauseBeforeDestorySurface(false);
            setCanPlayAfterPrepare(false);
            setTime_len(0);
            setUseCache(false);
            setPlayerDuration(0);
            setMediaId("");
            setRecommendCode("");
            setCheckAuthPass(null);
        }

        //播放器准备好时：MP Prepared
        public boolean isCanPlayAfterPrepare() {
            // Every non-VOD type counts as playable whatever the flag says; only VOD depends on
            // setCanPlayAfterPrepare.
            return isCanPlayAfterPrepare || videoType != MediaParams.VideoType.VOD;
        }

        public void setCanPlayAfterPrepare(boolean canPlay) {
            this.isCanPlayAfterPrepare = canPlay;
        }

        public boolean isPauseBeforeDestorySurface() {
            return isPauseBeforeDestorySurface;
        }

        public void setPauseBeforeDestorySurface(boolean pause) {
            this.isPauseBeforeDestorySurface = pause;
        }

        public boolean isCanShowDlnaBtn() {
            // Same rule as isCanPlayAfterPrepare: the button is allowed for every non-VOD type,
            // and for VOD only when the flag is set.
            return videoType != VideoType.VOD || isCanShowDlnaBtn;
        }


        public void setCanShowDlnaBtn(boolean canShowDlnaBtn) {
            this.isCanShowDlnaBtn = canShowDlnaBtn;
        }

        public ArrayList<N51A7CheckAuthByMedia.Response.Product> getProductArrayList() {
            return productArrayList;
        }

        /**
         * Null is replaced with a fresh empty list, so getProductArrayList never returns null. A
         * non-null list is stored as the same reference, so later changes by the caller show
         * through here.
         */
        public void setProductArrayList(ArrayList<N51A7CheckAuthByMedia.Response.Product> productArrayList) {
            if (productArrayList == null) {
                this.productArrayList = new ArrayList<>();
            } else {
                this.productArrayList = productArrayList;
            }
        }

        public String getShareImgUrl() {
            return shareImgUrl;
        }

        public void setShareImgUrl(String shareImgUrl) {
            this.shareImgUrl = shareImgUrl;
        }


        public ArrayList<N39A25GetMediaAssetsId.Response.Category> getAllCategorylist() {
            return allCategorylist;
        }

        /**
         * Same null-to-empty rule as setProductArrayList, keeping getAllCategorylist non-null.
         */
        public void setAllCategorylist(ArrayList<N39A25GetMediaAssetsId.Response.Category> allCategorylist) {
            if (allCategorylist == null) {
                this.allCategorylist = new ArrayList<>();
            } else {
                this.allCategorylist = allCategorylist;
            }
        }

        public HashMap<Integer, List<N39A1GetChannelListByMediaAssetsID.Response.Item>> getCategoryItemMap() {
            return categoryItemMap;
        }

        public void setCategoryItemMap(HashMap<Integer, List<N39A1GetChannelListByMediaAssetsID.Response.Item>>
                                               categoryItemMap) {
            // Null becomes an empty map, so getCategoryItemMap never returns null.
            if (categoryItemMap == null) {
                this.categoryItemMap = new HashMap<>();
            } else {
                this.categoryItemMap = categoryItemMap;
            }
        }


        public int getCategory_position() {
            return category_position;
        }

        public void setCategory_position(int category_position) {
            this.category_position = category_position;
        }

        public String getOriginalId() {
            return originalId;
        }

        public void setOriginalId(String originalId) {
            this.originalId = originalId;
        }

        public String getDayTimeText() {
            return dayTimeText;
        }

        public void setDayTimeText(String dayTimeText) {
            this.dayTimeText = dayTimeText;
        }

        public String getMediaName() {
            return mediaName;
        }

        public void setMediaName(String name) {
            this.mediaName = name;
        }

        public String getMediaNameZh() {
            return mediaNameZh;
        }

        public void setMediaNameZh(String mediaNameZh) {
            this.mediaNameZh = mediaNameZh;
        }

        public ViewType getViewType() {
            return viewType;
        }

        public void setViewType(ViewType viewType) {
            this.viewType = viewType;
        }


        public boolean isPreView() {
            return isPreView;
        }

        public void setPreView(boolean preView) {
            isPreView = preView;
        }

        public int getPreViewTime() {
            return preViewTime;
        }

        public void setPreViewTime(int preViewTime) {
            this.preViewTime = preViewTime;
        }

        public VideoType getVideoType() {
            return videoType;
        }

        public void setVideoType(VideoType videoType) {
            this.videoType = videoType;
        }

        public void setMediaPosition(long mediaPosition) {
            this.mediaPosition = mediaPosition;
        }

        public long getMediaPosition() {
            return mediaPosition;
        }

        public long getMediaDuration() {
            return mediaDuration;
        }

        public void setMediaDuration(long mediaDuration) {
            this.mediaDuration = mediaDuration;
        }

        public long getPreMediaPosition() {
            return preMediaPosition;
        }

        public void setPreMediaPosition(long preMediaPosition) {
            this.preMediaPosition = preMediaPosition;
        }

        public void setQuality(QualityType quality) {
            this.quality = quality;
        }

        /**
         * Lazy default: a null quality is filled by autoSetQuality on first read. This happens
         * after reset, or after resetByChangeEpisode without a manual change. The getter therefore
         * never returns null, but it can write state.
         */
        public QualityType getQuality() {
            if (quality == null) {
                autoSetQuality();
            }
            return quality;
        }

        public int getAllIndex() {
            return allIndex;
        }

        /**
         * A negative argument is ignored and the old value kept; setAllIndex(-1) after
         * setAllIndex(3) leaves 3.
         */
        public void setAllIndex(int allIndex) {
            if (allIndex >= 0) {
                this.allIndex = allIndex;
            }
        }

        public int getNewIndex() {
            return newIndex;
        }

        public void setNewIndex(int newIndex) {
            if (newIndex >= 0) {
                this.newIndex = newIndex;
            }
        }


        public void setEpisodeList(EpisodeList episodeList) {
            this.episodeList = episodeList;
        }

        /**
         * Null after reset until setEpisodeList supplies a list.
         */
        @Nullable
        public EpisodeList getEpisode() {
            return episodeList;
        }

        public void setPlaybill(PlayBill playbill) {
            this.playbill = playbill;
        }

        // 仅当 dayIndex>=0 且 timeIndex>=0 时更新日期时间文本
        public void setSelectedTime(int dayIndex, int timeIndex) {
            // Both indices are stored even when negative, and getSelectedDay and getSelectedTime
            // then return null. The text is built from the playbill set at call time, so call
            // setPlaybill first. It is the day text joined directly to the begin time, with a
            // missing part contributing "".
            this.selectedDayIndex = dayIndex;
            this.selectedTimeIndex = timeIndex;
            if (dayIndex < 0 || timeIndex < 0) {
                return;
            }
            setDayTimeText((getSelectedDay() == null ? "" : getSelectedDay().getText()) +
                    (getSelectedTime() == null ? "" : getSelectedTime().getBegin()));
        }

        public int getSelectedEpisodeIndex() {
            return selectedIndexInEpisodeList;
        }

        //index 必>=0
        public void setSelectedEpisodeIndex(int index) {
            if (index < 0) {
                return;
            }
            this.selectedIndexInEpisodeList = index;
        }

        public PlayBill getPlaybill() {
            return playbill;
        }

        public PlayBill.Day getSelectedDay() {
            // Null when no playbill is set or the stored index is outside 0..size-1; with five
            // days, index 5 gives null.
            return playbill == null || selectedDayIndex < 0 || selectedDayIndex > playbill.getDayListSize() - 1 ? null :
                    playbill
                            .getDay(selectedDayIndex);
        }

        public PlayBill.Time getSelectedTime() {
            // Resolves the day first, then checks the time index against that day's own time list.
            PlayBill.Day day = getSelectedDay();
            return day == null || selectedTimeIndex < 0 || selectedTimeIndex > day.getTimeListSize() - 1 ? null : day
                    .getTime
                    (selectedTimeIndex);
        }

        public int getSelectedDayIndex() {
            // Unboxes the stored Integer, which is non-null after construction because reset runs
            // from the constructor.
            return selectedDayIndex;
        }

        public int getSelectedTimeIndex() {
            return selectedTimeIndex;
        }


        public ArrayList<QualityType> getQualityList() {
            return qualityList;
        }

        /**
         * Null installs an empty list. A non-null list is sorted in place into reverse declaration
         * order, so the highest quality comes first: [LOW, HD, STD] becomes [HD, STD, LOW].
         */
        public void setQualityList(ArrayList<QualityType> qualityList) {
            if (qualityList == null) {
                this.qualityList = new ArrayList<>();
            } else {
                Collections.sort(qualityList, Collections.reverseOrder());
                this.qualityList = qualityList;
            }
        }

        public void setManualChangeQuality(boolean manualChangeQuality) {
            isManualChangeQuality = manualChangeQuality;
        }

        public boolean isManualChangeQuality() {
            return isManualChangeQuality;
        }

        /**
         * Sets HD when Tools.isWifiType reports true for App.instance and LOW otherwise,
         * overwriting whatever quality was set.
         */
        public void autoSetQuality() {
            if (Tools.isWifiType(App.instance)) {
                setQuality(QualityType.HD);
            } else {
                setQuality(QualityType.LOW);
            }
        }

        public boolean isVideoIsLocked() {
            return videoIsLocked;
        }

        public void setVideoIsLocked(boolean videoIsLocked) {
            this.videoIsLocked = videoIsLocked;
        }

        public String getPlayBillName() {
            return playBillName;
        }

        public void setPlayBillName(String playBillName) {
            this.playBillName = playBillName;
        }

        /**
         * resetByChangeEpisode clears this to false, but reset does not.
         */
        private boolean useCache;

        /**
         * Boxed so it can be null, and resetByChangeEpisode puts it back to null. Callers of
         * isCheckAuthPass must handle null before unboxing.
         */
        private Boolean checkAuthPass;

        /**
         * Also boxed and starts as null; neither reset method touches it.
         */
        private Boolean supportDownload;

        private int playerDuration;//取播放器实际时间收藏

        public void setSupportDownload(Boolean supportDownload) {
            this.supportDownload = supportDownload;
        }

        public Boolean isSupportDownload() {
            return supportDownload;
        }

        public void setCheckAuthPass(Boolean checkAuthPass) {
            this.checkAuthPass = checkAuthPass;
        }

        public Boolean isCheckAuthPass() {
            return checkAuthPass;
        }

        public void setPlayerDuration(int playerDuration) {
            this.playerDuration = playerDuration;
        }

        public int getPlayerDuration() {
            return playerDuration;
        }

        public boolean isUseCache() {
            return useCache;
        }

        public void setUseCache(boolean useCache) {
            this.useCache = useCache;
        }

        public void setTime_len(int time_len) {
            this.time_len = time_len;
        }

        public int getTime_len() {
            return time_len;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getSummary() {
            return summary;
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public void setRecommendCode(String recommendCode) {
            this.recommendCode = recommendCode;
        }

        public String getRecommendCode() {
            return recommendCode;
        }

        public void setSpecialId(String specialId) {
            this.specialId = specialId;
        }

        public String getSpecialId() {
            return specialId;
        }

        public void setSpecialName(String specialName) {
            this.specialName = specialName;
        }

        public String getSpecialName() {
            return specialName;
        }

        public void setCheckedProductId(String checkedProductId) {
            this.checkedProductId = checkedProductId;
        }

        public String getCheckedProductId() {
            return checkedProductId;
        }
    }
}
