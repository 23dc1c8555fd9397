/*
 * Lists the video files reported by VideoProvider, one row per file, through LocalVideoAdapter.
 * onActivityCreated makes sure the listener is set, builds the row maps and only then attaches the
 * adapter. When the page becomes visible it passes View.GONE to the listener's isVisibility.
 */
package com.valsarex.kanku.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.AbstructProvider;
import com.valsarex.common.VideoEntity;
import com.valsarex.common.VideoProvider;
import com.valsarex.kanku.LeaveActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.adapter.LocalVideoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地视频
 *
 */
public class LocalVideoFragment extends Fragment{
	
	private ListView listView;
	
	/**
	 * Supplied through getInstance, or by LeaveActivity when the instance is restored.
	 */
	LeaveActivity.OnDownEditListener ondownEditlistener;
	
	
	 /**
	  * One map per video with keys download_img, download_name, download_path and download_now,
	  * handed to LocalVideoAdapter.
	  */
	 ArrayList<HashMap<String,Object>> data;
	 
	 
	 public static LocalVideoFragment getInstance(LeaveActivity.OnDownEditListener ondownEditlistener){
		 LocalVideoFragment fragment = new LocalVideoFragment();
		 fragment.ondownEditlistener = ondownEditlistener;
		return fragment;
	 }
	
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		 View rootView = inflater.inflate(R.layout.local_video, container, false);
		
		 listView = (ListView)rootView.findViewById(R.id.local_list);
		 // Build.VERSION.SDK is a string, hence the parse; over-scroll is turned off from
		 // Gingerbread on.
		 if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {    
			 listView.setOverScrollMode(View.OVER_SCROLL_NEVER);    
		 }
		 return rootView;
	  }
	 
	 @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		 super.setUserVisibleHint(isVisibleToUser);
	        // Acts only on becoming visible, and the listener must already be set by then.
	        if(isVisibleToUser)   
	        {   
	        	//此处是你的fragment处于可见时候的动作
	        	ondownEditlistener.isVisibility(View.GONE);
	        }   
	}
	 
	
     @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
		  // A restored instance does not pass through getInstance, so the host supplies the listener.
		  if (ondownEditlistener == null && getActivity() instanceof LeaveActivity) {
			  ondownEditlistener = ((LeaveActivity) getActivity()).getOnDownEditListener();
		  }
		  // initData must run first, since initView hands the filled data list to the adapter.
		  initData();
		  initView();
	    
	 }
     
     
     
 	private ArrayList<HashMap<String, Object>> initData() {
		
		AbstructProvider provider = new VideoProvider(getActivity());
	    List<VideoEntity> videoEntityList = provider.getList();
	    
	    data = new ArrayList<HashMap<String,Object>>();

		
	    for(VideoEntity videoEntity : videoEntityList ){
	    	HashMap<String,Object> map = new HashMap<String,Object>();
    	    final String imgPath = videoEntity.getAlbum();
    	    // The album text is used unless it is null or contains "unknown"; otherwise the
    	    // default drawable id is stored, so download_img holds either a String or an Integer.
    	    if(imgPath !=null && !imgPath.contains("unknown")){
    	    	map.put("download_img", imgPath);
    	    }else{
    	    	map.put("download_img",R.drawable.default_img);
    	    }
	        map.put("download_name", videoEntity.getDisplayName());
	        map.put("download_path", "file://"+videoEntity.getPath());
	        // Local files always get an empty value here.
	        map.put("download_now", "");
			data.add(map);
	    }
	    
		return data;
	}
 	
 	private void initView() {
		
		listView.setAdapter(new LocalVideoAdapter(getActivity(),data));
 	}
	 
 	
 	
 	
     @Override
	 public void onResume() {
		 super.onResume();
         // Reports session start and end to the analytics library in step with the fragment
         // lifecycle.
         MobclickAgent.onResume(getActivity());
	 }

     @Override
	 public void onPause() {
		 super.onPause();
         MobclickAgent.onPause(getActivity());
	 }
}
