/*
 * Describes one user behaviour event: session id, event name, source and target, timestamp, raw
 * parameter map and page id. The session id is read from a shared helper at construction and again
 * by resetSessionId, and event_name starts as open_page's name until setEvent_name changes it.
 * Both constructors stamp the current time and take page_sid from f.a().e().
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.bean.type.UserBehaviorEventType;
import com.dalnorix.data.acquisition.d.f;

import java.util.Map;

@SuppressWarnings("rawtypes")
public class UserActionBean extends BaseBean {

	//session id
	private String session_id = com.dalnorix.data.acquisition.f.a.a(STCBigData.mContext).j();
	//事件类型
	private String event_name = UserBehaviorEventType.open_page.name();
	//事件源
	private String event_source;
	//事件目标
	private String event_target;
	//事件时间戳
	private long event_time;
	//事件参数
	private Map event_value;
	//页面号
	private String page_sid;

	/**
	 * Records only the source page; event_target and event_value stay null unless their setters
	 * are called.
	 */
	public UserActionBean(String source_page){
		this.event_source = source_page;
		event_time = System.currentTimeMillis();
		page_sid = f.a().e();
	}
	
	/**
	 * Callable only inside this class; it takes the source from f.a().d(), turns a null target
	 * into "" and keeps the map as passed.
	 */
	private UserActionBean(String target_page,Map event_value){
		this.event_source = f.a().d();
		this.event_target = target_page==null?"":target_page;
		event_time = System.currentTimeMillis();
		this.event_value = event_value;
		page_sid = f.a().e();
	}

	public String getEvent_name() {
		return event_name;
	}

	public String getEvent_source() {
		return event_source;
	}

	public String getEvent_target() {
		return event_target;
	}

	public long getEvent_time() {
		return event_time;
	}

	public Map getEvent_value() {
		return event_value;
	}

	public String getPage_sid() {
		return page_sid;
	}

	public String getSession_id() {
		return session_id;
	}

	public void resetSessionId(){
		this.session_id = com.dalnorix.data.acquisition.f.a.a(STCBigData.mContext).j();
	}

	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}

	public void setEvent_source(String event_source) {
		this.event_source = event_source;
	}

	public void setEvent_target(String event_target) {
		this.event_target = event_target;
	}

	public void setEvent_time(long event_time) {
		this.event_time = event_time;
	}

	public void setEvent_value(Map event_value) {
		this.event_value = event_value;
	}

	public void setPage_sid(String page_sid) {
		this.page_sid = page_sid;
	}
}
