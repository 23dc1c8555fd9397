/*
 * Builds the home page rows for one template instance and passes them to the view. Each page item
 * from the model becomes a TemplateData row. Items that open template data are filled at once from
 * the model. Guess-you-like and asset-page items each start a network request and are filled when
 * it answers. A shared counter waits for every started request, then shows the rows and caches
 * them for later starts. It then asks VideoDataProvider for video details and tells the view to
 * refresh. start must run before onDataChanged, because onDataChanged uses the view, model and ids
 * that start stores.
 */
package com.dalnorix.kork.page.home.index;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N39A15GetVideoInfo;
import com.dalnorix.kork.entity.N39A26GetDynamicCategoryItemList;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

public class PagePresenterImpl implements Contract.PagePresenter {

    private Contract.PageView view;
    private IndexModel model;
    private String templateId;
    private String instanceId;
    /**
     * Last list shown by the finish step in onDataChanged; when set, start shows it again instead
     * of rebuilding it from the model.
     */
    private List<Contract.TemplateData> templateDatas;

    @Override
    public void start(final Contract.PageView view, IndexModel model, String templateId, String instanceId) {
        this.view = view;
        this.model = model;
        this.templateId = templateId;
        this.instanceId = instanceId;
        // A cached list takes priority over the model; when neither is available, start shows
        // nothing.
        if (templateDatas != null) {
            view.showData(templateDatas);
        } else if (model.isSetN36Data()) {
            onDataChanged();
        }
    }

    @Override
    public void onDataChanged() {
        try {
            N36MetaData.Response.PageData instance = model.getInstance(templateId, instanceId);
            if (instance == null) {
                view.showError();
            } else {
                final List<Contract.TemplateData> templates = new ArrayList<>();
                // request data part
                final int[] requestCnt = new int[]{0};
                final int[] finishCnt = new int[]{0};
                final Action0 finishFunc = new Action0() {
                    @Override
                    public void call() {
                        finishCnt[0]++;
                        // Rows are shown once the replies reach the request count. With no
                        // requests, the direct call at the end makes finishCnt 1 against 0, so the
                        // rows show at once. With two requests, the second reply makes 2 >= 2.
                        if (finishCnt[0] >= requestCnt[0]) {
                            view.showData(templates);
                            templateDatas = templates;
                            // request video info
                            final Multimap<String, Contract.Video> videoIdMaps = ArrayListMultimap.create();
                            for (Contract.TemplateData template : templates) {
                                for (Contract.Video video : template.videos) {
                                    if (TextUtils.isEmpty(video.videoId)) continue;
                                    videoIdMaps.put(video.videoId, video);
                                }
                            }

                            final VideoDataProvider videoDataProvider = VideoDataProvider.getInstance();
                            videoDataProvider.requestVideosInfo(videoIdMaps.asMap().keySet(), new Action0() {
                                @Override
                                public void call() {
                                    // values() walks every Video, including several with the same
                                    // id, so each row's copy gets the alias name and click count.
                                    for (Contract.Video video : videoIdMaps.values()) {
                                        VideoDataCache.VideoData videoData = videoDataProvider.getVideoData(video.videoId);
                                        video.nameZh = videoData.alias_name;
                                        video.watchCnt = videoData.total_click;
                                    }
                                    view.refreshVideoInfo();
                                }
                            });
                        }
                    }
                };
                // Rows are added in page item order. Request-backed rows are added empty straight
                // away and filled later by their callback, so their position does not depend on
                // reply order. Items with any other action are dropped.
                for (final N36MetaData.Response.PageItem datum : instance.data) {
                    final Contract.TemplateData template = new Contract.TemplateData();
                    template.name = datum.name;
                    template.nameZh = datum.data.findArg("name_zh");
                    String subTemplateId = datum.data.findArg("template_id");
                    String subTemplateInstanceId = datum.data.findArg("template_instance_id");
                    if ("m_open_template_data".equals(datum.data.action)) {
                        template.type = convertTemplateType(subTemplateId);
                        // convertTemplateType returns 0 to 6 for known ids and -2 otherwise, so
                        // this skips unknown sub-templates.
                        if (template.type < -1 || template.type > 6) {
                            continue;
                        }
                        Pair<Contract.Video, List<Contract.Video>> pair = parseOpenTemplateData(subTemplateId, subTemplateInstanceId);
                        template.actionItem = pair.first;
                        template.videos = pair.second;
                        templates.add(template);
                    } else if ("m_open_own_calc_guess_you_like".equals(datum.data.action)) {
                        // Both request-backed kinds use type 6 and get a first item with action
                        // m_no_action, in place of the one a sub-template would supply.
                        template.type = 6;
                        // The count goes up before the request starts, so finishFunc waits for
                        // this reply.
                        requestCnt[0]++;
                        requestGuessULike(datum.data.findArg("media_asset_id"), new Action1<List<Contract.Video>>() {
                            @Override
                            public void call(List<Contract.Video> videos) {
                                template.actionItem = new Contract.Video();
                                template.actionItem.action = "m_no_action";
                                template.videos = videos;
                                finishFunc.call();
                            }
                        });
                        templates.add(template);
                    } else if ("m_open_asset_page".equals(datum.data.action)) {
                        template.type = 6;
                        requestCnt[0]++;
                        requestAssetPage(datum.data.findArg("media_asset_id"), datum.data.findArg("category_id"), new Action1<List<Contract.Video>>() {
                            @Override
                            public void call(List<Contract.Video> videos) {
                                template.actionItem = new Contract.Video();
                                template.actionItem.action = "m_no_action";
                                template.videos = videos;
                                finishFunc.call();
                            }
                        });
                        templates.add(template);
                    }
                }
                if (requestCnt[0] == 0) {
                    finishFunc.call();
                }
            }
        } catch (Exception e) {
            // Any exception while building ends in the error view. This includes a null template
            // id reaching the string switch in convertTemplateType.
            view.showError();
        }
    }

