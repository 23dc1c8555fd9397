/*
 * Shows a row of category titles above a ViewPager that has one channel-list page per category,
 * for the media described by a MediaParams. When its view is created it requests the category list
 * and stores it in reverse order. It then builds one LiveChannelItem per category and fires one
 * channel-list request per category. Each result is cached in the MediaParams runtime, keyed by
 * page index, and shown in its page. Title clicks, page swipes and receivePlayChannelChange keep
 * currentCategoryPosition, the title highlight and the pager page in step. Clicking a channel
 * writes the position back and posts a PlayChannelChangeEvent.
 */
package com.dalnorix.kork.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.kork.entity.N39A1GetChannelListByMediaAssetsID;
import com.dalnorix.kork.entity.N39A25GetMediaAssetsId;
import com.dalnorix.kork.event.PlayChannelChangeEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.view.LiveChannelItem;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.recyclerview.CommonRecyclerAdapter;
import com.dalnorix.kork.view.recyclerview.ViewHolder;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;

public class LiveChannelFragment extends BaseFragment {
    private View rootView;
    private Context mContext;
    private LoadStatusView loadStatusView;
    private LinearLayout contentLayout;
    /**
     * Backs both the title adapter and the pager adapter, so both must be refreshed after it
     * changes; addAllCategory also hands it to the runtime.
     */
    private ArrayList<N39A25GetMediaAssetsId.Response.Category> categoryList = new ArrayList<>();
    private CommonRecyclerAdapter<N39A25GetMediaAssetsId.Response.Category> recyclerAdapter;
    private MediaParams videoParams;
    private ViewPager viewPager;
    private CategoryAdapter categoryAdapter;
    /**
     * Holds the prebuilt pages, one per category at the same index; the pager adapter only
     * attaches and detaches these views and never creates them.
     */
    private List<LiveChannelItem> viewList = new ArrayList<>();
    private RecyclerView titleRecyclerView;
    /**
     * Counts the channel-list callbacks that succeeded in the current round; requestAllChannelInfo
     * resets it to zero.
     */
    private int successNumber;
    /**
     * The value -1 means no category is selected yet; it stays -1 after the category list loads if
     * no category id matches the id in videoParams.
     */
    private int currentCategoryPosition = -1;
    /**
     * Makes the scroll-to-current-channel step in onHiddenChanged run only on the first time the
     * fragment is shown.
     */
    private boolean isFirstUnhidden=true;
    /**
     * Stores the params as a Serializable argument under "videoParams", which onCreate reads back
     * under the same key.
     */
    public static LiveChannelFragment newInstance(MediaParams videoParams) {
        LiveChannelFragment liveChannelFragment = new LiveChannelFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("videoParams", videoParams);
        liveChannelFragment.setArguments(arg);
        return liveChannelFragment;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 首次显示时定位到当前频道
        if(!hidden) {
            if(isFirstUnhidden) {
                isFirstUnhidden=false;
                // The 300 ms delay lets the pager and its pages lay out before scrolling; if the
                // position is still -1 or past the list, the ArrayIndexOutOfBoundsException is
                // ignored and nothing scrolls.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewList.get(currentCategoryPosition).scrollToCurrentChannel();
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        Bundle arg = getArguments();
        if (arg != null) {
            // videoParams stays null when there are no arguments, and most later steps dereference
            // it, so the fragment should be created through newInstance.
            videoParams = (MediaParams) arg.getSerializable("videoParams");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_live_channel, container, false);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
        // The pager and title list are set up before requestPageInfo so that its callbacks always
        // find their adapters in place.
        setupContentViewPager();
        setupCategoryRecyclerView();
        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.progress);
        requestPageInfo();
        return rootView;
    }
    private void setupContentViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        categoryAdapter = new CategoryAdapter();
        viewPager.setAdapter(categoryAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    private void setupCategoryRecyclerView() {
        titleRecyclerView = (RecyclerView) rootView.findViewById(R.id.title_recycler);
        recyclerAdapter = new CommonRecyclerAdapter<N39A25GetMediaAssetsId.Response.Category>(mContext,
                R.layout.item_live_detail_common_title, categoryList) {
            @Override
            public void convert(ViewHolder holder, N39A25GetMediaAssetsId.Response.Category category, int position) {
                // Gives each title a content description built from its position, for example
                // livechannel_title_2 for the third title.
                holder.itemView.setContentDescription("livechannel_title_" + position);
                TextView titleTv = holder.getView(R.id.tv_title_name_top);
                titleTv.setText(category.name);
                // Holders are recycled, so both branches must set the text color and the
                // background; the else branch clears any gradient left over from a previously
                // selected title.
                if (currentCategoryPosition == position) {
                    titleTv.setTextColor(LiveChannelFragment.this.getResources().getColor(R.color.text_white));
                    // setBackground(Drawable) needs API 16, so on older devices the selected title
                    // gets white text but no gradient.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                        titleTv.setBackground(LiveChannelFragment.this.getResources().getDrawable(R.drawable.bg_common_rectangle_purple_gradient));
                    }
                } else {
                    titleTv.setTextColor(LiveChannelFragment.this.getResources().getColor(R.color.text_black));
                    titleTv.setBackgroundResource(0);
                }
            }
        };
        recyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object item, int position) {
                // Sets the position before moving the pager; onPageSelected then sets it again and
                // redraws the titles.
                currentCategoryPosition = position;
                viewPager.setCurrentItem(position);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object item, int position) {
                return false;
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleRecyclerView.setLayoutManager(linearLayoutManager);
        titleRecyclerView.setAdapter(recyclerAdapter);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait triggers a resync, one second later, and only while mActivity
        // is non-null.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        receivePlayChannelChange(null);
                    }
                }
            },1000);
        }
    }
    /**
     * The event argument is not read, which is why the rotation handler can pass null. It reloads
     * every page from the runtime's cached lists by page index, then restores the saved category
     * as the highlighted title and the current page.
     */
    public void receivePlayChannelChange(PlayChannelChangeEvent event) {
        currentCategoryPosition = videoParams.getRuntime().getCategory_position();
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setData((List<N39A1GetChannelListByMediaAssetsID.Response.Item>) videoParams.getRuntime().getCategoryItemMap().get(i));
        }
        titleRecyclerView.scrollToPosition(currentCategoryPosition);
        recyclerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentCategoryPosition);
    }

    /**
     * 分类页切换时同步顶部标题的选中位置
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentCategoryPosition = position;
            // notifyDataSetChanged redraws all titles so that the previously highlighted one loses
            // its highlight.
            titleRecyclerView.scrollToPosition(position);
            recyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private void requestPageInfo() {
        loadStatusView.showProgress();
        // Uses the same asset key as the per-category channel requests in requestAllChannelInfo.
        N39A25GetMediaAssetsId n39A25GetMediaAssetsId = new N39A25GetMediaAssetsId("TimeShift_uya");
        n39A25GetMediaAssetsId.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A25GetMediaAssetsId.Response>() {

            @Override
            public void onDeliverSuccess(N39A25GetMediaAssetsId.Response data) {
                // A null response or an empty category list hides the content and shows the empty
                // state, and no channel requests are made.
                if (data == null || data.arg_list == null || data.arg_list.category_list == null|| data.arg_list.category_list.size()==0) {
                    contentLayout.setVisibility(View.GONE);
                    loadStatusView.showEmpty();
                    return;
                }
                // Order matters: addAllCategory fills categoryList before addViews builds one page
                // per category, and the pager adapter's getCount reads that list.
                addAllCategory(data.arg_list.category_list);
                addViews(data.arg_list.category_list.size());
                categoryAdapter.notifyDataSetChanged();
                // Sets the offscreen limit to the category count so every page stays attached once
                // created and is never destroyed when the user swipes away.
                viewPager.setOffscreenPageLimit(data.arg_list.category_list.size());
            }

            @Override
            public void onDeliverError(Exception e) {
                contentLayout.setVisibility(View.GONE);
                loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStatusView.showProgress();
                        requestPageInfo();
                    }
                });
            }
        });
        APIManager.getInstance().execute(n39A25GetMediaAssetsId);
    }

    private void addAllCategory(List<N39A25GetMediaAssetsId.Response.Category> categories) {
        categoryList.clear();
        // Copies the categories in reverse order. Original index i lands at size-(i+1); for
        // example, with 4 categories, index 1 becomes position 2, and that is the position
        // recorded when its id matches.
        for (int i = categories.size() - 1; i >= 0; i--) {
            categoryList.add(categories.get(i));
            if (categories.get(i).id.equals(videoParams.getCategoryId())) {
                currentCategoryPosition = categories.size() - (i + 1) ;
                videoParams.getRuntime().setCategory_position(currentCategoryPosition);
            }
        }
        // Publishes the reversed list to the runtime, so the runtime's category positions match
        // this fragment's page indexes.
        videoParams.getRuntime().setAllCategorylist(categoryList);
    }

    private void addViews(int viewNumber) {
        viewList.clear();
        for (int i = 0; i < viewNumber; i++) {
            LiveChannelItem view = new LiveChannelItem(mContext);
            view.setTheme(1);
            view.setVideoParams(videoParams);
            viewList.add(view);
        }
        // Fires the channel requests only after every page exists, because each callback writes
        // into viewList at its own index.
        requestAllChannelInfo();
    }

    public class CategoryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count follows categoryList; the pages themselves come from viewList, so
            // both lists must have the same length before the adapter is notified.
            return categoryList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's object is its own view, so a view matches an object only when they are
            // the same instance.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryList.get(position).name;
        }
    }

    public void requestAllChannelInfo() {

        successNumber = 0;
        for (int i = 0; i < categoryList.size(); i++) {

            // Copied into a final local so each callback knows which category and page it belongs
            // to, whatever order the responses arrive in.
            final int tempPosition = i;
            N39A1GetChannelListByMediaAssetsID n39A1GetChannelListByMediaAssetsID = new N39A1GetChannelListByMediaAssetsID("TimeShift_uya", categoryList.get(i).id);
            n39A1GetChannelListByMediaAssetsID.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A1GetChannelListByMediaAssetsID.Response>() {
                @Override
                public void onDeliverSuccess(N39A1GetChannelListByMediaAssetsID.Response data) {
                    // An empty or missing list still counts as a success and caches an empty list,
                    // so the page shows nothing instead of stale data.
                    if (data.l == null || data.l.il == null || data.l.il.size() <= 0) {
                        successNumber++;
                        videoParams.getRuntime().getCategoryItemMap().put(tempPosition, new ArrayList<N39A1GetChannelListByMediaAssetsID.Response.Item>());
                        viewList.get(tempPosition).setData(new ArrayList<N39A1GetChannelListByMediaAssetsID.Response.Item>());
                    } else {
                        successNumber++;
                        videoParams.getRuntime().getCategoryItemMap().put(tempPosition, data.l.il);
                        viewList.get(tempPosition).setData(data.l.il);
                        //只需要确认一次
                        if (currentCategoryPosition == -1) {
                            for (N39A1GetChannelListByMediaAssetsID.Response.Item item : data.l.il) {
                                if (item.id.equals(videoParams.getVideoId())) {
                                    videoParams.getRuntime().setCategory_position(tempPosition);
                                    break;
                                }
                            }
                        }
                    }
                    // The listener is set again on every success; a channel click saves the
                    // selected category, refreshes every page from the cache and posts a
                    // PlayChannelChangeEvent on the default EventBus.
                    viewList.get(tempPosition).setListener(new LiveChannelItem.IChannelItemOnClickListener() {
                        @Override
                        public void onItemClick() {
                            videoParams.getRuntime().setCategory_position(currentCategoryPosition);
                            for (int i = 0; i < viewList.size(); i++) {
                                viewList.get(i).setData((List<N39A1GetChannelListByMediaAssetsID.Response.Item>) videoParams.getRuntime().getCategoryItemMap().get(i));
                            }
                            EventBus.getDefault().post(new PlayChannelChangeEvent());
                        }
                    });
                    // Runs once the success count reaches the category count; the isEmpty check
                    // stops this from firing when there are no categories.
                    if (!categoryList.isEmpty() && successNumber >= categoryList.size()) {
                        // asset info & category channel list is ready now

                        loadStatusView.dismiss();
                        contentLayout.setVisibility(View.VISIBLE);
                        // With no saved position, it falls back to successNumber-1. Once each
                        // category has answered once, successNumber equals the category count, so
                        // this picks the last page; for example, 5 categories give page 4.
                        currentCategoryPosition = videoParams.getRuntime().getCategory_position() == -1 ? successNumber - 1 : videoParams.getRuntime().getCategory_position();
                        titleRecyclerView.scrollToPosition(currentCategoryPosition);
                        recyclerAdapter.notifyDataSetChanged();
                        categoryAdapter.notifyDataSetChanged();
                        // Posted so the page change runs after the adapter has processed
                        // notifyDataSetChanged.
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(currentCategoryPosition);
                            }
                        });
                    }
                }

                @Override
                public void onDeliverError(Exception e) {

                    // A failure in any one category clears the runtime's category list and cached
                    // channel lists, then offers a retry that restarts from the category request
                    // and rebuilds every page.
                    videoParams.getRuntime().getAllCategorylist().clear();
                    videoParams.getRuntime().getCategoryItemMap().clear();

                    categoryAdapter.notifyDataSetChanged();
                    contentLayout.setVisibility(View.GONE);
                    loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadStatusView.showProgress();
                            requestPageInfo();
                        }
                    });
                }
            });
            APIManager.getInstance().execute(n39A1GetChannelListByMediaAssetsID);
        }
    }
}
