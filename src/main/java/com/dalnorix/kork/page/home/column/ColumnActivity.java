/*
 * Full-screen page that loads the column entries for one instance id through a
 * HomeColumnPresenter. It shows them either as a single large vertical poster or as a vertical
 * list of wide posters. The View callbacks switch between the load status view, the big poster
 * card and the list. Tapping a poster dispatches on the entry's action to open a special list, the
 * player, a web page or an asset list. The instance id arrives in the starting Intent and is kept
 * so that an error retry repeats the same request.
 */
package com.dalnorix.kork.page.home.column;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VodListActivity;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.autolayout.AutoViewHolder;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import java.util.List;

public class ColumnActivity extends BaseActivity implements HomeColumnContract.View {

    private RecyclerView recyclerView;
    private LoadStatusView loadStatusView;

    private CardView bigPosterCard;
    private ImageView bigPosterImageView;

    private BaseQuickAdapter<ColumnBean, AutoViewHolder> adapter;

    private HomeColumnContract.Presenter presenter;

    private ActionBarController actionBarController;

    /**
     * This becomes true once any columns are on screen and false again after an empty result.
     * showRequestError only takes over the screen while it is false.
     */
    private boolean hasDataShown = false;

    private static final String STARTER_INSTANCE_ID = "instanceId";

    private String instanceId;

    /**
     * Open the page through this method; onCreate reads the id back from the same extra key, so
     * starting the activity another way leaves instanceId null.
     */
    public static void start(Context context, String instanceId) {
        Intent starter = new Intent(context, ColumnActivity.class);
        starter.putExtra(STARTER_INSTANCE_ID, instanceId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column);

        instanceId = getIntent().getStringExtra(STARTER_INSTANCE_ID);

        bigPosterImageView = findViewById(R.id.iv_big);
        bigPosterCard = findViewById(R.id.card_iv_big);
        recyclerView = findViewById(R.id.rv_list);
        loadStatusView = findViewById(R.id.load_status_view);
        actionBarController = new ActionBarController((findViewById(R.id.action_bar)));

        // The presenter receives this activity as its HomeColumnContract.View.
        presenter = new HomeColumnPresenter(this);
        initActionBar();
        initRecyclerView();

        // The request is issued after initRecyclerView so the adapter exists whenever showColumns
        // fills it.
        presenter.requestN36AndShow(instanceId);
        loadStatusView.showProgress();

        // Clears the window background so it is not drawn underneath the activity layout.
        getWindow().setBackgroundDrawable(null);
    }

    private void initActionBar() {
        actionBarController.setTitle(getString(R.string.title_column));
        actionBarController.hideDivider();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<ColumnBean, AutoViewHolder>(R.layout.item_home_column_poster) {
            @Override
            protected void convert(AutoViewHolder helper, ColumnBean item) {
                ImageView imageView = helper.getView(R.id.iv_poster);
                // Each list row loads the horizontal image imgH through Glide using the
                // application instance, showing the default column poster while loading and on
                // failure.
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
        // A failed reload after data is already visible is ignored, so the user keeps the current
        // posters instead of seeing an error screen.
        if (!hasDataShown) {
            bigPosterCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the spinner again and repeats the request with the same
                    // instanceId.
                    loadStatusView.showProgress();
                    presenter.requestN36AndShow(instanceId);
                }
            });
        }
    }

    @Override
    public void showColumns(List<ColumnBean> columns) {
        // The layout is picked by count: none gives the empty state, exactly one gives the big
        // card with the vertical image imgV, and two or more give the list with imgH.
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
            // The listener is rebound for each single-item result, so a tap opens the latest item.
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
        // An action outside the four known constants does nothing.
        switch (item.action) {
            case ColumnBean.ACTION_OPEN_SPECIAL_PAGE:
                ColumnListActivity.forward(this, item.listTitleColor, item.name, item.specialId);
                break;
            case ColumnBean.ACTION_OPEN_DETAIL_PAGE:
                PlayerActivity.forward(this, new PlayerActivity.Builder(
                        MediaParams.VideoType.VOD,
                        item.videoId, item.mediaAssetId, item.categoryId
                ).isFromHomePage(true).setVideoName(item.name).create());
                break;
            case ColumnBean.ACTION_OPEN_WEB:
                // For a web entry that needs login while no user is logged in, the login page
                // opens instead and the break skips exUrl; the user must tap again after logging
                // in.
                if (item.webNeedLogin && !AccountManager.getInstance().isUserLogin()) {
                    LoginActivity.forward(this);
                    break;
                }
                BusinessActivity.forward(this, item.exUrl);
                break;
            case ColumnBean.ACTION_OPEN_ASSET_PAGE:
                VodListActivity.forward(this, item.name, item.mediaAssetId, item.categoryId);
                break;
            default:
                break;
        }
    }


}
