package com.dalnorix.kork.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.FreshInstall;
import com.dalnorix.kork.entity.N217UserRegist;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.page.payhistory.PayHistoryActivity;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.request.APIParams;
import com.dalnorix.stub.server.StandIns;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valsarex.kanku.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pinwheel.agility.net.HttpClientAgent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying VIP from the user centre: a user registered at the stand-in logs in on the screens, opens
 * the VIP page from "Me" and buys a product. Nothing pays unless the test marks the order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class VIPActivityTest {
    /** The stand-in's one-month product. */
    private static final String MONTH = "VIP 1 \u0626\u0627\u064a";
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        FreshInstall.reset();
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
        app.click("btn_confirm");
        // The notice to register a new user.
        assertTrue(app.runUntil(() -> app.find("Cancel") != null, 20000));
        app.click("Cancel");
    }

    @After
    public void tearDown() throws Exception {
        // The screens are closed so that none stays subscribed to the app's events after the test.
        while (app.top() != null) {
            app.top().finish();
            app.run(100);
        }
        WXAPIFactory.setPaidForTest(false);
        servers.stop();
        FreshInstall.reset();
    }

    @Test
    public void purchaseEndsUnpaid() throws Exception {
        // A phone of the stand-in's data-package list is offered the data package first.
        openVipPage("13300000001");
        buy(MONTH);
        app.click(string(R.string.common_buy));
        assertTrue(app.runUntil(() -> popup() != null, 10000));
        popup().getContentView().findViewById(R.id.wx).performClick();
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains(string(R.string.txt_pay_fail)), 10000));

        assertEquals(2, servers.api.orderIds().size());
        assertTrue(servers.api.requests().toString().contains("flow_bag_pay"));
        assertTrue(servers.api.requests().toString().contains("weixinpay_app_pay"));
        assertFalse(AccountManager.getInstance().isUserVip());
        assertTrue(app.texts().contains(string(R.string.txt_user_not_vip)));
    }

    @Test
    public void purchaseMarkedPaidMakesTheUserVip() throws Exception {
        WXAPIFactory.setPaidForTest(true);
        openVipPage("13800000001");
        buy(MONTH);
        // WeChat answers paid; the app then polls the order until the stand-in has it paid.
        assertTrue(app.runUntil(() -> servers.api.requests().toString().contains("business_status_query"), 10000));
        assertFalse(AccountManager.getInstance().isUserVip());
        servers.api.markOrderPaid(servers.api.orderIds().get(0));

        assertTrue(app.texts().toString(), app.runUntil(() -> AccountManager.getInstance().isUserVip(), 15000));
        String until = AccountManager.getInstance().getCurrentUserInfo().user_level_end_time.split(" ")[0];
        assertTrue(app.runUntil(() -> app.texts().contains(app.top().getString(R.string.txt_vip_time, until)), 5000));
    }

    @Test
    public void payHistoryListsTheOrder() throws Exception {
        openVipPage("13800000002");
        buy(MONTH);
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains(string(R.string.txt_pay_fail)), 10000));
        app.click(string(R.string.pay_history));
        assertTrue(app.texts().toString(), app.runUntil(() -> app.top() instanceof PayHistoryActivity
                && app.texts().contains(string(R.string.pay_history_price) + ": 10.0\u00a5"), 10000));
        assertTrue(app.texts().contains(string(R.string.pay_history_this_week)));
        assertTrue(app.texts().contains(MONTH));
    }

    /**
     * Registers the phone at the stand-in, logs in on the login screen from "Me" and opens the VIP
     * page, which lists the stand-in's products.
     */
    private void openVipPage(String phone) throws Exception {
        call(new N217VerifyCode(phone));
        call(new N217UserRegist(phone, "secret1", servers.api.verifyCode(phone)));
        tap(string(R.string.tab_account));
        app.click("tv_right");
        assertTrue(app.runUntil(() -> app.top() instanceof LoginActivity, 5000));
        ((EditText) app.find("et_account")).setText(phone);
        ((EditText) app.find("et_password")).setText("secret1");
        app.click("tv_login");
        assertTrue(app.runUntil(() -> AccountManager.getInstance().isUserLogin() && app.top() instanceof MainActivity, 10000));
        tap(string(R.string.homeuser_vip_buy));
        assertTrue(app.runUntil(() -> app.top() instanceof VIPActivity && app.texts().contains("10 \u00a5"), 10000));
        assertTrue(app.texts().contains("100 \u00a5"));
    }

    /** Taps the buy button in the product list's row of that product. */
    private void buy(String product) {
        ViewGroup list = app.top().findViewById(R.id.product_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (product.equals(((TextView) row.findViewById(R.id.product_name)).getText().toString())) {
                row.findViewById(R.id.product_active).performClick();
                return;
            }
        }
        throw new AssertionError(product + " not listed");
    }

    /** Taps the view showing the text, as a person would (the nearest clickable view around it). */
    private void tap(String text) throws Exception {
        View view = app.find(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.run(300);
    }

    private <T> void call(APIParams<T> api) throws Exception {
        final boolean[] done = new boolean[1];
        api.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<T>() {
            @Override
            public void onDeliverSuccess(T obj) {
                done[0] = true;
            }

            @Override
            public void onDeliverError(Exception e) {
                done[0] = true;
            }
        });
        APIManager.getInstance().execute(api);
        assertTrue(app.runUntil(() -> done[0], 10000));
    }

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
