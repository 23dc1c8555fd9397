/*
 * Keeps a singleton in-memory queue of ErrorRecord batches and mirrors it into KeyValueStore under
 * "errorlist". The constructor compares the stored "sdk_version" with a fixed string and, on any
 * mismatch, wipes the persisted queue and saves the new string, so data saved under a different
 * value is dropped. add persists the whole list after each new record. resend reloads the
 * persisted list into memory, sends each record through DataSender while online, then clears both
 * copies.
 */
package com.dalnorix.data.acquisition.error;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.config.ConfigPreferences;
import com.dalnorix.data.acquisition.data2.sender.DataSender;
import com.dalnorix.data.acquisition.manager2.ErrorQueue;
import com.dalnorix.data.acquisition.store.KeyValueStore;
import com.dalnorix.data.acquisition.store.ValueHolder;
import com.dalnorix.data.acquisition.utils.ContextHolder;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.ArrayList;

public class ErrorCache implements ErrorQueue {
    private static volatile ErrorCache instance;
    public ArrayList<ErrorRecord> errors;//错误发送队列
    public String userId;//用户登录信息
    private ErrorCache(){
        if (errors==null){
            errors=new ArrayList<>();
        }
        if (!TextUtils.equals("v2.16.4", ConfigPreferences.getInstance().getStringValue("sdk_version"))) {
            clear();
            ConfigPreferences.getInstance().putValue("sdk_version", "v2.16.4");
        }
        // The user id is read once, at construction; a missing entry leaves it as an empty string.
        Object obj=KeyValueStore.getInstance(ContextHolder.getContext()).get("userid");
        if (obj!=null){
            userId=obj.toString();
        }else{
            userId="";
        }
    }
    public static ErrorCache getInstance(){
        if (instance == null) {
            synchronized (ErrorCache.class) {
                if (instance == null) {
                    instance = new ErrorCache();
                }
            }
        }
        return instance;
    }
    @Override
    public void add(ErrorRecord errorRecord){
         // contains relies on ErrorRecord.equals, which ErrorRecord does not override, so only the
         // very same instance counts as a duplicate.
         if (errors!=null && !errors.contains(errorRecord)){
             errors.add(errorRecord);
             KeyValueStore.getInstance(ContextHolder.getContext()).put("errorlist",errors);
         }
    }
    public void clear(){
        if (errors!=null){
            errors.clear();
            KeyValueStore.getInstance(ContextHolder.getContext()).remove("errorlist");
        }
    }

    @Override
    public void resend() {
        Object obj=KeyValueStore.getInstance(ContextHolder.getContext()).get("errorlist");
        if (obj==null){
        }else{
            // The store may return the list wrapped in a ValueHolder. Anything that is not an
            // ArrayList after unwrapping is cleared as unusable.
            if (obj instanceof ValueHolder){
                obj = ((ValueHolder) obj).getValue();
            }
            if (!(obj instanceof ArrayList)){
                clear();
            }else{
                ArrayList<ErrorRecord> temp;
                try {
                    temp=(ArrayList)obj;
                }catch(Exception e){
                    e.printStackTrace();
                    clear();
                    return;
                }
                errors.clear();
                errors.addAll(temp);
                if (errors==null || errors.size()==0){
                }else{
                    // When offline, the method returns with the records still persisted, so a
                    // later resend can send them.
                    if (!Tools.isNetworkConnected(ContextHolder.getContext())){
                        return;
                    }
                    for (ErrorRecord errorRecord:errors){
                        DataSender.getInstance().send(errorRecord.getDataList(),errorRecord.getDataClass(),false);
                    }
                    clear();
                }
            }
        }
    }

}
