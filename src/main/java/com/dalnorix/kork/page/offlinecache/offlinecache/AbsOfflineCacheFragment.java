/*
 * Shows a list of offline-cached videos and lets the user select entries by video id and delete
 * them, in an edit mode whose flag is held by the host OfflineCacheActivity. Subclasses supply the
 * adapter, an asynchronous loader and an asynchronous deleter. getDataAndSyncUI loads the list,
 * diffs it against the adapter's rows and switches between the empty and content states. The
 * selected ids in checkVideoIdSet are shared by row binding (isChecked, toggleCheck), the bottom
 * bar (syncEditModeUI) and deletion. onViewCreated must run before any other method here, because
 * it binds the views and creates the adapter.
 */
package com.dalnorix.kork.page.offlinecache.offlinecache;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.fragment.BaseFragment;
import com.dalnorix.kork.page.offlinecache.GetVideoId;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.ProgressView;
import com.valsarex.kanku.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbsOfflineCacheFragment<T extends GetVideoId> extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LoadStatusView loadStatusView;
    private BaseQuickAdapter<T, BaseViewHolder> adapter;
    private View editModeBottomLayout;
    private TextView selectAllTV;
    private TextView deleteTV;
    /**
     * Selection is kept as video ids, not positions, so it still matches the right rows after a
     * reload reorders the list; getDataAndSyncUI drops ids that are no longer listed.
     */
    private Set<String> checkVideoIdSet = new HashSet<>();
    private ProgressView progressView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_offline_cache, container, false);
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = new ProgressView(getContext());

        recyclerView = view.findViewById(R.id.recycler_view);
        loadStatusView = view.findViewById(R.id.load_status_view);
        editModeBottomLayout = view.findViewById(R.id.layout_edit_mode_bottom);
        deleteTV = view.findViewById(R.id.tv_delete);
        selectAllTV = view.findViewById(R.id.tv_select_all);
        deleteTV.setOnClickListener(this);
        selectAllTV.setOnClickListener(this);
        // The subclass's createAdapter is called here, so its adapter does not exist before the
        // view is created.
        initRecyclerView();

    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    /**
     * The flag is read from the host activity each time, so the result is false whenever another
     * activity hosts the fragment.
     */
    protected boolean isEditMode() {
        FragmentActivity activity = getActivity();
        return activity instanceof OfflineCacheActivity && ((OfflineCacheActivity) activity).isEditMode();
    }

    protected void setEditMode(boolean editMode) {
        FragmentActivity activity = getActivity();
        if (activity instanceof OfflineCacheActivity) {
            ((OfflineCacheActivity) activity).setEditMode(editMode);
        }
    }

    protected void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadStatusView.showEmpty();
    }

    protected void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadStatusView.dismiss();
    }


    /**
     * Any switch of mode empties the selection, then every row is rebound so its check box is
     * shown or hidden.
     */
    protected void onEditModeChanged(boolean editMode) {
        checkVideoIdSet.clear();
        syncEditModeUI();
        adapter.notifyItemRangeChanged(0, adapter.getData().size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // A confirmation dialog appears only when every listed item is selected, e.g. 3
                // rows and 3 checked ids; a partial selection is deleted at once.
                if (checkVideoIdSet.size() == adapter.getData().size()) {
                    new AlertDialog(getContext()).builder()
                            .setMsg(getString(R.string.txt_confirm_delete))
                            .setNegativeButton(getString(R.string.txt_cancel), null)
                            .setPositiveButton(getString(R.string.txt_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    progressView.show();
                                    // Once the subclass reports the delete finished, the list is
                                    // reloaded and edit mode is left; a full rebind is posted 200
                                    // ms later so the rows redraw after the change.
                                    doDelete(checkVideoIdSet, new Action0() {
                                        @Override
                                        public void call() {
                                            progressView.dismiss();
                                            getDataAndSyncUI();
                                            setEditMode(false);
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
                    progressView.show();
                    doDelete(checkVideoIdSet, new Action0() {
                        @Override
                        public void call() {
                            progressView.dismiss();
                            getDataAndSyncUI();
                            setEditMode(false);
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
                // The label on the button picks the action, so this relies on syncEditModeUI
                // keeping it in step with the selection: "select all" adds every listed id, and
                // any other label clears them.
                if (getString(R.string.select_all).equals(selectAllTV.getText().toString())) {
                    List<T> data = adapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        checkVideoIdSet.add(data.get(i).getVideoId());
                    }
                } else {
                    checkVideoIdSet.clear();
                }
                syncEditModeUI();
                adapter.notifyItemRangeChanged(0, adapter.getData().size());
                break;
        }
    }

    /**
     * On a load error only the empty state is shown; the adapter's rows and the selection stay as
     * they were.
     */
    protected void getDataAndSyncUI() {
        getData(new Action2<List<T>, Exception>() {
            @Override
            public void call(List<T> cachingVideos, Exception e) {
                if (e != null) {
                    showEmpty();
                } else {
                    if (isEditMode()) {
                        Set<String> newSet = new HashSet<>();
                        for (T cachingVideo : cachingVideos) {
                            newSet.add(cachingVideo.getVideoId());
                        }
                        // Ids of items that have gone are dropped so the later size checks compare
                        // against the current list, e.g. checked {a, b} and new list {b, c} leaves
                        // {b}.
                        checkVideoIdSet.retainAll(newSet);
                    }

                    // olds is the adapter's own list object, not a copy, so calculateDiff must run
                    // before the clear and addAll below; afterwards olds already holds the new
                    // items.
                    final List<T> olds = adapter.getData();
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return olds.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return cachingVideos.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            return TextUtils.equals(olds.get(oldItemPosition).getVideoId(), cachingVideos.get(newItemPosition).getVideoId());
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            return olds.get(oldItemPosition).equals(cachingVideos.get(newItemPosition));
                        }
                    }, false);

                    adapter.getData().clear();
                    adapter.getData().addAll(cachingVideos);

                    // Updates are dispatched only after the rows are replaced, so rebinds
                    // triggered by the dispatch read the new items.
                    diffResult.dispatchUpdatesTo(adapter);
                    syncEditModeUI();

                    if (cachingVideos.isEmpty()) {
                        showEmpty();
                    } else {
                        showContent();
                    }
                }
            }
        });
    }

    /**
     * Subclasses call this while binding a row to set its check mark.
     */
    protected boolean isChecked(T t) {
        return checkVideoIdSet.contains(t.getVideoId());
    }

    /**
     * Only the id set and the bottom bar change here; the caller must notify the adapter to redraw
     * the row.
     */
    protected void toggleCheck(T t) {
        if (checkVideoIdSet.contains(t.getVideoId())) {
            checkVideoIdSet.remove(t.getVideoId());
        } else {
            checkVideoIdSet.add(t.getVideoId());
        }

        syncEditModeUI();
    }

    /**
     * In edit mode the bar has three states. With 5 rows: 5 checked enables "delete 5" and offers
     * unselect all; 2 checked enables "delete 2" and offers select all; none checked disables
     * delete.
     */
    private void syncEditModeUI() {
        if (isEditMode()) {
            editModeBottomLayout.setVisibility(View.VISIBLE);

            if (checkVideoIdSet.size() == adapter.getData().size()) {
                deleteTV.setEnabled(true);
                deleteTV.setText(getString(R.string.delete_n, checkVideoIdSet.size()));
                selectAllTV.setText(R.string.unselect_all);
            } else if (checkVideoIdSet.isEmpty()) {
                deleteTV.setEnabled(false);
                deleteTV.setText(R.string.delete);
                selectAllTV.setText(R.string.select_all);
            } else {
                deleteTV.setEnabled(true);
                deleteTV.setText(getString(R.string.delete_n, checkVideoIdSet.size()));
                selectAllTV.setText(R.string.select_all);
            }
        } else {
            editModeBottomLayout.setVisibility(View.GONE);
        }
    }

    protected abstract BaseQuickAdapter<T, BaseViewHolder> createAdapter();

    /**
     * The callback is expected to receive either a list or an exception; a non-null exception
     * makes the list be ignored.
     */
    protected abstract void getData(Action2<List<T>, Exception> cb);

    /**
     * finishCb must be called once deletion ends, since it hides the progress view and reloads the
     * list.
     */
    protected abstract void doDelete(Set<String> videoIds, Action0 finishCb);

    /**
     * Counts the rows currently held by the adapter, which reflect the most recent successful
     * load.
     */
    public int getDataCount() {
        return adapter.getData().size();
    }
}
