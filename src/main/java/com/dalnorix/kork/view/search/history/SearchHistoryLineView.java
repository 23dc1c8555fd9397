/*
 * Shows two search-history entries in one table row, each with its own delete icon, and reports
 * taps to a single listener. initView inflates the layout into the row and wires four click
 * handlers, each passing its slot index, 0 or 1, and that slot's current text. setContent and
 * setEnableDelete both end in syncDeleteState, so a delete icon is visible only while deletion is
 * enabled and its slot holds text.
 */
package com.dalnorix.kork.view.search.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.valsarex.kanku.R;

class SearchHistoryLineView extends TableRow {
    /**
     * Here position is the slot within this row, 0 or 1, and itemContent is the text that slot
     * shows when tapped.
     */
    interface OnItemClickListener {
        void onItemClicked(int position, String itemContent);

        void onItemDeleteClicked(int position, String itemContent);
    }

    private OnItemClickListener onItemClickListener;
    private TextView contentTV0, contentTV1;
    private ImageView deleteIV0, deleteIV1;

    /**
     * Starts false, so both delete icons stay INVISIBLE until setEnableDelete(true) is called.
     */
    private boolean isEnableDelete = false;

    public SearchHistoryLineView(Context context) {
        super(context);
        initView();
    }

    public SearchHistoryLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this row as parent attaches the children directly, which the findViewById
        // lookups below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_history_line, this);

        contentTV0 = (TextView) findViewById(R.id.tv_content0);
        contentTV1 = (TextView) findViewById(R.id.tv_content1);
        deleteIV0 = (ImageView) findViewById(R.id.iv_delete0);
        deleteIV1 = (ImageView) findViewById(R.id.iv_delete1);

        contentTV0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(0, contentTV0.getText().toString());
                }
            }
        });
        contentTV1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(1, contentTV1.getText().toString());
                }
            }
        });
        deleteIV0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The text is read from the TextView at tap time, so it matches what the slot
                    // currently shows.
                    onItemClickListener.onItemDeleteClicked(0, contentTV0.getText().toString());
                }
            }
        });
        deleteIV1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemDeleteClicked(1, contentTV1.getText().toString());
                }
            }
        });
    }

    /**
     * Icons are re-synced because a slot may go between empty and filled; with delete enabled,
     * setContent("a", "") shows icon 0 and hides icon 1.
     */
    void setContent(String content0, String content1) {
        contentTV0.setText(content0);
        contentTV1.setText(content1);

        syncDeleteState();
    }

    void setEnableDelete(boolean enable) {
        // Skips the sync when the flag is unchanged.
        if (isEnableDelete != enable) {
            isEnableDelete = enable;
            syncDeleteState();
        }
    }

    private void syncDeleteState() {
        if (isEnableDelete) {
            if (!TextUtils.isEmpty(contentTV0.getText().toString())) {
                deleteIV0.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift.
                deleteIV0.setVisibility(INVISIBLE);
            }

            if (!TextUtils.isEmpty(contentTV1.getText().toString())) {
                deleteIV1.setVisibility(VISIBLE);
            } else {
                deleteIV1.setVisibility(INVISIBLE);
            }
        } else {
            deleteIV0.setVisibility(INVISIBLE);
            deleteIV1.setVisibility(INVISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns callbacks off.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
