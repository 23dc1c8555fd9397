/*
 * Remote-control screen that drives a selected multicast device (directional keys, menu, back,
 * seek and text input) through the shared MultiScreenManager. onCreate picks the current device
 * from the intent extras and builds the device popup, seek bar, touch pad and shake listener.
 * Between onStart and onStop the loop runnable polls the device's playback state every second and
 * refreshes the device list about every five seconds. The device list comes from multicast
 * discovery or, when that is empty, from a network request, and feeds DropdownPop.resetDevices,
 * which chooses the target device. Every command is sent to MultiScreenManager's current device,
 * so a device chosen here also applies to MultiscreenInputActivity.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N31A3GetDeviceList;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.ShakeSensorEventListener;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.ControllerView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.IEventDispatcher;
import com.dalnorix.library.dlna.MultiScreenManager;
import com.dalnorix.library.dlna.OnDispatchListener;
import com.dalnorix.library.dlna.event.KeyEvent;
import com.dalnorix.library.dlna.event.ProgressEvent;
import com.dalnorix.library.dlna.event.QueryStateEvent;
import com.dalnorix.library.dlna.parser.SimpleParser;
import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.UIUtils;

public class MultiscreenControllerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts the screen without extras, so device_id and mac_id read null in onCreate and the
     * current device is left as it was.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, MultiscreenControllerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Popup that holds the filtered device list and decides which device is the target.
     */
    private DropdownPop dropdownPop;
    /**
     * Drives the polling loop on the thread that created it; set to null in onDestroy.
     */
    private Handler handler;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar, so syncSTBStatus does not move the thumb under their
     * finger.
     */
    private boolean isTrackingSeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_multiscreen_controller);

        ActionBarController actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setActionBarColor(getResources().getColor(R.color.app));
        actionBarController.setTitle(getResources().getString(R.string.multi_virtual_input));

        // When an extra is absent, equals against null never matches, so that criterion selects
        // nothing.
        String device_id = getIntent().getStringExtra("device_id");
        String mac_id= getIntent().getStringExtra("mac_id");
        List<DeviceInfo> deviceInfos = MultiScreenManager.getInstance(App.instance).getMulticastDevices();
        // Every matching device is set as current, so the last match in the list wins.
        for(DeviceInfo d : deviceInfos){
            if(d == null)//遇到空item则停止遍历
                break;
            // && binds tighter than ||, so a device matches on its device id or on its mac alone.
            if(d.getDeviceId() != null && d.getDeviceId().equals(device_id) || d.getMac()!=null && d.getMac().equals(mac_id))
                MultiScreenManager.getInstance(App.instance).setCurrentDevice(d);
        }

        dropdownPop = new DropdownPop(this);
        handler = new Handler();

        seekBar = (SeekBar) findViewById(R.id.multi_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds fromUser from the latest progress change; a seek is sent only when the last
            // change came from the user.
            private boolean isFromUser;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                isFromUser = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTrackingSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing the flag lets the polling loop update the bar again.
                isTrackingSeek = false;
                if (isFromUser){
                    // Progress is in the device's own time_len units, because syncSTBStatus sets
                    // the bar's max to time_len.
                    setSTBProgress(seekBar.getProgress());
                }
            }
        });

        ControllerView controllerView = (ControllerView) findViewById(R.id.multi_controller);
        controllerView.setOnTouchRegionListener(new ControllerView.OnTouchRegionListener() {
            @Override
            public void onTouch(View v, int region) {
                // Regions 1 to 5 map to left, up, right, down and enter; any other region value
                // sends nothing.
                switch (region) {
                    case 1:
                        seedSTBKeyEvent("VK_LEFT");
                        break;
                    case 2:
                        seedSTBKeyEvent("VK_UP");
                        break;
                    case 3:
                        seedSTBKeyEvent("VK_RIGHT");
                        break;
                    case 4:
                        seedSTBKeyEvent("VK_DOWN");
                        break;
                    case 5:
                        seedSTBKeyEvent("VK_ENTER");
                        break;
                }
            }
        });
        // Shaking the phone closes this screen, with vibration requested.
        shakeSensorEventListener = new ShakeSensorEventListener() {

            @Override
            public boolean isVibrator() {
                return true;
            }

            @Override
            public void onSensorShake() {
                finish();
            }
        };

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first run sees lastTime at 0, so it also queries the device list at once.
        handler.post(loop);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shake sensor is listened to only while the screen is resumed.
        shakeSensorEventListener.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        shakeSensorEventListener.unRegister();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the screen is hidden; onStart posts it again.
        handler.removeCallbacks(loop);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending runs are removed before the handler is cleared, because loop calls
        // handler.postDelayed on each run.
        handler.removeCallbacks(loop);
        handler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multi_btn_device_info:
                // Opens the popup only when it is closed, sized to the button's measured width.
                if (dropdownPop != null && !dropdownPop.isShowing()) {
                    dropdownPop.setWidth(v.getMeasuredWidth());
                    dropdownPop.showAsDropDown(v);
                }
                break;
            case R.id.multi_btn_refresh:
                // Same refresh the loop runs on its own schedule, including the spin animation.
                queryDeviceList();
                break;
            case R.id.multi_btn_menu:
                seedSTBKeyEvent("VK_MENU");
                break;
            case R.id.multi_btn_back:
                seedSTBKeyEvent("VK_RETURN");
                break;
            case R.id.multi_btn_keyboard:
                MultiscreenInputActivity.forward(this);
                break;
        }
    }

    /**
     * Accepts a device only if the popup list holds one with the same device id; it then becomes
     * current and its name goes into the label. Otherwise the label shows "--" and the current
     * device stays unchanged. The return value lets resetDevices fall back to the first item.
     */
    private boolean setTargetDevice(DeviceInfo deviceInfo) {
        TextView textView = (TextView) findViewById(R.id.multi_btn_device_info);
        String tips = "--";
        boolean retVal = false;
        if (deviceInfo != null && dropdownPop.isContains(deviceInfo)) {
            MultiScreenManager.getInstance(App.instance).setCurrentDevice(deviceInfo);
            tips = Tools.convertDeviceName(deviceInfo);
            retVal = true;
        }
        textView.setText(String.format(getResources().getString(R.string.multi_output), tips));
        return retVal;
    }

    /**
     * Popup list of devices, 180dp high, focusable and dismissed by a touch outside it.
     */
    private class DropdownPop extends PopupWindow {
        private ListAdapter adapter;

        public DropdownPop(Context context) {
            this.setHeight(UIUtils.dip2px(context, 180));
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setBackgroundDrawable(new ColorDrawable(Color.BLUE));
            this.setContentView(createContentView(context));
        }

        private View createContentView(Context context) {
            adapter = new ListAdapter(context);

            ListView listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            listView.setAdapter(adapter);
            listView.setVerticalScrollBarEnabled(false);
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup closes first; setTargetDevice still checks that the clicked device
                    // is in the list.
                    dismiss();
                    DeviceInfo deviceInfo = (DeviceInfo) parent.getAdapter().getItem(position);
                    setTargetDevice(deviceInfo);

                }
            });
            return listView;
        }

        /**
         * Replaces the list, then keeps the current device if it is still listed, else picks the
         * first item. Example: list [A, B] with current C gives setTargetDevice(C) false, so A
         * becomes current. An empty list only sets the label to "--" and leaves
         * MultiScreenManager's current device as it was.
         */
        public final void resetDevices(List<DeviceInfo> deviceInfos) {
            adapter.removeAll();
            adapter.addAll(deviceInfos);//设备列表
            adapter.notifyDataSetChanged();
            if (adapter.getDatas().isEmpty()) {
                setTargetDevice(null);
            } else {
                DeviceInfo currentDevice = MultiScreenManager.getInstance(App.instance).getCurrentDevice();
                if (!setTargetDevice(currentDevice)) {
                    DeviceInfo defaultDevice = adapter.getItem(0);
                    setTargetDevice(defaultDevice);
                }
            }
        }

        /**
         * Compares by device id only; a target with a null or empty id never matches, and the mac
         * is not checked.
         */
        public final boolean isContains(DeviceInfo targetDevice) {
            if (targetDevice != null && !TextUtils.isEmpty(targetDevice.getDeviceId())) {
                for (DeviceInfo deviceInfo : adapter.getDatas()) {
                    if (targetDevice.getDeviceId().equals(deviceInfo.getDeviceId())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Each row is a padded UygurTextView that shows the device name, with a gray background
         * for the current device.
         */
        private class ListAdapter extends SimpleArrayAdapter<DeviceInfo> {
            private Context context;

            private ListAdapter(Context context) {
                this.context = context;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DeviceInfo deviceInfo = null;
                // Guards getItem when the adapter has no data.
                if (!getDatas().isEmpty()) {
                    deviceInfo = (DeviceInfo) getItem(position);
                }
                // Reuses recycled rows; updateView resets every property it sets.
                if (convertView == null) {
                    convertView = createView();
                }
                updateView(convertView, deviceInfo);
                return convertView;
            }

            private void updateView(View convertView, DeviceInfo deviceInfo) {
                TextView textView = (TextView) convertView;
                textView.setText(Tools.convertDeviceName(deviceInfo));
                DeviceInfo currentDevice = MultiScreenManager.getInstance(App.instance).getCurrentDevice();//用device_id区分
                // The transparent branch is needed so a recycled row does not keep the highlight
                // of the row it last showed.
                if (currentDevice != null && deviceInfo != null && currentDevice.getDeviceId() != null && currentDevice.getDeviceId()
                                                                                .equals(deviceInfo.getDeviceId())) {
                    textView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                }else {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            private View createView() {
                UygurTextView textView = new UygurTextView(context);
                textView.setTextColor(Color.BLACK);

                int dp8 = UIUtils.dip2px(context, 8);
                int dp4 = UIUtils.dip2px(context, 4);

                textView.setPadding(dp8, dp4, dp8, dp4);
                return textView;
            }
        }
    }

    private ShakeSensorEventListener shakeSensorEventListener;

    /**
     * Runs once a second; the device list is queried only when more than 4500 ms have passed. With
     * 1000 ms ticks the gap after a query is 5000 ms, since 4000 is not over 4500, so the list
     * refreshes every fifth tick.
     */
    private Runnable loop = new Runnable() {
        private long lastTime;

        @Override
        public void run() {
            syncSTBStatus();

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTime > 4500) {//每隔4.5s查询已连接的设备
                queryDeviceList();
                lastTime = currentTime;
            }

            // Reschedules itself; only removeCallbacks in onStop or onDestroy ends the cycle.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Spins the refresh button for one second and fills the popup with the filtered multicast
     * devices. Only when that filtered list is empty does it send N31A3GetDeviceList through
     * APIManager; the reply is converted, filtered and passed to resetDevices again. The popup is
     * first reset to the empty list, so the label shows "--" until the reply arrives.
     */
    private synchronized void queryDeviceList() {
        Animation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000L);
        findViewById(R.id.multi_btn_refresh).startAnimation(anim);

        List<DeviceInfo> filterDevices = Tools.filterDevices(MultiScreenManager.getInstance(App.instance)
                                                                               .getMulticastDevices());
        dropdownPop.resetDevices(filterDevices);
        if (filterDevices.size() == 0) {
            N31A3GetDeviceList n31A3GetDeviceList = new N31A3GetDeviceList();
            n31A3GetDeviceList.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N31A3GetDeviceList.Response>() {
                @Override
                public void onDeliverSuccess(N31A3GetDeviceList.Response obj) {
                    // A null reply, data or data_list is handled like a request error, which
                    // empties the list.
                    if (obj == null || obj.data == null || obj.data.data_list== null) {
                        onDeliverError(new Exception("Response data error."));
                        return;
                    }
                    // Sized to the reply so each Device becomes one DeviceInfo in the same order.
                    List<DeviceInfo> devices = new ArrayList<>(obj.data.data_list.size());
                    for (N31A3GetDeviceList.Response.Device device : obj.data.data_list) {
                        devices.add(N31A3GetDeviceList.Response.convert(device));
                    }
                    dropdownPop.resetDevices(Tools.filterDevices(devices));
                }

                @Override
                public void onDeliverError(Exception e) {
                    dropdownPop.resetDevices(new ArrayList<DeviceInfo>(0));
                }
            });
            APIManager.getInstance().execute(n31A3GetDeviceList);
        }
    }

    /**
     * Does nothing when no device is current; no result listener is passed.
     */
    private void seedSTBKeyEvent(String keyCode) {
        DeviceInfo targetDevice = MultiScreenManager.getInstance(App.instance).getCurrentDevice();
        if (targetDevice != null) {
            IEventDispatcher dispatcher = MultiScreenManager.getInstance(App.instance).getEventDispatcher();
            dispatcher.dispatchEvent(targetDevice, new KeyEvent(keyCode), null);
        }
    }

    /**
     * Asks the current device for its state and parses the reply into a map of type, time_len and
     * now_pos. A parse failure leaves args null and changes nothing. A missing type, a type found
     * inside "tstv,live", a negative now_pos or a time_len of 0 or less disables the bar. Missing
     * numbers read as 0, which fails the time_len test.
     */
    private void syncSTBStatus() {
        DeviceInfo targetDevice = MultiScreenManager.getInstance(App.instance).getCurrentDevice();
        if (targetDevice != null) {
            IEventDispatcher dispatcher = MultiScreenManager.getInstance(App.instance).getEventDispatcher();
            dispatcher.dispatchEvent(targetDevice, new QueryStateEvent(), new OnDispatchListener() {
                @Override
                public void onDispatchSuccess(String result) {
                    Map<String, String> args = null;
                    try {
                        args = new SimpleParser().parseString(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (args != null) {
                        String type = args.get("type");

                        int time_len = BaseUtils.string2Int(args.get("time_len"), 0);
                        int now_pos = BaseUtils.string2Int(args.get("now_pos"), 0);
                        if (type == null) {
                            onDispatchError(new Exception("type or params not support."));
                        } else if ("tstv,live".contains(type) || now_pos < 0 || time_len <= 0) {

                                onDispatchError(new Exception("type or params not support."));


                        } else if (!isTrackingSeek) {
                            // Example: time_len 3600 and now_pos 120 set max 3600 and progress
                            // 120; skipped while the user is dragging.
                            seekBar.setEnabled(true);
                            seekBar.setMax(time_len);
                            seekBar.setProgress(now_pos);
                        }
                    }
                }

                @Override
                public void onDispatchError(Exception e) {
                    // Resets and disables the bar so no seek can be sent for unsupported or
                    // unknown state.
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                }
            });
        }
    }

    /**
     * Sends the seek position, in the device's time_len units, to the current device; does nothing
     * when none is set.
     */
    private void setSTBProgress(int time) {
        DeviceInfo targetDevice = MultiScreenManager.getInstance(App.instance).getCurrentDevice();
        if (targetDevice != null) {
            IEventDispatcher dispatcher = MultiScreenManager.getInstance(App.instance).getEventDispatcher();
            dispatcher.dispatchEvent(targetDevice, new ProgressEvent(time), null);
        }
    }

}
