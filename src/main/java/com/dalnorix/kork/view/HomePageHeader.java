/*
 * Shows a banner header: an auto-cycling carousel of up to 15 page items, with a translucent strip
 * pinned to its bottom that holds radio-button dots and the current item's title. updateData
 * refills the adapter, rebuilds one dot per item and resets to item 0. The carousel's item-switch
 * listener calls syncPageSelected, which checks the dot whose id is the position plus ID_OFFSET
 * and shows that item's name, so dot ids and adapter positions must stay aligned. A tap on a slide
 * image reads the item's action and args and opens a player, web, list, vote, column or special
 * page screen.
 */
package com.dalnorix.kork.view;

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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VodListActivity;
import com.dalnorix.kork.activity.VoteActivity;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.page.home.column.ColumnActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import java.util.List;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.UIUtils;
import org.pinwheel.agility.view.SweetCircularView;

public class HomePageHeader extends RelativeLayout {

  /**
   * Time in milliseconds between automatic slide changes once auto-cycling is on.
   */
  private static final long INTERVAL = 3000;
  /**
   * Added to a slide position to form its indicator RadioButton id, so createRadioItem and
   * syncPageSelected agree; for example, slide 2 maps to id 133.
   */
  private static final int ID_OFFSET = 131;

  private SweetCircularView circularView;
  private CircularAdapter adapter;
  private RadioGroup indicatorGroup;
  private TextView titleTxt;

  private View.OnTouchListener circularOnTouchListener;

  public HomePageHeader(Context context) {
    super(context);
    initView(context);
  }

  public HomePageHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public HomePageHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  /**
   * Builds the view tree from each constructor: the carousel first, then an overlay strip that is
   * aligned to the carousel's bottom edge through the shared R.id.home_lunbo id.
   */
  private void initView(Context context) {
    adapter = new CircularAdapter();
    circularView = new SweetCircularView(App.instance);
    circularView.setAdapter(adapter);
    circularView.setIntervalOnAutoCycle(INTERVAL);
    circularView.setSensibility(0.25f);
    // The id is required because the lower strip's ALIGN_BOTTOM rule refers to it; without it the
    // strip would not sit over the carousel.
    circularView.setId(R.id.home_lunbo);

    // Auto-cycling is posted to start only after 4000 ms, so the first automatic switch comes
    // later than the regular 3000 ms interval.
    circularView.postDelayed(new Runnable() {
      @Override
      public void run() {
        circularView.setAutoCycle(true, true);
      }
    }, 4000L);

    // The carousel height is half the display width; for example, a 1080 px wide display gives a
    // 540 px tall carousel.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int width = wm.getDefaultDisplay().getWidth();// 表示宽
    int height = width / 2;// 表示高

    LayoutParams cirLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, height);
    addView(circularView, cirLayoutParams);

    // Keeps the dot and title in step with whichever slide the carousel lands on, whether by swipe
    // or auto-cycle.
    circularView.addOnItemSwitchListener(new SweetCircularView.OnItemSwitchListener() {
      @Override public void onItemSelected(SweetCircularView sweetCircularView, int realPos) {
        syncPageSelected(realPos);
      }

      @Override public void onItemScrolled(
          SweetCircularView sweetCircularView, int realPos, float offset) {
      }
    });

