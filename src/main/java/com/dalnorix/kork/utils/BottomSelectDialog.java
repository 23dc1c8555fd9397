/*
 * Shows a bottom-sheet list of strings in a DialogPlus with a cancel button, highlights one
 * preselected row, and reports the tapped row to a listener. The constructor builds the dialog,
 * looks up its recycler view and cancel text, and creates the adapter, so setData and show act on
 * a dialog that is already wired. Tapping a row calls the selection listener and then dismisses.
 * Every dismissal, whether by row, by cancel or otherwise, goes through the dismiss callback
 * registered in the constructor.
 */
package com.dalnorix.kork.utils;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.dalnorix.kork.utils.action.Action1;
import com.valsarex.kanku.R;

import java.util.List;

public class BottomSelectDialog {

    private DialogPlus dialog;
    private RecyclerView recyclerView;
    private Context context;
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    private OnSelectionClickListener onSelectionClickListener;
    /**
     * Index of the highlighted row among the data items; -1 matches no row, so nothing is
     * highlighted.
     */
    private int selectedPos = -1;
    private Action1<BottomSelectDialog> onDismissListener;
    private TextView cancelTV;

    public BottomSelectDialog(Context context) {
        this.context = context;

        dialog = DialogPlus.newDialog(context)
                .setOnDismissListener(new OnDismissListener() {
                    // Passes this wrapper rather than the DialogPlus, so the caller gets back the
                    // same object it registered on.
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        if (onDismissListener != null)
                            onDismissListener.call(BottomSelectDialog.this);
                    }
                })
                .setContentHolder(new ViewHolder(R.layout.dialog_bottom_select))
                .create();

        recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        cancelTV = (TextView) dialog.findViewById(R.id.tv_cancel);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismissal also reaches the dismiss callback set above.
                dialog.dismiss();
            }
        });

        initRecyclerView();
    }

    public void setOnDismissListener(Action1<BottomSelectDialog> onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Convenience overload that shows the list with no row highlighted.
     */
    public void setData(List<String> datas) {
        setData(datas, -1);
    }

    /**
     * Replaces the list and the highlighted index together. A tapped row never changes
     * selectedPos, so the highlight only moves through this call.
     */
    public void setData(List<String> datas, int selectedPos) {
        adapter.setNewData(datas);
        this.selectedPos = selectedPos;
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dialog_bottom_select) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                TextView tv = helper.getView(R.id.tv);
                tv.setText(item);

                // Position comes from the holder's layout position, so duplicate strings each
                // keep their own index.
                int pos = helper.getLayoutPosition() - adapter.getHeaderLayoutCount();

                // Rows are rebound as views are recycled, so the other rows must be set back to
                // unselected; otherwise a reused view would keep an old highlight.
                if (pos == selectedPos)
                    tv.setSelected(true);
                else
                    tv.setSelected(false);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is the adapter position handed to the click callback, and the item
                // is read back from the adapter at that position.
                if (onSelectionClickListener != null)
                    onSelectionClickListener.onSelectionClick(position, (String) adapter.getItem(position));
                // Dismissal comes after the listener call, so the caller's selection handler runs
                // before its dismiss callback.
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        // Draws the app's divider drawable between the rows of the vertical list.
        DividerItemDecoration decor = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decor.setDrawable(context.getResources().getDrawable(R.drawable.divider_dialog_bottom_single_select));
        recyclerView.addItemDecoration(decor);
    }

    public void setOnSelectionClickListener(OnSelectionClickListener onSelectionClickListener) {
        this.onSelectionClickListener = onSelectionClickListener;
    }

    public void show() {
        dialog.show();
    }


    public interface OnSelectionClickListener {
        void onSelectionClick(int position, String item);
    }

}
