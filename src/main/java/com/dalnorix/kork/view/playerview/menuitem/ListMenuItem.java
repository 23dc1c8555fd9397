/*
 * Menu item whose popup content is a RecyclerView list built in onCreateContentView. Subclasses
 * give the row count, bind each row and handle taps through three abstract hooks, which the inner
 * Adapter calls for every row. setInitPosition has effect only if called before
 * onCreateContentView, the only place the list scrolls to it.
 */
package com.dalnorix.kork.view.playerview.menuitem;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsarex.kanku.R;

public abstract class ListMenuItem extends BaseMenuItem {

    private int itemLayoutResId;
    private int initPosition;
    /**
     * Null until onCreateContentView runs; a new adapter is made each time that method builds a
     * view.
     */
    protected Adapter listAdapter;
    private boolean centerVertical;

    /**
     * These constructors hand popWindowWidth to BaseMenuItem; the two without it call the shorter
     * BaseMenuItem constructor.
     */
    public ListMenuItem(String text, int iconResId, int itemLayoutResId,
                        int popWindowWidth, boolean centerVertical) {
        super(text, iconResId, popWindowWidth);

        this.itemLayoutResId = itemLayoutResId;
        this.centerVertical = centerVertical;
    }

    public ListMenuItem(String text, int iconResId, int itemLayoutResId,
                        int popWindowWidth) {
        this(text, iconResId, itemLayoutResId, popWindowWidth, false);
    }

    public ListMenuItem(String text, int iconResId, int itemLayoutResId) {
        this(text, iconResId, itemLayoutResId, false);
    }

    public ListMenuItem(String text, int iconResId,
                        int itemLayoutResId, boolean centerVertical) {
        super(text, iconResId);

        this.itemLayoutResId = itemLayoutResId;
        this.centerVertical = centerVertical;
    }

    @Override
    public View onCreateContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_player_list, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The cast needs the recycler_view parent in pop_player_list to be a FrameLayout; the
        // gravity change lands on the recycler's own layout params.
        if (centerVertical) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                    recyclerView.getLayoutParams();
            lp.gravity = Gravity.CENTER_VERTICAL;
        }

        recyclerView.setLayoutManager(getLayoutManager(context));
        listAdapter = new Adapter();
        recyclerView.setAdapter(listAdapter);
        recyclerView.scrollToPosition(initPosition);

        return view;
    }

    /**
     * Does nothing here; taps on list rows reach onClicked instead.
     */
    @Override
    public void onMenuClicked() {

    }

    /**
     * Overridable so a subclass can show a grid or other layout in place of the default vertical
     * list.
     */
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public void setInitPosition(int position) {
        this.initPosition = position;
    }

    public class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutResId, parent, false);
            final ViewHolder viewHolder = new ViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time rather than bind time, so recycled views
                    // report the row they show now.
                    onClicked(viewHolder.getLayoutPosition());
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ListMenuItem.this.convert(holder, position);
        }

        @Override
        public int getItemCount() {
            return ListMenuItem.this.getItemCount();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> holders;

        public ViewHolder(View itemView) {
            super(itemView);
            holders = new SparseArray<>();
        }

        /**
         * Caches findViewById results per id in the holder; a null result is not kept and is
         * looked up again on the next call.
         */
        public View getView(int id) {
            View view = holders.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                holders.append(id, view);
            }

            return view;
        }
    }

    protected abstract void convert(ListMenuItem.ViewHolder holder, int position);

    protected abstract int getItemCount();

    protected abstract void onClicked(int position);
}
