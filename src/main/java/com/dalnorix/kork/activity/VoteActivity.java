/*
 * Shows a paged, pull-to-refresh grid of videos for one media asset and category, lets the user
 * vote for a video, and opens a share panel when the user has no votes left. The activity reads
 * its ids from the launching intent. A SwipeEventHelper turns pull and scroll events into page
 * requests. Each response, or an empty placeholder built when offline or on failure, is merged
 * into the grid adapter by addVideo2List. Two nested dialogs let the user pick or confirm a theme
 * category and then launch this activity through forward.
 */
package com.dalnorix.kork.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorix.kork.entity.N39A15GetVideoInfo;
import com.dalnorix.kork.entity.N39A25GetMediaAssetsId;
import com.dalnorix.kork.entity.N40CSetVideoVote;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.player.ShareController;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.UIUtils;
import org.pinwheel.agility.view.swiperefresh.SwipeEventHelper;
import org.pinwheel.agility.view.swiperefresh.SwipeGridView;

public class VoteActivity extends BaseActivity {

    /**
     * 每次请求的每页大小
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Intent extra keys written by forward and read back by initDataFromIntent and initView, so
     * both sides must use these same constants.
     */
    public static final String TAG_ID_MEDIA = "media_assets_id";
    public static final String TAG_ID_CATEGORY = "category_id";
    public static final String TAG_TITLE = "title";
    private LoadStatusView loadStatus;
    private View emptyStatus;
    private Adapter adapter;
    private SwipeGridView grid;
    private SwipeEventHelper swipeEventHelper;
    /**
     * Page number of the last delivered list response; load-more asks for pageIndex + 1 and a pull
     * refresh resets it to 0.
     */
    private int pageIndex;
    /**
     * Set by a pull refresh and cleared by addVideo2List once it has removed the old rows, so
     * earlier items stay visible until the refresh result (real or placeholder) arrives.
     */
    private boolean isRefresh;
    /**
     * Null until openSharePanel first runs; each call replaces it, so activity results and
     * teardown reach only the newest controller.
     */
    private ShareController shareController;
    private String categoryId;
    private String mediaAssetsId;
    private ActionBarController actionBarController;

    /**
     * Entry point used by both dialogs below; title, media id and category id travel as extras and
     * arrive as null if the caller passed null.
     */
    public static void forward(Context context,String title, String mediaID, String categoryID) {
        Intent intent = new Intent(context, VoteActivity.class);
        intent.putExtra(TAG_ID_MEDIA, mediaID);
        intent.putExtra(TAG_ID_CATEGORY, categoryID);
        intent.putExtra(TAG_TITLE,title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_list);
        // The ids must be read before the refresh started further down, because the refresh
        // callback builds its request from mediaAssetsId and categoryId.
        initDataFromIntent();
        initView();
        loadStatus = (LoadStatusView)findViewById(R.id.progress);
        emptyStatus = findViewById(R.id.empty);
        adapter = new Adapter();
        grid = (SwipeGridView)findViewById(R.id.list);
        grid.setNumColumnsAndNormalStyle(getResources().getInteger(R.integer.item_list_columns));
        grid.setAdapter(adapter);
        // The helper receives the grid's refresh and scroll events and reports them to
        // swipeAdapter.onLoading as type codes.
        swipeEventHelper = new SwipeEventHelper(grid, swipeAdapter);
        swipeEventHelper.setLoadingMoreInLastLine(2);
        grid.setOnRefreshListener(swipeEventHelper);
        grid.setOnScrollListener(swipeEventHelper);
        // Starts the first load from code; it leads to swipeAdapter case 17, which sets isRefresh
        // and requests page 0.
        grid.doPullRefreshing(true, 100);
        // Runs alongside the first list load; its result decides between a remaining-votes dialog
        // and the share panel.
        checkVoteCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because initDataFromIntent and initView read getIntent(), which
        // would otherwise still return the first intent.
        setIntent(intent);
        initDataFromIntent();
        initView();
        // This refresh sets isRefresh, so rows from the previous category are removed when the new
        // result is merged.
        grid.doPullRefreshing(true, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareController != null) {
            // Forwarded so the share controller can finish share flows that return through an
            // activity result.
            shareController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareController != null) {
            // Closes any share popup the newest controller still holds before the activity goes
            // away.
            shareController.dismiss();
        }
    }

