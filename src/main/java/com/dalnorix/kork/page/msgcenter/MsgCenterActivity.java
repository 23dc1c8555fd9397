/*
 * Shows the locally stored messages as a list, newest first, and lets the user open one or select
 * several and delete them. MsgService supplies the rows, and syncDataAndUI reloads them on every
 * resume and on each MsgRecvEvent, swaps them into the adapter and picks the empty or content
 * view. The editMode flag is shared by the adapter binding, the item click handler and the bottom
 * bar. In edit mode a tap toggles a row's checked flag; otherwise it marks the row read and
 * forwards the row's action through STCMsgModule.parseAction. syncDeleteTV runs after each change
 * to the checked flags so the delete and select-all labels match them.
 */
package com.dalnorix.kork.page.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VodListActivity;
import com.dalnorix.kork.event.MsgRecvEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.msg.STCMsgModule;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.page.signin.SignInActivity;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.bottombar.CheckStateImageView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.cache.ViewReceiver;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Marks a login started from the sign-in action, so onActivityResult continues to sign-in only
     * for that result.
     */
    private static final int REQUEST_CODE_LOGIN_BEFORE_SIGN_IN = 100;

    public static void start(Context context) {
        Intent starter = new Intent(context, MsgCenterActivity.class);
        context.startActivity(starter);
    }

    private RecyclerView recyclerView;
    private BaseQuickAdapter<MsgService.MsgBean, BaseViewHolder> adapter;

    private ActionBarController actionBar;
    private TextView actionBarRightTV;

    /**
     * When true, rows show a checkbox, taps toggle selection instead of opening, and the bottom
     * delete bar is visible; change it only through setEditMode so these stay in step.
     */
    private boolean editMode = false;

    private LoadStatusView loadStatusView;
    private View contentLayout;

    private View bottomLayout;
    private TextView deleteTV;
    private TextView selectAllTV;

    /**
     * Has no database until onCreate hands it this activity; its methods run their queries and
     * call back before returning.
     */
    private MsgService msgService = new MsgService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        // Registered here and unregistered in onDestroy, so recvMsgEvent can fire for the whole
        // lifetime of the activity, not only while it is in front.
        EventBus.getDefault().register(this);
        // Must come before any MsgService call, because the service needs the database helper it
        // takes here.
        this.msgService.onCreate(this);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        this.actionBar = new ActionBarController(this.findViewById(R.id.action_bar));
        this.bottomLayout = this.findViewById(R.id.layout_bottom);
        this.deleteTV = (TextView) this.findViewById(R.id.tv_delete);
        this.selectAllTV = (TextView) this.findViewById(R.id.tv_select_all);
        this.contentLayout = this.findViewById(R.id.layout_content);
        this.loadStatusView = (LoadStatusView) this.findViewById(R.id.load_status_view);

        this.deleteTV.setOnClickListener(this);
        this.selectAllTV.setOnClickListener(this);

        this.initActionBar();
        this.initRecyclerView();
        // The list is not filled here; onResume, which follows onCreate, does the first load and
        // replaces this progress view.
        this.showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up any change made to the stored messages while another
        // screen was in front.
        this.syncDataAndUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.msgService.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvMsgEvent(MsgRecvEvent msgRecvEvent) {
        this.syncDataAndUI();
    }

    /**
     * Rebuilds every row from the database, so all checked flags come back false. It then
     * refreshes the delete bar labels and chooses the empty or content state.
     */
    private void syncDataAndUI() {
        this.msgService.getMsgBeans(new Action2<List<MsgService.MsgBean>, Exception>() {
            @Override
            public void call(List<MsgService.MsgBean> msgBeans, Exception err) {
                if (err != null) {
                    // On a failed query the rows already shown are kept; the empty view appears
                    // only if the adapter holds nothing.
                    if (adapter.getData().isEmpty()) showEmpty();
                } else {
                    adapter.setNewData(msgBeans);
                    syncDeleteTV();
                    if (msgBeans.isEmpty()) showEmpty();
                    else showContent();
                }
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        DividerItemDecoration decor = new DividerItemDecoration(MsgCenterActivity.this, DividerItemDecoration.VERTICAL);
        decor.setDrawable(MsgCenterActivity.this.getResources().getDrawable(R.drawable.divider_msg_center));
        this.recyclerView.addItemDecoration(decor);
        this.adapter = new BaseQuickAdapter<MsgService.MsgBean, BaseViewHolder>(R.layout.item_msg_center_msg) {
            // Only the day is shown; the time of day within send_time is dropped.
            private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            @Override
            protected void convert(BaseViewHolder helper, MsgService.MsgBean item) {
                CheckStateImageView selectChk = (CheckStateImageView) helper.getView(R.id.chk_select);
                TextView dateTV = (TextView) helper.getView(R.id.tv_date);
                TextView senderTV = (TextView) helper.getView(R.id.tv_sender);
                TextView briefTV = (TextView) helper.getView(R.id.tv_brief);
                ImageView avatarIV = (ImageView) helper.getView(R.id.iv_avatar);
                ImageView unreadIV = (ImageView) helper.getView(R.id.iv_unread);

                dateTV.setText(this.sdf.format(item.date));
                senderTV.setText(item.senderName);
                briefTV.setText(item.title);

                ViewReceiver.OptionsBuilder optionsBuilder = new ViewReceiver.OptionsBuilder();
                optionsBuilder.setDefaultRes(R.drawable.ic_msg_center_default_avatar);
                // The default avatar drawable is passed as the fallback image for the sender
                // avatar.
                BitmapLoader.getInstance().setBitmap(avatarIV, item.senderAvatar, optionsBuilder);

                if (item.isRead) unreadIV.setVisibility(View.GONE);
                else unreadIV.setVisibility(View.VISIBLE);

                // Checkbox visibility follows editMode at bind time, so switching modes needs a
                // full notifyDataSetChanged to reach rows already on screen.
                if (MsgCenterActivity.this.editMode) {
                    selectChk.setVisibility(View.VISIBLE);
                    selectChk.setChecked(item.checked);
                } else
                    selectChk.setVisibility(View.GONE);
            }
        };
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                final MsgService.MsgBean msgBean = (MsgService.MsgBean) adapter.getItem(position);
                if (MsgCenterActivity.this.editMode) {
                    msgBean.checked = !msgBean.checked;
                    syncDeleteTV();
                    // Header views shift adapter positions, so the header count is added to the
                    // data position before notifying; with one header, data row 2 is adapter
                    // position 3.
                    adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
                } else {
                    // The row is marked read in memory and redrawn at once. The outcome of the
                    // database write is not checked, so a failed write leaves the row shown as
                    // read until the next reload.
                    if (!msgBean.isRead) {
                        msgBean.isRead = true;
                        MsgCenterActivity.this.msgService.setRead(msgBean.id, new Action1<Exception>() {
                            @Override
                            public void call(Exception err) {
                                // result is ignored
                            }
                        });
                        adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
                    }

                    // Each callback below starts a different screen for the message's action and
                    // parameters. An unsupported action opens the detail page, as openMsgDetail
                    // does.
                    STCMsgModule.parseAction(msgBean.action, msgBean.actionParams, new STCMsgModule.ParseActionResultCallback() {
                        @Override
                        public void openWeb(String url) {
                            BusinessActivity.forward(MsgCenterActivity.this, url);
                        }

                        @Override
                        public void openSpecialPage(String specialName, String specialId) {
                            ColumnListActivity.forward(MsgCenterActivity.this, specialName, specialId);
                        }

                        @Override
                        public void openPlayer(PlayerActivity.Builder builder) {
                            PlayerActivity.forward(MsgCenterActivity.this, builder.create());
                        }

                        @Override
                        public void openMsgDetail() {
                            MsgDetailActivity.start(MsgCenterActivity.this, msgBean.id);
                        }

                        @Override
                        public void openMediaAssetList(String mediaAssetName, String mediaAssetId, String categoryId) {
                            VodListActivity.forward(MsgCenterActivity.this, mediaAssetName, mediaAssetId, categoryId);
                        }

                        @Override
                        public void openSigninPage() {
                            // A logged-in user goes straight to sign-in; anyone else is sent to
                            // login first and continues in onActivityResult under
                            // REQUEST_CODE_LOGIN_BEFORE_SIGN_IN.
                            if (AccountManager.getInstance().isUserLogin())
                                SignInActivity.forward(MsgCenterActivity.this);
                            else
                                MsgCenterActivity.this.startActivityForResult(new Intent(MsgCenterActivity.this, LoginActivity.class), REQUEST_CODE_LOGIN_BEFORE_SIGN_IN);
                        }

                        @Override
                        public void unsupportedAction() {
                            MsgDetailActivity.start(MsgCenterActivity.this, msgBean.id);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN_BEFORE_SIGN_IN) {
            // Only ACTIVITY_RESULT_LOGIN_OK continues to sign-in. Any other result leaves the user
            // on this screen.
            if (resultCode == LoginActivity.ACTIVITY_RESULT_LOGIN_OK)
                SignInActivity.forward(this);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no rows checked the delete label is plain and disabled; otherwise it is the delete_n
     * text with the count, for example 3 when three rows are checked. The select-all label
     * switches to unselect_all when every row is checked, and also for an empty list, because 0
     * equals 0.
     */
    private void syncDeleteTV() {
        int checkedCnt = this.getCheckedCount();
        if (checkedCnt == 0) {
            this.deleteTV.setText(R.string.delete);
            this.deleteTV.setEnabled(false);
        } else {
            this.deleteTV.setText(this.getString(R.string.delete_n, checkedCnt));
            this.deleteTV.setEnabled(true);
        }

        if (checkedCnt == this.adapter.getData().size())
            this.selectAllTV.setText(R.string.unselect_all);
        else
            this.selectAllTV.setText(R.string.select_all);
    }

    /**
     * A linear count over all rows, recomputed on each call rather than kept in a field.
     */
    private int getCheckedCount() {
        int checkedCnt = 0;
        for (MsgService.MsgBean msgBean : this.adapter.getData()) {
            if (msgBean.checked) checkedCnt += 1;
        }
        return checkedCnt;
    }

    private void initActionBar() {
        this.actionBar.setTitle(this.getString(R.string.b_title_msg_center));

        this.actionBarRightTV = this.actionBar.addText2Right(this.getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand text button flips edit mode on every tap.
                MsgCenterActivity.this.setEditMode(!MsgCenterActivity.this.editMode);
            }
        });
    }

    private void setEditMode(boolean newEditMode) {
        // A call with the current mode does nothing, so the selection is not cleared again.
        if (this.editMode != newEditMode) {
            this.editMode = newEditMode;

            if (this.editMode) {
                for (MsgService.MsgBean msgBean : this.adapter.getData()) {
                    // Entering edit mode always starts with nothing selected.
                    msgBean.checked = false;
                }
                this.actionBarRightTV.setText(R.string.msg_center_cancel);
                this.bottomLayout.setVisibility(View.VISIBLE);
            } else {
                this.actionBarRightTV.setText(R.string.edit);
                this.bottomLayout.setVisibility(View.GONE);
            }

            this.syncDeleteTV();

            // Needed so every visible row rebinds and shows or hides its checkbox.
            this.adapter.notifyDataSetChanged();
        }
    }

    private void showLoading() {
        this.loadStatusView.showProgress();
        this.contentLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        this.loadStatusView.showEmpty();
        this.contentLayout.setVisibility(View.GONE);
        // The edit button is hidden while there is nothing to edit; showContent makes it visible
        // again.
        this.actionBarRightTV.setVisibility(View.GONE);
    }

    private void showContent() {
        this.loadStatusView.dismiss();
        this.contentLayout.setVisibility(View.VISIBLE);
        this.actionBarRightTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // Deleting every row asks for confirmation first, while deleting some of them runs
                // at once.
                if (this.getCheckedCount() == this.adapter.getData().size())
                    new AlertDialog(this)
                            .builder()
                            .setMsg(this.getString(R.string.confirm_delete_all_msg))
                            .setPositiveButton(this.getString(R.string.txt_confirm_delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteCheckedAndSyncUI();
                                }
                            })
                            .setNegativeButton(this.getString(R.string.txt_cancel), null)
                            .show();
                else
                    this.deleteCheckedAndSyncUI();
                break;
            case R.id.tv_select_all:
                // The direction comes from the label itself. If it reads select_all, every row is
                // checked; otherwise every row is cleared, and syncDeleteTV then flips the label.
                boolean check = this.getString(R.string.select_all).equals(this.selectAllTV.getText().toString());
                for (MsgService.MsgBean msgBean : this.adapter.getData()) {
                    msgBean.checked = check;
                }
                this.syncDeleteTV();
                this.adapter.notifyDataSetChanged();
                break;
        }
    }

    private void deleteCheckedAndSyncUI() {
        // The ids of the checked rows are collected from the current adapter data and removed in
        // one service call.
        List<String> deleteIds = new ArrayList<>();
        for (MsgService.MsgBean msgBean : this.adapter.getData()) {
            if (msgBean.checked)
                deleteIds.add(msgBean.id);
        }
        this.msgService.deleteMsgs(deleteIds, new Action1<Exception>() {
            @Override
            public void call(Exception err) {
                if (err != null)
                    CustomToast.show(MsgCenterActivity.this, getString(R.string.delete_fail));
                else {
                    // The reload runs first and replaces the rows before edit mode is left. The
                    // service calls back before returning, so setEditMode then hides the bar over
                    // the fresh list.
                    MsgCenterActivity.this.syncDataAndUI();
                    setEditMode(false);
                }
            }
        });
    }
}
