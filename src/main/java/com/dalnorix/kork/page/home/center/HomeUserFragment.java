package com.dalnorix.kork.page.home.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.CollectActivity;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.RecommendActivity;
import com.dalnorix.kork.activity.RecommendCodeActivity;
import com.dalnorix.kork.activity.RecordActivity;
import com.dalnorix.kork.activity.RegistActivity;
import com.dalnorix.kork.activity.SettingActivity;
import com.dalnorix.kork.activity.VIPActivity;
import com.dalnorix.kork.entity.N215ALoginOutInfo;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.event.MsgRecvEvent;
import com.dalnorix.kork.event.N36Event;
import com.dalnorix.kork.event.RequestRecordFinishEvent;
import com.dalnorix.kork.event.UserChangedEvent;
import com.dalnorix.kork.fragment.BaseFragment;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.RecordManager;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.db.table.OfflineCacheVideo;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.page.msgcenter.MsgCenterActivity;
import com.dalnorix.kork.page.msgcenter.MsgService;
import com.dalnorix.kork.page.offlinecache.OfflineUtils;
import com.dalnorix.kork.page.offlinecache.allepisode.CachedEpisodeActivity;
import com.dalnorix.kork.page.offlinecache.offlinecache.OfflineCacheActivity;
import com.dalnorix.kork.page.signin.SignInActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.PosterViewUtils;
import com.dalnorix.kork.view.RoundNetworkImageView;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeUserFragment extends BaseFragment implements View.OnClickListener {
    private static final int REQUEST_CODE_LOGIN_BEFORE_SIGN_IN = 100;
    private AccountManager accountManager = AccountManager.getInstance();
    private TextView leftTV, rightTV;
    private TextView nameTV;
    private RoundNetworkImageView avatarIV;
    private ItemListView itemListView;
    private List<ItemListView.ItemBean> itemList = new ArrayList<>();
    private MsgService msgService = new MsgService();
    private ImageView unreadRedPointIV;

    public static HomeUserFragment newInstance() {
        Bundle args = new Bundle();
        HomeUserFragment fragment = new HomeUserFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private Observer offlineChangeObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            syncOfflineItemUI();
        }
    };
    private boolean hasBeenParseN36Success = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every registration here is undone in onDestroy. The EventBus handlers run on the main
        // thread and touch views.
        EventBus.getDefault().register(this);
        // Any change in the offline cache module refreshes the offline item's posters.
        OfflineCacheModule.getInstance().addObserver(offlineChangeObserver);
        msgService.onCreate(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the offline posters each time the page comes back to the front.
        syncOfflineItemUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        msgService.onDestroy();
        OfflineCacheModule.getInstance().deleteObserver(offlineChangeObserver);
    }

    private void syncMsgRedPointUI() {
        msgService.hasMsgUnread(new Action2<Boolean, Exception>() {
            @Override
            public void call(Boolean has, Exception error) {
                // On a query error the red dot is hidden rather than left in its last state.
                if (error != null) {
                    unreadRedPointIV.setVisibility(View.GONE);
                } else {
                    if (has) {
                        unreadRedPointIV.setVisibility(View.VISIBLE);
                    } else {
                        unreadRedPointIV.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftTV = (TextView) view.findViewById(R.id.tv_left);
        rightTV = (TextView) view.findViewById(R.id.tv_right);
        nameTV = (TextView) view.findViewById(R.id.channel_name);
        avatarIV = (RoundNetworkImageView) view.findViewById(R.id.net_image_view_avatar);
        itemListView = (ItemListView) view.findViewById(R.id.item_list_view);
        unreadRedPointIV = (ImageView) view.findViewById(R.id.iv_msg_unread);
        view.findViewById(R.id.tv_share).setOnClickListener(this);
        view.findViewById(R.id.tv_msg).setOnClickListener(this);
        view.findViewById(R.id.tv_recm_code).setOnClickListener(this);
        view.findViewById(R.id.iv_sign_in).setOnClickListener(this);
        leftTV.setOnClickListener(this);
        rightTV.setOnClickListener(this);
        initItemListView();
        // Shows the built-in items at once. N36 custom items are added later by receiveN36Resp.
        // This needs itemListView and its listeners set up first.
        fillItemListView(Collections.<ItemListView.ItemBean>emptyList());
        syncUserInfoUI();
        vodTest = (Button) view.findViewById(R.id.btn_vod_test);
        vodTest.setOnClickListener(this);
    }
    private Button vodTest;

    private void initItemListView() {
        itemListView.setOnItemClickListener(new ItemListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ItemListView.ItemBean itemBean) {
                // Items are told apart by their display name, not by position. A custom N36 item
                // whose name equals a built-in label is handled as that built-in item.
                String name = itemBean.name;
                if (getString(R.string.homeuser_vip_buy).equals(name)) {
                    VIPActivity.forward(getContext(), null, false);
                } else if (getString(R.string.homeuser_offline_cache).equals(name)) {
                    // The offline cache page needs a logged-in user. Otherwise the login screen
                    // opens instead.
                    if (AccountManager.getInstance().isUserLogin()) {
                        startActivity(new Intent(getContext(), OfflineCacheActivity.class));
                    } else {
                        LoginActivity.forward(getContext());
                    }
                } else if (getString(R.string.homeuser_record).equals(name)) {
                    RecordActivity.forward(getContext());
                } else if (getString(R.string.homeuser_collect).equals(name)) {
                    CollectActivity.forward(getContext());
                } else if (getString(R.string.homeuser_traffic).equals(name)) {
                    BusinessActivity.forward(getContext(), "3");
                } else if (getString(R.string.homeuser_setting).equals(name)) {
                    SettingActivity.forward(getContext());
                } else { //n36 add tab
                    BusinessActivity.forward(getContext(), itemBean.webUrl);
                }
            }
        });
        itemListView.setOnPosterClickListener(new ItemListView.OnPosterClickListener() {
            @Override
            public void onPosterClick(ItemListView.ItemBean itemBean, ItemListView.PosterBean posterBean) {
                if (getString(R.string.homeuser_record).equals(itemBean.name)) {
                    String videoId = posterBean.videoId;
                    String mediaAssetsId = posterBean.mediaAssetsId;
                    String categoryId = posterBean.categoryId;
                    PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                    PlayerActivity.forward(getContext(), builder.setVideoName(posterBean.name).create());
                } else if (getString(R.string.homeuser_offline_cache).equals(itemBean.name)) {
                    // A positive cachingCnt marks the summary poster, which opens the download
                    // manager rather than a video.
                    if (posterBean.cachingCnt > 0) {
                        //正在缓存的条目
                        startActivity(new Intent(getContext(), OfflineCacheActivity.class));
                    } else if (posterBean.totalEpisodeCnt > 1) {
                        CachedEpisodeActivity.start(getContext(), posterBean.videoId);
                    } else {
                        //只有一集时直接播放
                        List<OfflineCacheEpisode> episodes = OfflineCacheModule.getInstance().queryEpisodesByVideoId(posterBean.videoId);
                        OfflineCacheVideo video = OfflineCacheModule.getInstance().queryVideo(posterBean.videoId);
                        if (video != null && !episodes.isEmpty()) {
                            OfflineCacheEpisode episode = episodes.get(0);
                            OfflineUtils.play(getContext(), posterBean.videoId, video.mediaAssetsId, video.categoryId, episode.episodeIndex, episode.quality, episode.mediaId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Order of the list: optional VIP, offline cache, record, collect, optional traffic, then the
     * N36 custom items, with settings always last. Posters are refilled afterwards because the
     * beans are new.
     */
    private void fillItemListView(List<ItemListView.ItemBean> n36AddItems) {
        itemList.clear();
        //has vip
        if ("1".equals(ConstantUtils.getGlobalParams("display_member_interface"))) {
            itemList.add(new ItemListView.ItemBean(getString(R.string.homeuser_vip_buy), "", R.drawable.ic_home_user_vip));
        }
        itemList.add(new ItemListView.ItemBean(getString(R.string.homeuser_offline_cache), getString(R.string.homeuser_offline_cache_zh), R.drawable.ic_home_user_download));
        itemList.add(new ItemListView.ItemBean(getString(R.string.homeuser_record), getString(R.string.homeuser_record_zh), R.drawable.ic_home_user_record));
        itemList.add(new ItemListView.ItemBean(getString(R.string.homeuser_collect), getString(R.string.homeuser_collect_zh), R.drawable.ic_home_user_collect));
        // The traffic entry depends on App.isSupportFlowOrder().
        if(App.isSupportFlowOrder())
            itemList.add(new ItemListView.ItemBean(getString(R.string.homeuser_traffic), getString(R.string.homeuser_traffic_zh), R.drawable.ic_home_user_traffic));
        itemList.addAll(n36AddItems);
        itemList.add(new ItemListView.ItemBean(getString(R.string.homeuser_setting), getString(R.string.homeuser_setting_zh), R.drawable.ic_home_user_settings));

        itemListView.setData(itemList);
        syncRecordItemUI();
        syncOfflineItemUI();
    }

    private void syncRecordItemUI() {
        // Only the first item named as the record entry gets posters. The adapter is notified even
        // when no such item exists.
        for (ItemListView.ItemBean itemBean : itemList) {
            if (!getString(R.string.homeuser_record).equals(itemBean.name)) {
                continue;
            }
            // The list is cleared first, so posters from the previous sync are not repeated.
            itemBean.posterBeans.clear();
            for (N40AVideoList.Index index : RecordManager.getInstance().getAll()) {
                ItemListView.PosterBean posterBean = new ItemListView.PosterBean();
                posterBean.videoId = index.arg_list.get("video_id");
                posterBean.mediaAssetsId = index.arg_list.get("media_assets_id");
                posterBean.categoryId = index.arg_list.get("category");
                posterBean.name = index.name;
                posterBean.posterUrl = index.img_h;
                posterBean.rightBottomCornerText = PosterViewUtils.getTimeOrEpisodeText(posterBean.videoId, getContext());
                itemBean.posterBeans.add(posterBean);
            }
            break;
        }
        itemListView.notifyRecyclerAdapterDataChanged();
    }

    private void syncOfflineItemUI() {
        for (final ItemListView.ItemBean itemBean : itemList) {
            if (!getString(R.string.homeuser_offline_cache).equals(itemBean.name)) {
                continue;
            }
            // When logged out, the offline posters are cleared right away. When logged in, they
            // are replaced later in the async callback.
            if (AccountManager.getInstance().isUserLogin()) {
                getOfflinePosterBeans(new Action1<List<ItemListView.PosterBean>>() {
                    @Override
                    public void call(List<ItemListView.PosterBean> posterBeans) {
                        // itemBean is the bean captured when the query started. Replacing its
                        // posters here keeps the list unchanged in size rather than appending.
                        itemBean.posterBeans.clear();
                        itemBean.posterBeans.addAll(posterBeans);
                        for (ItemListView.PosterBean posterBean : itemBean.posterBeans) {
                            posterBean.rightBottomCornerText = PosterViewUtils.getTimeOrEpisodeText(posterBean.videoId, getContext());
                        }
                        itemListView.notifyRecyclerAdapterDataChanged();
                    }
                });
            } else {
                itemBean.posterBeans.clear();
                itemListView.notifyRecyclerAdapterDataChanged();
            }
            break;
        }
    }

    /**
     * Gathers the offline-cache posters from two independent async queries and calls cb exactly
     * once, after both have answered. If either query never calls back, cb is never called.
     */
    private void getOfflinePosterBeans(final Action1<List<ItemListView.PosterBean>> cb) {
        final ItemListView.PosterBean[] cntPosterBean = {null};
        final List<ItemListView.PosterBean> finishedPosterBeans = new ArrayList<>();
        final int[] finishCnt = {0};
        // Join counter for the two queries. The list is handed over only when the second answer
        // arrives, whichever of the two it is.
        final Action0 finishFunc = new Action0() {
            @Override
            public void call() {
                finishCnt[0]++;
                if (finishCnt[0] == 2) {
                    //完成了
                    if (cntPosterBean[0] != null) {
                        // The "caching in progress" summary poster always goes first, ahead of the
                        // finished videos, whatever order the answers came in.
                        finishedPosterBeans.add(0, cntPosterBean[0]);
                    }
                    cb.call(finishedPosterBeans);
                }
            }
        };

        OfflineCacheModule.getInstance().getCachingEpisodeCnt(new Action2<Integer, Exception>() {
            @Override
            public void call(Integer cnt, Exception error) {
                // A null count (for example on error) or zero adds no summary poster. Only this
                // poster ever has cachingCnt set.
                if (cnt != null && cnt > 0) {
                    cntPosterBean[0] = new ItemListView.PosterBean();
                    cntPosterBean[0].cachingCnt = cnt;
                }
                finishFunc.call();
            }
        });
        OfflineCacheModule.getInstance().getAlreadyCachedVideos(new Action2<List<OfflineCacheModule.CachedVideo>, Exception>() {
            @Override
            public void call(List<OfflineCacheModule.CachedVideo> cachedVideos, Exception e) {
                // On error no finished videos are added, but the join is still counted so the
                // other query's result is still delivered.
                if (e != null) {
                    finishFunc.call();
                } else {
                    for (OfflineCacheModule.CachedVideo video : cachedVideos) {
                        ItemListView.PosterBean posterBean = new ItemListView.PosterBean();
                        posterBean.posterUrl = video.posterUrl;
                        posterBean.name = video.name;
                        posterBean.videoId = video.videoId;
                        posterBean.totalEpisodeCnt = video.totalEpisodeCnt;
                        finishedPosterBeans.add(posterBean);
                    }
                    finishFunc.call();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserChanged(UserChangedEvent event) {
        syncUserInfoUI();
        syncRecordItemUI();
        syncOfflineItemUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRecordUpdate(RequestRecordFinishEvent event) {
        syncRecordItemUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveNewMsg(MsgRecvEvent event) {
        syncMsgRedPointUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveN36Resp(N36Event event) {
        // The custom tabs are applied only once. If parsing throws, the flag stays false and the
        // next N36Event tries again.
        if (!hasBeenParseN36Success) {
            try {
                List<ItemListView.ItemBean> customTabs = parseN36Resp(event.getResponse());
                // Rebuilds the whole item list, so every built-in item is recreated and its
                // posters are resynced.
                fillItemListView(customTabs);
                hasBeenParseN36Success = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the first metadata entry with this exact id is used, and only its first data group. An
     * empty group list throws, which the caller swallows. If no entry matches, an empty list comes
     * back and only the built-in items show.
     */
    private List<ItemListView.ItemBean> parseN36Resp(N36MetaData.Response response) throws Exception {
        for (N36MetaData.Response.MetaData datum : response.data) {
            if (!"4.10home_user_option".equals(datum.id)) {
                continue;
            }
            List<ItemListView.ItemBean> list = new ArrayList<>();
            for (N36MetaData.Response.PageItem pageItem : datum.data.get(0).data) {
                String uygName = pageItem.name;
                String zhName = pageItem.data.findArg("name_zh");
                // Custom items carry their own web URL. The click handler sends any name it does
                // not recognise to BusinessActivity with that URL.
                ItemListView.ItemBean itemBean = new ItemListView.ItemBean(uygName, zhName, pageItem.img_default, pageItem.data.findArg("ex_url"));
                list.add(itemBean);
            }
            return list;
        }
        return Collections.<ItemListView.ItemBean>emptyList();
    }

    private void syncUserInfoUI() {
        if (accountManager.isUserLogin()) {
            nameTV.setText(accountManager.getCurrentUserInfo().userName);
            avatarIV.setBackgroundResource(R.mipmap.has_logged);
            leftTV.setText(getResources().getString(R.string.homeuser_quit));
            rightTV.setText(getResources().getString(R.string.homeuser_switch_user));

        } else {
            nameTV.setText(R.string.homeuser_visitor);
            avatarIV.setBackgroundResource(R.mipmap.no_login);
            leftTV.setText(getResources().getString(R.string.txt_bilingual_regist));
            rightTV.setText(getResources().getString(R.string.txt_bilingual_login));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                if (accountManager.isUserLogin()) {
                    // Logging out asks for confirmation first. Cancel does nothing.
                    new AlertDialog(getContext()).builder().setMsg(
                            getResources().getString(R.string.txt_quit_notice))
                            .setPositiveButton(getResources().getString(R.string.txt_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //如果当前用户已经登录，则调用登出方法。
                                    userLoginOut(accountManager.getCurrentUserInfo());
                                    accountManager.userLogout();
                                }
                            }).setNegativeButton(getResources().getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    //跳到注册界面
                    RegistActivity.forward(getContext());
                }
                break;
            case R.id.tv_right:
                if (accountManager.isUserLogin()) {
                    new AlertDialog(getContext()).builder().setMsg(
                            getResources().getString(R.string.txt_switch_notice))
                            .setPositiveButton(getResources().getString(R.string.txt_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //如果当前用户已经登录，则调用登出方法。
                                    userLoginOut(accountManager.getCurrentUserInfo());
                                    accountManager.userLogout();
                                    LoginActivity.forward(getContext());
                                }
                            }).setNegativeButton(getResources().getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else {
                    //跳到登录界面
                    LoginActivity.forward(getContext());
                }
                break;

            case R.id.tv_share:
                RecommendActivity.forward(getContext(), -1);
                break;
            case R.id.tv_msg:
                MsgCenterActivity.start(getContext());
                break;
            case R.id.tv_recm_code:
                startActivity(new Intent(getContext(), RecommendCodeActivity.class));
                break;
            case R.id.iv_sign_in:
                if (AccountManager.getInstance().isUserLogin()) {
                    SignInActivity.forward(getContext());
                } else {
                    // Signing in needs a logged-in user. Login is started for a result so sign-in
                    // can follow on success.
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), REQUEST_CODE_LOGIN_BEFORE_SIGN_IN);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in opens only when the login started from the sign-in button returns
        // ACTIVITY_RESULT_LOGIN_OK. Other results do nothing.
        if ((requestCode == REQUEST_CODE_LOGIN_BEFORE_SIGN_IN) && (resultCode == LoginActivity.ACTIVITY_RESULT_LOGIN_OK)) {
            SignInActivity.forward(getContext());
        }
    }

    private void userLoginOut(UserInfo userInfo) {
        N215ALoginOutInfo n215ALoginOutInfo = new N215ALoginOutInfo(userInfo.userId, userInfo.web_token);
        APIManager.getInstance().execute(n215ALoginOutInfo);
    }
}
