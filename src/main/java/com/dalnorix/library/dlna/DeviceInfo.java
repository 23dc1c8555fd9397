package com.dalnorix.library.dlna;

/**
 * A device that takes pushes and remote events: found by multicast discovery or listed by the
 * server. ctrlAddress is the "host:port" its events are posted to.
 */
public class DeviceInfo {

	private String deviceId;
	private String deviceName;
	private String ctrlAddress;
	private String deviceType;
	private String version;
	private String userId;
	private String mac;
	private String extra;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getCtrlAddress() {
		return ctrlAddress;
	}

	public void setCtrlAddress(String ctrlAddress) {
		this.ctrlAddress = ctrlAddress;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
