/*
 * A search screen that shows hot words fetched from the server and a locally saved search history,
 * runs keyword searches against the server page by page, and lists the results in a
 * pull-to-refresh grid. A keyword comes from the editor action, the custom keyboard's done key, a
 * hot word or a history chip. Each goes through gotoSearch, which records it in history and starts
 * a pull-down refresh on the grid; the refresh callbacks call beginSearch, whose success path
 * fills the adapter through initFlowRight and then asks for extra video data on the returned ids.
 * The fields keyword, pageIndex and isRefresh are shared by these steps, so keyword must be set
 * before gotoSearch runs. History is read from preferences while the views are built and written
 * back on every pause.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnorix.kork.entity.N21A1GetHotWord;
import com.dalnorix.kork.entity.N39A20GetVideoInfoList;
import com.dalnorix.kork.entity.N39A31SearchEntity;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.PosterViewUtils;
import com.dalnorix.kork.view.search.history.SearchHistoryView;
import com.dalnorix.kork.view.search.hotword.SearchHotWordView;
import com.dalnorix.library_keyborad.KeyboardController;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.UIUtils;
import org.pinwheel.agility.view.swiperefresh.AbsSwipeView;
import org.pinwheel.agility.view.swiperefresh.SwipeGridView;

/**
 * The activity is its own listener for editor actions on the search box, for taps on result items
 * and for pull-down and pull-up refreshes on the result grid.
 */
