/*
 * Shows the user home screen: a header with name, avatar and two buttons, and a disk of coloured
 * round shortcut tiles. onCreate registers with EventBus and builds the tile list, and
 * onCreateView binds the views and draws the header and tiles. onResume, becoming visible again
 * and a UserInfoChangedEvent redraw the header, while an N1Event with a response rebuilds the
 * tiles. One onClick serves the tiles, keyed by icon id, and the header buttons. When logged out
 * these mean register and log in; when logged in they mean log out or switch user, after a
 * confirmation dialog.
 */
package com.dalnorix.kork.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.CollectActivity;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.RecommendActivity;
import com.dalnorix.kork.activity.RecommendCodeActivity;
import com.dalnorix.kork.activity.RecordActivity;
import com.dalnorix.kork.activity.RegistActivity;
import com.dalnorix.kork.activity.SettingActivity;
import com.dalnorix.kork.activity.VIPActivity;
import com.dalnorix.kork.entity.N215ALoginOutInfo;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.event.N1Event;
import com.dalnorix.kork.event.UserInfoChangedEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.DiskView;
import com.dalnorix.kork.view.NewCategoryItemView;
import com.dalnorix.kork.view.RoundNetworkImageView;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeUserFragment extends BaseFragment implements View.OnClickListener {
    private DiskView diskView;
    private TextView userNameTv;
    private TextView quitTv;
    private TextView switchUserTv;
    private RoundNetworkImageView headImage;
    private AccountManager mAccountManager;

    /**
     * Tile descriptions in display order; initBean rebuilds the list, refreshDiskView draws from
     * it and onClick reads entries back through view tags.
     */
    List<CircleBean> beanList = new ArrayList<>();

    public static HomeUserFragment newInstance() {
        HomeUserFragment homeFragment = new HomeUserFragment();
        return homeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the fragment receives events for its
        // whole lifetime, including while hidden.
        EventBus.getDefault().register(this);
        mAccountManager = AccountManager.getInstance();
        // The list is built before onCreateView so refreshDiskView has tiles to draw.
        initBean();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_account, container, false);

        diskView = (DiskView) rootView.findViewById(R.id.disk);
        headImage = (RoundNetworkImageView) rootView.findViewById(R.id.img_head);
        userNameTv = (TextView) rootView.findViewById(R.id.user_name);
        quitTv = (TextView) rootView.findViewById(R.id.tv_quit);
        switchUserTv = (TextView) rootView.findViewById(R.id.tv_switch_user);
        quitTv.setOnClickListener(this);
        switchUserTv.setOnClickListener(this);

        // The views are bound at this point, so refreshUI passes its null check and fills the
        // header.
        refreshUI();
        refreshDiskView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header each time the fragment resumes, so a login or logout done in another
        // activity shows on return.
        refreshUI();
    }

    /**
     * fragment重新显示时刷新界面
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change from hidden to shown redraws; hiding does nothing.
        if (!hidden) {
            refreshUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void n1EventReceive(N1Event event) {
        // Only an event carrying a response rebuilds the list, which re-reads
        // display_member_interface, and then redraws the disk.
        if (event.getResponse() != null) {
            initBean();
            refreshDiskView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserInfoChanged(UserInfoChangedEvent event) {
        refreshUI();
    }

    /**
     * Six tiles are always added; the member tile goes fourth, after collect, only when the global
     * param "display_member_interface" equals "1". For example, "1" gives seven tiles, while any
     * other value gives six; null also gives six, because "1".equals handles it.
     */
    private void initBean() {
        beanList.clear();
        beanList.add(new CircleBean(0xff39bca5, R.mipmap.ic_setting, R.string.txt_setting));
        beanList.add(new CircleBean(0xff8e5cd4, R.drawable.ic_com_recom_code, R.string.homeuser_recom_code));
        beanList.add(new CircleBean(0xffdc5562, R.mipmap.ic_collect, R.string.txt_collect));
        if ("1".equals(ConstantUtils.getGlobalParams("display_member_interface"))) {
            beanList.add(new CircleBean(0xffec6941, R.mipmap.icon_member, R.string.txt_vip));
        }
        beanList.add(new CircleBean(0xfffac190, R.mipmap.ic_record, R.string.txt_record));
        beanList.add(new CircleBean(0xffb1bc39, R.mipmap.ic_share, R.string.txt_share));
        beanList.add(new CircleBean(0xff71b8dd, R.mipmap.ic_traffic, R.string.txt_traffic));
    }

    private void refreshDiskView() {
        diskView.init();
        for (int i = 0; i < beanList.size(); i++) {
            // A fresh NewCategoryItemView is built for each list entry on every call.
            NewCategoryItemView itemView = new NewCategoryItemView(getContext());
            itemView.setFillInner(true);
            itemView.setText(getResources().getString(beanList.get(i).strResId));
            itemView.setBackgroundColor(beanList.get(i).colorValue);
            itemView.setImageResource(beanList.get(i).imageResId);
            itemView.setClickable(true);
            // 25 raw pixels.
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
            // The CircleBean travels with the view so onClick can tell which tile was tapped.
            itemView.setTag(beanList.get(i));
            itemView.setOnClickListener(this);
            // Each tile gets a fixed 211 by 211 pixel layout before AutoUtils.auto is applied.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(211, 211);
            diskView.addView(itemView, params);
            AutoUtils.auto(itemView, 15, 2);
            // The description is based on the index, so the third tile gets "homeuser__2"; with
            // the member tile present, the record tile moves from index 3 to 4.
            itemView.setContentDescription("homeuser__" + i);
        }
    }

    private void refreshUI() {
        // Skips any call made before onCreateView has bound the views.
        if (userNameTv != null) {
            Boolean isLogin = mAccountManager.isUserLogin();
            final UserInfo userInfo = mAccountManager.getCurrentUserInfo();
            // When logged in, the header shows the user name with quit and switch-user labels;
            // when logged out, it shows the visitor text with register and login labels on the
            // same two buttons.
            if (isLogin) {
                userNameTv.setVisibility(View.VISIBLE);
                userNameTv.setText(userInfo.userName);
                headImage.setBackgroundResource(R.mipmap.has_logged);
                quitTv.setText(getResources().getString(R.string.txt_quit));
                switchUserTv.setText(getResources().getString(R.string.txt_switch_user));
            } else {
                userNameTv.setVisibility(View.VISIBLE);
                userNameTv.setText(R.string.homeuser_visitor);
                headImage.setBackgroundResource(R.mipmap.no_loggin);
                quitTv.setText(getResources().getString(R.string.txt_regist));
                switchUserTv.setText(getResources().getString(R.string.txt_login));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tiles are matched by icon resource id rather than position, so the optional member tile
        // does not shift the other cases.
        if (v instanceof NewCategoryItemView) {
            CircleBean bean = (CircleBean) v.getTag();
            switch (bean.imageResId) {
                case R.drawable.ic_com_recom_code:
                    startActivity(new Intent(getContext(), RecommendCodeActivity.class));
                    break;
                case R.mipmap.ic_collect:
                    CollectActivity.forward(getContext(), getResources().getString(R.string.txt_my_collect),
                            bean.colorValue, R.mipmap.ic_collect);
                    break;
                case R.mipmap.ic_record:
                    RecordActivity.forward(getContext(), getResources().getString(R.string.txt_view_record),
                            bean.colorValue, R.mipmap.ic_record);
                    break;
                case R.mipmap.ic_setting:
                    SettingActivity.forward(getContext());
                    break;
                case R.mipmap.ic_share:
                    RecommendActivity.forward(getContext(), bean.colorValue);
                    break;
                case R.mipmap.ic_traffic:
                    BusinessActivity.forward(getContext(), "3");
                    break;
                case R.mipmap.pay_goods_list:
                    BusinessActivity.forward(getContext(), "1");
                    break;
                case R.mipmap.pay_orders_list:
                    BusinessActivity.forward(getContext(), "2");
                    break;
                case R.mipmap.icon_member:
                    VIPActivity.forward(getContext(), null, false);
                    break;
            }
        }
        // The two header buttons are handled by view id, and their action depends on the login
        // state at click time.
        switch (v.getId()) {
            case R.id.tv_quit:
                // When logged in: confirm, send the logout request, log out locally and redraw the
                // header. When logged out: open registration instead.
                if (mAccountManager.isUserLogin()) {
                    new AlertDialog(getContext()).builder()
                            .setMsg(getResources().getString(R.string.txt_quit_notice))
                            .setPositiveButton(getResources().getString(R.string.txt_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // userLoginOut runs first, reading the current user's id and
                                    // token before userLogout is called.
                                    userLoginOut(mAccountManager.getCurrentUserInfo());
                                    mAccountManager.userLogout();
                                    refreshUI();
                                }
                            }).setNegativeButton(getResources().getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                            .show();
                } else {
                    RegistActivity.forward(getContext());
                }
                break;
            case R.id.tv_switch_user:
                // When logged in: after confirmation, log out the same way and open the login
                // screen; onResume redraws the header when the fragment comes back. When logged
                // out: open login directly.
                if (mAccountManager.isUserLogin()) {
                    new AlertDialog(getContext()).builder()
                            .setMsg(getResources().getString(R.string.txt_switch_notice))
                            .setPositiveButton(getResources().getString(R.string.txt_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    userLoginOut(mAccountManager.getCurrentUserInfo());
                                    mAccountManager.userLogout();
                                    LoginActivity.forward(getContext());
                                }
                            }).setNegativeButton(getResources().getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                            .show();
                } else {
                    LoginActivity.forward(getContext());
                }
                break;
        }
    }

    /**
     * Builds the logout request from the user's id and token and hands it to APIManager; no
     * response is handled here.
     */
    private void userLoginOut(UserInfo userInfo) {
        final N215ALoginOutInfo n215ALoginOutInfo = new N215ALoginOutInfo(userInfo.userId, userInfo.token);
        APIManager.getInstance().execute(n215ALoginOutInfo);
    }

    /**
     * Tile description: an ARGB background colour, an icon resource id that also keys the onClick
     * dispatch, and a label string resource id.
     */
    class CircleBean {
        int colorValue;
        int imageResId;
        int strResId;

        public CircleBean(int colorValue, int imageResId, int strResId) {
            this.colorValue = colorValue;
            this.imageResId = imageResId;
            this.strResId = strResId;
        }
    }
}
