/*
 * Holds one performance event: its type name, source, an always-empty target, the creation time in
 * milliseconds and a raw value map, plus a session id and a page id. The session id comes from a
 * shared helper when the bean is built, and resetSessionId reads it again. Duration and page id
 * are filled later through setters.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.bean.type.PerformanceEventType;

import java.util.Map;

@SuppressWarnings("rawtypes")
public class PerformanceBean extends BaseBean {
	
	private String page_sid;
	private String session_id = com.dalnorix.data.acquisition.f.a.a(STCBigData.mContext).j();
	private String p_event_name;
	private String p_event_source;
	private String p_event_target;
	private long p_event_time;
	private int p_event_duration;
	private Map p_event_value;

	public PerformanceBean(PerformanceEventType p_event_name,String p_event_source,Map p_event_value){
		// Uses name(), so the constant's declared name is kept without lowercasing; a null type
		// gives "".
		this.p_event_name = p_event_name==null?"":p_event_name.name();
		// The source is stored as passed, null included.
		this.p_event_source = p_event_source;
		this.p_event_target = "";
		this.p_event_time = System.currentTimeMillis();
		this.p_event_value = p_event_value;
	}

	public int getP_event_duration() {
		return p_event_duration;
	}

	public String getP_event_name() {
		return p_event_name;
	}

	public String getP_event_source() {
		return p_event_source;
	}

	public String getP_event_target() {
		return p_event_target;
	}

	public long getP_event_time() {
		return p_event_time;
	}

	public Map getP_event_value() {
		return p_event_value;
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

	public void setP_event_duration(int p_event_duration) {
		this.p_event_duration = p_event_duration;
	}

	public void setP_event_value(Map p_event_value) {
		this.p_event_value = p_event_value;
	}

	public void setPage_sid(String page_sid) {
		this.page_sid = page_sid;
	}

}