public class SearchActivity extends BaseActivity implements
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
        AbsSwipeView.OnRefreshListener {

    /**
     * The extra's value becomes only the hint of the search box; it is searched only when the user
     * submits with the box left empty.
     */
    private static final String FORWARD_INTENT_KEY_DEFAULT_SEARCH = "default_search";
    /**
     * The value stored under this preference key is read on every request in beginSearch and
     * passed to the search request as it is.
     */
    public static final String KEY_SEARCH_RANGE = "search_range";

    /**
     * A null or empty defaultSearch makes initView fall back to the default hint string resource.
     */
    public static void forward(Context caller, String defaultSearch) {
        Intent intent = new Intent(caller, SearchActivity.class);
        intent.putExtra(FORWARD_INTENT_KEY_DEFAULT_SEARCH, defaultSearch);
        caller.startActivity(intent);
    }

    private EditText edt_search = null;
    /**
     * The same list instance is handed to searchHotWordView, and setShowSearchResult reads it to
     * decide whether the suggestion panel is shown.
     */
    private List<String> hotWords = new ArrayList<>();


    private TextView txt_search_result_head = null;
    private SwipeGridView list_search_result = null;
    private View linear_search_reci, linear_search_result;
    private Adapter adapter = null;
    /**
     * The last page that loaded successfully. A pull-up asks for pageIndex + 1, and only a
     * successful response stores that number, so a failed page is asked for again on the next
     * pull.
     */
    private int pageIndex = 0;
    /**
     * True while a pull-down request for the first page is pending; initFlowRight uses it to
     * replace the current items instead of appending, and then resets it.
     */
    private boolean isRefresh = false;
    /**
     * The current trimmed search term. Every refresh and load-more reuses it until a new search
     * replaces it.
     */
    private String keyword = "";
    private LoadStatusView img_load_error = null;
    private ImageView deleteIV;
    private TextView cancelDeleteHistoryTextView;
    private LinearLayout historyLinearLayout;
    private LinearLayout hotWordLinearLayout;

    /**
     * Newest entry first and without duplicates, capped by gotoSearch; initHistoryView replaces
     * this instance with the list parsed from preferences.
     */
    private List<String> histories = new ArrayList<>();
    private static final int MAX_HISTORY_COUNT = 20;

    private SearchHistoryView searchHistoryView;
    private SearchHotWordView searchHotWordView;

    private static final String PREFERENCE_KEY_SEARCH_HISTORY = "search_activity_search_history";

    /**
     * initView has to run before fillHotList, because the hot word request callbacks use the load
     * status view and the hot word panel that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();

        fillHotList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 保存历史记录
        PreferencesHelper.getInstance().setValue(PREFERENCE_KEY_SEARCH_HISTORY, new Gson().toJson(histories));
    }

    private void initView() {
        linear_search_reci = findViewById(R.id.linear_search_reci);
        linear_search_result = findViewById(R.id.linear_search_result);

        hotWordLinearLayout = (LinearLayout) findViewById(R.id.linear_lay_search_hot_word);
        searchHotWordView = (SearchHotWordView) findViewById(R.id.search_hot_word_view);
        txt_search_result_head = (TextView) findViewById(R.id.txt_search_result_head);
        list_search_result = (SwipeGridView) findViewById(R.id.list_search_result);
        img_load_error = (LoadStatusView) findViewById(R.id.img_load_error);

        historyLinearLayout = (LinearLayout) findViewById(R.id.linear_lay_search_history);
        searchHistoryView = (SearchHistoryView) findViewById(R.id.search_history_view);

        cancelDeleteHistoryTextView = (TextView) findViewById(R.id.tv_cancel);
        deleteIV = (ImageView) findViewById(R.id.iv_delete);

        edt_search = (EditText) findViewById(R.id.edt_search_2);

        findViewById(R.id.tv_cancel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_search.getText().clear();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The done key of the custom keyboard searches the box text, or the hint when the box is
        // empty, starting again from the first page.
        inputMethodPop = new InputMethodPop(SearchActivity.this, findViewById(R.id.rl_search_activity), true, new EditText[]{edt_search});
        inputMethodPop.setBtDoneText(getResources().getString(R.string._search));
        inputMethodPop.setOnDoneClickListener(new KeyboardController.OnDoneClickListener() {
            @Override
            public void onClick(String text) {
                keyword = getInputSearchStringOrDefaultAndSetText();
                pageIndex = 0;
                gotoSearch();
            }
        });

        edt_search.setOnEditorActionListener(SearchActivity.this);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box drops every result, hides the progress or error view and
                // returns to the history and hot word panel, or to nothing if both are empty.
                if (s.length() == 0) {
                    img_load_error.dismiss();
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                    setShowSearchResult(false);
                }
            }
        });
        searchHotWordView.setData(hotWords);
        searchHotWordView.setOnItemClickListener(new SearchHotWordView.OnItemClickListener() {
            @Override
            public void onItemClicked(int position, String data) {
                searchStr(data);
            }
        });
        // The grid's column count comes from an integer resource, so it can differ per screen
        // configuration.
        adapter = new Adapter();
        list_search_result.setOnRefreshListener(SearchActivity.this);
        list_search_result.setAdapter(adapter);
        list_search_result.setOnItemClickListener(SearchActivity.this);
        list_search_result.setNumColumnsAndNormalStyle(getResources().getInteger(R.integer.item_list_columns));


        // 历史记录
        initHistoryView();

        // Only the hint is set here; the box stays empty, so nothing is searched until the user
        // submits.
        String defaultSearch = getIntent().getStringExtra(FORWARD_INTENT_KEY_DEFAULT_SEARCH);
        if (!TextUtils.isEmpty(defaultSearch)) {
            edt_search.setHint(defaultSearch);
        } else {
            edt_search.setHint(R.string.tips_search_default);
        }

    }

    /**
     * 获取输入框搜索字符串，如果为空，则使用提示文字（默认值）替换
     *
     * @return String
     */
    private String getInputSearchStringOrDefaultAndSetText() {
        String res = edt_search.getText().toString();
        // Example: with an empty box and the hint "abc ", the box is filled with "abc ", the
        // cursor goes to its end and "abc" is returned. With no text and no hint the result is
        // empty, and gotoSearch shows a toast instead of searching.
        if (TextUtils.isEmpty(res)) {
            if (TextUtils.isEmpty(edt_search.getHint())) {
                res = "";
            } else {
                res = edt_search.getHint().toString();
                edt_search.setText(res);
                edt_search.setSelection(edt_search.getText().toString().length());
            }
        }
        // Trimming happens after the hint is copied, so the box can keep surrounding spaces while
        // the keyword has none.
        res = res.trim();
        return res;
    }

    /**
     * The delete icon switches the history chips into edit mode. In that mode a tap removes the
     * chip; otherwise a tap searches its text.
     */
    private void initHistoryView() {
        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableHistoryDelete(true);
                syncHistoryUI();
            }
        });
        cancelDeleteHistoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableHistoryDelete(false);
                syncHistoryUI();
            }
        });
        searchHistoryView.setOnItemClickListener(new SearchHistoryView.OnItemClickListener() {
            @Override
            public void onItemClicked(int position, String data, boolean isEditMode) {
                if (isEditMode) {
                    // The position reported by the view indexes the same list given to it through
                    // setData, so it removes the tapped entry.
                    histories.remove(position);
                    syncHistoryUI();
                } else {
                    searchStr(data);
                }
            }
        });

        String json = PreferencesHelper.getInstance().getString(PREFERENCE_KEY_SEARCH_HISTORY);

        // Gson returns null for a null or empty stored string, which the check below turns into an
        // empty list.
        histories = new Gson().fromJson(json, new TypeToken<LinkedList<String>>() {
        }.getType());

        if (histories == null) {
            histories = new ArrayList<>();
        }
        searchHistoryView.setData(histories);
        // The history panel is hidden when no entries were loaded.
        syncHistoryUI();

    }

    /**
     * The delete icon and the cancel text swap places, so exactly one of them is visible.
     */
    private void enableHistoryDelete(boolean enable) {
        searchHistoryView.setEnableDelete(enable);
        cancelDeleteHistoryTextView.setVisibility(enable ? View.VISIBLE : View.GONE);
        deleteIV.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    /**
     * Pulling down re-enables load-more, resets paging and sets isRefresh, so the first page
     * replaces the current items instead of being appended.
     */
    @Override
    public void onPullDownToRefresh() {
        list_search_result.setHasMoreData(true);
        isRefresh = true;
        img_load_error.showProgress();
        pageIndex = 0;
        beginSearch(keyword, pageIndex);
    }

    @Override
    public void onPullUpToRefresh() {
        isRefresh = false;
        beginSearch(keyword, pageIndex + 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click is reported together with the current keyword, and the item then opens in the
        // player as a video on demand with its name.
        N39A31SearchEntity.Response.MusicItem item = adapter.getItem(position);
        BigDataManager.reportClickSearchResult(PagePathType.p_search.name(), keyword, item.name);
        PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD,
                item.video_id, item.media_assets_id, item.category_id);
        PlayerActivity.forward(this, builder.setVideoName(item.name).create());
    }

    /**
     * Both panels are hidden while a search runs; a successful response shows the result panel
     * again through setShowSearchResult(true).
     */
    private void dismissResultAndWords() {
        reciOrresult(View.GONE, View.GONE);
    }

    /**
     * When results are hidden, the suggestion panel appears only if there is at least one history
     * entry or hot word; otherwise both panels stay hidden.
     */
    private void setShowSearchResult(boolean show) {
        if (show) {
            reciOrresult(View.GONE, View.VISIBLE);
        } else {
            if (histories.isEmpty() && hotWords.isEmpty()) {
                reciOrresult(View.GONE, View.GONE);
            } else {
                reciOrresult(View.VISIBLE, View.GONE);
            }

        }
    }

    private void reciOrresult(int reci, int result) {
        // The fade handles only VISIBLE and GONE, so a request with INVISIBLE is ignored and
        // neither panel changes.
        if (reci == View.INVISIBLE || result == View.INVISIBLE) {
            return;
        }
        ShowOrGoneAnimationByAlpha(linear_search_reci, reci);
        ShowOrGoneAnimationByAlpha(linear_search_result, result);

    }

    private void syncHotWordUI() {
        searchHotWordView.setData(hotWords);
        if (hotWords.size() == 0) {
            hotWordLinearLayout.setVisibility(View.GONE);
        } else {
            hotWordLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void syncHistoryUI() {
        searchHistoryView.setData(histories);
        if (histories.size() == 0) {
            historyLinearLayout.setVisibility(View.GONE);
        } else {
            historyLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void ShowOrGoneAnimationByAlpha(final View v, final int resultVOG) {
        float startA = 0.0f;
        float endA = 0.0f;
        // A fade still running is cancelled without its end, so the state it would set at its end
        // does not override this request.
        if (v.getAnimation() != null) {
            v.getAnimation().setAnimationListener(null);
        }
        v.clearAnimation();
        // Example: asking for GONE on a visible view fades it from 1 to 0 over 300 ms, and asking
        // for VISIBLE on a gone view fades it from 0 to 1. A request equal to the current state
        // returns early. Any other pairing, such as a view that is currently INVISIBLE, runs a
        // 0-to-0 fade that only sets the target state at its end.
        if (resultVOG == View.GONE && v.getVisibility() == View.VISIBLE) {
            startA = 1.0f;
            endA = 0.0f;
        } else if (resultVOG == View.VISIBLE && v.getVisibility() == View.GONE) {
            startA = 0.0f;
            endA = 1.0f;
        } else if (resultVOG == v.getVisibility()) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(startA, endA);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible at the start so that a fade-in is actually drawn.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The requested state is applied only when the fade ends, so a fading-out view
                // stays visible until then.
                v.setVisibility(resultVOG);
            }
        });
        v.startAnimation(alphaAnimation);

    }

    /**
     * A progress indicator covers the screen until the hot words arrive. On failure it shows a
     * retry that repeats this request.
     */
    private void fillHotList() {
        img_load_error.showProgress();

        N21A1GetHotWord n21AGetHotWord = new N21A1GetHotWord();
        n21AGetHotWord.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N21A1GetHotWord.Response>() {
            @Override
            public void onDeliverSuccess(N21A1GetHotWord.Response response) {
                initHot(response);
                img_load_error.dismiss();
            }

            @Override
            public void onDeliverError(Exception e) {
                img_load_error.setVisibility(View.VISIBLE);
                img_load_error.showError(R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fillHotList();
                    }
                });
                // Even after a failure this still runs, so the panel decision is made with an
                // empty hot word list.
                initHot(null);
            }

        });
        APIManager.getInstance().execute(n21AGetHotWord);
    }

    /**
     * The list is cleared first so that a retry does not add the same words twice. The null,
     * missing-list, zero-count and empty-list cases all return without adding any word.
     */
    public void initHot(N21A1GetHotWord.Response response) {
        hotWords.clear();


        if (response == null) {
            setShowSearchResult(false);
            return;
        } else if (response.hot_word_list == null || response.count == 0 || response.hot_word_list.size() == 0) {
            setShowSearchResult(false);
            return;
        } else {
            List<N21A1GetHotWord.Response.Item> items = response.hot_word_list;
            for (N21A1GetHotWord.Response.Item item : items) {
                // The filtered name is also written back into the response item before it is added
                // to the list.
                item.name = Tools.filterName(item.name);
                hotWords.add(item.name);
            }
            syncHotWordUI();
            setShowSearchResult(false);
        }
    }

    private void showToast(String msg) {
        CustomToast.show(this, msg);
    }

    public void searchStr(String str) {
        // If str is empty, the helper below falls back to the hint, just like a submit on an empty
        // box.
        edt_search.setText(str);
        keyword = getInputSearchStringOrDefaultAndSetText();
        // setText leaves the cursor at the start, so it is moved to the end of the new text.
        edt_search.setSelection(edt_search.getText().toString().length());
        gotoSearch();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every action id is handled the same way, and returning true marks the action as
        // consumed.
        keyword = getInputSearchStringOrDefaultAndSetText();
        gotoSearch();
        return true;
    }

    /**
     * An empty keyword only shows a toast. Otherwise this hides the panels, starts the refresh
     * that loads page 0, reports the search, closes the custom keyboard and moves the keyword to
     * the top of history.
     */
    private void gotoSearch() {

        if (TextUtils.isEmpty(keyword)) {
            showToast(getResources().getString(R.string.tips_search_empty));
        } else {
            dismissResultAndWords();
            img_load_error.showProgress();
            list_search_result.doPullRefreshing(true, 100);

            BigDataManager.reportDoSearch(PagePathType.p_search.name(), keyword);
            if (inputMethodPop != null && inputMethodPop.isShowing()) {
                inputMethodPop.dismiss();
            }

            // 如果已经存在，就先删了，然后再添加至头部
            int index = histories.indexOf(keyword);
            if (index != -1) {
                histories.remove(index);
            }
            histories.add(0, keyword);
            // If the list was within the cap before the insert, it is at most one entry over now,
            // and the loop drops that last entry, which sits at index MAX_HISTORY_COUNT.
            if (histories.size() > MAX_HISTORY_COUNT) {
                for (int i = MAX_HISTORY_COUNT; i < histories.size(); i++) {
                    histories.remove(i);
                }
            }
            syncHistoryUI();
        }
    }

    /**
     * Requests 20 items for the given page. The keyword parameter shadows the field, so a retry
     * from the error view repeats the same keyword and page even if the field has changed since.
     */
    private void beginSearch(final String keyword, final int tempPageIndex) {
        String searchRange = PreferencesHelper.getInstance().getString(KEY_SEARCH_RANGE);

        N39A31SearchEntity n39A31SearchEntity = new N39A31SearchEntity(searchRange, keyword,
                tempPageIndex, 20);
        n39A31SearchEntity.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A31SearchEntity.Response>() {
            @Override
            public void onDeliverSuccess(N39A31SearchEntity.Response response) {
                // The page number is stored only now, so a failed request leaves pageIndex where
                // it was.
                pageIndex = tempPageIndex;
                list_search_result.onPullDownRefreshCompleteAndUpdateTime();
                list_search_result.onPullUpRefreshComplete();
                img_load_error.dismiss();
                SearchActivity.this.setShowSearchResult(true);
                initFlowRight(response, keyword);
                if (adapter != null) {
                    // Load-more stays on while the adapter holds fewer items than count_num. For
                    // example, with 20 items loaded and count_num "45" more pages are allowed,
                    // while at 45 items they stop. A missing or unparsable count_num becomes 0,
                    // which turns load-more off.
                    list_search_result.setHasMoreData(adapter.getCount()
                            >= BaseUtils.string2Int(response.count_num, 0) ? false : true);
                }
                // 缓存影片信息
                if (response != null && response.item != null) {
                    // The set drops duplicate ids as well as null or empty ones before the video
                    // data request.
                    Set<String> videoIds = new HashSet<>();
                    for (N39A31SearchEntity.Response.MusicItem pageData : response.item) {
                        if (pageData != null) {
                            String videoId = pageData.video_id;
                            if (!TextUtils.isEmpty(videoId)) {
                                videoIds.add(videoId);
                            }
                        }
                    }
                    // The grid is redrawn once this extra data arrives, because the rows read
                    // aliases and counts from VideoDataProvider.
                    requestVideoDataInfo(videoIds);
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                list_search_result.onPullDownRefreshCompleteAndUpdateTime();
                list_search_result.onPullUpRefreshComplete();
                img_load_error.dismiss();
                // The error view replaces an empty list or a failed first page. A failed later
                // page load with items already shown leaves them in place.
                if (adapter.getCount() == 0 || tempPageIndex == 0) {
                    img_load_error.showError(getResources().getString(R.string.tips_empty), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            img_load_error.showProgress();
                            // The retry asks for the same page that failed, not for the next one.
                            beginSearch(keyword, tempPageIndex);
                        }
                    });
                }
            }
        });
        APIManager.getInstance().execute(n39A31SearchEntity);

    }

    /**
     * Errors are ignored, and the rows keep whatever VideoDataProvider already held for those ids.
     */
    public void requestVideoDataInfo(Set<String> videoIds) {
        VideoDataProvider.getInstance().addFromNetworkFoTime(videoIds, new HttpClientAgent.OnRequestAdapter<N39A20GetVideoInfoList.Response>() {
            @Override
            public void onDeliverSuccess(N39A20GetVideoInfoList.Response response) {
                // 刷新列表
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeliverError(Exception e) {

            }
        });
    }

    /**
     * 加载搜索结果
     */
    private void initFlowRight(N39A31SearchEntity.Response response, String keyword) {
        // A null item list changes nothing. An empty list changes the view only on a pull-down:
        // the header says nothing was found and the grid is hidden, while an empty later page
        // leaves the current items in place.
        if (response.item != null) {
            if (response.item.size() == 0) {
                /* 下拉刷新的时候 没有数据 */
                if (isRefresh) {
                    txt_search_result_head.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    txt_search_result_head.setText(getResources().getString(R.string.tips_search_result_none));
                    img_load_error.showEmpty();
                    list_search_result.setVisibility(View.GONE);
                }
            } else {
                // On a pull-down the old items are cleared once, before the first page is added,
                // and isRefresh is reset so that later pages append.
                if (isRefresh) {
                    adapter.removeAll();
                    isRefresh = false;
                    adapter.notifyDataSetChanged();
                }
                adapter.addAll(response.item);
                adapter.notifyDataSetChanged();
                // 在主线程稍后执行滚动
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((AbsListView) list_search_result.getRefreshableView()).scrollTo(0, -UIUtils.dip2px(SearchActivity.this, 1));
                    }
                });

                img_load_error.dismiss();
                String text = getResources().getString(R.string.tips_search_result_);
                // The format string gets the keyword and the total count, each wrapped in a
                // colored font tag, and Html.fromHtml renders the tags.
                text = String.format(text, "<font color='#4993BD'> " + keyword + " </font>", "<font color='#F38C26'> " + response.count_num + " </font>");
                txt_search_result_head.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
                txt_search_result_head.setText(Html.fromHtml(text));

                list_search_result.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * A touch that reaches the activity, because no child consumed it, hides the soft keyboard of
     * the focused view before the default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Rows are recycled through convertView, and child views are looked up with
     * BaseUtils.getViewByHolder. The name and poster come from the search item; the alias and the
     * collect and click counts come from the VideoDataProvider cache.
     */
    private class Adapter extends SimpleArrayAdapter<N39A31SearchEntity.Response.MusicItem> {

        private LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            N39A31SearchEntity.Response.MusicItem item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_film, parent, false);
                // Auto-layout scaling is applied only when a row is inflated, so a recycled row is
                // not scaled a second time.
                AutoUtils.auto(convertView);
            }
            // The description is reset on every bind, because a recycled row may now stand at a
            // different position.
            convertView.setContentDescription("search_item_" + position);
            ImageView img_image = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.img_image);
            TextView txt_name = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name);
            TextView txt_name_zh = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name_zh);
            TextView txt_normal_dark = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_collect_num);
            TextView txt_look_num = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_look_num);
            TextView txt_time_or_elisode = (TextView) BaseUtils.getViewByHolder(convertView, R.id.tv_time_or_episode);

            ImageView upleftImageView = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.iv_upleft_corner);

            // The alias and counts shown here are whatever the cache holds now;
            // requestVideoDataInfo redraws the grid once fresh data arrives.
            VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(item.video_id);
            txt_name_zh.setText(videoData.alias_name);
            BitmapLoader.getInstance().setBitmap(img_image, item.img_h);
            txt_name.setText(item.name);
            txt_normal_dark.setText(Tools.formatLongValue(videoData.collect_count));
            txt_look_num.setText(Tools.formatLongValue(videoData.total_click));
            // 填充标签
            PosterViewUtils.fillTimeOrEpisodeTV(txt_time_or_elisode, item.video_id);
            // 填充角标
            PosterViewUtils.fillUpleftCorner(upleftImageView, item.video_id);

            return convertView;
        }
    }
}
