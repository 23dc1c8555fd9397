/*
 * Shows the VIP purchase screen: the user's login and VIP status, a list of purchasable products
 * with their discount rules, and a grid of privilege images. onCreate reads the optional
 * MediaParams from the launching intent, builds the views, and calls requestProducts. Results come
 * back as EventBus events on the main thread: the product list fills productMap and triggers the
 * privilege image request, and each discount response turns products into OrderBean rows. Tapping
 * a row either offers the flow purchase dialog or looks up pay channels and hands off to
 * VIPPayController or a web page. Login changes, token refreshes and returning activities re-run
 * initUserInfo and requestProducts so the list matches the current user.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.data.acquisition.bean.PageLoadedBean;
import com.dalnorix.kork.ad.ImageGlideLoader;
import com.dalnorix.kork.entity.N219A12AAAGetProductDiscountList;
import com.dalnorix.kork.entity.N219A5AAAGetBuyProductList;
import com.dalnorix.kork.entity.N36A4GetPublicImage;
import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;
import com.dalnorix.kork.event.FlowBuyFailAndGoCommonPayEvent;
import com.dalnorix.kork.event.N219A12RequestEvent;
import com.dalnorix.kork.event.N219A5RequestEvent;
import com.dalnorix.kork.event.RefreshTokenEvent;
import com.dalnorix.kork.event.UserChangedEvent;
import com.dalnorix.kork.event.VIPCheckResult;
import com.dalnorix.kork.event.VIPPrivilegeEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.VIPRequestManager;
import com.dalnorix.kork.page.payhistory.PayHistoryActivity;
import com.dalnorix.kork.pay.OrderBean;
import com.dalnorix.kork.pay.PayType;
import com.dalnorix.kork.pay.VIPPayController;
import com.dalnorix.kork.pay.VIPPayPop;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.EventBusUtil;
import com.dalnorix.kork.utils.FailedProductRecorder;
import com.dalnorix.kork.utils.PhoneMatchUtils;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.ProgressView;
import com.dalnorix.kork.view.RoundDrawable;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.dalnorix.kork.view.recyclerview.CommonRecyclerAdapter;
import com.dalnorix.kork.view.recyclerview.ViewHolder;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.util.BaseUtils;

public class VIPActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = VIPActivity.class.getSimpleName();

    /**
     * Request code used both for the login screen opened from a product row or the user header and
     * for nothing else; onActivityResult treats it like a finished web payment and refreshes
     * everything.
     */
    public static final int REQUEST_CODE = 0x01;
    /**
     * Used when the third-party web payment page is opened, so that its return also refreshes user
     * info, reloads products and re-checks media authorization.
     */
    private static final int REQUEST_CODE_WEB_PAY = 0x02;

    /**
     * A login started from the pay history button; onActivityResult opens pay history only when
     * this request returns result code 42.
     */
    public static final int REQUEST_CODE_LOGIN_BEFORE_PAY_HISTORY = 100;


    public VIPRequestManager vipRequestManager;
    private LoadStatusView loadStatusView;
    private RecyclerView productRecyclerView;
    private RecyclerView privilegeRecyclerView;
    private CommonRecyclerAdapter<OrderBean> productAdapter;
    private CommonRecyclerAdapter<N36A4GetPublicImage.Response.IL> privilegeAdapter;
    /**
     * Rows the product adapter actually displays; replaced wholesale from tempOrderList whenever a
     * discount response arrives.
     */
    private List<OrderBean> orderBeanList = new ArrayList<>();
    /**
     * Accumulates OrderBeans across several discount responses so that each response adds rows
     * instead of replacing the earlier ones; requestProducts empties it before a new load.
     */
    private List<OrderBean> tempOrderList = new ArrayList<>();
    /**
     * Products from the last product list response keyed by product_id, so a later discount
     * response can find its product by id.
     */
    private HashMap<String, N219A5AAAGetBuyProductList.Product> productMap = new HashMap<>();
    private List<N36A4GetPublicImage.Response.IL> privilegeList = new ArrayList<>();
    private FrameLayout noProductFrameLayout;
    private ProgressView queryProgressView;
    /**
     * True only for a logged-in user whose user name matches the phone file; a row tap reads it to
     * decide whether to offer the flow purchase dialog.
     */
    private boolean isUserCanBuyFlow;
    /**
     * Holds the controller of the most recent payment so onActivityResult can forward results to
     * it and onDestroy can end it.
     */
    private VIPPayController payController;

    private MediaParams mediaParams;
    public static final String TAG_MEDIA_PARAMS = "video_id";
    private String videoId = "";
    private String videoType = "";
    private String videoName = "";
    /**
     * Comma-joined product ids taken from the media's runtime, passed to every product list
     * request; stays empty when no media was given.
     */
    private String productId = "";
    /**
     * When false, onBackPressed only closes an open pay popup and otherwise ignores the back key;
     * set from outside through setEnableBackBtn.
     */
    private boolean isEnableBackBtn = true;
    public static final String TAG_NEED_CLOSE_AFTER_FINISH_PARAMS = "need_close_after_finish";
    private boolean needCloseAfterFinish;

    /**
     * Nests the media params and the close flag in a Bundle stored under the "bundle" extra, which
     * is the same key initDataFromIntent reads back.
     */
    public static void forward(Context context, MediaParams mediaParams, boolean needCloseAfterFinish) {
        Intent intent = new Intent(context, VIPActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_MEDIA_PARAMS, mediaParams);
        bundle.putBoolean(TAG_NEED_CLOSE_AFTER_FINISH_PARAMS, needCloseAfterFinish);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * The order matters: initProductInfo creates loadStatusView and the product adapter, and
     * vipRequestManager must exist, before requestProducts shows progress and starts the first
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        queryProgressView = new ProgressView(this);
        EventBusUtil.regist(this);
        initDataFromIntent();
        initUserInfo();
        initProductInfo();
        initVIPPInfo();
        initActionBar();

        vipRequestManager = new VIPRequestManager();
        requestProducts();
        noProductFrameLayout = (FrameLayout) findViewById(R.id.framelay_no_product);
    }


    /**
     * Cancels pending requests and unregisters from EventBus so no result handler touches views
     * after destruction, then closes the popup and progress view and ends any payment in progress.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        vipRequestManager.cancelAllRequest();
        EventBusUtil.unRegist(this);
        if (selectPop != null && selectPop.isShowing()) {
            selectPop.dismiss();
        }
        if (queryProgressView != null) {
            queryProgressView.dismiss();
        }
        if (payController != null) {
            payController.endPay();
        }

    }

    /**
     * The back key first closes an open pay channel popup; only when none is showing does it leave
     * the screen, and then only if back is enabled.
     */
    @Override
    public void onBackPressed() {
        if (selectPop != null && selectPop.isShowing()) {
            selectPop.dismiss();
        } else if (isEnableBackBtn) {
            super.onBackPressed();
        }
    }

    /**
     * With a missing bundle mediaParams is null and the video fields and productId keep their
     * empty defaults. Product ids are joined with commas and the trailing comma is cut off, for
     * example ids 7 and 9 give "7,9," and then "7,9"; the size check above guarantees the string
     * is never empty when substring runs.
     */
    private void initDataFromIntent() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        mediaParams = bundle == null ? null : (MediaParams) bundle.getSerializable(TAG_MEDIA_PARAMS);
        if (mediaParams != null && mediaParams.getRuntime().getProductArrayList().size() > 0) {
            String productId = "";
            for (N51A7CheckAuthByMedia.Response.Product product : mediaParams.getRuntime().getProductArrayList()) {
                productId += product.id + ",";
            }
            this.productId = productId.substring(0, productId.length() - 1);
            videoId = mediaParams.getVideoId();
            videoType = String.valueOf(MediaParams.convertVideoType(mediaParams.getRuntime().getVideoType()));
            videoName = mediaParams.getRuntime().getMediaName();
        }
        // Defaults to false when the activity was started without the bundle.
        needCloseAfterFinish = bundle != null && bundle.getBoolean(TAG_NEED_CLOSE_AFTER_FINISH_PARAMS);
    }

    /**
     * Pay history needs a logged-in user, so a guest is sent to login first under
     * REQUEST_CODE_LOGIN_BEFORE_PAY_HISTORY and pay history opens on return.
     */
    private void initActionBar() {
        ActionBarController actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getString(R.string.txt_vip));
        actionBarController.hideDivider();
        actionBarController.addText2Right(getString(R.string.pay_history), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AccountManager.getInstance().isUserLogin()) {
                    startActivityForResult(new Intent(VIPActivity.this, LoginActivity.class), REQUEST_CODE_LOGIN_BEFORE_PAY_HISTORY);
                } else {
                    startActivity(new Intent(VIPActivity.this, PayHistoryActivity.class));
                }
            }
        });
    }

    /**
     * Called again after login, token refresh and returning activities, so it sets both the
     * logged-in and guest branches completely, including the user layout click listener and
     * isUserCanBuyFlow.
     */
    private void initUserInfo() {
        boolean isUserLogin = AccountManager.getInstance().isUserLogin();
        ImageView imageView = (ImageView) findViewById(R.id.user_head_img);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The round grey placeholder is set as the background so the avatar image sits over
            // it; setBackground exists only from Jelly Bean, so older versions use the deprecated
            // setBackgroundDrawable.
            imageView.setBackground(new RoundDrawable(0xFFE4E4E4));
        } else {
            imageView.setBackgroundDrawable(new RoundDrawable(0xFFE4E4E4));
        }

        if (isUserLogin) {
            String headImg = AccountManager.getInstance().getCurrentUserInfo().headImgUrl;
            if (!TextUtils.isEmpty(headImg)) {
                BitmapLoader.getInstance().setBitmap(imageView, headImg);
            } else {
                imageView.setImageResource(R.mipmap.has_logged);
            }
            findViewById(R.id.user_info_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login).setVisibility(View.GONE);

            TextView nameView = (TextView) findViewById(R.id.user_name);
            nameView.setText(AccountManager.getInstance().getCurrentUserInfo().userName);

            ImageView vipImg = (ImageView) findViewById(R.id.vip_img);
            TextView timeView = (TextView) findViewById(R.id.vip_time);

            if (AccountManager.getInstance().isUserVip()) {
                // Only the part of the VIP end time before the first space is shown, so a value
                // holding a date and a time shows just the date; an empty value yields an empty
                // array and an empty string in the format.
                String[] vipTime = TextUtils.isEmpty(AccountManager.getInstance().getCurrentUserInfo().user_level_end_time) ? new String[0] : AccountManager.getInstance().getCurrentUserInfo().user_level_end_time.split(" ");
                timeView.setText(String.format(getResources().getString(R.string.txt_vip_time), vipTime.length > 0 ? vipTime[0] : ""));
                vipImg.setImageResource(R.mipmap.icon_vip);
            } else {
                timeView.setText(getResources().getString(R.string.txt_user_not_vip));
                vipImg.setImageResource(R.mipmap.icon_not_vip);
            }
            // A logged-in user's header is no longer clickable; the guest branch instead makes it
            // open login.
            findViewById(R.id.user_layout).setOnClickListener(null);
            isUserCanBuyFlow = PhoneMatchUtils.matchPhoneFile(this, AccountManager.getInstance().getCurrentUserInfo().userName);

        } else {
            imageView.setImageResource(R.mipmap.no_login);
            findViewById(R.id.user_info_layout).setVisibility(View.GONE);
            findViewById(R.id.tv_login).setVisibility(View.VISIBLE);
            findViewById(R.id.user_layout).setOnClickListener(this);
            isUserCanBuyFlow = false;
        }
    }


    /**
     * Rows bind against orderBeanList, so later changes to that list plus notifyDataSetChanged
     * update the screen without creating a new adapter.
     */
    private void initProductInfo() {
        loadStatusView = (LoadStatusView) findViewById(R.id.loadview);
        loadStatusView.showProgress();

        productRecyclerView = (RecyclerView) findViewById(R.id.product_list);
        findViewById(R.id.vip_agreement).setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productRecyclerView.setLayoutManager(linearLayoutManager);
        productAdapter = new CommonRecyclerAdapter<OrderBean>(this, R.layout.item_product_list, orderBeanList) {
            @Override
            public void convert(ViewHolder holder, final OrderBean orderBean, int position) {
                TextView nameView;
                TextView price;
                TextView delPrice;

                nameView = (TextView) holder.getView(R.id.product_name);
                nameView.setText(orderBean.rule_name);

                price = (TextView) holder.getView(R.id.product_price);
                delPrice = (TextView) holder.getView(R.id.product_price_del);
                // The struck-through price appears only for rules that need a VIP level, computed
                // as unit price times purchase count; for example a product_price of "12.5" and 3
                // purchases shows "37.5".
                if (orderBean.need_vip_level > 0) {
                    delPrice.setText("" + Tools.string2float(orderBean.product_price) * orderBean.need_purchased_times);
                    delPrice.setVisibility(View.VISIBLE);
                } else {
                    delPrice.setVisibility(View.GONE);
                }

                // The order price is coloured through an HTML font tag and rendered with
                // Html.fromHtml, followed by the currency sign.
                String priceHtml = "<font color='#825ae8'>" + orderBean.order_price + "</font> ¥";
                price.setText(Html.fromHtml(priceHtml));


                holder.getView(R.id.product_active).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isLogin = AccountManager.getInstance().isUserLogin();
                        // A guest is sent to login with REQUEST_CODE; on return onActivityResult
                        // reloads user info and products before anything is bought.
                        if (isLogin) {
                            // Offer the flow purchase when the user's phone qualifies and this product has not failed before
                            if (isUserCanBuyFlow &&
                                    !FailedProductRecorder.getInstance().contains(AccountManager.getInstance().getCurrentUserInfo().userName, orderBean.product_id) &&
                                    !TextUtils.isEmpty(orderBean.nns_third_part_business_code)) {

                                // The dialog shows the product intro. Its positive button starts a
                                // BUY_FLOW payment directly, while its cancel button falls back to
                                // the normal channels and always shows the channel popup because
                                // skipDialogIfOnlyChannel is false.
                                AlertDialog alertDialog = new AlertDialog(VIPActivity.this).builder().setTitle(VIPActivity.this.getString(R.string.prompt))
                                        .setMsg(orderBean.product_intro != null ? Html.fromHtml(orderBean.product_intro) : " ")
                                        .setNegativeButton(VIPActivity.this.getString(R.string.txt_cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showPayChannelPopAndPay(orderBean, false);
                                            }
                                        })
                                        .setPositiveButton(VIPActivity.this.getString(R.string.common_buy), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                payController = new VIPPayController(VIPActivity.this, PayType.BUY_FLOW, needCloseAfterFinish);
                                                payController.startPay(orderBean);
                                            }
                                        });
                                alertDialog.show();
                            } else {
                                // Without the flow offer, a single available channel starts paying
                                // at once without a popup.
                                showPayChannelPopAndPay(orderBean, true);
                            }
                        } else {
                            startActivityForResult(new Intent(VIPActivity.this, LoginActivity.class), REQUEST_CODE);
                        }

                    }
                });
                // Hides the divider under the last row only.
                holder.getView(R.id.v_line).setVisibility(position == orderBeanList.size() - 1 ? View.GONE : View.VISIBLE);
            }
        };
        productRecyclerView.setAdapter(productAdapter);
    }

    /**
     * The pay channel popup currently on screen, if any; onBackPressed and onDestroy check it
     * before dismissing.
     */
    private VIPPayPop selectPop;

    /**
     * When a flow purchase fails, the same order is offered through the normal channels, always
     * with the selection popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveFlowBuyFailAndGoCommonPay(FlowBuyFailAndGoCommonPayEvent event) {
        showPayChannelPopAndPay(event.getOrderBean(), false);
    }

    /**
     * Shows a progress view while the pay channel for the product is fetched. WeChat counts as
     * available only when both the channel id and the partner id come back non-empty, and they are
     * written into the order bean for the payment; the third-party web channel is available when
     * the product has a buy address. With no channel a failure toast is shown; with exactly one
     * and skipping allowed it pays at once; otherwise a popup lets the user choose.
     */
    private void showPayChannelPopAndPay(final OrderBean orderBean, final boolean skipDialogIfOnlyChannel) {
        queryProgressView.show();
        VIPPayController.N60A3GetPayChannel(orderBean.product_id, new Action2<Pair<String, String>, Exception>() {
            @Override
            public void call(Pair<String, String> response, Exception data) {
                queryProgressView.dismiss();
                boolean hasWxPayChannel = false;
                if (response != null && !TextUtils.isEmpty(response.first) && !TextUtils.isEmpty(response.second)) {
                    hasWxPayChannel = true;
                    orderBean.nns_channel_id = response.first;
                    orderBean.nns_partner_id = response.second;
                }

                boolean hasThirdPayChannel = false;
                if (!TextUtils.isEmpty(orderBean.third_platform_buy_address)) {
                    hasThirdPayChannel = true;
                }

                List<PayType> payChannels = new ArrayList<>();
                if (hasWxPayChannel) {
                    payChannels.add(PayType.WEIXIN);
                }
                if (hasThirdPayChannel) {
                    payChannels.add(PayType.THIRD_PAY_WEB);
                }

                if (!payChannels.isEmpty()) {
                    if (payChannels.size() == 1 && skipDialogIfOnlyChannel) {
                        PayType payType = payChannels.get(0);
                        startPay(payType, orderBean);
                    } else {
                        selectPop = new VIPPayPop(VIPActivity.this, orderBean, payChannels);
                        selectPop.setListener(new VIPPayPop.PaySelectListener() {
                            @Override
                            public void clickStartPay(PayType payType) {
                                startPay(payType, orderBean);
                            }
                        });
                        // The popup is anchored to the bottom of the root view.
                        selectPop.showAtLocation((View) findViewById(R.id.vip_root), Gravity.BOTTOM, 0, 0);
                    }
                } else {
                    CustomToast.show(VIPActivity.this, R.string.txt_pay_fail);
                }
            }
        });
    }

    /**
     * WeChat payments run in a new VIPPayController that replaces any earlier one. The web channel
     * opens BusinessActivity with the buy address and REQUEST_CODE_WEB_PAY, so its return goes
     * through the refresh path in onActivityResult; any other pay type does nothing.
     */
    private void startPay(PayType payType, OrderBean orderBean) {
        if (payType == PayType.WEIXIN) {
            payController = new VIPPayController(VIPActivity.this, payType, needCloseAfterFinish);
            payController.startPay(orderBean);
        } else if (payType == PayType.THIRD_PAY_WEB) {
            Intent webIntent = new Intent(VIPActivity.this, BusinessActivity.class);
            webIntent.putExtra("url_type", orderBean.third_platform_buy_address);
            startActivityForResult(webIntent, REQUEST_CODE_WEB_PAY);
        }
    }

    /**
     * Privileges are laid out four per row; the adapter binds against privilegeList, which
     * receiveGetPublicImage refills.
     */
    private void initVIPPInfo() {
        privilegeRecyclerView = (RecyclerView) findViewById(R.id.privilege_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        privilegeRecyclerView.setLayoutManager(gridLayoutManager);
        privilegeAdapter = new CommonRecyclerAdapter<N36A4GetPublicImage.Response.IL>(this, R.layout.item_privilege_layout, privilegeList) {
            @Override
            public void convert(ViewHolder holder, N36A4GetPublicImage.Response.IL imageGroup, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.image);
                String url = "";
                // Only the first image of each group is used; a group without images passes an
                // empty url so the loader shows the default privilege icon.
                if (imageGroup.l != null && imageGroup.l.il != null && imageGroup.l.il.size() > 0) {
                    url = imageGroup.l.il.get(0).img_url;
                }
                ImageGlideLoader.getInstance().setImage(imageView, url, R.mipmap.ic_vip_privilege);
                TextView name = (TextView) holder.getView(R.id.name);
                name.setText(imageGroup.name);
            }
        };
        privilegeRecyclerView.setAdapter(privilegeAdapter);
    }

    /**
     * A change of user invalidates both the header and the product prices, so both are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserChange(UserChangedEvent event) {
        initUserInfo();
        requestProducts();
    }

    /**
     * Events without a response are ignored. If the user is no longer logged in after the refresh,
     * a token error toast is shown, and the screen is refreshed in either case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRefreshToken(RefreshTokenEvent event) {
        if (event == null || event.getResponse() == null) {
            return;
        }
        initUserInfo();
        if (!AccountManager.getInstance().isUserLogin()) {
            CustomToast.show(this, getString(R.string.token_error));
        }
        requestProducts();
    }

    /**
     * Returning true leaves the page-loaded report to this activity, which sends it from
     * receiveGetProductList once the product list arrives.
     */
    @Override
    protected boolean isManualReportBigDataLoaded() {
        return true;
    }

    /**
     * A null list shows a network error whose retry repeats the product list request with the same
     * productId. An empty list hides the loader and shows the no-product layout. Otherwise every
     * product is stored by id and the privilege images are requested next; the rows themselves are
     * built later from the discount responses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveGetProductList(N219A5RequestEvent event) {
        PageLoadedBean pageLoadedBean = BigDataManager.convertToPageLoadedBean(mediaParams);
        pageLoadedBean.setVideo_id(videoId);
        reportBigDataPageLoaded();
        if (event.getProductIdList() == null) {
            loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadStatusView.showProgress();
                    vipRequestManager.getProductList(productId);
                }
            });
        } else if (event.getProductIdList().isEmpty()) {
            loadStatusView.dismiss();
            noProductFrameLayout.setVisibility(View.VISIBLE);
        } else {
            for (N219A5AAAGetBuyProductList.Product product : event.getProductIdList()) {
                productMap.put(product.product_id, product);
            }
            vipRequestManager.getPublicImg();
        }
    }

    /**
     * Each response adds to tempOrderList, and the displayed list is then replaced by everything
     * gathered so far, so rows appear product by product. A product with no discounts, or with a
     * third-party business code, becomes one order at its list price; otherwise each discount rule
     * becomes its own order with a price from parseDiscount. The loader is dismissed even when the
     * response is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveGetProductDiscount(N219A12RequestEvent event) {
        if (event.getResponse() != null) {
            findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
            N219A5AAAGetBuyProductList.Product product = productMap.get(event.getProductId());
            if (event.getResponse().discount_list == null || event.getResponse().discount_list.size() == 0 || !TextUtils.isEmpty(product.third_platform_business_code)) {
                OrderBean orderBean = new OrderBean(videoId, product.product_id, product.product_name, product.product_fee_id, product.product_fee_name, product.price, "", product.product_name, "1", product.price, videoId, videoType, videoName, "", product.product_intro, 0, 1, product.cp_id, product.third_platform_business_code, product.third_platform_buy_address);
                tempOrderList.add(orderBean);
            } else {
                for (N219A12AAAGetProductDiscountList.Discount discount : event.getResponse().discount_list) {
                    N219A5AAAGetBuyProductList.Product product1 = productMap.get(event.getResponse().product_id);
                    String orderPrice = parseDiscount(product1, discount);
                    // A missing VIP level parses to 0 and a missing purchase count to 1.
                    OrderBean orderBean = new OrderBean(videoId, product1.product_id, product1.product_name, product1.product_fee_id, product1.product_fee_name, product1.price, discount.ruler_id, discount.ruler_name_chn, discount.need_purchased_times, orderPrice, videoId, videoType, videoName, "", product1.product_intro, BaseUtils.string2Int(discount.need_vip_level, 0), BaseUtils.string2Int(discount.need_purchased_times, 1), product1.cp_id, product.third_platform_business_code, product.third_platform_buy_address);
                    tempOrderList.add(orderBean);
                }
            }

            orderBeanList.clear();
            orderBeanList.addAll(tempOrderList);
            productAdapter.notifyDataSetChanged();
        }
        loadStatusView.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveGetPublicImage(VIPPrivilegeEvent event) {
        if (event.getPrivilegeList() != null) {
            findViewById(R.id.privilege_layout).setVisibility(View.VISIBLE);
            privilegeList.clear();
            privilegeList.addAll(event.getPrivilegeList());
            privilegeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finishes the screen when the authorization check reports state "0"; the progress view shown
     * before the check is dismissed for every result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveCheckEvent(VIPCheckResult event) {
        if (queryProgressView != null) {
            queryProgressView.dismiss();
        }
        if (event.getResponse() != null && event.getResponse().result != null
                && event.getResponse() != null) {
            if (event.getResponse().result.state.equals("0")) {
                finish();
            }
        }
    }

    /**
     * Computes the order price for one discount rule and also stores it in the rule's totalPrice.
     * For fixed_price the discount is the price itself, so "20" gives "20.00". For discount it is
     * price times count times the factor, so price "10", count "3" and factor "0.8" give "24.00".
     * For full_off the reduction is taken only when price times count reaches the threshold, so 10
     * times 3 is 30, which reaches 25, and a discount of 5 leaves "25.00". Any other type gives
     * "0.00".
     */
    private String parseDiscount(N219A5AAAGetBuyProductList.Product product, N219A12AAAGetProductDiscountList.Discount discount) {
        float totalPrice = 0;
        if ("fixed_price".equals(discount.discount_type.type_name)) {
            totalPrice = Tools.string2float(discount.discount);
        } else if ("discount".equals(discount.discount_type.type_name)) {
            totalPrice = Tools.string2float(product.price) * Tools.string2float(discount.need_purchased_times) * Tools.string2float(discount.discount);
        } else if ("full_off".equals(discount.discount_type.type_name)) {
            totalPrice = Tools.string2float(product.price) * Tools.string2float(discount.need_purchased_times);
            if (totalPrice >= Tools.string2float(discount.ext_datas.full_off)) {
                totalPrice -= Tools.string2float(discount.discount);
            }
        }
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        discount.totalPrice = String.format("%.2f", totalPrice);
        return discount.totalPrice;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vip_agreement:
                VipProtocolActivity.forward(this);
                break;
            // Only reachable for guests, since initUserInfo removes this listener once the user is
            // logged in.
            case R.id.user_layout:
                startActivityForResult(new Intent(VIPActivity.this, LoginActivity.class), REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * After login or a web payment the header and products are reloaded, and when the screen was
     * opened for a media item its authorization is checked again; a successful check ends the
     * screen through receiveCheckEvent. Every result is also passed to the current pay controller
     * so it can finish its own flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE || requestCode == REQUEST_CODE_WEB_PAY) {
            initUserInfo();
            requestProducts();
            if (mediaParams != null) {
                queryProgressView.show(R.string.txt_query_user_auth);
                vipRequestManager.checkAuthByParams(mediaParams);
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_BEFORE_PAY_HISTORY && resultCode == 42) {
            startActivity(new Intent(this, PayHistoryActivity.class));
        }
        if (payController != null) {
            payController.payActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Resets the state of the previous load and cancels its requests, so late responses from an
     * earlier user or token cannot mix into the new list. Content stays hidden until the first
     * discount response arrives.
     */
    private void requestProducts() {
        loadStatusView.showProgress();
        findViewById(R.id.content_layout).setVisibility(View.GONE);
        productMap.clear();
        tempOrderList.clear();
        vipRequestManager.cancelAllRequest();
        vipRequestManager.getProductList(productId);
    }


    /**
     * With false, the back key can no longer leave the screen, and only an open pay popup still
     * reacts to it.
     */
    public void setEnableBackBtn(boolean enableBackBtn) {
        this.isEnableBackBtn = enableBackBtn;
    }
}