    LinearLayout lowerContainer = new LinearLayout(context);
    lowerContainer.setOrientation(LinearLayout.HORIZONTAL);
    lowerContainer.setGravity(Gravity.CENTER);
    lowerContainer.setBackgroundColor(getResources().getColor(R.color.translucent_dark));
    // The strip is 32dp tall and is laid over the bottom of the carousel rather than below it.
    LayoutParams lowerContainerLp = new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dip2px(context, 32));
    lowerContainerLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.home_lunbo);
    addView(lowerContainer, lowerContainerLp);

    int margins = UIUtils.dip2px(getContext(), 8);
    indicatorGroup = new RadioGroup(context);
    indicatorGroup.setOrientation(RadioGroup.HORIZONTAL);
    LinearLayout.LayoutParams indicatorLp =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    indicatorLp.setMargins(margins, 0, 0, 0);
    lowerContainer.addView(indicatorGroup, indicatorLp);

    // The title takes the width left after the dots through weight 1, is right-aligned and is cut
    // with an ellipsis at the end.
    titleTxt = new UygurTextView(context);
    titleTxt.setTextColor(Color.WHITE);
    titleTxt.setEllipsize(TextUtils.TruncateAt.END);
    titleTxt.setTextColor(getResources().getColor(android.R.color.white));
    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    titleTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    titleLp.setMargins(0, 0, margins, 0);
    titleLp.weight = 1.0f;
    lowerContainer.addView(titleTxt, titleLp);
  }

  /**
   * A null list leaves the current slides untouched. Otherwise only the first 15 items are kept;
   * for example, 20 items give 15 slides and 15 dots. Dots are rebuilt before
   * notifyDataSetChanged, and with at least one item the carousel jumps to slide 0 and the dot and
   * title are synced to it.
   */
  public void updateData(List<N36MetaData.Response.PageItem> pageList) {
    if (pageList != null) {
      adapter.removeAll();
      int max = Math.min(15, pageList.size());
      for (int i = 0; i < max; i++) {
        adapter.addItem(pageList.get(i));
      }
      updateIndicator();
      adapter.notifyDataSetChanged();
      if (adapter.getCount() > 0) {
        circularView.setCurrentDataIndex(0);
        syncPageSelected(0);
      }
    }
  }

  /**
   * The dot with id pos + ID_OFFSET exists only after updateIndicator has built dots for the
   * current adapter count, so this must run after the dots are rebuilt.
   */
  private void syncPageSelected(int pos) {
    N36MetaData.Response.PageItem pageItem = adapter.getItem(pos);
    indicatorGroup.check(pos + ID_OFFSET);
    titleTxt.setText(pageItem.name);
  }

  /**
   * Binds each slide's image and "latest" corner badge and attaches a click handler that chooses a
   * destination from pageItem.data.action.
   */
  private class CircularAdapter extends SimpleArrayAdapter<N36MetaData.Response.PageItem> {
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Reads the item through the outer adapter field, which holds this same adapter instance.
      final N36MetaData.Response.PageItem pageItem = adapter.getItem(position);
      // Inflates a new slide layout only when no view is given for reuse;
      // BaseUtils.getViewByHolder then finds the child views.
      if (convertView == null) {
        convertView = View.inflate(getContext(), R.layout.view_home_header_gallery, null);
      }
      ImageView img = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.channel_img);
      TextView latestCornerTextView = (TextView) BaseUtils.getViewByHolder(convertView, R.id.tv_corner_latest);
      img.setScaleType(ImageView.ScaleType.FIT_XY);
      String imageUrl = pageItem.img_default;
      if (TextUtils.isEmpty(imageUrl)) {
        imageUrl = "http://";
      }
      BitmapLoader.getInstance().setBitmap(img, imageUrl);
      // The badge shows only when the arg is exactly "1"; any other value, including a missing
      // one, hides it with INVISIBLE, which keeps its layout space.
      String showLatestCorner = pageItem.data.findArg("show_latest_corner");
      if ("1".equals(showLatestCorner)) {
        latestCornerTextView.setVisibility(VISIBLE);
      } else {
        latestCornerTextView.setVisibility(INVISIBLE);
      }
      // The args are read on each click, and the action branches are tested in order, so the first
      // matching action decides the screen.
      img.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          String videoId = pageItem.data.findArg("video_id");
          String videoAssetsId = pageItem.data.findArg("media_asset_id");
          String videoCategoryId = pageItem.data.findArg("category_id");
          int videoindex = BaseUtils.string2Int(pageItem.data.findArg("video_index"), 0);
          String videoName = pageItem.data.findArg("name");
          //网站类型 m_open_web

          String strURL  = pageItem.data.findArg("ex_url");
          if ("m_open_web".equals(pageItem.data.action)) {

            BusinessActivity.forward(getContext(), strURL);
          }
          //直播（m_open_detail_page_position_index）
          else if ("m_open_detail_page_position_index".equals(pageItem.data.action)) {
            // Live playback that also passes the video index parsed from "video_index", falling
            // back to 0 when it cannot be parsed.
            PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.LIVE, videoId, videoAssetsId, videoCategoryId);
                    builder.setVideoIndex(videoindex).isFromHomePage(true).setVideoName(videoName);
            PlayerActivity.forward(getContext(), builder.create());
          }else if ("m_no_action".equals(pageItem.data.action)) {
            //不执行任何操作（m_no_action）

          }else if (("m_open_player".equals(pageItem.data.action)||"m_open_detail_page".equals(pageItem.data.action))&&
                  pageItem.data.findArg("video_type").equals("0")) {
            //点播（m_open_player）

            PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, videoAssetsId, videoCategoryId);
            // For "m_open_player" or "m_open_detail_page" with video_type "0", the slide opens VOD
            // playback with the item's own ids.
            PlayerActivity.forward(getContext(),
                    builder.isFromHomePage(true).setVideoName(videoName).create());


          }else if (("m_open_player".equals(pageItem.data.action)||"m_open_detail_page".equals(pageItem.data.action))&&
                  pageItem.data.findArg("video_type").equals("1")) {
            //直播（m_open_player）
            PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.LIVE, videoId, "TimeShift_uya", videoCategoryId);
            // With video_type "1" the slide opens live playback, passing the fixed asset id
            // "TimeShift_uya" in place of media_asset_id.
            PlayerActivity.forward(getContext(),
                    builder.isFromHomePage(true).setVideoName(videoName).create());
          }else if ("m_open_asset_page".equals(pageItem.data.action)) {
            //打开查询资产列表（m_open_asset_page）
            VodListActivity.forward(getContext(), videoName, videoAssetsId, videoCategoryId);
          }else if ("m_open_vote_category_page".equals(pageItem.data.action)) {
            //打开投票分类列表页（m_open_vote_category_page）
            VoteActivity.forward(getContext(), videoName, videoAssetsId, videoCategoryId);
          }else if ("m_open_template_data_page".equals(pageItem.data.action)){
            //模板内容页
            String templateID = pageItem.data.findArg("template_id");
            String templateInstanceID = pageItem.data.findArg("template_instance_id");
            // Only the template id "4.6column" opens a screen; any other template id makes the tap
            // do nothing.
            if("4.6column".equals(templateID)){
              ColumnActivity.start(HomePageHeader.this.getContext(),templateInstanceID);
            }
          }else if ("m_open_special_page".equals(pageItem.data.action)){
            //专栏列表页
            final String specialID = pageItem.data.findArg("special_id");
            // Passes the item's color together with its name and special_id to the list screen.
            ColumnListActivity.forward(HomePageHeader.this.getContext(), pageItem.color, videoName, specialID);//专栏列表页
          }

          else {
            //其他（按点播打开）
            PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, videoAssetsId, videoCategoryId);
            // Any action not matched above, including an unknown one, falls back to VOD playback.
            PlayerActivity.forward(getContext(),
                    builder.isFromHomePage(true).setVideoName(videoName).create());
          }

        }
      });
      return convertView;
    }
  }

  /**
   * Clears the group and adds one 16dp dot per adapter item, so the dot count always equals the
   * slide count after each updateData.
   */
  private void updateIndicator() {
    int radioBtnSize = UIUtils.dip2px(getContext(), 16);
    indicatorGroup.removeAllViews();
    for (int i = 0; i < adapter.getCount(); i++) {
      RadioButton itemView = createRadioItem(i);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(radioBtnSize, radioBtnSize);
      indicatorGroup.addView(itemView, lp);
    }
  }

  private RadioButton createRadioItem(int pos) {
    RadioButton itemView = new RadioButton(getContext());
    // The dots are display-only; they cannot be clicked, so a tap cannot check a dot that differs
    // from the shown slide.
    itemView.setClickable(false);
    itemView.setId(pos + ID_OFFSET);
    itemView.setBackgroundDrawable(null);
    itemView.setButtonDrawable(R.drawable.radio_indicator);
    if (pos == 0) {
      itemView.setChecked(true);
    }
    return itemView;
  }

  /**
   * Added listeners run alongside the internal one that syncs the dot and title.
   */
  public void addOnItemSwitchListener(SweetCircularView.OnItemSwitchListener listener) {
    circularView.addOnItemSwitchListener(listener);
  }

}
