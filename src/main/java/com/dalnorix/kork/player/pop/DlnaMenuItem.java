/*
 * Shows the multi-screen devices known to MultiScreenManager in a list and lets the user choose
 * the target device. Opening the content posts dlnaRunnable, which re-reads the device list every
 * 4 seconds, diffs it against the adapter and reposts itself until onDismiss removes it. Rows show
 * the device name, and a row is marked selected when its device id matches the manager's current
 * device. A tap stores the chosen device, posts a DlnaChangeEvent and dismisses.
 */
package com.dalnorix.kork.player.pop;

import android.content.Context;
import android.os.Handler;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.App;
import com.dalnorix.kork.event.DlnaChangeEvent;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.MultiScreenManager;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DlnaMenuItem extends BaseMenuItem {
    private BaseQuickAdapter<DeviceInfo, BaseViewHolder> adapter;
    /**
     * A no-argument Handler runs on the looper of the thread that creates this item, and the
     * refresh runnable runs there too.
     */
    private Handler handler = new Handler();

    public DlnaMenuItem() {
        super("", R.drawable.ic_player_n_push);
        setContentDesc("player_dlna_menu");
    }

    @Override
    public View onCreateContentView(Context context) {
        RecyclerView rv = new RecyclerView(context);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.item_device_in_player) {
            @Override
            protected void convert(BaseViewHolder helper, DeviceInfo item) {
                helper.itemView.getContext();
                // The row index comes from indexOf on the adapter data and feeds the row's content
                // description, for example "player_dlna_0" for the first row.
                int position = adapter.getData().indexOf(item);
                helper.itemView.setContentDescription("player_dlna_" + position);
                TextView itemView = helper.getView(R.id.dlna_name);
                itemView.setText(Tools.convertDeviceName(item));
                DeviceInfo currentDevice = MultiScreenManager.getInstance(App.instance).getCurrentDevice();

                // When no device is current yet, binding row 0 makes that device current.
                // currentDevice was read before this, so the selection below still uses the
                // earlier null value for this bind.
                if (currentDevice == null && position == 0) {
                    MultiScreenManager.getInstance(App.instance).setCurrentDevice(item);
                }

                // A row is selected only when both device ids are non-null and equal.
                itemView.setSelected(currentDevice != null && currentDevice.getDeviceId() != null && currentDevice.getDeviceId().equals(item.getDeviceId()));
            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(position);
                MultiScreenManager.getInstance(App.instance).setCurrentDevice(deviceInfo);
                EventBus.getDefault().post(new DlnaChangeEvent());
                dismiss();
            }
        });
        // The first refresh is posted right away, and the runnable then schedules every later
        // refresh itself.
        handler.post(dlnaRunnable);
        return rv;
    }

    private Runnable dlnaRunnable = new Runnable() {
        @Override
        public void run() {
            // The manager's list is copied into a new list before it becomes the adapter's data.
            List<DeviceInfo> deviceInfoList = new ArrayList<>(MultiScreenManager.getInstance(App.instance).getMulticastStbDevices());
            //刷新adapter数据
            diffNotify(deviceInfoList);
            // Reschedules itself every 4000 ms until onDismiss clears the handler's queue.
            handler.postDelayed(this, 4000);
        }
    };

    /**
     * Rows are matched by MAC address, and a matched row counts as unchanged when the two
     * DeviceInfo objects are equal. Moves are not detected.
     */
    public void diffNotify(List<DeviceInfo> newData) {
        List<DeviceInfo> oldL = adapter.getData();
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldL.size();
            }

            @Override
            public int getNewListSize() {
                return newData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return oldL.get(oldItemPosition).getMac().equals(newData.get(newItemPosition).getMac());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldL.get(oldItemPosition).equals(newData.get(newItemPosition));
            }
        }, false);

        // oldL is the adapter's own list, so it can only be cleared after calculateDiff has
        // finished reading it.
        adapter.getData().clear();
        adapter.getData().addAll(newData);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        adapter = null;
        // Passing null removes every pending callback on this handler, which stops the polling
        // loop.
        handler.removeCallbacksAndMessages(null);
    }
}
