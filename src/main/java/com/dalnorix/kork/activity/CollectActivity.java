/*
 * Shows the user's collected videos in a pull-to-refresh grid and lets the user pick entries to
 * remove from the collection. The grid is first filled from CollectManager's cached list. Each
 * onResume then starts a pull refresh, which fetches the list from the server and stores it in
 * CollectManager. It next loads per-video details through VideoDataProvider, and only after that
 * redraws the grid from CollectManager. Selection mode is signalled by selectorView being visible,
 * and the shared deleteIds set is read and changed by the item click handler, the adapter, the
 * select-all button and the delete flow.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.entity.N39A20GetVideoInfoList;
import com.dalnorix.kork.entity.N40AGetVideoList;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.CollectManager;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.PosterViewUtils;
import com.dalnorix.kork.view.bottombar.CheckStateImageView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.view.swiperefresh.AbsSwipeView;
import org.pinwheel.agility.view.swiperefresh.SwipeGridView;

public class CollectActivity extends BaseActivity implements View.OnClickListener {

    private ActionBarController actionBarController;
    private TextView actionRightTV;
    private LoadStatusView loadStatus;

    private TextView emptyView;
    private SwipeGridView collectGridView;
    private CollectAdapter collectAdapter;
    private View selectorView;
    private TextView deleteTV, selectAllTV;
    //已选记录id
    private Set<String> deleteIds = new HashSet<String>();
    /**
     * Set to true on pull-down and after a successful delete; refreshGridView sets it back to
     * false.
     */
    private boolean isRefresh;
    /**
     * Pull-down and pull-up run the same request, so pull-up reloads the whole list rather than
     * fetching another page.
     */
    private AbsSwipeView.OnRefreshListener onRefreshListener = new AbsSwipeView.OnRefreshListener() {

        @Override
        public void onPullDownToRefresh() {
            isRefresh = true;
            requestRecordList();
        }

        @Override
        public void onPullUpToRefresh() {
            requestRecordList();
        }
    };

    /**
     * Starts the screen without extra intent flags; it reads no extras and always shows the
     * current collection.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, CollectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        initActionBar();
        loadStatus = (LoadStatusView) findViewById(R.id.progress);

        collectAdapter = new CollectAdapter();
        collectGridView = (SwipeGridView) findViewById(R.id.list);
        // The column count comes from an integer resource, so it can differ between screen
        // configurations.
        collectGridView.setNumColumnsAndNormalStyle(getResources().getInteger(R.integer.item_list_columns));
        // The whole collection comes back in one response, so the grid is told there is nothing
        // further to page in.
        collectGridView.setHasMoreData(false);
        collectGridView.setAdapter(collectAdapter);
        collectGridView.setOnRefreshListener(onRefreshListener);
        collectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the record id in deleteIds. For example, if id
                // "a" is not selected, add returns true, its checkbox becomes checked and the
                // delete label shows a count of 1. When the set is unchanged, result is false and
                // neither the checkbox nor the labels are touched.
                N40AVideoList.Index item = (N40AVideoList.Index) parent.getItemAtPosition(position);
                if (selectorView.getVisibility() == View.VISIBLE) {
                    boolean isChecked = deleteIds.contains(item.id);
                    for (String selectId : deleteIds) {
                        if (item.id.equals(selectId)) {
                            isChecked = true;
                            break;
                        }
                    }
                    boolean result;
                    if (isChecked) {
                        result = deleteIds.remove(item.id);
                    } else {
                        result = deleteIds.add(item.id);
                    }
                    if (result) {
                        CheckStateImageView multiCheckBox = (CheckStateImageView) BaseUtils.getViewByHolder(view, R.id.csiv);
                        multiCheckBox.setChecked(!isChecked);
                        syncDeleteStateUI();
                    }
                } else {
                    // Outside selection mode the tap opens the player as VOD, using the video_id,
                    // media_assets_id and category values from the item's arg_list.
                    String videoId = item.arg_list.get("video_id");
                    String mediaAssetsId = item.arg_list.get("media_assets_id");
                    String categoryId = item.arg_list.get("category");
                    PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                    PlayerActivity.forward(CollectActivity.this, builder.setVideoName(item.name).create());
                }
            }
        });
        emptyView = (TextView) findViewById(R.id.empty);
        selectorView = findViewById(R.id.container_selector);
        selectorView = findViewById(R.id.container_selector);
        deleteTV = (TextView) findViewById(R.id.tv_delete);
        selectAllTV = (TextView) findViewById(R.id.tv_select_all);
        deleteTV.setOnClickListener(this);
        selectAllTV.setOnClickListener(this);

        // Shows the cached collection straight away, so the grid has content before the network
        // refresh started in onResume finishes.
        collectAdapter.removeAll();
        collectAdapter.addAll(CollectManager.getInstance().getAll());
        collectAdapter.notifyDataSetChanged();
    }

    private void initActionBar() {
        actionBarController.setTitle(getString(R.string.txt_my_collect));
        actionRightTV = actionBarController.addText2Right(getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand action toggles selection mode. It is entered only when the
                // adapter has items, and notifyDataSetChanged makes getView show the checkbox
                // group on every cell.
                if (selectorView.getVisibility() == View.VISIBLE) {
                    resetSelector();
                } else {
                    if (!collectAdapter.getDatas().isEmpty()) {
                        selectorView.setVisibility(View.VISIBLE);
                        collectAdapter.notifyDataSetChanged();
                        actionRightTV.setText(R.string.txt_cancel);
                        syncDeleteStateUI();
                    }
                }
            }
        });
    }

    /**
     * Runs the two-step refresh: first the collect list, then video details for its ids. Every
     * path ends the grid's refresh indicators.
     */
    private void requestRecordList() {
        N40AGetVideoList getCollects = new N40AGetVideoList("get_collect_list_v2");
        getCollects.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N40AVideoList>() {
            @Override
            public void onDeliverSuccess(final N40AVideoList obj) {
                if (!isFinishing()) {
                    loadStatus.dismiss();
                    // The server list is stored before the details are fetched, so the later
                    // getAll call returns this response's entries.
                    CollectManager.getInstance().update(obj);
                    if (obj.l != null && obj.l.il != null && obj.l.il.size() != 0) {
                        // Gathers video ids for the detail request, skipping null entries and
                        // entries without arg_list; the set drops repeated ids.
                        Set<String> ids = new HashSet<String>();
                        for (N40AVideoList.Index index : obj.l.il) {
                            if (index != null && index.arg_list != null) {
                                ids.add(index.arg_list.get("video_id"));
                            }
                        }
                        // The grid is redrawn only after the details arrive, because getView reads
                        // the alias name, click count and collect count from VideoDataProvider's
                        // cache.
                        VideoDataProvider.getInstance().addFromNetworkFoTime(ids, new HttpClientAgent.OnRequestAdapter<N39A20GetVideoInfoList.Response>() {
                            @Override
                            public void onDeliverSuccess(N39A20GetVideoInfoList.Response response) {
                                if (!isFinishing()) {
                                    ArrayList<N40AVideoList.Index> lists = CollectManager.getInstance().getAll();
                                    refreshGridView(lists);
                                }
                            }

                            @Override
                            public void onDeliverError(Exception e) {
                                // If the detail request fails, only the refresh indicators stop
                                // and the grid keeps what it showed before.
                                if (!isFinishing()) {
                                    collectGridView.onPullDownRefreshCompleteAndUpdateTime();
                                    collectGridView.onPullUpRefreshComplete();
                                }
                            }
                        });
                    } else {
                        // A missing or empty list from the server clears the grid and shows the
                        // empty view.
                        refreshGridView(null);
                    }
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                if (!isFinishing()) {
                    collectGridView.onPullDownRefreshCompleteAndUpdateTime();
                    collectGridView.onPullUpRefreshComplete();
                    // The error view appears only when nothing is on screen. Its retry starts a
                    // pull refresh, which calls requestRecordList again.
                    if (collectAdapter.getCount() == 0) {
                        loadStatus.showError(R.string.tips_network_err, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collectGridView.doPullRefreshing(true, 100);
                            }
                        });
                    }
                }
            }
        });
        APIManager.getInstance().execute(getCollects);
    }

    /**
     * Replaces the adapter contents with lists. A null or empty list hides the grid and shows the
     * empty text instead, and both branches stop the pull-down and pull-up indicators.
     */
    private void refreshGridView(ArrayList<N40AVideoList.Index> lists) {
        if (isRefresh) {
            isRefresh = false;
        }
        if (lists == null || lists.size() == 0) {
            collectAdapter.removeAll();
            collectGridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            collectGridView.onPullDownRefreshCompleteAndUpdateTime();
            collectGridView.onPullUpRefreshComplete();
        } else {
            collectGridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            collectAdapter.removeAll();
            collectAdapter.addAll(lists);
            collectAdapter.notifyDataSetChanged();
            collectGridView.onPullDownRefreshCompleteAndUpdateTime();
            collectGridView.onPullUpRefreshComplete();
        }
    }

    /**
     * Updates the bottom bar only while selection mode is shown. For example, with 3 items and 3
     * selected, the select-all button reads "unselect all" and delete reads delete_n with 3. With
     * none selected, delete shows the plain label and is disabled.
     */
    private void syncDeleteStateUI() {
        if (selectorView.getVisibility() == View.VISIBLE) {
            if (deleteIds.isEmpty()) {
                deleteTV.setText(R.string.delete);
                deleteTV.setEnabled(false);
            } else {
                deleteTV.setText(getString(R.string.delete_n, deleteIds.size()));
                deleteTV.setEnabled(true);
            }
            selectAllTV.setText(deleteIds.size() == collectAdapter.getDatas().size() ? R.string.unselect_all : R.string.select_all);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // A non-empty selection asks for confirmation first; an empty one only shows a
                // toast.
                if (deleteIds.size() > 0) {
                    AlertDialog dialog = new AlertDialog(this).builder()
                            .setMsg(getResources().getString(R.string.txt_confirm_delete))
                            .setPositiveButton(getResources().getString(R.string.txt_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDilaog.setVisibility(View.VISIBLE);
                                            // resetSelector runs right after this call and clears
                                            // deleteIds, the same set object passed to remove.
                                            CollectManager.getInstance().remove(deleteIds, new deleteRequestListener());
                                            resetSelector();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.txt_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    dialog.show();


                } else {
                    CustomToast.show(this, getString(R.string.txt_no_choose_cancle_collect_item));
                }
                break;
            case R.id.tv_select_all:
                ArrayList<N40AVideoList.Index> datas = collectAdapter.getDatas();
                // Select-all toggles on counts. With 5 items and all 5 selected it clears the set.
                // With 2 of 5 selected it adds all 5 ids, and the set ignores the 2 already
                // present.
                if (deleteIds.size() == datas.size()) {
                    deleteIds.clear();
                } else {
                    for (N40AVideoList.Index data : datas) {
                        deleteIds.add(data.id);
                    }
                }
                collectAdapter.notifyDataSetChanged();
                syncDeleteStateUI();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves selection mode: restores the edit label, hides the bottom bar, clears the selection
     * and redraws so the cells hide their checkboxes.
     */
    private void resetSelector() {
        actionRightTV.setText(R.string.edit);
        selectorView.setVisibility(View.GONE);
        deleteIds.clear();
        collectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // While selecting, back only leaves selection mode instead of closing the screen.
        if (selectorView.getVisibility() == View.VISIBLE) {
            resetSelector();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the server's answer to a removal. On success the returned list replaces
     * CollectManager's data and the grid is redrawn from it. On failure only a toast is shown and
     * the grid is left unchanged.
     */
    private class deleteRequestListener extends HttpClientAgent.OnRequestAdapter<N40AVideoList> {

        @Override
        public void onDeliverSuccess(N40AVideoList obj) {
            mDilaog.dismiss();
            isRefresh = true;
            CollectManager.getInstance().update(obj);
            CustomToast.show(CollectActivity.this, CollectActivity.this.getResources().getString(R.string.txt_collect_delete_success));
            ArrayList<N40AVideoList.Index> lists = CollectManager.getInstance().getAll();
            refreshGridView(lists);
        }

        @Override
        public void onDeliverError(Exception e) {
            mDilaog.dismiss();
            CustomToast.show(CollectActivity.this, CollectActivity.this.getResources().getString(R.string.txt_collect_delete_fail));
        }
    }

    private class CollectAdapter extends SimpleArrayAdapter<N40AVideoList.Index> {

        private LayoutInflater inflater;

        public CollectAdapter() {
            inflater = LayoutInflater.from(CollectActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final N40AVideoList.Index item = getItem(position);
            // AutoUtils.auto runs only on a freshly inflated cell, so a recycled view is not
            // scaled a second time.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_film, parent, false);
                AutoUtils.auto(convertView);
            }
            // Each cell gets a content description made from the prefix and its position, for
            // example "collect__0" for the first cell.
            convertView.setContentDescription("collect__" + position);
            ImageView image = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.img_image);
            TextView name = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name);
            TextView nameZh = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name_zh);
            TextView lookNumTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_look_num);
            TextView collectNumTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_collect_num);
            TextView timeOrEpisodeTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.tv_time_or_episode);
            CheckStateImageView multiCheckBox = (CheckStateImageView) BaseUtils.getViewByHolder(convertView, R.id.csiv);
            Group checkGroup = (Group) BaseUtils.getViewByHolder(convertView, R.id.group_check);
            ImageView upleftIV = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.iv_upleft_corner);


            BitmapLoader.getInstance().setBitmap(image, item.img_h);
            name.setText(item.name);
            String video_id = item.arg_list.get("video_id");
            // The alias name and the counts come from VideoDataProvider's cache, keyed by the
            // item's video_id.
            VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(video_id);
            nameZh.setText(videoData.alias_name);
            lookNumTxt.setText(Tools.formatLongValue(videoData.total_click));
            collectNumTxt.setText(Tools.formatLongValue(videoData.collect_count));
            PosterViewUtils.fillTimeOrEpisodeTV(timeOrEpisodeTxt, video_id);
            PosterViewUtils.fillUpleftCorner(upleftIV, video_id);

            // The checkbox state is set on every bind, so a recycled cell never keeps the check
            // from a previous item.
            if (selectorView.getVisibility() == View.VISIBLE) {
                checkGroup.setVisibility(View.VISIBLE);
                multiCheckBox.setChecked(deleteIds.contains(item.id));
            } else {
                checkGroup.setVisibility(View.GONE);
                multiCheckBox.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Each time the screen returns to the foreground, a pull refresh is started with the delay
     * argument 500, reloading the collection from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        collectGridView.doPullRefreshing(true, 500);
    }
}
