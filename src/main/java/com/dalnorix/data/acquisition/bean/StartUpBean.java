/*
 * Holds two startup timings given by the caller, the total duration and the advertisement
 * duration, and toString appends both to BaseBean's text.
 */
package com.dalnorix.data.acquisition.bean;

public class StartUpBean extends BaseBean {
	//启动时间
	private long duration;
	//广告时间
	private long ad_duration;

	public StartUpBean(long duration,long ad_duration){
		this.duration = duration;
		this.ad_duration = ad_duration;
	}

	public long getAd_duration() {
		return ad_duration;
	}

	public long getDuration() {
		return duration;
	}

	@Override
	public String toString() {
		return super.toString()+"StartUpBean{" +
				"duration=" + duration +
				", ad_duration=" + ad_duration +
				'}';
	}
}
