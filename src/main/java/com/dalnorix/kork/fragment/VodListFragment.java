/*
 * Shows a paged grid of on-demand video items for one media asset, category and label, and opens
 * the player when an item is tapped. requestVideoList fetches PAGE_SIZE items per call: index 0
 * replaces the adapter's contents and any other index appends. After each non-empty page, the
 * page's video IDs go to VideoDataProvider. When those figures arrive, the grid is redrawn so
 * getView can read view and collect counts from the provider. Pull-down reloads index 0 and
 * pull-up asks for pageIndex + 1. requestVideoFirst may be called before onCreateView, and the
 * first load then waits until the view exists.
 */
package com.dalnorix.kork.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.entity.N39A20GetVideoInfoList;
import com.dalnorix.kork.entity.N39A42GetMediaAssetsItemByLabelsV2;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.PosterViewUtils;
import com.valsarex.kanku.R;

import java.util.HashSet;
import java.util.Set;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.view.swiperefresh.AbsSwipeView;
import org.pinwheel.agility.view.swiperefresh.SwipeGridView;

public class VodListFragment extends BaseFragment {

    /**
     * Number of items asked for per request, which is also the batch appended on each pull-up.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeGridView gridView;
    private LoadStatusView loadStatusView;

    /**
     * The blank defaults stay when the fragment has no arguments. requestVideoList overwrites
     * these fields with whatever it was last called with, and later refreshes reuse them.
     */
    private String mediaAssetsId = "";
    private String categoryId = "";
    private String labelId = "";

    private Adapter adapter;
    /**
     * Set when requestVideoFirst runs before the adapter exists, so that onCreateView starts the
     * first load.
     */
    private boolean isNeedRequestDataAtFirst;
    /**
     * True while a page request is in flight; requestVideoFirst checks it so a second first-page
     * load is not started.
     */
    private boolean isRequestData;
    /**
     * Index of the last page delivered successfully, changed only in onDeliverSuccess. After pages
     * 0 and 1 it is 1, so pull-up asks for 2. If that request fails it stays 1, and the next
     * pull-up asks for 2 again.
     */
    private int pageIndex;
    private Context mContext;

    /**
     * Puts the three filter values in the argument bundle, which onCreate reads back under the
     * same keys.
     */
    public static VodListFragment newInstance (String assetId, String categoryId, String labelId) {
        VodListFragment fragment = new VodListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mediaAssetsId", assetId);
        bundle.putString("categoryId", categoryId);
        bundle.putString("labelId", labelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mediaAssetsId = args.getString("mediaAssetsId");
            categoryId = args.getString("categoryId");
            labelId = args.getString("labelId");
        }
        // Kept here because onCreateView and the Adapter constructor inflate layouts from this
        // context.
        mContext = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_vod_list_item, container, false);
        gridView = (SwipeGridView) view.findViewById(R.id.vodlist_grid);
        loadStatusView = (LoadStatusView) view.findViewById(R.id.progress);