    private void initView() {
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getResources().getString(R.string.txt_setting_about_kork));
        actionBarController.setTitle(getIntent().getStringExtra(TAG_TITLE));
    }

    private void initDataFromIntent() {
        Intent intent = getIntent();
        mediaAssetsId = intent.getStringExtra(TAG_ID_MEDIA);
        categoryId = intent.getStringExtra(TAG_ID_CATEGORY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 请求视听列表数据
     *
     * @param startIndex 请求的页码
     * @param pageSize   每页大小
     */
    private void requestVideoList(final int startIndex, int pageSize) {
        // Clears any previous error or progress display before each request, so a retry from the
        // error view starts from a plain grid.
        loadStatus.dismiss();
        if (!Tools.isNetworkConnected(this)) {
            // Offline, no request is sent; the empty placeholder lets addVideo2List show the
            // network error when the grid ends up empty.
            addVideo2List();
        } else {
            N39A15GetVideoInfo n39A15GetVideoInfo = new N39A15GetVideoInfo(mediaAssetsId, categoryId, startIndex, pageSize);
            n39A15GetVideoInfo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A15GetVideoInfo.Response>() {
                @Override
                public void onDeliverSuccess(N39A15GetVideoInfo.Response obj) {
                    if (!isFinishing()) {
                        // pageIndex changes only on a delivered response, so after a network error
                        // the next load-more asks again for the same page.
                        pageIndex = startIndex;
                        if (obj != null && obj.l != null && obj.l.il != null) {
                            addVideo2List(obj);
                        } else {
                            // Responses missing l or l.il are routed to the error path, which
                            // falls back to the placeholder.
                            onDeliverError(new Exception("no data"));
                        }
                    }
                }

                @Override
                public void onDeliverError(Exception e) {
                    if (!isFinishing()) {
                        // Reports completion here, and addVideo2List() reports again from the
                        // placeholder; both pass false.
                        swipeEventHelper.onLoadComplete(false);
                        addVideo2List();
                    }
                }
            });
            APIManager.getInstance().execute(n39A15GetVideoInfo);
        }
    }

    /**
     * Builds an empty response with total_page -1, so offline and failed loads go through the same
     * empty-state logic as real data, and -1 makes onLoadComplete receive false.
     */
    private void addVideo2List() {
        N39A15GetVideoInfo.Response nullResponse = new N39A15GetVideoInfo.Response();
        nullResponse.l = new N39A15GetVideoInfo.Response.Data();
        nullResponse.l.il = new ArrayList<N39A15GetVideoInfo.Response.VideoItem>(0);
        nullResponse.l.page_ctrl = new N39A15GetVideoInfo.Response.PageCtrl();
        nullResponse.l.page_ctrl.total_page = -1;
        addVideo2List(nullResponse);
    }

    private void addVideo2List(N39A15GetVideoInfo.Response obj) {
        if (obj != null && obj.l != null && obj.l.il != null) {
            emptyStatus.setVisibility(View.GONE);
            // Old rows are dropped only at this point, after a result has arrived, so a refresh
            // never shows a blank grid while waiting.
            if (isRefresh) {
                adapter.removeAll();
                isRefresh = false;
            }
            adapter.addAll(obj.l.il);
            adapter.notifyDataSetChanged();

            // 检查列表为空且存在网络，显示空状态；无网络，显示错误状态
            if (adapter.getCount() == 0) {
                if (Tools.isNetworkConnected(this)) {
                    emptyStatus.setVisibility(View.VISIBLE);
                } else {
                    loadStatus.showError(R.string.tips_network_err, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            grid.doPullRefreshing(true, 100);
                        }
                    });
                }
            }
            // The argument is true only for a real page with fewer than PAGE_SIZE items: 12 items
            // gives true, 20 items gives false, and the placeholder (total_page -1, 0 items) gives
            // false.
            swipeEventHelper.
                    onLoadComplete(obj.l.page_ctrl.total_page == -1 ||
                            obj.l.il.size() >= PAGE_SIZE ? false : true);

            // For pages other than the first, posts a scroll of the inner list by minus 1dp, to
            // run on a later pass of the main loop after this callback returns.
            if (obj.l.page_ctrl.cur_page != 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((AbsListView) grid.getRefreshableView()).
                                scrollTo(0, -UIUtils.dip2px(VoteActivity.this, 1.0F));
                    }
                });
            }
        } else {
            // Reached only when a response lacks l or l.il; both addVideo2List() and
            // requestVideoList check these fields before calling here.
            swipeEventHelper.onLoadComplete(true);
        }

    }

    /**
     * Called with a row's item.id, while the response is matched back to rows by
     * arg_list.video_id.
     */
    private void vote(String videoId) {
        N40CSetVideoVote n40CSetVideoVote = new N40CSetVideoVote(videoId);
        n40CSetVideoVote.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N40CSetVideoVote.Response>() {
            @Override
            public void onDeliverSuccess(N40CSetVideoVote.Response obj) {
                if (!isFinishing()) {
                    if (obj != null &&
                            obj.l != null && obj.l.il != null && obj.l.il.user_data != null) {

                        if (obj.l.il.video_data != null) {
                            // string2Int falls back to 0, so a missing or unparsable server count
                            // is written to the row as "0".
                            int videoVoteCount = BaseUtils.string2Int(obj.l.il.video_data.vote_count, 0);
                            for (N39A15GetVideoInfo.Response.VideoItem item : adapter.getDatas()) {
                                // Only the first row whose video_id matches and whose vote_count
                                // is non-null is updated; rows with a null count are skipped.
                                if (item != null && item.arg_list != null &&
                                        item.arg_list.video_id != null && item.arg_list.video_id.equals(obj.l.il.video_data.video_id) &&
                                        item.arg_list.vote_count != null) {
                                    item.arg_list.vote_count = String.valueOf(videoVoteCount);
                                    break;
                                }

                            }
                        }
                        // Notifies even when no row matched, which is harmless because the data is
                        // unchanged.
                        adapter.notifyDataSetChanged();
                        int userVoteCount = BaseUtils.string2Int(obj.l.il.user_data.user_rate_vote_count, 0);
                        // A remaining count of 0, negative or unparsable opens the share panel;
                        // otherwise a toast shows the count, e.g. "3" formatted into
                        // txt_vote_success.
                        if (userVoteCount <= 0) {
                            openSharePanel();
                        } else {
                            CustomToast.show(VoteActivity.this, String.format(getString(R.string.txt_vote_success), String.valueOf(userVoteCount)));
                        }
                    } else {
                        onDeliverError(new Exception("response error"));
                    }
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                // Shown both for network errors and for malformed responses passed on from
                // onDeliverSuccess.
                CustomToast.show(VoteActivity.this, R.string.txt_vote_error);
            }
        });
        APIManager.getInstance().execute(n40CSetVideoVote);
    }

    private void checkVoteCount() {

        // The vote request is built with an empty video id, and only user_data from its response
        // is read here.
        N40CSetVideoVote n40CSetVideoVote = new N40CSetVideoVote("");
        n40CSetVideoVote.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N40CSetVideoVote.Response>() {
            @Override
            public void onDeliverSuccess(N40CSetVideoVote.Response obj) {
                if (!isFinishing()) {
                    if (obj != null &&
                            obj.l != null && obj.l.il != null && obj.l.il.user_data != null && obj.l.il.user_data.user_rate_vote_count != null &&
                            BaseUtils.string2Int(obj.l.il.user_data.user_rate_vote_count, 0) > 0) {

                        // Shown only when the count parses above 0; the message uses the raw
                        // string from the response.
                        new AlertDialog(VoteActivity.this).builder()
                                .setMsg(String.format(getString(R.string.txt_vote_count), obj.l.il.user_data.user_rate_vote_count))
                                .setPositiveButtonColor(getResources().getColor(R.color.vote_page_style))
                                .setPositiveButton(getResources().getString(R.string.txt_vote_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();


                    } else {
                        // A missing, zero or unparsable count, such as "abc" parsing to 0, opens
                        // the share panel right at startup.
                        openSharePanel();
                    }
                }
            }

            // Errors are ignored: neither the dialog nor the share panel appears.
            @Override
            public void onDeliverError(Exception e) {
            }
        });
        APIManager.getInstance().execute(n40CSetVideoVote);
    }

    public void openSharePanel() {
        // A new controller is created on every call and stored, replacing any earlier one.
        shareController = new ShareController(VoteActivity.this);
        shareController.setShareListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                if (VoteActivity.this.grid != null) {
                    // After a share completes, the soft keyboard is hidden, using the grid as the
                    // anchor view.
                    Tools.hideSoftInput(VoteActivity.this, VoteActivity.this.grid);
                }
            }
        });

        shareController.showPopupWindowAfterVote(VoteActivity.this, this.grid);
    }

    /**
     * 下拉刷新与加载更多的具体实现
     */
    private SwipeEventHelper.OnSwipeAdapter swipeAdapter = new SwipeEventHelper.OnSwipeAdapter() {
        // Stays false until the first pull refresh, so scroll-triggered load-more before any
        // refresh is ignored.
        private boolean isRefreshed;
        @Override
        public void onLoading(int type) {
            switch (type) {
                // 0、16：加载下一页
                case 0:
                case 16:
                    if (isRefreshed) {
                        // Load-more also needs existing rows, so an empty grid can only be filled
                        // by a pull refresh.
                        if (adapter != null && adapter.getCount() > 0) {
                            requestVideoList(pageIndex + 1, PAGE_SIZE);
                        }
                    }
                    break;
                // 17：下拉刷新
                case 17:
                    isRefreshed = true;
                    // Tells addVideo2List to clear the old rows when this page 0 request returns.
                    isRefresh = true;
                    pageIndex = 0;
                    requestVideoList(pageIndex, PAGE_SIZE);
                    break;
            }
        }
    };

    /**
     * Dialog that lists the categories of a media asset and opens VoteActivity for the one picked
     * or selected.
     */
    public static class VoteThemeSelectorDialog extends Dialog {

        private ListView listView;
        /**
         * Inside this dialog, Adapter resolves to the dialog's own nested Adapter, not the
         * activity's, because the nested declaration shadows the outer one.
         */
        private Adapter adapter;
        private LoadStatusView progressView;
        private String mediaAssetsId;

        public VoteThemeSelectorDialog(Context context, String mediaAssetsId) {
            super(context, false, (DialogInterface.OnCancelListener) null);
            // requestWindowFeature must be called before setContentView, otherwise Android throws;
            // the final state is cancelable despite the false passed to the super constructor.
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.getWindow().setBackgroundDrawable(new BitmapDrawable());
            super.setCancelable(true);

            this.mediaAssetsId = mediaAssetsId;
            setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_layout_vote_selector, null));
            // init must run first, because requestThemeList touches listView and progressView.
            init();
            requestThemeList();
        }

        private void init() {
            adapter = new Adapter();
            progressView = (LoadStatusView)findViewById(R.id.progress);
            listView = (ListView) findViewById(R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row opens the category at once, whatever the checkbox states are.
                    N39A25GetMediaAssetsId.Response.Category category = adapter.getItem(position);
                    VoteActivity.forward(getContext(), category.name, mediaAssetsId, category.id);
                    dismiss();
                }
            });

            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewById(R.id.btn_voting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the first selected category; if none is selected, a toast asks the user
                    // to select one and the dialog stays open.
                    for (N39A25GetMediaAssetsId.Response.Category category : adapter.getDatas()) {
                        if (category.isSelected) {
                            VoteActivity.forward(getContext(), category.name, mediaAssetsId, category.id);
                            dismiss();
                            return;
                        }
                    }
                    CustomToast.show(getContext(), R.string.txt_vote_please_select);
                }
            });
        }

        private void requestThemeList() {
            listView.setVisibility(View.GONE);
            progressView.showProgress();
            N39A25GetMediaAssetsId n39A25GetMediaAssetsId = new N39A25GetMediaAssetsId(mediaAssetsId);
            n39A25GetMediaAssetsId.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A25GetMediaAssetsId.Response>() {

                @Override
                public void onDeliverSuccess(N39A25GetMediaAssetsId.Response response) {
                    // A response without category_list goes to the error view with a retry that
                    // calls this method again.
                    if (response != null && response.arg_list != null && response.arg_list.category_list != null) {
                        progressView.dismiss();
                        listView.setVisibility(View.VISIBLE);
                        //缺省选中一项
                        if (response.arg_list.category_list.size() > 0) {
                            // Preselecting the first item lets the vote button work without the
                            // user touching a checkbox.
                            response.arg_list.category_list.get(0).isSelected = true;
                        }
                        // addAll appends, but this runs only on success, and a retry follows only
                        // a failure that added nothing, so no duplicates build up.
                        adapter.addAll(response.arg_list.category_list);
                        adapter.notifyDataSetChanged();
                    } else {
                        onDeliverError(new Exception("返回数据为空"));
                    }
                }

                @Override
                public void onDeliverError(Exception e) {
                    listView.setVisibility(View.GONE);
                    progressView.showError(R.string.tips_network_err, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestThemeList();
                        }
                    });
                }
            });
            APIManager.getInstance().execute(n39A25GetMediaAssetsId);
        }

        /**
         * Static because it needs only its own data and the parent view's context.
         */
        private static class Adapter extends SimpleArrayAdapter<N39A25GetMediaAssetsId.Response.Category> {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final N39A25GetMediaAssetsId.Response.Category category = getItem(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_vote_theme, parent, false);
                }

                final TextView nameTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name);
                nameTxt.setText(category.name);

                CheckBox selectedChk = (CheckBox) BaseUtils.getViewByHolder(convertView, R.id.chk_selected);
                selectedChk.setChecked(category.isSelected);
                // Reassigned on every bind so a recycled row acts for its current category; a
                // click leaves this category, matched by id, as the only selected one, then
                // redraws.
                selectedChk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (N39A25GetMediaAssetsId.Response.Category c : getDatas()) {
                            if (c.id.equals(category.id)) {
                                category.isSelected = true;
                            } else {
                                c.isSelected = false;
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }
        }
    }

    /**
     * 指定主题的投票确认对话框
     */
    public static class VoteThemeDefaultDialog extends Dialog {
        private String mediaAssetsId;
        private String categoryId;
        private String name;

        public VoteThemeDefaultDialog(Context context, String name, String mediaAssetsId, String categoryId) {
            super(context, false, (DialogInterface.OnCancelListener) null);
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.getWindow().setBackgroundDrawable(new BitmapDrawable());
            super.setCancelable(true);

            this.mediaAssetsId = mediaAssetsId;
            this.categoryId = categoryId;
            this.name = name;
            setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_layout_vote_default_selector, null));
            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Confirming passes the stored name as the list title along with both ids, then closes
            // the dialog.
            findViewById(R.id.btn_voting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoteActivity.forward(getContext(), VoteThemeDefaultDialog.this.name, VoteThemeDefaultDialog.this.mediaAssetsId,
                            VoteThemeDefaultDialog.this.categoryId);
                    dismiss();
                }
            });
        }
    }

    /**
     * Inner, not static, so rows can call vote and read the activity's mediaAssetsId and
     * categoryId.
     */
    private class Adapter extends SimpleArrayAdapter<N39A15GetVideoInfo.Response.VideoItem> {
        private LayoutInflater inflater;

        public Adapter() {
            inflater = LayoutInflater.from(VoteActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final N39A15GetVideoInfo.Response.VideoItem item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_film_vote, parent, false);
                AutoUtils.auto(convertView);
            }
            final ImageView image = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.img_image);
            final TextView nameTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name);
            final TextView authorTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_author);
            final TextView voteNumTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_vote_num);
            final Button voteBtn = (Button) BaseUtils.getViewByHolder(convertView, R.id.btn_vote);

            // mutate gives this row's drawable its own state, so setColor and setStroke don't
            // alter the shared resource drawable used elsewhere.
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_bg_round).mutate();
            drawable.setColor(0xffed5e36);
            drawable.setStroke(1, 0xffed5e36);
            voteBtn.setBackgroundDrawable(drawable);
            voteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures this binding's item, so a recycled view votes for the row it
                    // currently shows.
                    vote(item.id);
                }
            });

            // An empty actor falls back to the category_default string and an empty vote count
            // falls back to "0".
            authorTxt.setText(TextUtils.isEmpty(item.arg_list.video_actor) ? getString(R.string.category_default) : item.arg_list.video_actor);
            voteNumTxt.setText(TextUtils.isEmpty(item.arg_list.vote_count) ? "0" : item.arg_list.vote_count);

            nameTxt.setText(Tools.filterName(item.name));

            BitmapLoader.getInstance().setBitmap(image, item.img_h);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the player as a VOD item, using the row's id together with this
                    // activity's media and category ids.
                    PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, item.id, mediaAssetsId, categoryId);
                    PlayerActivity.forward(VoteActivity.this, builder.setVideoName(Tools.filterName(item.name)).create());
                }
            });
            return convertView;
        }
    }
}
