/*
 * Base screen that lists a video's cached episodes and lets the user check and delete them.
 * Subclasses supply the adapter, the data source and the delete action. getDataAndSyncUI pulls
 * data, diffs it against the adapter's list by episode ID and applies it. Edit mode, toggled from
 * the action bar, keeps checked IDs in checkEpisodeIdSet, which drives the bottom
 * delete/select-all bar and is handed to doDelete. Every size check treats the list's first item
 * as a non-selectable leading entry, so getData must put one at index 0. While started, a handler
 * refreshes the storage line every five seconds.
 */
package com.dalnorix.kork.page.offlinecache.allepisode;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.page.offlinecache.GetEpisodeId;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbsEpisodeActivity<T extends GetEpisodeId> extends BaseActivity implements View.OnClickListener {

    private ActionBarController actionBarController;
    private TextView actionBarRightTV;
    private BaseQuickAdapter<T, BaseViewHolder> adapter;

    private RecyclerView recyclerView;
    private TextView storageTV;

    private View editModeBottomLayout;
    private TextView deleteTV;
    private TextView selectAllTV;

    private LoadStatusView loadStatusView;

    /**
     * Used here only for the cached-size figure in the storage line.
     */
    private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();

    /**
     * Episode IDs currently checked. The set is cleared on entering or leaving edit mode, trimmed
     * to surviving IDs on each refresh, and passed as-is to doDelete.
     */
    private Set<Integer> checkEpisodeIdSet = new HashSet<>();

    private boolean isEditMode;

    /**
     * Bound to the thread that builds the activity, so the storage refresh runs there and may
     * touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cached_episode);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        storageTV = (TextView) findViewById(R.id.tv_storage);
        editModeBottomLayout = findViewById(R.id.layout_edit_mode_bottom);
        deleteTV = (TextView) findViewById(R.id.tv_delete);
        selectAllTV = (TextView) findViewById(R.id.tv_select_all);
        loadStatusView = (LoadStatusView) findViewById(R.id.load_status_view);
        // The views must be bound before initActionBar, initRecyclerView and syncEditModeUI run,
        // because all three read them.
        deleteTV.setOnClickListener(this);
        selectAllTV.setOnClickListener(this);
        initActionBar();
        initRecyclerView();
        syncEditModeUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the storage loop and any other pending posts so nothing updates views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private void initActionBar() {
        actionBarController.hideDivider();
        actionBarController.setTitle(getString(R.string.all_episode));
        actionBarRightTV = actionBarController.addText2Right(getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode needs more than one item, that is at least one episode
                // besides the leading entry; leaving is always allowed. For example, with size 1 a
                // tap on edit is ignored.
                boolean editModeFlag = !isEditMode;
                boolean canWork = !editModeFlag || adapter.getData().size() > 1;
                if (canWork) {
                    isEditMode = !isEditMode;
                    // The selection starts empty on entry and is thrown away on exit.
                    checkEpisodeIdSet.clear();
                    syncEditModeUI();
                    // Rebinds every row so the subclass adapter shows or hides the check boxes for
                    // the new mode.
                    adapter.notifyItemRangeChanged(0, adapter.getData().size());
                }
            }
        });
    }

    protected void setTitle(String title) {
        actionBarController.setTitle(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDataAndSyncUI();
        // Removing before posting keeps a single refresh loop; the first post fills the line right
        // away.
        handler.removeCallbacks(refreshStorageRunnable);
        handler.post(refreshStorageRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(refreshStorageRunnable);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = createAdapter();
        DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decor.setDrawable(getResources().getDrawable(R.drawable.divider_cached_episode));
        recyclerView.addItemDecoration(decor);
        // After the adapter is attached, change animations are turned off, so the frequent
        // full-range rebinds happen without a cross-fade.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void syncEditModeUI() {
        // The list is anchored above the bottom bar in edit mode and above the storage line
        // otherwise; addRule with the same verb replaces the previous anchor.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        if (isEditMode) {
            actionBarRightTV.setText(R.string.txt_cancel);
            editModeBottomLayout.setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.ABOVE, R.id.layout_edit_mode_bottom);
            recyclerView.setLayoutParams(lp);
            // Everything is checked when the set size equals the item count minus the leading
            // entry. For example, 5 items with 4 checked shows "delete 4" and the unselect-all
            // label.
            if (checkEpisodeIdSet.size() == adapter.getData().size() - 1) {
                deleteTV.setEnabled(true);
                deleteTV.setText(getString(R.string.delete_n, checkEpisodeIdSet.size()));
                selectAllTV.setText(R.string.unselect_all);
            } else if (checkEpisodeIdSet.isEmpty()) {
                deleteTV.setEnabled(false);
                deleteTV.setText(R.string.delete);
                selectAllTV.setText(R.string.select_all);
            } else {
                deleteTV.setEnabled(true);
                deleteTV.setText(getString(R.string.delete_n, checkEpisodeIdSet.size()));
                selectAllTV.setText(R.string.select_all);
            }
        } else {
            lp.addRule(RelativeLayout.ABOVE, R.id.tv_storage);
            recyclerView.setLayoutParams(lp);
            actionBarRightTV.setText(R.string.edit);
            editModeBottomLayout.setVisibility(View.GONE);
        }
    }

    protected void getDataAndSyncUI() {
        getData(new Action2<List<T>, Exception>() {
            @Override
            public void call(final List<T> episodes, Exception e) {
                // Results that come with an exception are ignored, so the list stays as it was.
                if (e == null) {
                    // In edit mode, checked IDs that are gone from the new data are dropped. For
                    // example, checked {3,5} with new IDs {3,4} leaves {3}.
                    if (isEditMode) {
                        Set<Integer> newSet = new HashSet<>();
                        for (T t : episodes) {
                            newSet.add(t.getEpisodeId());
                        }
                        checkEpisodeIdSet.retainAll(newSet);
                    }
                    // olds is whatever adapter.getData() returns, the same list that is cleared
                    // below, so the diff has to be computed before the refill.
                    final List<T> olds = adapter.getData();
                    // Rows match by episode ID and count as unchanged when equals holds; moves are
                    // not detected (false), so a reorder shows as removals plus insertions.
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff((new DiffUtil.Callback() {

                        @Override
                        public int getOldListSize() {
                            return olds.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return episodes.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            return olds.get(oldItemPosition).getEpisodeId() == episodes.get(newItemPosition).getEpisodeId();
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            return olds.get(oldItemPosition).equals(episodes.get(newItemPosition));
                        }
                    }), false);

                    adapter.getData().clear();
                    adapter.getData().addAll(episodes);
                    diffResult.dispatchUpdatesTo(adapter);
                    // Refreshes the delete count, which retainAll may have lowered.
                    if (isEditMode) {
                        syncEditModeUI();
                    }

                    // A single item means only the leading entry is left, so the empty state is
                    // shown.
                    if (episodes.size() == 1) {
                        loadStatusView.showEmpty();
                    } else {
                        loadStatusView.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Reposts itself every 5000 ms until onStop or onDestroy removes it.
     */
    private Runnable refreshStorageRunnable = new Runnable() {
        @Override
        public void run() {
            fillStorageTV();
            handler.postDelayed(this, 5000);
        }
    };

    private void fillStorageTV() {
        // Shows the module's cached size and the free external storage, both formatted by the same
        // helper.
        storageTV.setText(getString(R.string.s_cached_remaining_s_avaliable
                , Tools.formatSizeForOfflineCache(cacheModule.getCacheMemorySize()), Tools.formatSizeForOfflineCache(Tools.getAvailableExternalMemorySize())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // Deleting every episode asks for confirmation first, while a partial delete
                // starts at once. Both paths show mDilaog and pass the live checked set to
                // doDelete. On completion they refetch, leave edit mode and rebind all rows 200 ms
                // later so the check boxes disappear.
                if (checkEpisodeIdSet.size() == adapter.getData().size() - 1) {
                    new AlertDialog(this).builder().setMsg(getString(R.string.txt_confirm_delete))
                            .setNegativeButton(getString(R.string.txt_cancel), null)
                            .setPositiveButton(getString(R.string.txt_ok),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mDilaog.show();
                                            doDelete(checkEpisodeIdSet, new Action0() {
                                                @Override
                                                public void call() {
                                                    mDilaog.dismiss();
                                                    getDataAndSyncUI();
                                                    isEditMode = false;
                                                    syncEditModeUI();
                                                    recyclerView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            adapter.notifyItemRangeChanged(0, adapter.getData().size());
                                                        }
                                                    }, 200);
                                                }
                                            });
                                        }
                                    }).show();
                } else {
                    mDilaog.show();
                    doDelete(checkEpisodeIdSet, new Action0() {
                        @Override
                        public void call() {
                            mDilaog.dismiss();
                            getDataAndSyncUI();
                            isEditMode = false;
                            syncEditModeUI();
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRangeChanged(0, adapter.getData().size());
                                }
                            }, 200);
                        }
                    });
                }
                break;
            case R.id.tv_select_all:
                // The label text decides the action; syncEditModeUI shows select-all unless every
                // episode is checked.
                if (getString(R.string.select_all).equals(selectAllTV.getText().toString())) {
                    List<T> list = adapter.getData();
                    // Starts at 1 to skip the leading entry, which is never selectable.
                    for (int i = 1; i < list.size(); i++) {
                        checkEpisodeIdSet.add(list.get(i).getEpisodeId());
                    }
                } else {
                    checkEpisodeIdSet.clear();
                }
                syncEditModeUI();
                adapter.notifyItemRangeChanged(0, adapter.getData().size());
                break;
        }
    }

    protected boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Called by the subclass adapter to draw each row's check state.
     */
    protected boolean isChecked(T t) {
        return checkEpisodeIdSet.contains(t.getEpisodeId());
    }

    /**
     * Updates the bottom bar but does not rebind the row, so the caller must notify the adapter.
     */
    protected void toggleCheck(T t) {
        if (checkEpisodeIdSet.contains(t.getEpisodeId())) {
            checkEpisodeIdSet.remove(t.getEpisodeId());
        } else {
            checkEpisodeIdSet.add(t.getEpisodeId());
        }
        syncEditModeUI();
    }

    /**
     * Called once, during onCreate; the adapter it returns is the one every refresh and notify
     * call uses.
     */
    protected abstract BaseQuickAdapter<T, BaseViewHolder> createAdapter();

    /**
     * The implementation must call finishCb when it is done, since that callback dismisses mDilaog
     * and reloads the list.
     */
    protected abstract void doDelete(Set<Integer> set, Action0 finishCb);

    /**
     * Must deliver the full list with a non-episode entry at index 0, or a non-null exception.
     */
    protected abstract void getData(Action2<List<T>, Exception> cb);

}
