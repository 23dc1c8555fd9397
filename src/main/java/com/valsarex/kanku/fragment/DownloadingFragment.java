/*
 * Lists the downloads in progress from DownloadUtils and polls their progress. onViewCreated
 * builds the adapter and handler, then addUpdateTask waits 5 seconds before updateListView starts
 * a Timer. The Timer runs a task on its own thread every 2 seconds. The task copies progress into
 * the shared rows, marks finished downloads with status 1 in FileService, and posts to handler on
 * the main thread. A message with what 1 reloads the whole list, and any other value only redraws
 * it. The timer thread and the main thread share data and isNotifySetChanged. Edit mode works as
 * in DownloadedFragment, and the negative button cancels the chosen downloads.
 */
package com.valsarex.kanku.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.valsarex.common.DownloadEntity;
import com.valsarex.common.DownloadUtils;
import com.valsarex.common.service.FileService;
import com.valsarex.kanku.LeaveActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.adapter.DownloadingAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadingFragment extends Fragment  {

    private ListView listView;
    private Timer timer;
    LeaveActivity.EditType type = LeaveActivity.EditType.edit;

    Handler handler;
    private View editLL;

    FileService fileService;

    private DownloadingAdapter adapterDI;
    private List<Map> data;

    LeaveActivity.OnDownEditListener ondownEditlistener;

    /**
     * As in DownloadedFragment, the listener is set through this factory, or taken from
     * LeaveActivity in onActivityCreated when the instance is restored.
     */
    public static DownloadingFragment getInstance(LeaveActivity.OnDownEditListener ondownEditlistener) {
        DownloadingFragment fragment = new DownloadingFragment();
        fragment.ondownEditlistener = ondownEditlistener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.downloading, container, false);
        editLL = rootView.findViewById(R.id.downloading_ll);

        rootView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = LeaveActivity.EditType.edit;
                setEditListener();
                editLL.setVisibility(View.GONE);
                adapterDI.setEdittype(type);
            }
        });

        // 删除xia zai neirong.
        rootView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The values of the adapter's getDeleteId map are download ids, each passed to
                // DownloadUtils.cancel before edit mode ends.
                Collection<String> dowdloadids = adapterDI.getDeleteId().values();
                Iterator iterator = dowdloadids.iterator();
                while(iterator.hasNext()){
                    String downloadID = (String) iterator.next();
                    DownloadUtils.cancel(downloadID);
                }

                type = LeaveActivity.EditType.edit;
                setEditListener();
                editLL.setVisibility(View.GONE);
                adapterDI.setEdittype(type);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.downloading_list);
        // Build.VERSION.SDK is a string, so it is parsed. Over-scroll is turned off from API 9
        // onward.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        fileService = FileService.getInstance(getActivity());

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setEditListener();
        }
    }

    private void setEditListener() {
        ondownEditlistener.setEditType(type);
        if (adapterDI != null && adapterDI.getCount() <= 0) {
            ondownEditlistener.isVisibility(View.GONE);
        } else {
            ondownEditlistener.isVisibility(View.VISIBLE);
        }
        ondownEditlistener.onDownBtnListener(ondownBtnlistener);
    }

    private LeaveActivity.onDownBtnListener ondownBtnlistener = new LeaveActivity.onDownBtnListener() {
        @Override
        public void setEditType(LeaveActivity.EditType edittype) {
            type = edittype;
            if (type != LeaveActivity.EditType.edit) {
                editLL.setVisibility(View.VISIBLE);
            } else {
                editLL.setVisibility(View.GONE);
            }
            adapterDI.setEdittype(type);
        }

    };
    
   @Override
