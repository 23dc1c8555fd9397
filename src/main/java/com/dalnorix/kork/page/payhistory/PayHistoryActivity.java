/*
 * Shows the user's purchase history as one list split into a "this week" section and an "earlier"
 * section. onCreate binds the views and builds the adapter, then requestPayHistory sends one list
 * request. On success each pay record is expanded into rows, and showDatas groups them by order
 * date and inserts title rows before handing the flat list to the adapter. The four show* methods
 * switch between progress, empty, error and content, and the error view's retry sends the request
 * again.
 */
package com.dalnorix.kork.page.payhistory;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.entity.N60A4GetUserPayList;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.pinwheel.agility.net.HttpClientAgent;

public class PayHistoryActivity extends BaseActivity {
    private ActionBarController actionBarController;
    private RecyclerView recyclerView;
    private Adapter adapter;
    private LoadStatusView loadStatusView;
    /**
     * The item type values double as adapter layout keys, and each HistoryBean carries one of
     * them, so changing either value means updating both sides.
     */
    private static final int ITEM_TYPE_TITLE = 1;
    private static final int ITEM_TYPE_HISTORY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_history);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        recyclerView = findViewById(R.id.recycler_view);
        loadStatusView = findViewById(R.id.load_status_view);
        initActionBar();
        initRecyclerView();
        // Requesting last keeps the order safe: showDatas calls adapter.setNewData, so the adapter
        // must already exist when a response arrives.
        requestPayHistory();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    private void requestPayHistory() {
        showLoading();
        N60A4GetUserPayList r = new N60A4GetUserPayList();
        r.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N60A4GetUserPayList.Response>() {
            @Override
            public void onDeliverSuccess(N60A4GetUserPayList.Response response) {
                try {
                    // Only state 0 builds the list. Any other state goes either to the empty view
                    // or to the error view.
                    if (response.result.state == 0) {
                        // 返回成功
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        List<HistoryBean> historyBeans = new ArrayList<>();
                        // The loop has no upper bound. It ends only when getPayListItem returns
                        // null for an index.
                        for (int i = 0; ; i++) {
                            N60A4GetUserPayList.Response.ListBean listBean = response.getPayListItem(i);
                            if (listBean == null) break;
                            // Each product_info entry becomes one row, and each
                            // present_product_info entry becomes another. For example, a record
                            // with two products and one gift yields three rows, all with the
                            // record's create_time as their order date.
                            if (listBean.product_info != null) {
                                for (N60A4GetUserPayList.Response.ListBean.ProductInfoBean productInfoBean : listBean.product_info) {
                                    HistoryBean historyBean = new HistoryBean(ITEM_TYPE_HISTORY);
                                    historyBean.abateDate = sdf.parse(productInfoBean.nns_end_date);
                                    historyBean.orderDate = sdf.parse(listBean.create_time);
                                    historyBean.name = productInfoBean.nns_product_name;
                                    // The price is the whole record's money field, so every
                                    // product row from the same record shows that same amount.
                                    historyBean.price = Double.parseDouble(listBean.money);
                                    historyBeans.add(historyBean);
                                }
                            }
                            if (listBean.present_product_info != null) {
                                for (N60A4GetUserPayList.Response.ListBean.PresenterProductInfoBean productInfoBean : listBean.present_product_info) {
                                    HistoryBean historyBean = new HistoryBean(ITEM_TYPE_HISTORY);
                                    historyBean.abateDate = sdf.parse(productInfoBean.end_date);
                                    historyBean.orderDate = sdf.parse(listBean.create_time);
                                    historyBean.name = productInfoBean.product_name;
                                    // Gifted products are shown with a price of 0.
                                    historyBean.price = 0;
                                    historyBeans.add(historyBean);
                                }
                            }
                        }
                        showDatas(historyBeans);
                    } else if (isTokenExpired(response)) {
                        showEmpty();
                    } else {
                        showError();
                    }
                } catch (NullPointerException | ParseException e) {
                    e.printStackTrace();
                    showError();
                }
            }

            // The comparison is on the sub_state string. A null sub_state throws
            // NullPointerException here, and the outer catch in onDeliverSuccess handles it.
            private boolean isTokenExpired(N60A4GetUserPayList.Response response) {
                return response.result.sub_state.equals("300102")
                        ||
                        response.result.sub_state.equals("300101")
                        ||
                        response.result.sub_state.equals("300103");
            }

            @Override
            public void onDeliverError(Exception error) {
                showError();
            }
        });
        APIManager.getInstance().execute(r);
    }

    private void initActionBar() {
        actionBarController.setTitle(getString(R.string.title_pay_history));
    }

    /**
     * A null or empty list shows the empty view and never touches the adapter.
     */
    private void showDatas(List<HistoryBean> historyBeans) {
        if (historyBeans == null || historyBeans.isEmpty()) {
            showEmpty();
            return;
        }
        showContent();
        // "This week" always comes before "earlier", and a section with no rows gets no title. For
        // example, three recent rows and no old ones produce [title, r1, r2, r3].
        Pair<List<HistoryBean>, List<HistoryBean>> pair = splitDatasByWeek(historyBeans);
        List<HistoryBean> withTitleItems = new ArrayList<>();
        if (!pair.first.isEmpty()) {
            HistoryBean title = new HistoryBean(ITEM_TYPE_TITLE);
            title.name = getString(R.string.pay_history_this_week);
            withTitleItems.add(title);
            withTitleItems.addAll(pair.first);
        }
        if (!pair.second.isEmpty()) {
            HistoryBean title = new HistoryBean(ITEM_TYPE_TITLE);
            title.name = getString(R.string.pay_history_earlier);
            withTitleItems.add(title);
            withTitleItems.addAll(pair.second);
        }
        adapter.setNewData(withTitleItems);
    }

    /**
     * The cutoff is 00:00 six days before today, so "this week" covers today plus the six days
     * before it. If today is a Wednesday, the cutoff is 00:00 on the previous Thursday.
     */
    private Pair<List<HistoryBean>, List<HistoryBean>> splitDatasByWeek(
            List<HistoryBean> historyBeans) {
        List<HistoryBean> weekrd = new ArrayList<>();
        List<HistoryBean> earlierrd = new ArrayList<>();
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -6);
        weekAgo.set(Calendar.HOUR_OF_DAY, 0);
        weekAgo.set(Calendar.MINUTE, 0);
        weekAgo.set(Calendar.SECOND, 0);
        weekAgo.set(Calendar.MILLISECOND, 0);
        for (HistoryBean historyBean : historyBeans) {
            // The comparison is strictly less-than, so an order placed exactly at the cutoff
            // counts as this week. Rows keep their input order within each list.
            if (historyBean.orderDate.compareTo(weekAgo.getTime()) < 0) {
                earlierrd.add(historyBean);
            } else {
                weekrd.add(historyBean);
            }
        }
        return new Pair<>(weekrd, earlierrd);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadStatusView.showProgress();
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadStatusView.showEmpty();
    }

    private void showError() {
        recyclerView.setVisibility(View.GONE);
        // The retry shows progress right away; requestPayHistory then calls showLoading itself as
        // well.
        loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatusView.showProgress();
                requestPayHistory();
            }
        });
    }

    private void showContent() {
        // This is the only path that makes the list visible, and it is reached only from showDatas
        // with a non-empty list.
        loadStatusView.dismiss();
        recyclerView.setVisibility(View.VISIBLE);
    }


    /**
     * Renders title rows and history rows from the single list built by showDatas, choosing the
     * layout by itemType.
     */
    private class Adapter extends BaseMultiItemQuickAdapter<HistoryBean, BaseViewHolder> {
        /**
         * Shows the date only, with no time, in the device's default locale.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        public Adapter() {
            // The adapter starts with no data; showDatas replaces the data wholesale through
            // setNewData.
            super(null);
            addItemType(ITEM_TYPE_TITLE, R.layout.item_pay_history_title);
            addItemType(ITEM_TYPE_HISTORY, R.layout.item_pay_history);
        }

        @Override
        protected void convert(BaseViewHolder helper, HistoryBean item) {
            switch (item.itemType) {
                case ITEM_TYPE_HISTORY:
                    TextView nameTV = helper.getView(R.id.tv_name);
                    TextView priceTV = helper.getView(R.id.tv_price);
                    TextView beginDateTV = helper.getView(R.id.tv_begin_date);
                    TextView endDateTV = helper.getView(R.id.tv_end_date);
                    nameTV.setText(item.name);
                    // The double is printed as-is before the yen sign, so 30 appears as "30.0".
                    priceTV.setText(getString(R.string.pay_history_price) + ": " + item.price + "\u00a5");
                    beginDateTV.setText(getString(R.string.pay_history_order_date) + ": " + sdf.format(item.orderDate));
                    endDateTV.setText(getString(R.string.pay_history_abate_date) + ": " + sdf.format(item.abateDate));
                    break;
                case ITEM_TYPE_TITLE:
                    // Title rows reuse the nameTV variable for the title layout's own text view.
                    nameTV = helper.getView(R.id.tv_title);
                    nameTV.setText(item.name);
                    break;
            }
        }
    }

    /**
     * One list row. Title rows set only name and itemType, so their price and dates stay at
     * defaults and are never read.
     */
    private static class HistoryBean implements MultiItemEntity {
        public int itemType;
        public String name;
        public double price;
        public Date abateDate;
        public Date orderDate;

        public HistoryBean(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