    /**
     * Fetches the guess-you-like list for an asset and maps each entry to a Video with id, poster,
     * asset, category and recommend id. The list is read from the first element of the first
     * nested list in the response. Any exception on that path, such as a missing or empty level,
     * gives an empty list, and so does a request error. cb is therefore called on each delivery
     * path, which lets the page counter advance.
     */
    private void requestGuessULike(String media_asset_id, final Action1<List<Contract.Video>> cb) {
        N39A26GetDynamicCategoryItemList n39A26GetDynamicCategoryItemList = new N39A26GetDynamicCategoryItemList(media_asset_id);
        n39A26GetDynamicCategoryItemList.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A26GetDynamicCategoryItemList.Response>() {
            @Override
            public void onDeliverSuccess(N39A26GetDynamicCategoryItemList.Response response) {
                try {
                    List<Contract.Video> videos = new ArrayList<>();
                    for (N39A26GetDynamicCategoryItemList.Response.LBean.IlBeanX.ArgListBean.ContentListBean.IlBean il : response.l.il.get(0).get(0).arg_list.content_list.il) {
                        final Contract.Video video = new Contract.Video();
                        video.name = il.name;
                        video.videoId = il.video_id;
                        video.posterUrl = il.img_h;
                        video.assetsId = il.media_asset_id;
                        video.categoryId = il.category_id;
                        video.recommendId = il.recommend_id;
                        videos.add(video);
                    }
                    cb.call(videos);
                } catch (Exception e) {
                    cb.call(Collections.<Contract.Video>emptyList());
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                cb.call(Collections.<Contract.Video>emptyList());
            }
        });
        APIManager.getInstance().execute(n39A26GetDynamicCategoryItemList);
    }

