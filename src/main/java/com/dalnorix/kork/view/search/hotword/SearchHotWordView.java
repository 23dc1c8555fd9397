/*
 * Shows a ranked vertical list of at most ten words, each row with a numbered badge. setData trims
 * the input and hands a fresh list to the quick adapter built in init. The adapter's convert
 * callback derives each row's rank from its layout position and colours the badge and the word by
 * that rank. Row clicks pass through the adapter to the one listener set on this view, which
 * receives the position and the word.
 */
package com.dalnorix.kork.view.search.hotword;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.util2.UIUtils;

public class SearchHotWordView extends RecyclerView {
    /**
     * Caps the list in setData: given 15 words, only the first 10 are shown.
     */
    private static final int SHOW_ITEM_COUNT = 10;
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    private OnItemClickListener onItemClickListener;

    public SearchHotWordView(Context context) {
        super(context);
        init();
    }

    public SearchHotWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHotWordView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_hot_word_view) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                TextView wordTV = helper.getView(R.id.tv_word);
                TextView rankTV = helper.getView(R.id.tv_rank);
                wordTV.setText(item);
                // Rank comes from the layout position minus any adapter header rows, so headers do
                // not shift the numbering. For the third data row pos is 2, and the badge reads
                // "3".
                int pos = helper.getLayoutPosition() - adapter.getHeaderLayoutCount();
                if (pos != -1) {
                    rankTV.setText(pos + 1 + "");
                    int bgColor;
                    // Ranks 1 to 3 each get their own badge colour and all later ranks share grey.
                    // A new drawable is built on each bind, so rows never share a background
                    // object.
                    switch (pos) {
                        case 0:
                            bgColor = 0xFF7550D5;
                            break;
                        case 1:
                            bgColor = 0xFF81739C;
                            break;
                        case 2:
                            bgColor = 0xFF817FA9;
                            break;
                        default:
                            bgColor = 0xFFC4C2C2;
                            break;
                    }
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(bgColor);
                    bg.setCornerRadius(UIUtils.dp2px(helper.itemView.getContext(), 3));
                    rankTV.setBackgroundDrawable(bg);

                    int textColor;
                    // Word text is black for the top three ranks and matches the grey badge
                    // otherwise. Both colours are set on every bind with a valid pos, so recycled
                    // rows do not keep an earlier rank's colours.
                    if (pos < 3) {
                        textColor = 0xFF000000;
                    } else {
                        textColor = 0xFFC4C2C2;
                    }
                    wordTV.setTextColor(textColor);
                }
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener is looked up at click time, and the word is read back from the
                // adapter at the clicked position.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(position, (String) adapter.getItem(position));
                }
            }
        });

        setAdapter(adapter);
    }

    /**
     * strings must not be null. Because the adapter gets a copy, later changes to the caller's
     * list do not reach it.
     */
    public void setData(List<String> strings) {
        List<String> list;
        if (strings.size() > SHOW_ITEM_COUNT) {
            list = new ArrayList<>(strings.subList(0, SHOW_ITEM_COUNT));
        } else {
            list = new ArrayList<>(strings);
        }
        adapter.setNewData(list);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(int pos, String content);
    }
}
