/*
 * Base for the app's screens. It closes a duplicate launcher start, creates a progress view and
 * ties each screen to a page-analytics tracker. onCreate picks a page id from the concrete
 * subclass and wraps it in an ISTCPage. onStart then reports ready and loaded, and onStop reports
 * leave, but only when an activity is visible, a tracker exists and BigDataManager reporting is
 * on. If a subclass sets the shared input popup, it is dismissed on back and on destroy.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.data.acquisition.beanExternal.PageParams;
import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.page.home.column.ColumnActivity;
import com.dalnorix.kork.page.msgcenter.MsgCenterActivity;
import com.dalnorix.kork.page.msgcenter.MsgDetailActivity;
import com.dalnorix.kork.page.payhistory.PayHistoryActivity;
import com.dalnorix.kork.page.regist_agreement.RegistAgreementActivity;
import com.dalnorix.kork.page.signin.SignInActivity;
import com.dalnorix.kork.page.signin.SignInRuleActivity;
import com.dalnorix.kork.view.ProgressView;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity {
    /**
     * True until the first onStart finishes, so a subclass that reports loading itself skips the
     * automatic loaded event only on that first start.
     */
    private boolean isOnStartFirst = true;
    /**
     * Stays null for subclasses that no pageCreate branch matches, which turns off every analytics
     * call below.
     */
    protected ISTCPage stcPage;

    public ProgressView mDilaog;

    /**
     * Never assigned here; subclasses set it, and onBackPressed and onDestroy close it when it is
     * showing.
     */
    protected InputMethodPop inputMethodPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher start on top of an existing task just closes this duplicate
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (this.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }
        // Created only after the duplicate check, so a finished duplicate keeps mDilaog null.
        mDilaog = new ProgressView(this);

        pageCreate(); // 页面创建
    }

    private void pageCreate() {
        // The first matching instanceof wins, so each subclass maps to one page id; a screen that
        // is not listed gets no tracker.
        if (this instanceof VodListActivity) {
            stcPage = getStcPage(PagePathType.p_list_video.name());
        } else if (this instanceof VodActivity || this instanceof LiveActivity) {
            stcPage = getStcPage(PagePathType.p_player.name());
        } else if (this instanceof VIPActivity) {
            stcPage = getStcPage(PagePathType.p_vip.name());
        } else if (this instanceof LoginActivity) {
            stcPage = getStcPage(PagePathType.p_login.name());
        } else if (this instanceof RegistActivity) {
            stcPage = getStcPage(PagePathType.p_register.name());
        } else if (this instanceof ResetPasswordActivity) {
            stcPage = getStcPage(PagePathType.p_reset_password.name());
        } else if (this instanceof RecommendActivity) {
            stcPage = getStcPage(PagePathType.p_share.name());
        } else if (this instanceof AboutActivity) {
            stcPage = getStcPage(PagePathType.p_about.name());
        } else if (this instanceof SettingActivity) {
            stcPage = getStcPage(PagePathType.p_setting.name());
        } else if (this instanceof MultiscreenControllerActivity || this instanceof MultiscreenInputActivity) {
            stcPage = getStcPage(PagePathType.p_multi_screen.name());
        } else if (this instanceof CollectActivity) {
            stcPage = getStcPage(PagePathType.p_user_collect.name());
        } else if (this instanceof RecordActivity) {
            stcPage = getStcPage(PagePathType.p_user_history.name());
        } else if (this instanceof SearchActivity) {
            stcPage = getStcPage(PagePathType.p_search.name());
        } else if (this instanceof RecommendCodeActivity) {
            stcPage = getStcPage(PagePathType.p_recommend_code.name());
        } else if (this instanceof BusinessActivity) {
            stcPage = getStcPage(PagePathType.p_business.name());
        } else if (this instanceof HelpActivity) {
            stcPage = getStcPage(PagePathType.p_help.name());
        } else if (this instanceof VipProtocolActivity) {
            stcPage = getStcPage(PagePathType.p_vip_protocol.name());
        } else if (this instanceof ColumnListActivity) {
            stcPage = getStcPage(PagePathType.p_column.name());
        }else if (this instanceof SignInActivity) {
            stcPage = getStcPage(PagePathType.p_sign_in.name());
        }else if (this instanceof SignInRuleActivity) {
            stcPage = getStcPage(PagePathType.p_sign_in_rule.name());
        } else if (this instanceof PayHistoryActivity) {
            stcPage = getStcPage(PagePathType.p_pay_history.name());
        } else if (this instanceof RegistAgreementActivity) {
            stcPage = getStcPage(PagePathType.p_register_agreement.name());
        } else if (this instanceof MsgCenterActivity) {
            stcPage = getStcPage(PagePathType.p_msg_center.name());
        } else if (this instanceof MsgDetailActivity) {
            stcPage = getStcPage(PagePathType.p_msg_detail.name());
        } else if (this instanceof ColumnActivity) {
            stcPage = getStcPage(PagePathType.p_independent_column.name());
        }
    }

    /**
     * Hands the tracker library an IPageData whose params use pageId as both id and name, with the
     * event value built by the overridable createPageParams.
     */
    protected ISTCPage getStcPage(final String pageId) {
        return STCBigData.pageCreate(new IPageData() {
            @Override
            public PageParams getPageParams() {
                return new PageParams(pageId, pageId, createPageParams(pageId));
            }
        });
    }

    /**
     * Hook for subclasses to attach extra values to the page event; by default the event carries
     * just the id.
     */
    protected PageEventValue createPageParams(String pageId) {
        return new PageEventValue(pageId);
    }

    /**
     * The empty body skips the superclass call, so no view or fragment state goes into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        // pageReady is sent before super.onStart. Loaded follows at once unless a subclass reports
        // it manually and this is the first start. For example, a subclass returning true gets
        // only pageReady on launch, then both events after it comes back from another screen.
        if (App.instance.hasActivityVisible() && stcPage != null && BigDataManager.isOpenReport()) {
            stcPage.pageReady();
            if (!isManualReportBigDataLoaded() || !isOnStartFirst) {
                reportBigDataPageLoaded();
            }
        }
        super.onStart();
        isOnStartFirst = false;
    }

    /**
     * Subclasses return true to send pageLoaded themselves through reportBigDataPageLoaded.
     */
    protected boolean isManualReportBigDataLoaded() {
        return false;
    }

    protected void reportBigDataPageLoaded() {
        if (stcPage != null && BigDataManager.isOpenReport()) {
            stcPage.pageLoaded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same three conditions as onStart, so a page that never reported ready does not
        // report leave.
        if (App.instance.hasActivityVisible() && stcPage != null && BigDataManager.isOpenReport()) {
            stcPage.pageLeave();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(inputMethodPop!=null && inputMethodPop.isShowing()){
            inputMethodPop.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the input popup; only when no popup is showing does the activity
        // handle back. Any exception thrown here is dropped.
        try {
            if (inputMethodPop != null && inputMethodPop.isShowing()) {
                inputMethodPop.dismiss();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ignore) {
        }
    }
}
