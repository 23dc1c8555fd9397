/*
 * Extends a heartbeat report with one playback action: event type, event time, status, duration,
 * start and end play positions, extra info and a report time. Each constructor hands the shared
 * fields to the HeartBeatBean constructor that takes the same video type form, enum or string,
 * then fills the action fields identically.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.bean.type.HeartBeatType;
import com.dalnorix.data.acquisition.bean.type.PlayEventType;
import com.dalnorix.data.acquisition.bean.type.VideoType;

public class PlayActionBean extends HeartBeatBean {

	private String event_type;
	private long event_time;
	private String event_status;
	private long duration;
	private long start_play_pos;
	private long end_play_pos;
	private String ext_info;
	/**
	 * Field initialisers run after super() returns and before the constructor body, so report_time
	 * holds the bean's creation time until setReportTime or setReport_time replaces it.
	 */
	private long report_time = System.currentTimeMillis();

	public PlayActionBean(String page_sid,String play_sid,String page_id,String asset_id,String category_id,
    		String video_id,VideoType video_type,String episode_id,String media_id,long playbill_start_time,
    		long playbill_length,HeartBeatType heartbeat_type,long start_play_pos,long end_play_pos,String playbill_name,
			PlayEventType event_type,long event_time,String event_status,long duration,String ext_info,String video_name){
		super(page_sid,play_sid,page_id,asset_id,category_id,video_id,video_type,episode_id,media_id,playbill_start_time,playbill_length,heartbeat_type,video_name,playbill_name);
		this.start_play_pos = start_play_pos;
		this.end_play_pos = end_play_pos;
		// A null PlayEventType gives "", otherwise its lowercased toString(); a null status or
		// extra info also becomes "", while positions, times and duration are kept as passed.
		this.event_type = event_type==null?"":event_type.toString().toLowerCase();
		this.event_time = event_time;
		this.event_status = event_status==null?"":event_status;
		this.duration=duration;
		this.ext_info = ext_info==null?"":ext_info;
	}
	
	/**
	 * Same as the constructor above, except that the video type string is passed through and
	 * HeartBeatBean stores it unchanged.
	 */
	public PlayActionBean(String page_sid,String play_sid,String page_id,String asset_id,String category_id,
    		String video_id,String video_type,String episode_id,String media_id,long playbill_start_time,
    		long playbill_length,HeartBeatType heartbeat_type,long start_play_pos,long end_play_pos,String playbill_name,
			PlayEventType event_type,long event_time,String event_status,long duration,String ext_info,String video_name){
		super(page_sid,play_sid,page_id,asset_id,category_id,video_id,video_type,episode_id,media_id,playbill_start_time,playbill_length,heartbeat_type,video_name,playbill_name);
		this.start_play_pos = start_play_pos;
		this.end_play_pos = end_play_pos;
		this.event_type = event_type==null?"":event_type.toString().toLowerCase();
		this.event_time = event_time;
		this.event_status = event_status==null?"":event_status;
		this.duration=duration;
		this.ext_info = ext_info==null?"":ext_info;
	}

	public long getDuration() {
		return duration;
	}

	public long getEnd_play_pos() {
		return end_play_pos;
	}

	public String getEvent_status() {
		return event_status;
	}

	public long getEvent_time() {
		return event_time;
	}

	public String getEvent_type() {
		return event_type;
	}

	public String getExt_info() {
		return ext_info;
	}

	public long getReport_time() {
		return report_time;
	}

	public long getStart_play_pos() {
		return start_play_pos;
	}

	/**
	 * Writes start_play_pos; setEndDragPosition is the matching setter for end_play_pos.
	 */
	public void setCurrentPosition(long start_play_pos){
		this.start_play_pos = start_play_pos;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setEndDragPosition(long end_play_pos) {
		this.end_play_pos = end_play_pos;
	}
	
	/**
	 * setEventTime and setEvent_time both write event_time and behave the same.
	 */
	public void setEventTime(long event_time){
		this.event_time = event_time;
	}

	public void setEvent_time(long event_time) {
		this.event_time = event_time;
	}

	/**
	 * A null argument leaves the current event type unchanged, whereas the constructors store ""
	 * for null.
	 */
	public void setPlayEventType(PlayEventType playEventType){
		if(playEventType!=null){
			this.event_type=playEventType.toString().toLowerCase();
		}
	}

	public void setReportTime(long currentTime){
		this.report_time = currentTime;
	}

	public void setReport_time(long report_time) {
		this.report_time = report_time;
	}
}
