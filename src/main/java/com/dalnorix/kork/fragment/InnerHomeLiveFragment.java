/*
 * Lists the live channels of one category in a single column and opens the player for a tapped
 * channel. The assets id and category id travel in the fragment arguments and are read back in
 * onCreateView, which sends the channel request each time the view is created. Each delivered
 * response is mapped into DataBean rows that replace the list the adapter shows, while
 * loadStatusView switches between progress, empty, error and content. An error after cached data
 * was delivered leaves that data on screen.
 */
package com.dalnorix.kork.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.entity.N39A1GetChannelListByMediaAssetsID;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.request.CacheRequestAdapter;
import com.dalnorix.kork.view.LoadStatusView;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.cache.ViewReceiver;

public class InnerHomeLiveFragment extends BaseFragment {
    private static final String NEW_INSTANCE_KEY_MEDIA_ASSETS_ID = "mediaAssetsId";
    private static final String NEW_INSTANCE_KEY_CATEGORY_ID = "categoryId";
    private LoadStatusView loadStatusView;
    private RecyclerView recyclerView;
    private BaseQuickAdapter rvAdapter;
    /**
     * The same list object is handed to the adapter in initRecyclerView, so showContent refills it
     * in place rather than reassigning it.
     */
    private List<DataBean> dataBeans = new ArrayList<>();
    private String mediaAssetsId;
    private String categoryId;

    /**
     * Arguments go in a Bundle so they are kept when the framework recreates the fragment through
     * its no-argument constructor.
     */
    public static InnerHomeLiveFragment newInstance(String mediaAssetsId, String categoryId) {
        Bundle args = new Bundle();
        args.putString(NEW_INSTANCE_KEY_MEDIA_ASSETS_ID, mediaAssetsId);
        args.putString(NEW_INSTANCE_KEY_CATEGORY_ID, categoryId);
        InnerHomeLiveFragment fragment = new InnerHomeLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is expected to be non-null, so this fragment should be created through
        // newInstance.
        mediaAssetsId = getArguments().getString(NEW_INSTANCE_KEY_MEDIA_ASSETS_ID);
        categoryId = getArguments().getString(NEW_INSTANCE_KEY_CATEGORY_ID);
        View rootView = inflater.inflate(R.layout.fragment_inner_home_live, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadStatusView = rootView.findViewById(R.id.load_status_view);
        // The adapter must exist before any delivery reaches showContent, which calls
        // rvAdapter.notifyDataSetChanged.
        initRecyclerView();
        showLoading();
        requestData();
        return rootView;
    }

    private void requestData() {
        N39A1GetChannelListByMediaAssetsID n39A1GetChannelListByMediaAssetsID = new N39A1GetChannelListByMediaAssetsID(mediaAssetsId, categoryId);
        n39A1GetChannelListByMediaAssetsID.setOnRequestAdapter(new CacheRequestAdapter<N39A1GetChannelListByMediaAssetsID.Response>() {
            @Override
            public void onDeliverSuccess(N39A1GetChannelListByMediaAssetsID.Response response, boolean isCache) {
                try {
                    // This local list shadows the field and reaches the adapter only through the
                    // copy made in showContent.
                    List<DataBean> dataBeans = new ArrayList<>();
                    for (N39A1GetChannelListByMediaAssetsID.Response.Item item : response.l.il) {
                        DataBean dataBean = new DataBean();
                        dataBean.name = item.name;
                        dataBean.imgUrl = item.img_small;
                        dataBean.videoId = item.id;
                        dataBean.categoryId = item.arg_list.category;
                        // A channel without a current playbill gets an empty description.
                        dataBean.description = item.current_playbill == null ? "" : item.current_playbill.name;
                        dataBeans.add(dataBean);
                    }
                    if (dataBeans.isEmpty()) {
                        showEmpty();
                    } else {
                        showContent(dataBeans);
                    }
                } catch (Exception e) {
                    // A malformed response, such as a null item list or a null arg_list, is shown
                    // as empty, not as a network error.
                    showEmpty();
                }
            }

            @Override
            public void onDeliverError(Exception e, boolean isDispatchedCache) {
                // Keeps the cached list shown when isDispatchedCache is true.
                if (!isDispatchedCache) {
                    showError();
                }
            }
        });
        APIManager.getInstance().execute(n39A1GetChannelListByMediaAssetsID);
    }

    private void showError() {
        recyclerView.setVisibility(View.GONE);
        loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                requestData();
            }
        });
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadStatusView.showProgress();
    }

    private void showContent(List<DataBean> dataBeans) {
        this.dataBeans.clear();
        this.dataBeans.addAll(dataBeans);
        rvAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        loadStatusView.dismiss();
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadStatusView.showEmpty();
    }

    private void initRecyclerView() {
        // A span count of 1 gives one channel per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvAdapter = new BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_common_live_channel, dataBeans) {
            @Override
            protected void convert(BaseViewHolder helper, DataBean item) {
                // Description built from the row position; for example, the third row becomes
                // "home_live_inner_2".
                helper.convertView.setContentDescription("home_live_inner_" + helper.getAdapterPosition());
                ImageView iv = helper.getView(R.id.channel_img);
                TextView nameTV = helper.getView(R.id.channel_name);
                TextView description = helper.getView(R.id.channel_description);
                nameTV.setText(item.name);
                description.setText(item.description);
                ViewReceiver.OptionsBuilder builder = new ViewReceiver.OptionsBuilder();
                // The same square poster is the placeholder while the image loads and the fallback
                // when loading fails.
                builder.setDefaultRes(R.drawable.default_squar_poster);
                builder.setErrorRes(R.drawable.default_squar_poster);
                BitmapLoader.getInstance().setBitmap(iv, item.imgUrl, builder);
            }
        };
        rvAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DataBean item = (DataBean) adapter.getItem(position);
                // The category passed to the player is the one from the channel's own arg_list,
                // not this fragment's categoryId, and the assets id is the fixed "TimeShift_uya".
                PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.LIVE,
                        item.videoId,
                        "TimeShift_uya",
                        item.categoryId);
                builder.setVideoName(item.name);
                PlayerActivity.forward(getContext(),builder.create());
            }
        });
        recyclerView.setAdapter(rvAdapter);
    }

    /**
     * Row model holding only the channel fields that the list and the player launch need.
     */
    private static class DataBean {
        String imgUrl;
        String name;
        String description;
        String videoId;
        String categoryId;
    }
}
