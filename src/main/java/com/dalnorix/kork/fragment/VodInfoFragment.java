/*
 * Shows the details of the video described by the MediaParams argument: title, date, category,
 * summary, bonus points and promotions, an episode strip with a full-page episode grid, and a grid
 * of related videos. onCreate reads the arguments and registers with EventBus. onCreateView asks
 * PlayRequestManager for video info and related recommendations. The @Subscribe methods then fill
 * the views on the main thread as VideoInfoEvent, RelateRecommendEvent, VodIndexListEvent and
 * CheckAuthEvent arrive. Handling video info writes fields into the shared MediaParams runtime and
 * then requests the episode list. Choosing an episode or a related video changes that same
 * MediaParams and posts events that this fragment also receives.
 */
package com.dalnorix.kork.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.VIPActivity;
import com.dalnorix.kork.entity.N39A24GetVideoInfo;
import com.dalnorix.kork.entity.N39A32GetVideoRecomVideo;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.entity.WebVideoParam;
import com.dalnorix.kork.event.CheckAuthEvent;
import com.dalnorix.kork.event.EpisodeChangeEvent;
import com.dalnorix.kork.event.RelateClickEvent;
import com.dalnorix.kork.event.RelateRecommendEvent;
import com.dalnorix.kork.event.ReportEvent;
import com.dalnorix.kork.event.ShareReturnEvent;
import com.dalnorix.kork.event.VideoInfoEvent;
import com.dalnorix.kork.event.VodIndexListEvent;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.CollectManager;
import com.dalnorix.kork.module.PointPromotionService;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.page.offlinecache.episodedownloadselect.EpisodeDownloadSelectActivity;
import com.dalnorix.kork.player.ShareController;
import com.dalnorix.kork.player.module.PlayRequestManager;
import com.dalnorix.kork.player.mvp.bean.EpisodeList;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.CommonAdapter;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.PosterViewUtils;
import com.dalnorix.kork.view.autolayout.AutoViewHolder;
import com.dalnorix.kork.view.episode.EpisodeGridView;
import com.dalnorix.kork.view.episode.EpisodeUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

