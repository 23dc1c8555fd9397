/*
 * Shows the user's viewing records in a pull-to-refresh grid and lets the user play or delete
 * entries. onCreate fills the adapter at once from RecordManager, and every onResume triggers a
 * pull-down refresh. requestRecordList fetches the list, VideoDataProvider then loads details for
 * its video ids, and the grid is redrawn from RecordManager.getAll() through refreshGridView. The
 * visibility of selectorView acts as the edit-mode flag, and deleteIds holds the ids ticked in
 * that mode; the item click handler, the select-all and delete buttons, and RecordAdapter.getView
 * all read these two together. Deleting goes through RecordManager.remove, whose listener reloads
 * the grid.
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
import com.dalnorix.kork.module.RecordManager;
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

public class RecordActivity extends BaseActivity implements View.OnClickListener {
    private TextView deleteTV, selectAllTV, emptyView;
    private View selectorView;
    private TextView actionRightTV;
    private LoadStatusView loadStatus;

    private boolean isRefresh;
    /**
     * Holds the ids of records ticked in edit mode. resetSelector clears it, and getView reads it
     * to draw each checkbox, so it must be changed before notifyDataSetChanged for the redraw to
     * match.
     */
    private HashSet<String> deleteIds = new HashSet<>();

    private SwipeGridView recordGridView;
    private RecordAdapter recordAdapter;

    private ActionBarController actionBarController;

    public static void forward(Context context) {
        Intent intent = new Intent(context, RecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        initActionBar();
        loadStatus = (LoadStatusView) findViewById(R.id.progress);

        recordAdapter = new RecordAdapter();
        recordGridView = (SwipeGridView) findViewById(R.id.list);
        recordGridView.setNumColumnsAndNormalStyle(getResources().getInteger(R.integer.item_list_columns));
        // The whole list arrives in one request, so the grid reports no further pages. Pull-up
        // still calls requestRecordList and reloads everything.
        recordGridView.setHasMoreData(false);
        recordGridView.setAdapter(recordAdapter);
        recordGridView.setOnRefreshListener(onRefreshListener);
        recordGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                N40AVideoList.Index item = (N40AVideoList.Index) parent.getItemAtPosition(position);
                // Outside edit mode, a tap plays the record: video_id, media_assets_id and
                // category are read from arg_list and passed with the name to PlayerActivity as a
                // VOD.
                if (selectorView.getVisibility() != View.VISIBLE) {
                    String videoId = item.arg_list.get("video_id");
                    String mediaAssetsId = item.arg_list.get("media_assets_id");
                    String categoryId = item.arg_list.get("category");
                    PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                    PlayerActivity.forward(RecordActivity.this, builder.setVideoName(item.name).create());
                } else {
                    // In edit mode, the tap toggles the id in deleteIds. result is true only when
                    // the set changed. In that case only the tapped cell's checkbox is flipped,
                    // avoiding a full redraw, and the delete and select-all labels are updated.
                    boolean isChecked = deleteIds.contains(item.id);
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
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.empty);
        selectorView = findViewById(R.id.container_selector);
        deleteTV = (TextView) findViewById(R.id.tv_delete);
        selectAllTV = (TextView) findViewById(R.id.tv_select_all);
        deleteTV.setOnClickListener(this);
        selectAllTV.setOnClickListener(this);

        // Shows the locally held records at once, before the refresh started in onResume returns.
        recordAdapter.removeAll();
        recordAdapter.addAll(RecordManager.getInstance().getAll());

        recordAdapter.notifyDataSetChanged();
    }

    private void initActionBar() {
        actionBarController.setTitle(getString(R.string.txt_view_record));
        actionRightTV = actionBarController.addText2Right(getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right action text toggles edit mode. Entering it needs at least one record;
                // the redraw makes getView show the checkboxes, and the label changes to cancel.
                if (selectorView.getVisibility() == View.VISIBLE) {
                    resetSelector();
                } else if (!recordAdapter.getDatas().isEmpty()) {
                    selectorView.setVisibility(View.VISIBLE);
                    recordAdapter.notifyDataSetChanged();
                    actionRightTV.setText(R.string.txt_cancel);
                    syncDeleteStateUI();
                }
            }
        });
    }

    /**
     * Both pull directions run the same request. Only pull-down sets isRefresh, which
     * refreshGridView resets.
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

    private void requestRecordList() {
        N40AGetVideoList getRecords = new N40AGetVideoList("get_playlist_v2");
        getRecords.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N40AVideoList>() {
            @Override
            public void onDeliverSuccess(N40AVideoList obj) {
                if (isFinishing()) {
                    return;
                }

                loadStatus.dismiss();
                // A non-empty list has its video ids gathered into a set, so duplicates are
                // fetched once; null entries and entries without arg_list are skipped. Once the
                // details arrive, the grid is rebuilt from RecordManager.getAll() rather than from
                // obj. An empty or missing list clears the grid and shows the empty view.
                if (obj != null && obj.l != null && obj.l.il != null && obj.l.il.size() != 0) {
                    Set<String> ids = new HashSet<>();
                    for (N40AVideoList.Index index : obj.l.il) {
                        if (index != null && index.arg_list != null) {
                            ids.add(index.arg_list.get("video_id"));
                        }
                    }
                    VideoDataProvider.getInstance().addFromNetworkFoTime(ids, new HttpClientAgent.OnRequestAdapter<N39A20GetVideoInfoList.Response>() {
                        @Override
                        public void onDeliverSuccess(N39A20GetVideoInfoList.Response response) {
                            if (isFinishing()) {
                                return;
                            }

                            ArrayList<N40AVideoList.Index> lists = RecordManager.getInstance().getAll();
                            refreshGridView(lists);
                        }

                        @Override
                        public void onDeliverError(Exception e) {
                            if (isFinishing()) {
                                return;
                            }

                            // If loading details fails, only the refresh indicators are stopped,
                            // and the grid keeps its previous content.
                            recordGridView.onPullDownRefreshCompleteAndUpdateTime();
                            recordGridView.onPullUpRefreshComplete();
                        }
                    });
                } else {
                    refreshGridView(null);
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                if (isFinishing()) {
                    return;
                }

                // After a failed list request the indicators are stopped. The error view, whose
                // retry calls doPullRefreshing again, appears only when the grid has nothing to
                // show; otherwise the old records stay visible.
                recordGridView.onPullDownRefreshCompleteAndUpdateTime();
                recordGridView.onPullUpRefreshComplete();
                if (recordAdapter.getCount() == 0) {
                    loadStatus.showError(R.string.tips_network_err, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordGridView.doPullRefreshing(true, 100);
                        }
                    });
                }
            }
        });

        APIManager.getInstance().execute(getRecords);
    }

    private void refreshGridView(ArrayList<N40AVideoList.Index> lists) {
        // Replaces the adapter contents with lists. A null or empty list clears the adapter, hides
        // the grid and shows emptyView; a filled list does the reverse. Both paths stop the
        // pull-down and pull-up indicators, so every caller relies on this to end the spinners.
        if (isRefresh) {
            isRefresh = false;
        }
        if (null != lists && lists.size() != 0) {
            recordGridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            recordAdapter.removeAll();
            recordAdapter.addAll(lists);
            recordAdapter.notifyDataSetChanged();

            recordGridView.onPullDownRefreshCompleteAndUpdateTime();
            recordGridView.onPullUpRefreshComplete();
        } else {
            recordAdapter.removeAll();
            recordAdapter.notifyDataSetChanged();
            recordGridView.onPullDownRefreshCompleteAndUpdateTime();
            recordGridView.onPullUpRefreshComplete();
            recordGridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void syncDeleteStateUI() {
        // Does nothing outside edit mode. With 3 ids selected, the delete text is delete_n with 3
        // and the button is enabled; with none, it reads delete and is disabled. Select-all reads
        // unselect_all when deleteIds holds as many ids as the adapter has records, for example 5
        // of 5.
        if (selectorView.getVisibility() == View.VISIBLE) {
            if (!deleteIds.isEmpty()) {
                deleteTV.setText(getString(R.string.delete_n, deleteIds.size()));
                deleteTV.setEnabled(true);
            } else {
                deleteTV.setText(R.string.delete);
                deleteTV.setEnabled(false);
            }
            selectAllTV.setText(deleteIds.size() == recordAdapter.getDatas().size() ?
                    R.string.unselect_all : R.string.select_all);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // Delete asks for confirmation. On OK the ids go to RecordManager.remove, and edit
                // mode is left straight away without waiting for the delete result. With nothing
                // selected, a toast is shown instead.
                if (deleteIds.size() > 0) {
                    new AlertDialog(this).builder()
                            .setMsg(getResources().getString(R.string.txt_confirm_delete))
                            .setPositiveButton(getResources().getString(R.string.txt_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RecordManager.getInstance().remove(deleteIds, new deleteRequestListener());
                                    resetSelector();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.txt_cancel), null)
                            .show();
                } else {
                    CustomToast.show(RecordActivity.this, getString(R.string.txt_no_choose_delete_records_item));
                }
                break;
            case R.id.tv_select_all:
                ArrayList<N40AVideoList.Index> datas = recordAdapter.getDatas();
                // If the selection count equals the record count, the selection is cleared;
                // otherwise every id is added. For example, 5 records with 2 ticked gives 5 ids,
                // since the set ignores the 2 already present. The full redraw then updates every
                // checkbox.
                if (deleteIds.size() == datas.size()) {
                    deleteIds.clear();
                } else {
                    for (N40AVideoList.Index data : datas) {
                        deleteIds.add(data.id);
                    }
                }
                recordAdapter.notifyDataSetChanged();
                syncDeleteStateUI();
                break;
        }
    }

    /**
     * Leaves edit mode: it restores the edit label, hides selectorView, empties deleteIds and
     * redraws so getView hides the checkboxes.
     */
    private void resetSelector() {
        actionRightTV.setText(R.string.edit);
        selectorView.setVisibility(View.GONE);
        deleteIds.clear();
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, and closes the screen only when not editing.
        if (selectorView.getVisibility() == View.VISIBLE) {
            resetSelector();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first, so returning from the player reloads the
        // records.
        recordGridView.doPullRefreshing(true, 500);
    }

    /**
     * Binds each record cell. Cell views are looked up through BaseUtils.getViewByHolder, and
     * convertView is reused when given.
     */
    private class RecordAdapter extends SimpleArrayAdapter<N40AVideoList.Index> {
        private LayoutInflater inflater;

        public RecordAdapter() {
            this.inflater = LayoutInflater.from(RecordActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            N40AVideoList.Index item = (N40AVideoList.Index) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_film, parent, false);
                AutoUtils.auto(convertView);
            }
            convertView.setContentDescription("record__" + position);
            ImageView image = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.img_image);
            TextView name = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name);
            TextView nameZh = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name_zh);
            TextView lookNumTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_look_num);
            TextView collectNumTxt = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_collect_num);
            TextView timeOrEpisodeTxt = ((TextView) BaseUtils.getViewByHolder(convertView, R.id.tv_time_or_episode));
            CheckStateImageView multiCheckBox = (CheckStateImageView) BaseUtils.getViewByHolder(convertView, R.id.csiv);
            Group checkGroup = (Group) BaseUtils.getViewByHolder(convertView, R.id.group_check);
            ImageView upleftIV = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.iv_upleft_corner);

            BitmapLoader.getInstance().setBitmap(image, item.img_h);
            name.setText(item.name);

            if (item.arg_list.containsKey("media_assets_id") && item.arg_list.get("media_assets_id") != null && !item.arg_list.get("media_assets_id").equals("")) {
            }
            final String video_id = item.arg_list.get("video_id");
            // The alias name and the click and collect counts come from VideoDataProvider's data
            // for the video_id. requestRecordList loads this data before the grid is rebuilt.
            VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(video_id);

            nameZh.setText(videoData.alias_name);
            lookNumTxt.setText(Tools.formatLongValue(videoData.total_click));
            collectNumTxt.setText(Tools.formatLongValue(videoData.collect_count));

            PosterViewUtils.fillTimeOrEpisodeTV(timeOrEpisodeTxt, video_id);
            PosterViewUtils.fillUpleftCorner(upleftIV, video_id);

            // The checkbox group shows only in edit mode, checked when deleteIds contains the
            // item's id. Both branches set the group's visibility, so a recycled cell never keeps
            // the state of its previous position.
            if (selectorView.getVisibility() == View.VISIBLE) {
                checkGroup.setVisibility(View.VISIBLE);
                multiCheckBox.setChecked(deleteIds.contains(item.id));
            } else {
                checkGroup.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Handles the result of RecordManager.remove. Success dismisses mDilaog, sets isRefresh, shows
     * a toast and rebuilds the grid from RecordManager.getAll(). Failure only dismisses the dialog
     * and shows the failure toast, leaving the grid as it was.
     */
    private class deleteRequestListener extends HttpClientAgent.OnRequestAdapter<N40AVideoList> {
        @Override
        public void onDeliverSuccess(N40AVideoList obj) {
            mDilaog.dismiss();
            isRefresh = true;

            CustomToast.show(RecordActivity.this, getResources().getString(R.string.txt_record_delete_success));
            ArrayList<N40AVideoList.Index> lists = RecordManager.getInstance().getAll();
            refreshGridView(lists);
        }

        @Override
        public void onDeliverError(Exception e) {
            mDilaog.dismiss();
            CustomToast.show(RecordActivity.this, getResources().getString(R.string.txt_record_delete_fail));
        }

    }
}