    /**
     * Fetches the videos of an asset page and maps them to Videos. The asset and category ids come
     * from the arguments, not from the response. Parse failures and request errors both deliver an
     * empty list to cb.
     */
    private void requestAssetPage(final String assetsId, final String categoryId, final Action1<List<Contract.Video>> cb) {
        N39A15GetVideoInfo n39A15GetVideoInfo = new N39A15GetVideoInfo(assetsId, categoryId, 0, 4);
        n39A15GetVideoInfo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A15GetVideoInfo.Response>() {
            @Override
            public void onDeliverSuccess(N39A15GetVideoInfo.Response response) {
                try {
                    List<Contract.Video> videos = new ArrayList<>();
                    for (N39A15GetVideoInfo.Response.VideoItem videoItem : response.l.il) {
                        Contract.Video video = new Contract.Video();
                        video.name = videoItem.name;
                        video.videoId = videoItem.arg_list.video_id;
                        video.posterUrl = videoItem.img_h;
                        video.assetsId = assetsId;
                        video.categoryId = categoryId;
                        videos.add(video);
                    }
                    cb.call(videos);
                } catch (Exception e) {
                    cb.call(Collections.<Contract.Video>emptyList());
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                cb.call(Collections.<Contract.Video>emptyList());
            }
        });
        APIManager.getInstance().execute(n39A15GetVideoInfo);
    }

    /**
     * Builds a row from a sub-template the model already holds. Its first item becomes the action
     * item and the rest become the video list. With five items, item 0 is the action item and
     * items 1 to 4 are the videos. A missing or empty sub-template gives a null action item and an
     * empty list.
     */
    private Pair<Contract.Video, List<Contract.Video>> parseOpenTemplateData(String subTemplateId, String subTemplateInstanceId) {
        Contract.Video actionItem = null;
        List<Contract.Video> videos = new ArrayList<>();
        N36MetaData.Response.PageData subTemplate = model.getInstance(subTemplateId, subTemplateInstanceId);
        if (subTemplate != null) {
            if (!subTemplate.data.isEmpty()) {
                for (int i = 0; i < subTemplate.data.size(); i++) {
                    N36MetaData.Response.PageItem pageItem = subTemplate.data.get(i);
                    Contract.Video video = new Contract.Video();
                    video.name = pageItem.name;
                    video.posterUrl = pageItem.img_default;
                    // Only the exact value "1" turns the corner on.
                    video.showLatestCorner = "1".equals(pageItem.data.findArg("show_latest_corner"));
                    video.videoId = pageItem.data.findArg("video_id");
                    video.assetsId = pageItem.data.findArg("media_asset_id");
                    video.categoryId = pageItem.data.findArg("category_id");
                    video.episodeIndex = BaseUtils.string2Int(pageItem.data.findArg("video_index"), 0);
                    video.videoType = BaseUtils.string2Int(pageItem.data.findArg("video_type"), 0);
                    video.action = pageItem.data.action;
                    video.exUrl = pageItem.data.findArg("ex_url");
                    video.templateId = pageItem.data.findArg("template_id");
                    video.instanceId = pageItem.data.findArg("template_instance_id");
                    video.specialId = pageItem.data.findArg("special_id");
                    // The name and click count come from whatever the provider holds at this
                    // moment. The refresh in onDataChanged writes them again once its request
                    // completes.
                    VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(video.videoId);
                    video.nameZh = videoData.alias_name;
                    video.watchCnt = videoData.total_click;
                    if (i == 0) {
                        actionItem = video;
                    } else {
                        videos.add(video);
                    }
                }
            }
        }
        return Pair.create(actionItem, videos);
    }

    /**
     * Maps the seven known home template ids to row types 0 to 6, and any other id to -2, which
     * onDataChanged treats as unsupported.
     */
    private int convertTemplateType(String template_id) {
        int ret;
        switch (template_id) {
            case "5.0_home_carousel":
                ret = 0;
                break;
            case "5.0_home_t1":
                ret = 1;
                break;
            case "5.0_home_t2":
                ret = 2;
                break;
            case "5.0_home_t3":
                ret = 3;
                break;
            case "5.0_home_t4":
                ret = 4;
                break;
            case "5.0_home_t5":
                ret = 5;
                break;
            case "5.0_home_t6":
                ret = 6;
                break;
            default:
                ret = -2;
                break;
        }
        return ret;
    }
}