public class VodInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key for the WebVideoParam argument. MediaParams uses the literal key "MediaParams" in
     * both newInstance and onCreate, so the two places must change together.
     */
    private static final String NEW_INSTANCE_WEB_VIDEO_PARAM = "webVideoParam";
    //播放视频信息参数配置表
    private MediaParams mediaParams;
    /**
     * Optional data from the caller. syncPointsPromotion uses its points and promotions only while
     * its video_id equals the current video id.
     */
    private WebVideoParam webVideoParam;

    //播放独立业务逻辑管理类
    private PlayRequestManager playRequestManager;

    //根布局视图
    private View rootView;
    //分享
    private ShareController shareController;
    //滚动容器
    private ScrollView scrollView;
    //加载状态
    private LoadStatusView loadStatusView;
    //剧集容器
    private LinearLayout horizontalEpisodeLinearLayout;
    //更多剧集容器
    private ConstraintLayout episodeLinearLayout;
    //横向剧集列表
    private RecyclerView horizontalEpisodeRecyclerView;
    //纵向剧集列表
    private RecyclerView verticalMoreEpisodeRecyclerView;
    //网格剧集
    private EpisodeGridView episodeGridView;
    //下载
    private View downloadView;
    //相关列表
    private CommonAdapter<N39A32GetVideoRecomVideo.Response.Il> relateAdapter;
    /**
     * Backing list for relateAdapter. It is cleared and refilled in place so the adapter keeps the
     * same reference, and grid click positions index straight into it.
     */
    private List<N39A32GetVideoRecomVideo.Response.Il> relateList = new ArrayList<>();
    //剧集列表
    private List<EpisodeList.Episode> episodeList = new ArrayList<EpisodeList.Episode>();
    //横向剧集适配
    private BaseQuickAdapter<EpisodeList.Episode, AutoViewHolder> horizontalEpisodeAdapter;
    //纵向剧集适配
    private BaseQuickAdapter<EpisodeList.Episode, AutoViewHolder> verticalEpisodeAdapter;
    //状态显示
    private final static int PAGE_STATE = 1;
    /**
     * Arguments for switchPage. PAGE_STATE shows only the load status view, PAGE_VOD_INFO only the
     * scroll view, and PAGE_ALL_EPISODE only the full episode grid.
     */
    private final static int PAGE_VOD_INFO = 2;
    private final static int PAGE_ALL_EPISODE = 3;
    //获取积分，推广
    private PointPromotionService pointPromotionService = new PointPromotionService();
    /**
     * Outer container for points and promotions. showPointsPromotionView hides it unless at least
     * one of the two parts has something to show.
     */
    private View bonusPointPromotionLayout;
    private TextView bonusPointTV;
    private TextView pointTintTV;
    private FlexboxLayout promotionFlexboxLayout;
    //剧集展示类型，取自视频信息的view_type
    private int viewType = 0;
    /**
     * Arrow next to the summary: it is rotated to 180 degrees when the summary is about to be
     * shown, and back to 0 when it is about to be hidden.
     */
    private ImageView hideDetailIV;

    /**
     * Shared by the horizontal strip and the full episode grid. The ReportEvent and the play
     * record are issued before resetByChangeEpisode, so they run while the runtime still describes
     * the episode being left. After that the new index is stored and EpisodeChangeEvent is posted.
     */
    private EpisodeGridView.OnItemClickListener episodeClickListener = new EpisodeGridView.OnItemClickListener<EpisodeList.Episode>() {
        @Override
        public void onClicked(int position, EpisodeList.Episode episode) {
            // Comparison is by Episode.getIndex, not by list position. Tapping the episode already
            // selected does nothing.
            if (episode.getIndex() != mediaParams.getRuntime().getSelectedEpisodeIndex()) {
                //结束上一次播放的上报
                EventBus.getDefault().post(new ReportEvent(mediaParams));
                //记录播放历史
                playRequestManager.addPlayRecordByParams();

                mediaParams.getRuntime().resetByChangeEpisode();
                mediaParams.getRuntime().setSelectedEpisodeIndex(episode.getIndex());
                EventBus.getDefault().post(new EpisodeChangeEvent());
            }
        }
    };

    /**
     * The system recreates fragments through this no-argument constructor, so all input must
     * arrive through the arguments Bundle set in newInstance.
     */
    public VodInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters go into the Bundle with putSerializable, so they must be Serializable;
     * onCreate reads them back with the same keys.
     */
    public static VodInfoFragment newInstance(MediaParams mediaParams, WebVideoParam webVideoParam) {
        VodInfoFragment fragment = new VodInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("MediaParams", mediaParams);
        args.putSerializable(NEW_INSTANCE_WEB_VIDEO_PARAM, webVideoParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers are expected to use newInstance, because every later step dereferences
        // mediaParams, which stays null without arguments.
        if (getArguments() != null) {
            mediaParams = (MediaParams) getArguments().getSerializable("MediaParams");
            webVideoParam = (WebVideoParam) getArguments().getSerializable(NEW_INSTANCE_WEB_VIDEO_PARAM);
        }

        playRequestManager = new PlayRequestManager(mediaParams);
        // Paired with unregister in onDestroy. From here on, the @Subscribe methods below receive
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vod_info, container, false);
        // The controller is bound to the host activity; onActivityResult and
        // onConfigurationChanged forward to it.
        shareController = new ShareController(getActivity());

        bonusPointPromotionLayout = rootView.findViewById(R.id.layout_bonus_point_promotion);
        bonusPointTV = rootView.findViewById(R.id.tv_bonus_point);
        //添加容器
        promotionFlexboxLayout = rootView.findViewById(R.id.flexbox_lay_promotion);
        pointTintTV = rootView.findViewById(R.id.tv_point_tint);
        hideDetailIV = rootView.findViewById(R.id.btn_hide_detail);

        // Passes false here and in reloadVideoData; only the retry button in receiveVideoInfo
        // passes true. Video info and related videos are requested together each time.
        playRequestManager.getVideoInfoByParams(false);
        playRequestManager.getRelateRecomByParams();
        initView();

        return rootView;
    }

    //显示积分，促销信息URL
    private void syncPointsPromotion() {

        // Caller data is reused only for the video it was built for. After a related-video click,
        // mediaParams holds another id, so the service is queried instead. On a service error the
        // whole points block is hidden; on success the returned values go through the same display
        // method.
        if (webVideoParam != null && webVideoParam.video_id.equals(mediaParams.getVideoId())) {
            showPointsPromotionView(webVideoParam.video_point, webVideoParam.promotion);
        } else {
            pointPromotionService.getPointAndPromotion(mediaParams.getVideoId(), new Action2<PointPromotionService.PointPromotion, Exception>() {
                @Override
                public void call(PointPromotionService.PointPromotion pointPromotion, Exception e) {
                    if (e != null) {
                        bonusPointPromotionLayout.setVisibility(View.GONE);
                    } else {
                        showPointsPromotionView(pointPromotion.video_point, pointPromotion.promotion);
                    }
                }
            });
        }
    }

    //显示积分，促销信息视图
    private void showPointsPromotionView(String video_point, final List<WebVideoParam.PromotionBean> promotion) {
        // Becomes true if either a point value or a non-empty promotion list is shown. At the end,
        // this flag alone decides the outer layout's visibility.
        boolean hasSthShow = false;//是否显示积分和促销
        // TextUtils.isEmpty treats null and "" alike, so a missing point value hides both the
        // label and the value.
        if (!TextUtils.isEmpty(video_point)) { //视频有积分
            pointTintTV.setVisibility(View.VISIBLE);
            bonusPointTV.setVisibility(View.VISIBLE);//显示积分数值
            bonusPointTV.setText(video_point);
            hasSthShow = true;
        } else {
            pointTintTV.setVisibility(View.GONE);
            bonusPointTV.setVisibility(View.GONE);
        }

        if (promotion != null) { //视频有促销活动信息
            //添加View
            int promotionCount = promotionFlexboxLayout.getChildCount();
            //判断添加，控件原页面有效的话不需要再添加
            if (promotionCount != promotion.size()) {//若相等则不需要添加
                // Child views are rebuilt only when their count differs from the list size. With 2
                // children and 2 promotions, the existing views are kept and only rebound below,
                // so repeated calls never stack duplicates.
                promotionFlexboxLayout.removeAllViews();
                for (int i = 0; i < promotion.size(); i++) {
                    // With the flexbox as root, inflate attaches each new view to it, so each pass
                    // appends one child. After the loop, child i belongs to promotion i.
                    LayoutInflater.from(getContext()).inflate(R.layout.item_vod_info_promotion, promotionFlexboxLayout);
                }
            }

            // Every child is rebound, including reused ones, so text, visibility and click target
            // always match the current list.
            for (int i = 0; i < promotion.size(); i++) {
                final WebVideoParam.PromotionBean promotionBean = promotion.get(i);
                View promotionView = promotionFlexboxLayout.getChildAt(i);
                TextView uygName = promotionView.findViewById(R.id.tv_name_uyg);
                TextView zhName = promotionView.findViewById(R.id.tv_name_zh);

                // Each title view is shown only when its text is non-empty; titlech goes to the
                // second view.
                if (!TextUtils.isEmpty(promotionBean.title)) {
                    uygName.setVisibility(View.VISIBLE);
                    uygName.setText(promotionBean.title);
                } else {
                    uygName.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(promotionBean.titlech)) {
                    zhName.setVisibility(View.VISIBLE);
                    zhName.setText(promotionBean.titlech);
                } else {
                    zhName.setVisibility(View.GONE);
                }

                // The listener captures this iteration's promotionBean through the final local. An
                // empty url makes the click a no-op; otherwise BusinessActivity opens with the
                // url.
                promotionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = promotionBean.url;
                        if (!TextUtils.isEmpty(url)) { //有url就资讯
                            BusinessActivity.forward(getContext(), url);
                        }
                    }
                });
            }

            // An empty list ends with zero children, since any old ones were removed by the count
            // check. It hides the flexbox and does not count toward hasSthShow.
            if (promotion.isEmpty()) {
                promotionFlexboxLayout.setVisibility(View.GONE);
            } else {
                hasSthShow = true;
                promotionFlexboxLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A null list also clears children left from an earlier video before hiding.
            promotionFlexboxLayout.removeAllViews();
            promotionFlexboxLayout.setVisibility(View.GONE);
        }

        if (hasSthShow) { //有要显示的内容
            bonusPointPromotionLayout.setVisibility(View.VISIBLE);
        } else {
            bonusPointPromotionLayout.setVisibility(View.GONE);
        }
    }

    //重写系统或其他类的方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets ShareController finish share flows whose results come back through this fragment.
        shareController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The scroll reset runs through the delayed scrollToTop, and an open share popup is
        // dismissed on every configuration change.
        scrollToTop();
        shareController.dismiss();
    }

    //初始化视图
    private void initView() {
        scrollView = rootView.findViewById(R.id.container_all);
        loadStatusView = rootView.findViewById(R.id.load);
        horizontalEpisodeLinearLayout = rootView.findViewById(R.id.container_episode);
        episodeLinearLayout = rootView.findViewById(R.id.linear_lay_grid_episode);
        episodeGridView = (EpisodeGridView) rootView.findViewById(R.id.episode_grid_view);
        downloadView = rootView.findViewById(R.id.iv_download);

        rootView.findViewById(R.id.frame_lay_all_episode).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close_all_episode).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share).setOnClickListener(this);
        downloadView.setOnClickListener(this);

        // The spinner stays until receiveVideoInfo dismisses it.
        loadStatusView.showProgress();

        horizontalEpisodeRecyclerView = rootView.findViewById(R.id.rv_episode);
        verticalMoreEpisodeRecyclerView = rootView.findViewById(R.id.episode_recycle_view);

        GridView gridView = (GridView) rootView.findViewById(R.id.related_grid);
        // Each tile takes its image and name from the list item, but the alias, click count and
        // collect count come from VideoDataProvider by item id. requestVideoInfo asks the provider
        // for all related ids and notifies this adapter on success, so tiles rebind with the
        // fetched values.
        relateAdapter = new CommonAdapter<N39A32GetVideoRecomVideo.Response.Il>(getContext(), relateList, R.layout.item_list_film) {
            @Override
            public void convert(ViewHolder helper, N39A32GetVideoRecomVideo.Response.Il item, int position) {
                // The content description carries the position, for example "vodplayinfo_relate_3"
                // for the fourth tile.
                helper.getConvertView().setContentDescription("vodplayinfo_relate_" + position);

                ImageView image = helper.getView(R.id.img_image);
                TextView nameTxt = helper.getView(R.id.txt_name);
                TextView nameZhTxt = helper.getView(R.id.txt_name_zh);
                TextView lookNumTxt = helper.getView(R.id.txt_look_num);
                TextView collectNumTxt = helper.getView(R.id.txt_collect_num);
                TextView timeOrEpisodeTxt = helper.getView(R.id.tv_time_or_episode);
                BitmapLoader.getInstance().setBitmap(image, item.img_h);
                nameTxt.setText(item.name);

                //读取videoData
                VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(item.id);
                nameZhTxt.setText(videoData.alias_name);
                lookNumTxt.setText(Tools.formatLongValue(videoData.total_click));
                collectNumTxt.setText(Tools.formatLongValue(videoData.collect_count));

                PosterViewUtils.fillTimeOrEpisodeTV(timeOrEpisodeTxt, item.id);
                PosterViewUtils.fillUpleftCorner(helper.getView(R.id.iv_upleft_corner), item.id);
            }
        };
        // Switching to a related video: the play record and ReportEvent come first, while
        // mediaParams still holds the old video. reBuild then takes the tapped id but keeps the
        // current asset and category ids.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //记录播放历史
                playRequestManager.addPlayRecordByParams();
                //结束上一次播放的上报
                EventBus.getDefault().post(new ReportEvent(mediaParams));
                // Quality and the manual flag are read before reBuild and written back after it. A
                // quality picked by hand is carried to the new video; otherwise quality is set to
                // null with the flag false.
                boolean isManualChangeQuality = mediaParams.getRuntime().isManualChangeQuality();
                MediaParams.QualityType type = isManualChangeQuality ? mediaParams.getRuntime().getQuality() : null;
                mediaParams.reBuild(relateList.get(position).id, mediaParams.getMediaAssetsId(), mediaParams.getCategoryId());
                mediaParams.getRuntime().setMediaName(relateList.get(position).name);
                //记录画质
                mediaParams.getRuntime().setQuality(type);
                mediaParams.getRuntime().setManualChangeQuality(isManualChangeQuality);
                //隐藏播选集
                horizontalEpisodeLinearLayout.setVisibility(View.GONE);
                // This fragment receives the event itself in receiveRelateClick, which calls
                // reloadVideoData.
                EventBus.getDefault().post(new RelateClickEvent());
            }
        });
        gridView.setAdapter(relateAdapter);

        //收藏关注
        ImageView image = (ImageView) rootView.findViewById(R.id.btn_collect);
        //选中状态，如果列表里有记录则为true
        image.setSelected(!TextUtils.isEmpty(CollectManager.getInstance().isCollected(mediaParams.getVideoId())));
        image.setOnClickListener(this);
    }

    //页面切换
    private void switchPage(@PageType int pageType) {
        // Each case leaves exactly one of the three areas visible.
        switch (pageType) {
            case PAGE_STATE:
                loadStatusView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                episodeLinearLayout.setVisibility(View.GONE);
                break;
            case PAGE_VOD_INFO:
                loadStatusView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                episodeLinearLayout.setVisibility(View.GONE);
                break;
            case PAGE_ALL_EPISODE:
                loadStatusView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                episodeLinearLayout.setVisibility(View.VISIBLE);
                // The full grid opens on the page holding the selected episode index.
                episodeGridView.scrollToIndexPage(mediaParams.getRuntime().getSelectedEpisodeIndex());
                break;
        }
    }

    //重新加载视频数据
    private void reloadVideoData() {
        // The download button stays deselected until a CheckAuthEvent reports whether the new
        // video supports download.
        loadStatusView.showForceProgress();
        downloadView.setSelected(Boolean.FALSE);
        playRequestManager.getVideoInfoByParams(Boolean.FALSE);
        playRequestManager.getRelateRecomByParams();
    }

    /**********************EventBus 事件接收*************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveVodIndexListInfo(VodIndexListEvent event) {
        // Episode views appear only for more than one episode; with one episode, none, or a null
        // response, the strip is hidden.
        if (event.getResponse() != null && event.getResponse().getEpisodeList() != null && event.getResponse().getEpisodeList().size() > 1) {
            episodeList.clear();
            episodeList.addAll(event.getResponse().getEpisodeList());

            // Both adapters are rebuilt on every event because viewType may have changed with the
            // new video's info.
            setupRecyclerView();
            setupMoreEpisodeView();

            horizontalEpisodeLinearLayout.setVisibility(View.VISIBLE);
            horizontalEpisodeAdapter.notifyDataSetChanged();
            episodeGridView.notifyDataSetChanged();

            // Finds the list position whose index equals the selected index. For indices 1 to 20
            // with 5 selected, pos is 4; if nothing matches, the strip scrolls to 0.
            int pos = 0;
            for (int i = 0; i < episodeList.size(); i++) {
                EpisodeList.Episode episode = episodeList.get(i);
                if (mediaParams.getRuntime().getSelectedEpisodeIndex() == episode.getIndex()) {
                    pos = i;
                    break;
                }
            }

            //选中当前集
            horizontalEpisodeRecyclerView.scrollToPosition(pos);
        } else {
            horizontalEpisodeLinearLayout.setVisibility(View.GONE);
        }
        scrollToTop();
    }

    private void setupRecyclerView() {
        int layoutId = R.layout.item_h_episode;
        // A new layout manager and adapter are created on each call. The adapter shares
        // episodeList by reference, so the clear and addAll in receiveVodIndexListInfo reach it.
        horizontalEpisodeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        horizontalEpisodeAdapter = new BaseQuickAdapter<EpisodeList.Episode, AutoViewHolder>(layoutId, episodeList) {
            @Override
            protected void convert(AutoViewHolder helper, EpisodeList.Episode item) {
                // The content description uses the layout position, for example
                // "vodplayinfo_episode_0" for the first item.
                helper.getConvertView().setContentDescription("vodplayinfo_episode_" + helper.getLayoutPosition());

                TextView tv = helper.getView(R.id.video_episode_index);
                ImageView vipCornerIV = helper.getView(R.id.iv_vip_corner);
                // viewType and mediaParams are read at bind time, so VIP flags set by
                // parseVipCorner show after the next notifyDataSetChanged.
                EpisodeUtils.convertItemView(item, viewType, mediaParams, tv, vipCornerIV);
            }
        };

        horizontalEpisodeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Hands the adapter item to the listener shared with the grid.
                episodeClickListener.onClicked(position, (EpisodeList.Episode) adapter.getItem(position));
            }
        });
        horizontalEpisodeRecyclerView.setAdapter(horizontalEpisodeAdapter);
    }

    private void setupMoreEpisodeView() {
        int layoutId;
        // Every branch, the default included, picks item_episode; viewType still reaches
        // EpisodeUtils for each cell.
        switch (viewType) {
            default:
            case 0:
                layoutId = R.layout.item_episode;
                break;
            case 1:
                layoutId = R.layout.item_episode;
                break;
        }

        episodeGridView.setConverter(layoutId, new EpisodeGridView.Converter<EpisodeList.Episode>() {
            @Override
            public void convert(com.dalnorix.kork.view.recyclerview.ViewHolder holder, EpisodeList.Episode episode) {
                TextView episodesNumber = holder.getView(R.id.video_episode_index);
                // Grid cells are limited to one line of text.
                episodesNumber.setMaxLines(1);
                EpisodeUtils.convertItemView(episode, viewType, mediaParams, episodesNumber, holder.getView(R.id.iv_vip_corner));
            }
        });
        episodeGridView.setOnItemClickListener(episodeClickListener);
        // The grid gets the same list reference as the horizontal adapter.
        episodeGridView.setData(episodeList);
    }

    /**
     * With priority -1, EventBus delivers this event to higher-priority subscribers on the same
     * thread mode before this one.
     */
    @Subscribe(priority = -1, threadMode = ThreadMode.MAIN)
    public void receiveCheckAuth(CheckAuthEvent event) {
        // VIP flags are updated on the runtime's episode list first, then both views redraw.
        parseVipCorner(event.getResponse());
        episodeGridView.notifyDataSetChanged();

        // The horizontal adapter exists only after a VodIndexListEvent with more than one episode,
        // hence the null check; the grid comes from the layout.
        if (horizontalEpisodeAdapter != null) {
            horizontalEpisodeAdapter.notifyDataSetChanged();
        }

        //下载支持状态已知时才更新下载按钮
        if (mediaParams.getRuntime().isSupportDownload() != null) {
            downloadView.setSelected(mediaParams.getRuntime().isSupportDownload());
        }
    }

    /**
     * state 0 with new_state 0 applies the preview index. state 0 with new_state 45 applies it
     * only when preview_free_index parses to non-zero, and a missing arg_list counts as 0. state 1
     * applies it. Any other pair leaves the flags unchanged.
     */
    private void parseVipCorner(N51A7CheckAuthByMedia.Response response) {
        try {
            int state = Integer.parseInt(response.result.state);
            int new_state = Integer.parseInt(response.result.new_state);
            if (state == 0) {
                if (new_state == 0) {
                    parsePreviewFreeIndex(response);
                } else if (new_state == 45) {
                    // string2Int falls back to 0 for the value it cannot read.
                    int previewFreeIndex = response.arg_list == null ? 0 : BaseUtils.string2Int(response.arg_list.preview_free_index, 0);
                    if (previewFreeIndex != 0) {
                        parsePreviewFreeIndex(response);
                    }
                }
            } else if (state == 1) {
                parsePreviewFreeIndex(response);
            }
        } catch (NumberFormatException e) {
            // When state or new_state is not numeric, every episode in the runtime list is marked
            // non-VIP.
            for (EpisodeList.Episode episode : mediaParams.getRuntime().getEpisode().getEpisodeList()) {
                episode.setVip(false);
            }
        }
    }

    private void parsePreviewFreeIndex(N51A7CheckAuthByMedia.Response response) {
        // A missing response or arg_list leaves the flags untouched.
        if (response == null || response.arg_list == null) {
            return;
        }

        int previewFreeIndex = BaseUtils.string2Int(response.arg_list.preview_free_index, 0);
        // This local shadows the episodeList field; flags are set on the runtime's list.
        ArrayList<EpisodeList.Episode> episodeList = mediaParams.getRuntime().getEpisode().getEpisodeList();
        int size = episodeList.size();
        for (int i = 0; i < size; i++) {
            EpisodeList.Episode episode = episodeList.get(i);
            // A negative value frees the last episodes. With size 10 and -2, positions 0 to 7
            // become VIP and 8 and 9 stay free.
            if (previewFreeIndex < 0) {
                if (i < size + previewFreeIndex) {
                    //负数时，末尾几集之前的标为VIP
                    episode.setVip(true);
                } else {
                    //其他
                    episode.setVip(false);
                }
            } else {
                // A non-negative value frees the first episodes. With 3, positions 0 to 2 are free
                // and 3 onward are VIP; with 0, every episode is VIP.
                if (i < previewFreeIndex) {
                    //0到前一个不排角标
                    episode.setVip(false);
                } else {
                    //往后标为VIP
                    episode.setVip(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEpisodeChange(EpisodeChangeEvent response) {
        // Both lists rebind against the selected index just written into mediaParams.
        horizontalEpisodeAdapter.notifyDataSetChanged();
        episodeGridView.notifyDataSetChanged();
    }

    //视频信息返回
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveVideoInfo(VideoInfoEvent event) {
        // On a null response, the error state offers a retry that passes true and requests both
        // video info and related videos again.
        loadStatusView.dismiss();
        if (event.getResponse() == null) {
            switchPage(PAGE_STATE);
            loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadStatusView.showForceProgress();
                    playRequestManager.getVideoInfoByParams(true);
                    playRequestManager.getRelateRecomByParams();
                }
            });
        } else {
            N39A24GetVideoInfo.Response.Info videoInfo = event.getResponse();
            //布局类型
            if (videoInfo.arg_list != null && videoInfo.arg_list.vod_info != null) {
                // When vod_info is absent, viewType keeps its previous value.
                viewType = videoInfo.arg_list.vod_info.view_type;
            }
            // syncParams must run first, because syncUI reads the names it writes into the
            // runtime.
            syncParams(videoInfo);
            syncUI(videoInfo);
            switchPage(PAGE_VOD_INFO);
        }

        //显示积分促销详情，如果外部有传则用传入的，否则去请求新接口
        syncPointsPromotion();
    }

    //视频相关表返回
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveVideoRelate(RelateRecommendEvent response) {
        // A null or empty list hides the related section. A non-empty list shows it and fetches
        // extra tile data.
        if (response.getResponse() != null) {
            relateList.clear();
            relateList.addAll(response.getResponse());
            relateAdapter.notifyDataSetChanged();
            if (response.getResponse().size() > 0) {
                rootView.findViewById(R.id.txt_related).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.related_grid).setVisibility(View.VISIBLE);

                requestVideoInfo();
            } else {
                rootView.findViewById(R.id.txt_related).setVisibility(View.GONE);
                rootView.findViewById(R.id.related_grid).setVisibility(View.GONE);
            }
            scrollToTop();
        } else {
            rootView.findViewById(R.id.txt_related).setVisibility(View.GONE);
            rootView.findViewById(R.id.related_grid).setVisibility(View.GONE);
            scrollToTop();
        }
    }

    private void requestVideoInfo() {
        // The HashSet removes repeated ids, so two tiles for one video give one entry in the
        // request. Errors are ignored, and the tiles keep what they already show.
        Set<String> videoIds = new HashSet<>();
        for (N39A32GetVideoRecomVideo.Response.Il il : relateList) {
            videoIds.add(il.id);
        }

        VideoDataProvider.getInstance().addFromNetworkFoTime(videoIds, new HttpClientAgent.OnRequestAdapter() {
            @Override
            public void onDeliverSuccess(Object o) {
                relateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeliverError(Exception e) {
            }
        });
    }

    //相关视频点击
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRelateClick(RelateClickEvent response) {
        // Reloads info and recommendations for the video that the related click put into
        // mediaParams.
        reloadVideoData();
    }

    private void scrollToTop() {
        // The scroll runs 200 ms later and is skipped if the fragment is not visible by then.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible())
                    scrollView.scrollTo(0, 0);
            }
        }, 200);
    }

    //同步VideoInfo数据信息及标题等显示
    private void syncParams(N39A24GetVideoInfo.Response.Info videoInfo) {
        // A missing name becomes "". The Chinese name is reset first, so a response without
        // vod_info does not keep the previous video's alias.
        mediaParams.getRuntime().setMediaName(TextUtils.isEmpty(videoInfo.name) ? "" : videoInfo.name);
        mediaParams.getRuntime().setMediaNameZh("");
        if (videoInfo != null && videoInfo.arg_list != null && videoInfo.arg_list.vod_info != null) {
            String alias_name = videoInfo.arg_list.vod_info.alias_name;
            mediaParams.getRuntime().setMediaNameZh(TextUtils.isEmpty(alias_name) ? "" : alias_name);
            mediaParams.getRuntime().setAllIndex(videoInfo.arg_list.vod_info.index_count);
            mediaParams.getRuntime().setNewIndex(videoInfo.arg_list.vod_info.video_new_index);
            mediaParams.getRuntime().setViewType(MediaParams.convertViewType(videoInfo.arg_list.vod_info.view_type));
            mediaParams.getRuntime().setOriginalId(videoInfo.arg_list.vod_info.original_id);
            mediaParams.getRuntime().setShareImgUrl(videoInfo.img_h);
            mediaParams.getRuntime().setTime_len(videoInfo.arg_list.vod_info.time_len);
            mediaParams.getRuntime().setSummary(videoInfo.arg_list.vod_info.summary);
            // Only the exact string "1" marks download as supported. Any other value, null
            // included, gives false, which also makes the flag known to receiveCheckAuth.
            mediaParams.getRuntime().setSupportDownload("1".equals(videoInfo.arg_list.vod_info.offline_download_support));
        }
        //再次发起剧集查询
        playRequestManager.getVideoIndexListByParams();
    }

    //同步VideoInfo显示UI
    private void syncUI(N39A24GetVideoInfo.Response.Info videoInfo) {
        TextView nameTv = (TextView) rootView.findViewById(R.id.txt_video_name);
        TextView nameZhTv = (TextView) rootView.findViewById(R.id.txt_video_name_zh);
        nameTv.setText(mediaParams.getRuntime().getMediaName());
        nameZhTv.setText(mediaParams.getRuntime().getMediaNameZh());

        //获得标准展示时间
        TextView dateTv = (TextView) rootView.findViewById(R.id.txt_date);
        if (videoInfo != null && videoInfo.arg_list != null && videoInfo.arg_list.vod_info != null) {
            // Dashes in show_time become dots, so "a-b-c" shows as "a.b.c". A null show_time gives
            // an empty string.
            dateTv.setText(String.format(getString(R.string.txt_video_date), videoInfo.arg_list.vod_info.show_time == null ? "" : videoInfo.arg_list.vod_info.show_time.replace("-", ".")));
            TextView categoryTv = (TextView) rootView.findViewById(R.id.txt_category);
            categoryTv.setText(String.format(getString(R.string.txt_video_category), videoInfo.arg_list.vod_info.kind));

            TextView summaryTv = (TextView) rootView.findViewById(R.id.txt_description);
            // A missing summary is replaced by placeholder text.
            summaryTv.setText(TextUtils.isEmpty(videoInfo.arg_list.vod_info.summary) ? getResources().getString(R.string.txt_have_no_summary) : videoInfo.arg_list.vod_info.summary);
        }

        // 如果已经收藏则状态选中
        ImageView image = (ImageView) rootView.findViewById(R.id.btn_collect);
        // Collect state is read again for the video now shown, which may differ after a related
        // click.
        image.setSelected(!TextUtils.isEmpty(CollectManager.getInstance().isCollected(mediaParams.getVideoId())));

        image.setOnClickListener(this);

        rootView.findViewById(R.id.btn_hide_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //收藏
            case R.id.btn_collect:
                //避免多次点击
                final ImageView collectImg = (ImageView) rootView.findViewById(R.id.btn_collect);
                // The button is disabled until the callback runs. Both callbacks enable it again
                // and set the icon from CollectManager's current answer, not from the action that
                // was tried.
                collectImg.setEnabled(false);
                CollectManager.getInstance().updateState(mediaParams, new HttpClientAgent.OnRequestAdapter<N40AVideoList>() {
                    @Override
                    public void onDeliverSuccess(N40AVideoList o) {
                        collectImg.setEnabled(true);
                        if (!TextUtils.isEmpty(CollectManager.getInstance().isCollected(mediaParams.getVideoId()))) {
                            CustomToast.show(getContext(), R.string.tips_success_add_collect);
                            collectImg.setSelected(true);
                        } else {
                            CustomToast.show(getContext(), R.string.tips_success_cancel_collect);
                            collectImg.setSelected(false);

                        }
                    }

                    @Override
                    public void onDeliverError(Exception exception) {
                        collectImg.setEnabled(true);
                        // On failure the toast follows the state that remains: still collected
                        // means removing failed, otherwise adding failed.
                        if (!TextUtils.isEmpty(CollectManager.getInstance().isCollected(mediaParams.getVideoId()))) {
                            CustomToast.show(getContext(), R.string.tips_error_cancel_collect);
                            collectImg.setSelected(true);
                        } else {
                            CustomToast.show(getContext(), R.string.tips_error_add_collect);
                            collectImg.setSelected(false);

                        }
                    }
                });
                break;
            //隐藏详情
            case R.id.btn_hide_detail:
                View changeView = rootView.findViewById(R.id.txt_description);
                // The rotation is chosen from the summary's visibility before startAnim toggles
                // it: visible goes to 0 as it hides, hidden goes to 180 as it shows.
                if (changeView.getVisibility() == View.VISIBLE) {
                    hideDetailIV.animate().rotation(0f).start();
                } else {
                    hideDetailIV.animate().rotation(180f).start();
                }
                startAnim(changeView);
                break;
            case R.id.frame_lay_all_episode:
                switchPage(PAGE_ALL_EPISODE);
                break;
            //关闭更多集
            case R.id.iv_close_all_episode:
                switchPage(PAGE_VOD_INFO);
                break;
            //分享
            case R.id.btn_share:
                // A new ShareListener is set after each popup is shown.
                shareController.showPopupwiondow(getActivity(), rootView, new ShareController.Content(mediaParams));
                shareController.setShareListener(new ShareListener());
                break;
            //下载
            case R.id.iv_download:
                // The codes 0 to 4 each lead to one reaction below; any other value does nothing.
                int permission = playRequestManager.checkDownloadPermission();
                switch (permission) {
                    case 0: {
                        //不支持离线缓存
                        CustomToast.show(getContext(), R.string.this_video_does_not_support_offline_caching);
                        break;
                    }
                    case 1: {
                        //未登录
                        LoginActivity.forward(getContext());
                        break;
                    }
                    case 2: {
                        //可以下载
                        EpisodeDownloadSelectActivity.start(getContext(),
                                mediaParams.getVideoId(),
                                mediaParams.getCategoryId(),
                                mediaParams.getMediaAssetsId(),
                                mediaParams.getRuntime().getQuality()
                        );
                        break;
                    }
                    case 3: {
                        //需要开通VIP
                        VIPActivity.forward(getContext(), mediaParams, true);
                        break;
                    }
                    case 4: {
                        //网络错误
                        CustomToast.show(getContext(), R.string.tips_network_err);
                        break;
                    }
                }
                break;

        }
    }

    private void startAnim(View view) {
        boolean isShown = false;
        // Only VISIBLE counts as shown, so an INVISIBLE view becomes VISIBLE. The toggle has no
        // animation.
        if (view.getVisibility() == View.VISIBLE) {
            isShown = true;
        }
        if (isShown) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Being static, the listener holds no reference to the fragment. It only posts the completion
     * code as a ShareReturnEvent, and onStart does nothing.
     */
    private static class ShareListener implements SocializeListeners.SnsPostListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
            EventBus.getDefault().post(new ShareReturnEvent(eCode));
        }
    }

    /**
     * Lint uses this annotation to limit the argument of switchPage to the three page constants.
     */
    @IntDef({PAGE_STATE, PAGE_VOD_INFO, PAGE_ALL_EPISODE})
    private @interface PageType {

    }
}
