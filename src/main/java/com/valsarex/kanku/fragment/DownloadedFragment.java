/*
 * Shows the list of finished downloads, loaded from FileService as the rows with status 1, and
 * keeps the host's edit control in step with that list. The host's OnDownEditListener comes
 * through getInstance or, for a restored instance, from LeaveActivity in onActivityCreated.
 * setEditListener tells the host the current edit type and whether its control should show, and
 * registers ondownBtnlistener so the host can switch this page in and out of edit mode. onResume
 * reloads the list in place and posts to handler, which refreshes the adapter and the control's
 * visibility.
 */
package com.valsarex.kanku.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.service.FileService;
import com.valsarex.kanku.LeaveActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.adapter.DownloadedAdapter;

import java.util.List;
import java.util.Map;

/**
 * 已下载的内容 Fragment.
 */
public class DownloadedFragment extends Fragment {

    private ListView listView;

    Context context;

    FileService fileService = null;
    /**
     * Here the value edit is the normal mode with the bottom bar hidden; any other value shows the
     * bar and is passed to the adapter.
     */
    LeaveActivity.EditType type = LeaveActivity.EditType.edit;
    private View editLL;

    Handler handler;
    DownloadedAdapter downloadedAdapter;

    /**
     * The adapter holds this same list object, so it is refilled in place and never replaced.
     */
    List<Map> listItem;

    LeaveActivity.OnDownEditListener ondownEditlistener;

    /**
     * The listener is kept in a field rather than in the arguments. A restored instance, which
     * does not pass through this method, takes it from LeaveActivity in onActivityCreated.
     */
    public static DownloadedFragment getInstance(LeaveActivity.OnDownEditListener ondownEditlistener) {
        DownloadedFragment fragment = new DownloadedFragment();
        fragment.ondownEditlistener = ondownEditlistener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.downloaded, container, false);

        if (rootView != null) {
            listView = (ListView) rootView.findViewById(R.id.downloaded_list);
        }

        // Bottom bar with the positive and negative buttons, visible only while type is not edit.
        editLL = rootView.findViewById(R.id.downloaded_ll);

        rootView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = LeaveActivity.EditType.edit;
                setEditListener();
                editLL.setVisibility(View.GONE);
                downloadedAdapter.setEdittype(type);
            }
        });

        // 删除 item.
        rootView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = LeaveActivity.EditType.edit;
                setEditListener();
                editLL.setVisibility(View.GONE);
                // Both buttons return to edit mode first; only this one then asks the adapter to
                // delete.
                downloadedAdapter.deleteItem();
            }
        });

        context = getActivity();

        fileService = FileService.getInstance(context);
        // Status 1 is the value DownloadingFragment writes through updateStatus when a download
        // completes, so finished downloads appear here.
        listItem = fileService.getDataByStatus(1);

        // Built on the main thread, so its messages run there. The adapter gets this handler in
        // initView and may post to it.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.getData() != null) {
                    Bundle bundle = msg.getData();
                    // Only a message carrying "servlet" set to true refreshes. A false flag or a
                    // missing key is ignored.
                    if (bundle.containsKey("servlet")) {
                        boolean isFlg = bundle.getBoolean("servlet");
                        if (isFlg) {
                            downloadedAdapter.notifyDataSetChanged();
                            if (downloadedAdapter.getCount() > 0) {
                                ondownEditlistener.isVisibility(View.VISIBLE);
                            } else {
                                ondownEditlistener.isVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        };

        initView();

        return rootView;
    }


    /**
     * This can run before onCreateView. Then the adapter is still null, and setEditListener
     * reports the control as visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setEditListener();
        }
    }

    private void setEditListener() {
        ondownEditlistener.setEditType(type);
        // A null adapter falls to the else branch. For example, before the view exists the control
        // is VISIBLE; with zero rows it is GONE.
        if (downloadedAdapter != null && downloadedAdapter.getCount() <= 0) {
            ondownEditlistener.isVisibility(View.GONE);
        } else {
            ondownEditlistener.isVisibility(View.VISIBLE);
        }
        // Registering again each time the page becomes visible makes the host's button act on
        // whichever page is showing.
        ondownEditlistener.onDownBtnListener(ondownBtnlistener);
    }

    /**
     * Called by the host when its edit button changes mode; keeps type, the bar and the adapter's
     * mode together.
     */
    private LeaveActivity.onDownBtnListener ondownBtnlistener = new  LeaveActivity.onDownBtnListener() {
        @Override
        public void setEditType(LeaveActivity.EditType edittype) {
            type = edittype;
            if (type != LeaveActivity.EditType.edit) {
                editLL.setVisibility(View.VISIBLE);
            } else {
                editLL.setVisibility(View.GONE);
            }
            downloadedAdapter.setEdittype(type);
        }
    };


    public void initView() {
        downloadedAdapter = new DownloadedAdapter(getActivity(), listItem, handler);
        listView.setAdapter(downloadedAdapter);
    }

    @Override
    public void onResume() {
        // removeAll on itself empties the list without replacing the reference the adapter holds.
        listItem.removeAll(listItem);
        listItem.addAll(fileService.getDataByStatus(1));
        // The refresh goes through handler, so the adapter update and the visibility check follow
        // the reload.
        sendMessage(handler, true);
        super.onResume();
        MobclickAgent.onPageStart("Downloaded");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored instance does not pass through getInstance, so the host supplies the listener.
        if (ondownEditlistener == null && getActivity() instanceof LeaveActivity) {
            ondownEditlistener = ((LeaveActivity) getActivity()).getOnDownEditListener();
        }
    }

    /**
     * Wraps the flag under the key "servlet", which both handleMessage methods read.
     */
    protected void sendMessage(Handler handler, boolean b) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("servlet", b);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Downloaded");
    }

}
