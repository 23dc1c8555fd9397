/*
 * Horizontal search bar built from the view_search layout. It holds a text field plus search,
 * cache and recent icons, and reports their clicks to a single listener. Each constructor runs
 * init, which inflates the layout and wires the click handlers. The listener can be set or
 * replaced afterwards, because it is read at click time.
 */
package com.dalnorix.kork.page.home.index;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsarex.kanku.R;

public class SearchBarView extends LinearLayout {

    private TextView contentTV;
    private ImageView searchIV;
    private ImageView cacheIV;
    private ImageView recentIV;
    /**
     * May be null. Each handler checks it at click time, so clicks that happen before
     * setOnItemClickListener are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public SearchBarView(Context context) {
        super(context);
        init(context);
    }

    public SearchBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SearchBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflates into this view itself, so the ids looked up below are found among its own
        // children.
        inflate(context, R.layout.view_search, this);
        contentTV = (TextView) findViewById(R.id.tv_search_content);
        searchIV = (ImageView) findViewById(R.id.iv_search);
        cacheIV = (ImageView) findViewById(R.id.iv_cache);
        recentIV = (ImageView) findViewById(R.id.iv_recent);
        // The text and the search icon share this handler, which passes the text shown at the
        // moment of the click.
        OnClickListener searchL = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onSearchClick(contentTV.getText().toString());
                }
            }
        };
        contentTV.setOnClickListener(searchL);
        searchIV.setOnClickListener(searchL);
        cacheIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCacheClick();
                }
            }
        });
        recentIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRecentClick();
                }
            }
        });
    }

    /**
     * Sets the text that the next search click will report.
     */
    public void setContent(String content) {
        contentTV.setText(content);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onSearchClick(String content);

        void onCacheClick();

        void onRecentClick();
    }
}
