/*
 * Home page tab that shows the same column posters as ColumnActivity, with the same single-poster
 * and list layouts and the same tap dispatch. Instead of asking the presenter to fetch, it
 * receives a response in n36Return and hands it to the presenter to parse. The presenter then
 * drives showColumns, showEmpty or showRequestError here. The presenter and the adapter are only
 * created in onViewCreated, so those callbacks need the view to exist first.
 */
package com.dalnorix.kork.page.home.column;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VodListActivity;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.fragment.HomeBaseFragment;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.autolayout.AutoViewHolder;
import com.valsarex.kanku.R;

import java.util.List;

public class HomeColumnFragment extends HomeBaseFragment implements HomeColumnContract.View {

    private RecyclerView recyclerView;

    private CardView bigPosterCard;
    private ImageView bigPosterImageView;

    private BaseQuickAdapter<ColumnBean, AutoViewHolder> adapter;

    private HomeColumnContract.Presenter presenter;

    private boolean hasDataShown = false;

    public static HomeColumnFragment newInstance() {
        return new HomeColumnFragment();
    }

    /**
     * presenter is only assigned in onViewCreated, so a response delivered before then would find
     * it null.
     */
    @Override
    protected void n36Return(N36MetaData.Response response) {
        presenter.parseN36RespAndShow(response);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_column, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bigPosterImageView = view.findViewById(R.id.iv_big);
        bigPosterCard = view.findViewById(R.id.card_iv_big);
        recyclerView = view.findViewById(R.id.rv_list);
        // The load status view comes from this fragment's layout and is used by every show method
        // below.
        loadStatusView = (LoadStatusView) view.findViewById(R.id.load_status_view);

        presenter = new HomeColumnPresenter(this);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<ColumnBean, AutoViewHolder>(R.layout.item_home_column_poster) {
            @Override
            protected void convert(AutoViewHolder helper, ColumnBean item) {
                ImageView imageView = helper.getView(R.id.iv_poster);
                // Rows use the horizontal image imgH, with the default column poster as the
                // placeholder and on failure; loading goes through the application instance rather
                // than the fragment.
                Glide.with(App.instance)
                        .load(item.imgH)
                        .placeholder(getResources().getDrawable(R.drawable.img_default_column_post))
                        .error(getResources().getDrawable(R.drawable.img_default_column_post))
                        .into(imageView);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final ColumnBean item = (ColumnBean) adapter.getItem(position);
                parseColumnBeanClickEvent(item);
            }
        });
    }

    @Override
    public void showRequestError() {
        // After any successful display, a later failure is ignored and the visible posters stay.
        // The error state replaces the content only while nothing has been shown.
        if (!hasDataShown) {
            bigPosterCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the spinner and reissues the request with
                    // baseRequestController.n36() rather than calling the presenter directly.
                    loadStatusView.showProgress();
                    baseRequestController.n36();
                }
            });
        }
    }

    @Override
    public void showColumns(List<ColumnBean> columns) {
        // An empty list also resets hasDataShown, so a failure after it shows the error again. For
        // example, 1 column fills the big card with imgV, while 5 columns fill the list with imgH
        // and hide the card.
        if (columns.isEmpty()) {
            loadStatusView.showEmpty();
            hasDataShown = false;
        } else if (columns.size() == 1) {
            final ColumnBean item = columns.get(0);

            loadStatusView.dismiss();
            bigPosterCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Glide.with(App.instance)
                    .load(item.imgV)
                    .placeholder(getResources().getDrawable(R.drawable.img_default_column_post))
                    .error(getResources().getDrawable(R.drawable.img_default_column_post))
                    .into(bigPosterImageView);
            hasDataShown = true;
            // The listener is rebound on each single-item result, so a tap opens the latest item.
            bigPosterImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parseColumnBeanClickEvent(item);
                }
            });
        } else {
            loadStatusView.dismiss();
            bigPosterCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setNewData(columns);
            hasDataShown = true;
        }
    }

    @Override
    public void showEmpty() {
        loadStatusView.showEmpty();
    }

    private void parseColumnBeanClickEvent(ColumnBean item) {
        // This is the same dispatch as in ColumnActivity, but each destination starts from
        // getContext(), and an unknown action does nothing.
        switch (item.action) {
            case ColumnBean.ACTION_OPEN_SPECIAL_PAGE:
                ColumnListActivity.forward(getContext(), item.listTitleColor, item.name, item.specialId);
                break;
            case ColumnBean.ACTION_OPEN_DETAIL_PAGE:
                PlayerActivity.Builder builder = new PlayerActivity.Builder(
                        MediaParams.VideoType.VOD,
                        item.videoId, item.mediaAssetId, item.categoryId
                );
                PlayerActivity.forward(getContext(), builder.isFromHomePage(true).setVideoName(item.name).create());
                break;
            case ColumnBean.ACTION_OPEN_WEB:
                // A web entry flagged webNeedLogin opens the login page when no user is logged in,
                // and the break skips opening exUrl.
                if (item.webNeedLogin && !AccountManager.getInstance().isUserLogin()) {
                    LoginActivity.forward(getContext());
                    break;
                }
                BusinessActivity.forward(getContext(), item.exUrl);
                break;
            case ColumnBean.ACTION_OPEN_ASSET_PAGE:
                VodListActivity.forward(getContext(), item.name, item.mediaAssetId, item.categoryId);
                break;
            default:
                break;
        }
    }


}
