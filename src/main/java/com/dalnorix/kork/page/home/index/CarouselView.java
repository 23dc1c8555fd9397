/*
 * Builds a banner carousel: an auto-cycling SweetCircularView with an overlay bar at its bottom
 * holding a page indicator and a title. updateData loads up to 15 videos into CircularAdapter,
 * rebuilds the indicator from the adapter and shows the first page. Each item switch, whether from
 * auto-cycling or from the user, goes through syncPageSelected to set the title from the selected
 * video. Each bound page loads its poster with Glide and reports clicks through
 * OnItemClickListener.
 */
package com.dalnorix.kork.page.home.index;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnorix.kork.App;
import com.dalnorix.kork.view.BilingualTextView;
import com.valsarex.kanku.R;

import java.util.List;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.UIUtils;
import org.pinwheel.agility.view.SweetCircularView;

public class CarouselView extends RelativeLayout {
    /**
     * Time in milliseconds between automatic page switches.
     */
    private static final long INTERVAL = 4000L;
    private CircularAdapter adapter;
    private SweetCircularView circularView;
    private BilingualTextView titleTxt;
    private BLRoundControllerView blRoundControllerView;
    private OnTouchListener circularOnTouchListener;
    private OnItemClickListener onItemClickListener;
    private static final int ID_OFFSET = 131;

    public CarouselView(Context context) {
        super(context);
        initView(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        adapter = new CircularAdapter();
        circularView = new SweetCircularView(App.instance);
        circularView.setAdapter(adapter);
        circularView.setIntervalOnAutoCycle(INTERVAL);
        circularView.setSensibility(0.25f);
        // The overlay bar's ALIGN_BOTTOM rule finds the pager by this id, so the id has to be set
        // before the views are laid out.
        circularView.setId(R.id.home_lunbo);
        circularView.setAutoCycle(true, true);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int pagerWidth = wm.getDefaultDisplay().getWidth();

        // The pager is half as tall as the display is wide, so a 1080px-wide display gives a
        // 540px-high pager.
        int pagerHeight = pagerWidth / 2;

        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pagerHeight);
        addView(circularView, pagerParams);

        circularView.addOnItemSwitchListener(new SweetCircularView.OnItemSwitchListener() {
            @Override
            public void onItemSelected(SweetCircularView sweetCircularView, int position) {
                syncPageSelected(position);
            }

            @Override
            public void onItemScrolled(SweetCircularView sweetCircularView, int position, float positionOffset) {

            }
        });

        // A 40dp bar laid over the bottom edge of the pager, with the indicator on the left and
        // the title on the right.
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);

        container.setBackgroundResource(R.drawable.bg_item_home_poster_shadow);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(context, 40));
        containerParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.home_lunbo);

        addView(container, containerParams);

        int margins = UIUtils.dip2px(getContext(), 8);
        blRoundControllerView = new BLRoundControllerView(context);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.setMargins(margins, 0, 0, 0);
        container.addView(blRoundControllerView, indicatorParams);

        View spacing = new View(context);
        LinearLayout.LayoutParams spacingLP = new LinearLayout.LayoutParams(0, 1);
        // The zero-width spacer takes all leftover width through its weight, which pushes the
        // title to the right edge.
        spacingLP.weight = 1f;
        container.addView(spacing, spacingLP);

        titleTxt = new BilingualTextView(context);
        titleTxt.setGravity(Gravity.RIGHT);
        titleTxt.setTextColor(Color.WHITE);
        titleTxt.setTextColor(getResources().getColor(android.R.color.white));

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        int titleBottomMargin = UIUtils.dip2px(context, 2);
        titleParams.setMargins(0, 0, margins, titleBottomMargin);
        container.addView(titleTxt, titleParams);
    }

    public void updateData(List<Contract.Video> pageItems) {
        // A null list leaves the current pages in place, while an empty list clears them.
        if (pageItems == null) {
            return;
        }
        adapter.removeAll();

        // At most 15 items are shown, so a list of 20 loads only its first 15.
        int size = Math.min(15, pageItems.size());
        for (int i = 0; i < size; i++) {
            adapter.addItem(pageItems.get(i));
        }

        // The indicator reads the adapter's count, so it is rebuilt only after the items are
        // added. The call also re-registers its page listener.
        updateIndicator();
        adapter.notifyDataSetChanged();

        // The first page and its title are reset only when there is at least one item, since
        // syncPageSelected reads the item at that position.
        if (adapter.getCount() > 0) {
            circularView.setCurrentDataIndex(0);
            syncPageSelected(0);
        }
    }

    private void syncPageSelected(int position) {
       // Passes the item's name and nameZh to the bilingual title.
       Contract.Video video = adapter.getItem(position);
        titleTxt.setText(video.name, video.nameZh);
    }

    private void updateIndicator() {
        blRoundControllerView.setViewPager(circularView);
    }

    private RadioButton createRadioItem(int index) {
        RadioButton radio = new RadioButton(getContext());
        radio.setClickable(false);
        radio.setId(index + ID_OFFSET);
        radio.setBackgroundDrawable(null);
        radio.setButtonDrawable(R.drawable.radio_indicator);
        if (index == 0) {
            radio.setChecked(true);
        }

        return radio;
    }


    private class CircularAdapter extends SimpleArrayAdapter<Contract.Video> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The outer adapter field is this same adapter instance, so this reads this adapter's
            // own item for the position.
            final Contract.Video item = adapter.getItem(position);
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.view_home_header_gallery, null);
            }

            ImageView posterImg = BaseUtils.getViewByHolder(convertView, R.id.channel_img);
            TextView latestCornerTextView = BaseUtils.getViewByHolder(convertView, R.id.tv_corner_latest);
            posterImg.setScaleType(ImageView.ScaleType.FIT_XY);

            String imgUrl = item.posterUrl;

            // An empty poster URL is replaced by a bare scheme, so Glide still gets a non-empty
            // string. A failed load shows img_default_banner_post.
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "http://";
            }
            Glide.with(App.instance)
                    .load(imgUrl)
                    .error(R.drawable.img_default_banner_post)
                    .placeholder(R.drawable.img_default_banner_post)
                    .centerCrop()
                    .into(posterImg);

            latestCornerTextView.setVisibility(item.showLatestCorner ? VISIBLE : INVISIBLE);
            // The listener is set again on every bind and captures this bind's position and item,
            // so a recycled view reports the item it currently shows.
            posterImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });
            return convertView;
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Extra listeners are added next to the internal one that keeps the title in sync, rather than
     * replacing it.
     */
    public void addOnItemSwitchListener(SweetCircularView.OnItemSwitchListener onItemSwitchListener) {
        circularView.addOnItemSwitchListener(onItemSwitchListener);
    }

    public interface OnItemClickListener {
        public void onItemClick(int whichPosition, Contract.Video video);
    }
}
