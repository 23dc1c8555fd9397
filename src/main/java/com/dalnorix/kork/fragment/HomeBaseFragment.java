/*
 * Base for home fragments that wait on N36 metadata: each instance registers with the default
 * EventBus in onCreate, unregisters in onDestroy, and receives N1 and N36 events on the main
 * thread. A failed N1 response shows an error with a retry, while an N36 response hides the loader
 * and is passed to the subclass through n36Return. Subclasses must assign loadStatusView, because
 * both handlers do nothing while it is null.
 */
package com.dalnorix.kork.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.event.N1Event;
import com.dalnorix.kork.event.N36Event;
import com.dalnorix.kork.request.BaseRequestController;
import com.dalnorix.kork.view.LoadStatusView;
import com.valsarex.kanku.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 需要获取N36数据的阶段
 * extend: 用于监听N36（详情见 HomeCategoryFragment） 同时加载 loadStatusView （加载中、加载失败）
 */
public abstract class HomeBaseFragment extends BaseFragment {

    /**
     * Created for each fragment in onCreate; the retry handlers here and in subclasses use it.
     */
    protected BaseRequestController baseRequestController;
    protected LoadStatusView loadStatusView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseRequestController = new BaseRequestController();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void n1EventReceive(N1Event event) {
        // Only a null N1 response counts as a failure; the retry click shows progress again and
        // calls start on the request controller.
        if (event.getResponse() == null) {
            if (loadStatusView != null) {
                loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStatusView.showProgress();
                        baseRequestController.start();
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void N36Receive(N36Event event) {
        // While no status view has been assigned, the N36 response is dropped rather than
        // delivered, so n36Return never runs before a subclass has set the field.
        if (loadStatusView != null) {
            loadStatusView.dismiss();
            n36Return(event.getResponse());
        }
    }

    protected abstract void n36Return(N36MetaData.Response response);

}