        // A new, empty adapter is made each time the view is built, so a recreated view loads from
        // index 0 instead of keeping earlier pages.
        adapter = new Adapter();
        gridView.setNumColumnsAndNormalStyle(mContext.getResources().getInteger(R.integer.item_list_columns));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnRefreshListener(onRefreshListener);
        // Completes a load that requestVideoFirst asked for while the adapter was still null.
        if(isNeedRequestDataAtFirst){
            requestVideoList(mediaAssetsId, categoryId, labelId, 0);
        }
        return view;
    }

    /**
     * Loads page 0 only when nothing is shown and no request is running, so repeated calls
     * don't stack requests.
     */
    public void requestVideoFirst() {
        // Before onCreateView neither the adapter nor the grid exists, so only the flag is set.
        if(adapter == null){
            isNeedRequestDataAtFirst = true;
        }else if(adapter.getCount() == 0 && !isRequestData){
            requestVideoList(mediaAssetsId, categoryId, labelId, 0);
        }
    }

    /**
     * The progress view is shown only for an empty list, so paging keeps the current items
     * visible. Both callbacks clear isRequestData and finish both refresh indicators, whichever
     * gesture started the load.
     */
    private void requestVideoList(String assetId, String categoryId, String labelId, final int index) {
        isRequestData = true;
        this.mediaAssetsId = assetId;
        this.categoryId = categoryId;
        this.labelId = labelId;
        if (adapter.getCount() == 0) {
            loadStatusView.showProgress();
        }
        N39A42GetMediaAssetsItemByLabelsV2 request = new N39A42GetMediaAssetsItemByLabelsV2(
                assetId, categoryId, labelId, index, PAGE_SIZE);
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A42GetMediaAssetsItemByLabelsV2.Response>() {
            @Override
            public void onDeliverSuccess(N39A42GetMediaAssetsItemByLabelsV2.Response result) {
                VodListFragment.this.pageIndex = index;
                isRequestData = false;
                // A null or empty page leaves the adapter untouched, even for index 0, so a
                // pull-down that returns nothing keeps the old items. The empty view then shows
                // only if the list was already empty.
                if (result != null && result.l != null && result.l.il != null && result.l.il.size() > 0) {
                    if (VodListFragment.this.pageIndex == 0) {
                        adapter.removeAll();
                        adapter.addAll(result.l.il);
                    } else {
                        adapter.addAll(result.l.il);
                    }
                    adapter.notifyDataSetChanged();

                    // The set drops repeated video IDs and blank ones are skipped, so each
                    // distinct video is asked for once per page.
                    Set<String> videoIds = new HashSet<>();
                    for (N39A42GetMediaAssetsItemByLabelsV2.Response.LBean.IlBean bean : result.l.il) {
                        if (!TextUtils.isEmpty(bean.arg_list.video_id)) {
                            videoIds.add(bean.arg_list.video_id);
                        }
                    }
                    requestVideoDataInfo(videoIds);
                }
                loadStatusView.dismiss();
                if (adapter.getCount() == 0) {
                    loadStatusView.showEmpty();
                }
                // More data is reported while the server's row total exceeds the items held. With
                // total_rows "45" and 40 items loaded, another pull-up is allowed; with 45 loaded
                // it is not. An unparsable total counts as 0, and without page_ctrl the previous
                // setting is kept.
                if (result != null && result.l != null && result.l.page_ctrl != null) {
                    gridView.setHasMoreData(
                            result != null
                                    && BaseUtils.string2Int(result.l.page_ctrl.total_rows, 0) > adapter.getCount());
                }
                gridView.onPullUpRefreshComplete();
                gridView.onPullDownRefreshCompleteAndUpdateTime();
            }

            @Override
            public void onDeliverError(Exception error) {
                isRequestData = false;
                // Leaves pull-up enabled so the same index can be retried.
                gridView.setHasMoreData(true);
                gridView.onPullUpRefreshComplete();
                gridView.onPullDownRefreshCompleteAndUpdateTime();
                // When items are already shown the error is silent. Only an empty list gets the
                // error view, whose click asks the grid to start a pull refresh.
                if (adapter.getCount() == 0) {
                    loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gridView.doPullRefreshing(true, 100);
                        }
                    });
                }
            }
        });
        APIManager.getInstance().execute(request);
    }

    /**
     * Success only redraws the grid, because getView reads each item's figures from
     * VideoDataProvider. Failure is ignored, and rows keep whatever the provider returns.
     */
    private void requestVideoDataInfo(Set<String> videoIds){
        VideoDataProvider.getInstance().addFromNetworkFoTime(videoIds, new HttpClientAgent.OnRequestAdapter<N39A20GetVideoInfoList.Response>() {
            @Override
            public void onDeliverSuccess(N39A20GetVideoInfoList.Response result) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeliverError(Exception error) {

            }
        });
    }

    private AbsSwipeView.OnRefreshListener onRefreshListener = new AbsSwipeView.OnRefreshListener() {
        @Override
        public void onPullDownToRefresh() {
            requestVideoList(mediaAssetsId, categoryId, labelId, 0);
        }

        @Override
        public void onPullUpToRefresh() {
            requestVideoList(mediaAssetsId, categoryId, labelId, pageIndex + 1);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // mActivity comes from BaseFragment; while it is null, taps are ignored.
            if (mActivity != null) {
                N39A42GetMediaAssetsItemByLabelsV2.Response.LBean.IlBean item = (N39A42GetMediaAssetsItemByLabelsV2.Response.LBean.IlBean) adapter.getItem(position);
                // The player gets the tapped item's video ID, the fragment's current asset and
                // category IDs, and the item name.
                PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, item.arg_list.video_id, mediaAssetsId, categoryId);
                PlayerActivity.forward(mActivity, builder.setVideoName(item.name).create());
            }
        }
    };

    private class Adapter extends SimpleArrayAdapter<N39A42GetMediaAssetsItemByLabelsV2.Response.LBean.IlBean> {

        private LayoutInflater inflater;
        private Adapter() {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            N39A42GetMediaAssetsItemByLabelsV2.Response.LBean.IlBean ilItem = (N39A42GetMediaAssetsItemByLabelsV2.Response.LBean.IlBean) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_film, parent, false);
            }
            // Each cell gets a content description from its position, for example
            // "vodlist_content_3" for the fourth cell.
            convertView.setContentDescription("vodlist_content_" + position);
            ImageView image = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.img_image);
            TextView name = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name);
            TextView nameZh = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name_zh);
            TextView lookNum = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_look_num);
            TextView collectNum = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_collect_num);
            TextView tvTimeOrEpisode = (TextView) BaseUtils.getViewByHolder(convertView, R.id.tv_time_or_episode);
            ImageView ivUpleftCorner = (ImageView) BaseUtils.getViewByHolder(convertView, R.id.iv_upleft_corner);

            // Counts and alias come from the provider's data for this video ID, which may be
            // filled in only after requestVideoDataInfo finishes and the grid redraws.
            VideoDataCache.VideoData videoDataInfo = VideoDataProvider.getInstance().getVideoData(ilItem.arg_list.video_id);
            lookNum.setText(Tools.formatLongValue(videoDataInfo.total_click));
            collectNum.setText(Tools.formatLongValue(videoDataInfo.collect_count));
            name.setText(Tools.filterName(ilItem.name));
            // A null alias is shown as an empty name.
            nameZh.setText(Tools.filterName((videoDataInfo.alias_name == null ? "" : videoDataInfo.alias_name)));
            PosterViewUtils.fillTimeOrEpisodeTV(tvTimeOrEpisode, ilItem.arg_list.video_id);
            // The corner badge is looked up by the item's own id, while the time or episode text
            // uses its video ID.
            PosterViewUtils.fillUpleftCorner(ivUpleftCorner, ilItem.id);

            BitmapLoader.getInstance().setBitmap(image, ilItem.img_h);
            return convertView;
        }
    }
}
