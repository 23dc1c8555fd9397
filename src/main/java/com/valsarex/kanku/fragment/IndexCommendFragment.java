/*
 * Shows the home page's category list under an ad header, reading the categories from
 * Session.channelCategoryList. If the network is up when the view is created, the list is built
 * from whatever Session already holds; if not, the refresh panel is shown instead. The refresh
 * button, when online, opens a wait dialog and calls initFirstValue. That method fetches the
 * categories on a worker thread and reports through getCommentHandler on the handler's thread,
 * which closes the dialog and rebuilds the list on success.
 */
package com.valsarex.kanku.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralarex.common.Session;
import com.custom.WaitDialog;
import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.adapter.ListViewNewAdapter;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.entity.FXJsonUtil;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.util.FontManager;
import com.valsarex.kanku.view.IndexHeadView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexCommendFragment extends Fragment{
	private View refreshView;
	private ListView listView;
	private ListViewNewAdapter adapter;
	private Dialog waitDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.index, container, false);
		listView = (ListView) rootView.findViewById(R.id.mylocationlistview);
		// Build.VERSION.SDK is parsed as a string; over-scroll is turned off from API 9 onward.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		FontManager.infoApplicationFont(getActivity());
		FontManager.changeFonts(rootView);
		refreshView = rootView.findViewById(R.id.refresh_include);
		// With no network the list is not built, so adapter stays null until a successful refresh.
		if (NetWorkStatue()) {
			initListView();
		} else {
			refreshView.setVisibility(View.VISIBLE);
		}

		rootView.findViewById(R.id.refreshButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NetWorkStatue()) {
							open(getActivity());
							initFirstValue();
						} else {
							CommonActivity.showToast(getActivity(), R.string.net_error);
						}
					}
				});

		return rootView;
	}
	public void open(Activity activity){
		// Kept in waitDialog so that close can dismiss it when the request ends.
		waitDialog=WaitDialog.show(activity, "..يۈكلىنىۋاتىدۇ،سەل ساقلاڭ", true, true);
	}
	public void close(){
		// Does nothing when no dialog was opened or it is already gone.
		if(waitDialog!=null&&waitDialog.isShowing()){
			waitDialog.dismiss();
		}
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The panel shows when the page becomes visible and the adapter is null or empty. Before
		// onCreateView, refreshView is null and nothing happens.
		if (isVisibleToUser) {
			if (refreshView != null) {
				if (adapter != null && adapter.getCount() > 0) {
					refreshView.setVisibility(View.GONE);
				} else {
					refreshView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initListView() {
		// The header is added only once, so repeated refreshes reuse it.
		if(listView.getHeaderViewsCount()<1){
			IndexHeadView headView = new IndexHeadView(getActivity(),getResources().getString(R.string.index_ad_data_url), true);
			listView.addHeaderView(headView);
		}
		// The adapter keeps the list object current at this moment. initFirstValue replaces
		// Session.channelCategoryList, so each refresh needs a new adapter.
		adapter = new ListViewNewAdapter(getActivity(),Session.channelCategoryList);
		listView.setAdapter(adapter);
	}

	public void initFirstValue() {
		// Starting empty means a failed request leaves no categories, which the handler reports as
		// an error.
		Session.channelCategoryList = new ArrayList<>();
		// The request runs off the main thread, with the activity and address taken here while
		// the fragment is attached. The outcome is handed to getCommentHandler, whose
		// handleMessage touches the views.
		final Activity activity = getActivity();
		final String url = getResources().getString(R.string.index_data_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray result = (JSONArray) InterfaceUtils.getStaticFile(activity, url, 2);
					Session.channelCategoryList = FXJsonUtil.initIndexDataNew(new FXJson(result));
					sendMessage(getCommentHandler, true);
				} catch (IOException e) {
					e.printStackTrace();
					sendMessage(getCommentHandler, false);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(getCommentHandler, false);
				}
			}
		}).start();
	}

	/**
	 * The Handler is created when the fragment is built and is bound to that thread's looper, so
	 * handleMessage runs on that thread and not on the worker.
	 */
	Handler getCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			close();
			// The dialog is dismissed whatever the outcome, and nothing more is done once the
			// fragment has left its activity. The list is rebuilt, and the refresh panel hidden,
			// only on success with at least one category.
			if (!isAdded()) {
				return;
			}
			// Reads the flag that sendMessage stored under "servlet".
			boolean result = msg.getData().getBoolean("servlet");
			// Success with zero categories still shows the error toast. For example, a parsed but
			// empty array leaves size 0, so the else branch runs.
			if (result && Session.channelCategoryList.size() > 0) {
				refreshView.setVisibility(View.GONE);
				initListView();
			} else {
				CommonActivity.showToast(getActivity(),getResources().getString(R.string.init_data_error));
			}
		}
	};

	protected void sendMessage(Handler handler, boolean b) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("servlet", b);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns true only when there is an active network and it reports itself available; with no
	 * active network it returns false.
	 */
	protected boolean NetWorkStatue() {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return netSataus;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	
}
