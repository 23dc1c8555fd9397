/*
 * Renders one row: a right-aligned bilingual title, an icon from a drawable resource or a URL,
 * and, when the item has posters, a horizontal strip of poster tiles. The RecyclerView and its
 * adapter are built lazily the first time posters exist, in either setData or
 * notifyRecyclerAdapterDataChanged, so adapter is null until then. Poster taps are reported
 * together with the ItemBean last given to setData.
 */
package com.dalnorix.kork.page.home.center;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.page.home.center.ItemListView.ItemBean;
import com.dalnorix.kork.page.home.center.ItemListView.OnPosterClickListener;
import com.dalnorix.kork.page.home.center.ItemListView.PosterBean;
import com.dalnorix.kork.view.BilingualTextView;
import com.valsarex.kanku.R;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.pinwheel.agility.cache.ViewReceiver;

public class ItemView extends LinearLayout {

    private ImageView iconIV;
    private BilingualTextView itemTV;
    private RecyclerView recyclerView;

    private OnPosterClickListener onPosterClickListener;

    private BaseQuickAdapter<PosterBean, BaseViewHolder> adapter;
    private ItemBean itemBean;

    public ItemView(Context context) {
        super(context);
        init(context);
    }
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // The top and bottom padding is 13 dp converted to pixels, for example about 26 px on a
        // screen of density 2.0.
        int padding = UIUtil.dip2px(context, 13);
        setPadding(0, padding, 0, padding);

        // The layout is inflated into this view itself, so the findViewById calls below only work
        // after this line.
        inflate(context, R.layout.item_home_center, this);

        itemTV = findViewById(R.id.tv_item);
        itemTV.setGravity(Gravity.RIGHT);
        iconIV = findViewById(R.id.iv_icon);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        // With reverseLayout set to true, the first poster sits at the right edge and the strip
        // fills leftward, matching the right-aligned title.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        adapter = new BaseQuickAdapter<PosterBean, BaseViewHolder>(R.layout.item_home_user_poster) {

            @Override
            protected void convert(BaseViewHolder helper, PosterBean item) {
                final TextView channelName = helper.getView(R.id.channel_name);
                final ImageView posterIV = helper.getView(R.id.iv_poster);
                final TextView rightBottomTV = helper.getView(R.id.tv_right_bottom);
                final TextView cacheCntTV = helper.getView(R.id.tv_cache_cnt);

                // Both branches set the visibility of both overlay labels because holders are
                // recycled; a holder last used for a caching tile must have its count label hidden
                // again.
                if (item.cachingCnt > 0) {
                    rightBottomTV.setVisibility(GONE);
                    cacheCntTV.setVisibility(VISIBLE);
                    channelName.setText("");
                    cacheCntTV.setText(getResources().getString(R.string.b_cacheing_n, item.cachingCnt));
                    posterIV.setImageResource(R.drawable.img_home_user_caching);
                } else {
                    cacheCntTV.setVisibility(GONE);
                    channelName.setText(item.name);
                    BitmapLoader.getInstance().setBitmap(posterIV, item.posterUrl);
                    if (TextUtils.isEmpty(item.rightBottomCornerText)) {
                        rightBottomTV.setVisibility(GONE);
                    } else {
                        rightBottomTV.setVisibility(VISIBLE);
                        rightBottomTV.setText(item.rightBottomCornerText);
                    }
                }
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The poster at the tapped position is paired with the itemBean field as it stands
                // at tap time.
                if (onPosterClickListener != null) {
                    PosterBean item = (PosterBean) adapter.getItem(position);
                    onPosterClickListener.onPosterClick(itemBean, item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(VISIBLE);
    }

    public void setData(ItemBean itemBean) {
        this.itemBean = itemBean;

        itemTV.setText(itemBean.name, itemBean.nameZh);
        // A nonzero drawable resource wins over imgUrl. When both are absent, the icon keeps
        // whatever it showed before.
        if (itemBean.imgRes != 0) {
            iconIV.setImageResource(itemBean.imgRes);
        } else if (itemBean.imgUrl != null) {
            BitmapLoader.getInstance().setBitmap(iconIV, itemBean.imgUrl, new ViewReceiver.OptionsBuilder());
        }
        // An empty poster list leaves the strip untouched: it is not created, and an already built
        // adapter keeps its previous data.
        if (!itemBean.posterBeans.isEmpty()) {
            if (recyclerView == null) {
                initRecyclerView();
            }
            adapter.setNewData(itemBean.posterBeans);
        }
    }

    /**
     * If the strip already exists, only a redraw is requested, which covers poster objects changed
     * in place, such as a new cachingCnt. If the strip was never built but posters were added to
     * the bound ItemBean since setData, it is created now. With no bound item, nothing happens.
     */
    public void notifyRecyclerAdapterDataChanged() {
        if (recyclerView != null) {
            adapter.notifyDataSetChanged();
        } else if (itemBean != null) {
            if (!itemBean.posterBeans.isEmpty()) {
                initRecyclerView();
                adapter.setNewData(itemBean.posterBeans);
            }
        }
    }

    public void setOnPosterClickListener(OnPosterClickListener
                                                 onHistoryPosterClickListener) {
        this.onPosterClickListener = onHistoryPosterClickListener;
    }
}
