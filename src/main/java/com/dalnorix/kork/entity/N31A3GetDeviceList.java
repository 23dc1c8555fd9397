/*
 * Requests the list of devices that are currently alive, models the reply and maps one reply entry
 * to the DLNA library's DeviceInfo. The constructor tags the request with the class's simple name
 * and nns_func, which gives "N31A3GetDeviceList/get_alive_device_list". In the reply,
 * message.result holds the status code and reason, and data.data_list holds the devices. Because
 * convert is static and takes a single Device, callers walk data_list themselves and map each
 * entry.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.library.dlna.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <b>功能：</b>：N行为设备获取在线列表数据<br>
 */
public final class N31A3GetDeviceList extends APIParams<N31A3GetDeviceList.Response> {

    private String nns_func = "get_alive_device_list";

    /**
     * The tag is built from nns_func's initial value at construction, so changing that value also
     * changes the tag.
     */
    public N31A3GetDeviceList() {
        setTag(N31A3GetDeviceList.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n31_a_3";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public Message message;
        public Data data;

        public static class Message implements Serializable {
            public Result result;
        }

        public static class Result implements Serializable {
            public String code;
            public String reason;
        }

        public static class Data implements Serializable {
            public ArrayList<Device> data_list;
        }

        public static class Device implements Serializable {
            public String nns_device_name;
            public String nns_alive_time;
            public String nns_device_id;
            public String nns_user_id;
            public String nns_version;
            public String nns_mac;
            public String nns_ex_data;
            public String nns_create_time;
            public String nns_public_ip;
            public String nns_ctrl_ips;
            public String nns_ctrl_ips_v2;
            public String nns_smart_card_id;
        }

        /**
         * Copies seven of the twelve Device fields: id, name, control IPs, version, user id, MAC
         * and extra data. Alive time, create time, public IP, nns_ctrl_ips_v2 and smart card id
         * are dropped. The control address comes from nns_ctrl_ips, not from the v2 field. A null
         * obj throws NullPointerException on the first field read.
         */
        public static DeviceInfo convert(Device obj) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceId(obj.nns_device_id);
            deviceInfo.setDeviceName(obj.nns_device_name);
            deviceInfo.setCtrlAddress(obj.nns_ctrl_ips);
            // Every converted device is typed "STB" whatever the reply holds, because Device has
            // no type field to copy.
            deviceInfo.setDeviceType("STB");//设置类型
            deviceInfo.setVersion(obj.nns_version);
            deviceInfo.setUserId(obj.nns_user_id);
            deviceInfo.setMac(obj.nns_mac);
            deviceInfo.setExtra(obj.nns_ex_data);
            return deviceInfo;
        }
    }
}