public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	// initView must come first, because the timer task uses handler and data.
	initView();
	addUpdateTask();
}
   

   /**
    * 添加时间延迟任务
    */
    public void addUpdateTask() {
		// Runs on the main thread after 5 seconds. If the view is gone by then, polling never
		// starts.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				if (getView() != null) {
					updateListView();
				}
	}}, 5000);
}

    public void initView() {
    	// The adapter holds this list, and both the handler and the timer change it in place.
    	data=DownloadUtils.getDownloadListToMap();
        adapterDI = new DownloadingAdapter(getActivity(), data);
        adapterDI.setOnNotifySetChanged(ondChanged);
        listView.setAdapter(adapterDI);
        handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                
                    // Every message refreshes the rows. Only what == 1 also reloads the list on
                    // this thread and updates the edit control's visibility.
                    if (msg.what == 1) {
                        // removeAll on itself clears the list while keeping the adapter's
                        // reference.
                        data.removeAll(data);
                        data.addAll(DownloadUtils.getDownloadListToMap());
                    }
                    adapterDI.notifyDataSetChanged();
                    if (msg.what == 1) {
                
                        if (adapterDI.getCount() > 0) {
                            ondownEditlistener.isVisibility(View.VISIBLE);
                        } else {
                            ondownEditlistener.isVisibility(View.GONE);
                        }
                
                    }
                }
            };
    }
    
    @Override
    public void onDestroy() {
    	// The timer is cancelled both here and in onDestroyView; cancelling it a second time has
    	// no effect.
    	if(timer!=null)
    	{
    	timer.cancel();}
    	super.onDestroy();
    }

    @Override
    public void onDestroyView() {
    	if(timer!=null)
    	{
    	timer.cancel();}
    	super.onDestroyView();
    }
        
   /**
     * 更新list视图
     */
    
       public void updateListView()
    {
            
               // Cancels any earlier timer so that each call leaves one polling task running.
               if(timer!=null)
               {
               timer.cancel();}
               timer=new Timer();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				// When DownloadUtils.isUpdata is false, the tick does nothing and the timer keeps
				// running.
				if(DownloadUtils.isUpdata)
				{
					//如果异步中包含有在管理集合中没有的
					if((data.size()!=DownloadUtils.allDownloadhandler.size()) || isNotifySetChanged)
					{	Message message=new Message();
						message.what=1;
						isNotifySetChanged=false;
						handler.sendMessage(message);}
					else
					{
					    // No live downloads left, so polling stops until updateListView is called
					    // again.
					    if(DownloadUtils.allDownloadhandler.size()<=0)
						  { timer.cancel();
						 return;}
						List<Map> temp=DownloadUtils.getDownloadListToMap();
						if(temp!=null && temp.size()>=1)
						{
						   //需要更新的集合
							List<Map> temp1=new ArrayList<Map>();
							//已经完成下载的集合
							List<Map> temp2=new ArrayList<Map>();
					         for(Map item : temp)
					         {
					           for(Map item0 : data)
					           {
					        	   // The live id is turned into a string, but the row's id is
					        	   // compared as stored, so the two match only when the row holds
					        	   // a String of the same text.
					        	   if(item.get("id").toString().equals(item0.get("id")))
					        	   {int kk=Integer.parseInt(item.get("filesize").toString());
				                    int currentkk=Integer.parseInt(item.get("size").toString());
					        		if(kk<=currentkk)
					        		{
					        		   temp1.add(item0);
					        		   temp2.add(item);
					        		   // Status 1 moves the file into the list that
					        		   // DownloadedFragment loads.
					        		   fileService.updateStatus(item.get("id").toString(), 1);
					        		   for(DownloadEntity entity : DownloadUtils.allDownloadhandler)
					        		   {
					        			   if(entity.getId().equals(item0.get("id").toString()))
					        			   {
					        				   DownloadUtils.downOK(entity);
					        				   // Makes the next tick send a full reload, which
					        				   // takes the finished entry out of the list.
					        				   isNotifySetChanged=true;
					        				   break;
					        			   }
					        		   }
					        		}
					        		else
					        		{
					        		   // The cast unboxes, so size must be stored as an Integer
					        		   // here.
					        		   item0.put("size", (int)item.get("size"));
					        		   item0.put("sizeDetail",item.get("sizeDetail"));
					        		}
					        	   }
					           }
					        }
					        if(temp1.size()>0)
					        {
					           // Finished rows leave data at once; the what 0 message below
					           // redraws the list without them.
					           data.removeAll(temp1);
					        }
					        if(temp2.size()>0)
					        {
					           temp.removeAll(temp2);
					        }
					        // A value of 0 only redraws the rows, so handler skips the reload and
					        // the visibility update.
					        handler.sendEmptyMessage(0);
					        
						}
						else
						{timer.cancel(); }
					}
				}
			}
		}; 

		// The first run comes after 900 ms, then one every 2000 ms.
		timer.schedule(task,900, 2000);
		
    }
        
    /**
     * The adapter calls this with true to force a reload on the calling thread and a visibility
     * update through handler; false is ignored.
     */
    private OnNotifySetChanged  ondChanged = new OnNotifySetChanged() {
        @Override
        public void setNotifySetChanged(boolean flag) {
            if(flag)
            {
               data.removeAll(data);
           	  data.addAll(DownloadUtils.getDownloadListToMap());
           	Message message=new Message();
       		message.what=1;
       		handler.sendMessage(message);
            }
        }
    };

    //下载完成后置为true,下次定时任务时重新加载整个列表
    boolean isNotifySetChanged=false;
    /**
     * Implemented by ondChanged and handed to DownloadingAdapter in initView.
     */
    public interface OnNotifySetChanged
    {    public abstract void setNotifySetChanged(boolean flag);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored instance does not pass through getInstance, so the host supplies the listener.
        if (ondownEditlistener == null && getActivity() instanceof LeaveActivity) {
            ondownEditlistener = ((LeaveActivity) getActivity()).getOnDownEditListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this page's resume and pause to MobclickAgent, using the host activity.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

}
