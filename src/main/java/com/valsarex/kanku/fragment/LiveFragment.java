/*
 * Lists live channels in three groups, fetched one after another from configured URLs and shown
 * three tiles per row, and opens the player when a tile is tapped. Loading starts in
 * onActivityCreated, or from the refresh button, with a LiveGroup task. That task parses a JSON
 * array into rows and posts them through liveHandler, which inflates a titled section into
 * allLivePanel; it then starts the next group's task. A tap on a tile goes through onclick: static
 * entries open NewLiveDetailActivity at once, while others run LiveOpen, which authorizes the
 * channel and fetches the play URL first. The wait dialog shown by open is dismissed by close when
 * the static start or LiveOpen finishes.
 */
package com.valsarex.kanku.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bralarex.fximgload.ImageDownloader;
import com.custom.WaitDialog;
import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.NewLiveDetailActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.adapter.BaseAdapter;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.util.FontManager;
import com.valsarex.kanku.util.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveFragment extends Fragment{
	/**
	 * Filled in onActivityCreated with a single entry, the title of the first live group.
	 */
	public static String[] tabTitle;
	private Handler errHandler  ;
	public Handler authHandler;
	LinearLayout allLivePanel;
	LayoutInflater inflaterF;
	Activity thisActivity;
	/**
	 * The dialog from the latest call to open; close dismisses only this one.
	 */
	private Dialog waitDialog;
	/**
	 * The LiveOpen task that ran most recently; each new LiveOpen cancels it so that only the
	 * latest tap can start the player.
	 */
	private LiveOpen liveOpen;
	ImageDownloader imageDown; 
	private Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.live_fragment, container, false);
		// Tiles whose image has not loaded yet show default_ad_img.
		imageDown = new ImageDownloader(getActivity(), R.drawable.default_ad_img);
		allLivePanel = (LinearLayout)rootView.findViewById(R.id.allLivePanel);
		// The refresh panel is shown when there is no network or no data, and hidden again when a
		// reload starts.
		refreshView = rootView.findViewById(R.id.refresh_include);
		FontManager.infoApplicationFont(this.getActivity());
		FontManager.changeFonts(rootView);	
		rootView.findViewById(R.id.refreshButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reload clears every section already added and restarts the chain from the
				// first group, so groups are not appended twice.
				if(NetWorkStatue()){				
					refreshView.setVisibility(View.GONE);
					allLivePanel.removeAllViews();
					new LiveGroup(thisActivity.getResources().getString(R.string.place_live_url1),allLivePanel, getResources().getString(R.string.main_place_live),1).execute();
				}else{
					CommonActivity.showToast(LiveFragment.this.getActivity(), R.string.net_error);
				}
			}
			});
		return rootView;
	}
	
	View refreshView;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // thisActivity and inflaterF must be set before any LiveGroup runs, because liveHandler
        // and the chained tasks use them.
        thisActivity=this.getActivity();
		inflaterF = LayoutInflater.from(getActivity());
        errHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		authHandler = new Handler() {
			public void HandleMessage(Message msg) {
			};
		};	
		
		tabTitle = new String[]{
				getResources().getString(R.string.main_place_live)
				};
		// Loading starts here because allLivePanel already exists once onCreateView has run.
		if(NetWorkStatue()){				
			new LiveGroup(thisActivity.getResources().getString(R.string.place_live_url1),allLivePanel, getResources().getString(R.string.main_place_live),1).execute();
		}else{
			refreshView.setVisibility(View.VISIBLE);
		}		
	}
    
	/**
	 * Set by liveHandler for each group it adds, so it reflects only the most recently added
	 * group.
	 */
	private boolean isData=false;
	
	@Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
         super.setUserVisibleHint(isVisibleToUser);  
         if (isVisibleToUser) {  
             // 相当于Fragment的onResume  
        	 if(!isData){
				 if(refreshView!=null){
					 refreshView.setVisibility(View.VISIBLE);
				 }
				 
			 }
         } 
     } 
    @SuppressWarnings("deprecation")
	protected boolean NetWorkStatue() {
    	// Returns false when there is no active network, so callers show the refresh panel or a
    	// net_error toast.
    	boolean flag = false;
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.getActiveNetworkInfo();
        if(manager.getActiveNetworkInfo()!=null){
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }
    
    
    private Handler liveHandler = new Handler(){
    	
		@Override
		public void dispatchMessage(Message msg) {
			Map dataMap = (Map) msg.obj;
			if(dataMap==null || dataMap.get("name")==null ||dataMap.get("list")==null){
				return;
			}
			String name = (String) dataMap.get("name");
			List<FXJson> dataList = (List) dataMap.get("list");
			// Each group gets its own inflated section with the channel name as its heading,
			// appended after the sections added before it.
			View addView = inflaterF.inflate(R.layout.live_list_item,null);
			allLivePanel.addView(addView);
			CommonActivity.setTextViewUKIJTuT(thisActivity, addView, R.id.channel_name, name);
			if(dataList.size()>0){
				// A group with no rows sets isData to false even when an earlier group had rows.
				isData=true;
			}else{
				isData=false;
			}
			LinearLayout livell = (LinearLayout) addView.findViewById(R.id.live_ll);
			addItemView(livell,dataList);
		}
    };
    
    /**
     * Adds one row view per grouped FXJson, in list order.
     */
    private void addItemView(LinearLayout view,List<FXJson> data){
    	for (FXJson json : data) {
    		view.addView(getItemView(json));
		}
    }
    private View getItemView(FXJson json){
    	// Builds one row of up to three tiles. Each visible panel carries its FXJson as its tag,
    	// which onclick reads back.
    	View item = inflaterF.inflate(R.layout.live_item, null);
    	
    	// Slot "one" is always shown without checking hasData, because LiveGroup only creates a
    	// row when that slot has an entry.
    	FXJson data1 = json.getFX("one");
		View rightPanel =ViewHolder.get(item, R.id.rightPanel);
		ImageView rightIv =ViewHolder.get(item, R.id.rightIv);
		imageDown.cleanDownload(data1.getStr("image"), rightIv);
		rightPanel.setTag(data1);
		rightPanel.setOnClickListener(onclick);
		
		FXJson data2 = json.getFX("two");
		View centerPanel =ViewHolder.get(item, R.id.centerPanel);
		ImageView centerIv =ViewHolder.get(item, R.id.centerIv);
		if(data2.getBoolean("hasData")){
			centerPanel.setVisibility(View.VISIBLE);
			centerPanel.setTag(data2);
			centerPanel.setOnClickListener(onclick);
			imageDown.cleanDownload(data2.getStr("image"), centerIv);
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space, so a short last row stays
			// aligned with full rows.
			centerPanel.setVisibility(View.INVISIBLE);
		}
		
		FXJson data3 = json.getFX("three");
		View leftPanel =ViewHolder.get(item, R.id.leftPanel);
		ImageView leftIv =ViewHolder.get(item, R.id.leftIv);
		if(data3.getBoolean("hasData")){
			leftPanel.setVisibility(View.VISIBLE);
			leftPanel.setTag(data3);
			leftPanel.setOnClickListener(onclick);
			imageDown.cleanDownload(data3.getStr("image"), leftIv);
		}else{
			leftPanel.setVisibility(View.INVISIBLE);
		}
		return item;
    	
    }
    
    

	class LiveHideBtn extends AsyncTask<Void, Void, Void>{
		/**
		 * Debounces visibility changes on a view: the view's tag holds the pending task, and each
		 * new task cancels the one before it.
		 */
		View btn;
		boolean toHide;
		public LiveHideBtn(View btn,boolean toHide){
			this.btn = btn;
			this.toHide = toHide;
		}
		@Override
		protected Void doInBackground(Void... params) {
			AsyncTask update = null;
			if(btn.getTag()!=null){
				update = (AsyncTask)btn.getTag();
				update.cancel(true);
			}
			// The task stores itself as the tag, so the next LiveHideBtn on this view can cancel
			// it.
			btn.setTag(this);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// A task cancelled by a newer one does not apply its visibility change, so only the
			// latest request wins.
			if(!isCancelled()){
				if(toHide){
					btn.setVisibility(View.INVISIBLE);
				}else{
					btn.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
    
	// Click on a live item: static items open directly, others fetch the play URL first
	private View.OnClickListener onclick = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			if(NetWorkStatue()){
				FXJson dataTemp = (FXJson) v.getTag();
				// The wait dialog is shown before branching; the static path closes it right after
				// starting the activity, and LiveOpen closes it otherwise.
				open(LiveFragment.this.getActivity());
        		// Entries with is_static "1" already carry a playable url, so no authorization
        		// request is made for them.
        		if("1".equals(dataTemp.getStr("is_static"))){
        			Intent intent = new Intent(LiveFragment.this.getActivity() ,NewLiveDetailActivity.class);
        			intent.setData(Uri.parse(dataTemp.getStr("url")));
        			intent.putExtra("titleName", dataTemp.getStr("title"));
        			LiveFragment.this.getActivity().startActivity(intent);
					close();
        		}else{
        			new LiveOpen(dataTemp.getStr("liveid"),dataTemp.getStr("title")).execute();
        		}
			}else{
				CommonActivity.showToast(LiveFragment.this.getActivity(), R.string.net_error);
			}
		}
		
	};
    
	/**
	 * Loads one group of live entries and then starts the next one. hasNext selects what follows:
	 * 1 leads to the tiyu group with 2, 2 leads to the cctv group with 0, and 0 stops the chain.
	 */
	class LiveGroup extends AsyncTask<Void, Void, Boolean>{
		String url;
		LinearLayout panel;
		String name;
		View topBtn,botBtn,addView;
		ListView list;
		int hasNext =0;
		List<FXJson> dataList;
		public LiveGroup(String url,LinearLayout panel,String name,int hasNext){
			this.url = url;
			this.panel = panel;
			this.name = name;
			this.hasNext = hasNext;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JSONArray result = (JSONArray)InterfaceUtils.getStaticFile(LiveFragment.this.getActivity(), url, 2);
				if(result!=null && result.length()>0){
					int itemCount = result.length();
					dataList = new ArrayList<FXJson>();
					// Group entries three per row; missing slots are marked hasData = 0
					for (int i = 0; i < itemCount; i+=3) {
						// Example: 7 entries give rows starting at i = 0, 3 and 6. The last row
						// has only "one" filled, and "two" and "three" carry hasData 0.
						FXJson addTemp = new FXJson();
						
						FXJson one = new FXJson(result.optJSONObject(i));
						one.put("hasData", 1);
						addTemp.put("one", one);
						if(i+1<itemCount){
							FXJson two = new FXJson(result.optJSONObject(i+1));
							two.put("hasData", 1);
							addTemp.put("two", two);

							if(i+2<itemCount){
								FXJson three = new FXJson(result.optJSONObject(i+2));
								three.put("hasData", 1);
								addTemp.put("three", three);
							}else {
								FXJson three = new FXJson();
								three.put("hasData", 0);
								addTemp.put("three", three);
							}
						}else{
							FXJson two = new FXJson();
							two.put("hasData", 0);
							addTemp.put("two", two);

							FXJson three = new FXJson();
							three.put("hasData", 0);
							addTemp.put("three", three);
						}
						dataList.add(addTemp);
					}
				}else{
					// A null or empty response still yields an empty list, so liveHandler adds a
					// heading with no rows and sets isData to false.
					dataList = new ArrayList<FXJson>();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure nothing is posted, but onPostExecute still starts the next group.
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled() && result){
				Message msg = liveHandler.obtainMessage();
				
				Map<String,Object> dataMap = new HashMap<String,Object>();
				dataMap.put("list", dataList);
				dataMap.put("name", name);
				msg.obj = dataMap;
				liveHandler.sendMessage(msg);
			}
			// The chain continues whether this group succeeded or not.
			if(1==hasNext){
				new LiveGroup(thisActivity.getResources().getString(R.string.tiyu_live_url),allLivePanel, getResources().getString(R.string.tiyu_bestv_live),2).execute();
			}else if(2==hasNext){
				new LiveGroup(thisActivity.getResources().getString(R.string.cctv_live_url),allLivePanel, getResources().getString(R.string.main_cctv_live),0).execute();
			}
		}
	}
   
	// Authorizes the live channel, then fetches its play URL and opens the player
	class LiveOpen extends AsyncTask<Void, Void, Boolean>{
    	/**
    	 * The result is true only when a playUrl was found; any exception outside the inner
    	 * IOException catch returns false.
    	 */
    	String liveId;
    	String name;
    	String playUrl;
    	
    	public LiveOpen(String liveId,String name){
    		this.liveId = liveId;
    		this.name = name;
    	}
    	
    	@Override
		protected Boolean doInBackground(Void... params) {
			AsyncTask updateTypes = null;
			if(liveOpen !=null){
				updateTypes =liveOpen;
				updateTypes.cancel(true);
			}
			// Registers this task as the latest one before any network call, so a newer tap can
			// cancel it.
			liveOpen = this;
			
    		try {
    			JSONObject temp = InterfaceUtils.mobileLiveAuth(getString(R.string.domain_url)+getString(R.string.interface_url), errHandler,liveId);
    			// The play info is requested only after the auth response has msg equal to "OK",
    			// ignoring case.
    			if(temp.has("msg") && "OK".equalsIgnoreCase(temp.optString("msg"))){
    				try{
						temp = InterfaceUtils.mobileLivePlayInfo(getString(R.string.domain_url)+getString(R.string.interface_url), authHandler,liveId);
						if(temp.has("msg") && "OK".equalsIgnoreCase(temp.optString("msg"))){
		    				JSONObject jLive = temp.optJSONObject("info");
		    				if(jLive.has("videos")){
		    					// Several bitrates: take the last entry
		    					JSONArray jVideos = jLive.optJSONArray("videos");
		    					if(jVideos !=null && jVideos.length()>0){
		    						int size = jVideos.length();
		    						playUrl = jVideos.getJSONObject(size-1).optString("playUrl");
		    					}
		    				}
						}
					}catch(IOException e){
						e.printStackTrace();
					}
    			}
			} catch (Exception e) {
				return false;
			}
			// playUrl stays null when either response is not OK, the info has no videos, or the
			// videos array is empty.
			if(playUrl!=null){
				return true;
			}
			return false;
		}
    	
    	@Override
		protected void onPostExecute(Boolean isOK) {
			// A cancelled task leaves the dialog alone, because the newer task that cancelled it
			// will close it.
			if(!isCancelled()){
				close();
			}
			if(!isCancelled() && isOK){
				Intent intent = new Intent(LiveFragment.this.getActivity() ,NewLiveDetailActivity.class);
    			intent.setData(Uri.parse(playUrl));
    			intent.putExtra("titleName", name);
    			intent.putExtra("liveId", liveId);
    			LiveFragment.this.getActivity().startActivity(intent);
			}else if(!isCancelled()){
				// A failed lookup shows the not_live_url toast instead of opening the player.
				CommonActivity.showToast(LiveFragment.this.getActivity(), R.string.not_live_url);
			}
		}
    }
    /**
     * Adapter form of the same three-tile rows built by getItemView, reusing convertView when one
     * is passed in.
     */
    class LiveShowAdapter extends BaseAdapter{
		
    	private List<FXJson> data;
    	private LayoutInflater inflater;
		public LiveShowAdapter(List<FXJson> data){
			this.data = data;
			inflater = LiveFragment.this.inflaterF;
		}

		@Override
		public int getCount() {
			return data==null?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = inflater.inflate(R.layout.live_item, null);
			}
			FXJson data1 = data.get(position).getFX("one");
			View rightPanel =ViewHolder.get(convertView, R.id.rightPanel);
			ImageView rightIv =ViewHolder.get(convertView, R.id.rightIv);
			imageDown.cleanDownload(data1.getStr("image"), rightIv);
			rightPanel.setTag(data1);
			rightPanel.setOnClickListener(onclick);
			
			FXJson data2 = data.get(position).getFX("two");
			View centerPanel =ViewHolder.get(convertView, R.id.centerPanel);
			ImageView centerIv =ViewHolder.get(convertView, R.id.centerIv);
			if(data2.getBoolean("hasData")){
				centerPanel.setVisibility(View.VISIBLE);
				centerPanel.setTag(data2);
				centerPanel.setOnClickListener(onclick);
				imageDown.cleanDownload(data2.getStr("image"), centerIv);
			}else{
				centerPanel.setVisibility(View.INVISIBLE);
			}
			
			FXJson data3 = data.get(position).getFX("three");
			View leftPanel =ViewHolder.get(convertView, R.id.leftPanel);
			ImageView leftIv =ViewHolder.get(convertView, R.id.leftIv);
			if(data3.getBoolean("hasData")){
				leftPanel.setVisibility(View.VISIBLE);
				leftPanel.setTag(data3);
				leftPanel.setOnClickListener(onclick);
				imageDown.cleanDownload(data3.getStr("image"), leftIv);
			}else{
				leftPanel.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent together with the fragment's own lifecycle.
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	public void open(Activity activity){
		// Each call replaces waitDialog, so close dismisses only the latest dialog.
		waitDialog = WaitDialog.show(activity, "..يۈكلىنىۋاتىدۇ،سەل ساقلاڭ", true, true);
	}

	public void close() {
		// Safe to call when no dialog was shown or it is already dismissed.
		if(waitDialog != null && waitDialog.isShowing()){
			waitDialog.dismiss();
		}
	}
}
