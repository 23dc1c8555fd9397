/*
 * Renders one table row with two clickable text cells, each showing a word and, when the word is
 * not empty, an icon after it. The constructors inflate the row layout into this view and wire
 * both cells. setContent then fills them. A click on either cell goes to the single registered
 * listener, with the cell index and the text the cell shows at that moment.
 */
package com.dalnorix.kork.view.search.hotword;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.valsarex.kanku.R;

class SearchHotWordLineView extends TableRow {
    private TextView contentTV0;

    private TextView contentTV1;
    private OnItemClickListener onItemClickListener;

    public SearchHotWordLineView(Context context) {
        super(context);
        initView();
    }

    public SearchHotWordLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors need this to run once, after super, because the cell fields are only set
     * here and setContent would otherwise reach null cells.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_hot_word_line, this);

        contentTV0 = (TextView) findViewById(R.id.tv_content0);
        contentTV1 = (TextView) findViewById(R.id.tv_content1);
        contentTV0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after construction still works;
                // with none set, clicks are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(0, contentTV0.getText().toString());
                }
            }
        });
        contentTV1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(1, contentTV1.getText().toString());
                }
            }
        });
    }

    /**
     * Null or empty text gets no icon, so a blank cell shows no drawable. Icons go in the
     * right-hand slot of setCompoundDrawablesWithIntrinsicBounds, whose arguments run left, top,
     * right, bottom.
     */
    void setContent(String content0, @DrawableRes int icon0, String content1, @DrawableRes int icon1) {
        contentTV0.setText(content0);
        contentTV1.setText(content1);
        if (!TextUtils.isEmpty(content0)) {
            contentTV0.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon0, 0);
        } else {
            contentTV0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (!TextUtils.isEmpty(content1)) {
            contentTV1.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon1, 0);
        } else {
            contentTV1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    interface OnItemClickListener {
        void onItemClicked(int pos, String content);
    }
}
