/*
 * Holds one playback heartbeat report: page and play session ids, content, channel, video, episode
 * and stream ids, video type, replay programme start time and length, heartbeat event, programme
 * names, and latitude and longitude. The two constructors differ only in how the video type
 * arrives: as a VideoType constant that is lowercased, or as a string kept as given. Both turn
 * null strings and a null HeartBeatType into "" and read location at build time from the helper
 * reached through STCBigData.mContext. PlayActionBean builds on this class.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.bean.type.HeartBeatType;
import com.dalnorix.data.acquisition.bean.type.VideoType;

/**
 * Fields are protected, so subclasses such as PlayActionBean read them directly, while other code
 * uses the getters.
 */
public class HeartBeatBean extends BaseBean {

    //页面id
    protected String page_sid;
    //播放id
    protected String play_sid;
    //页面号
    protected String page_id;
    //点播内容id
    protected String asset_id;
    //直播频道id
    protected String category_id;
    //视频id
    protected String video_id;
    //视频类型
    protected String video_type;
    //当前集数id
    protected String episode_id;
    //码流id
    protected String media_id;
    //回看开播时间
    protected long playbill_start_time;
    //回看时长
    protected long playbill_length;
    //心跳事件
    protected String heartbeat_type;
    //节目名称
    protected String video_name;
    //回看节目名称
    protected String playbill_name;
    //纬度
    protected String latitude;
    //经度
    protected String longitude;

	public HeartBeatBean(String page_sid,String play_sid,String page_id,String asset_id,String category_id,
    		String video_id,VideoType video_type,String episode_id,String media_id,long playbill_start_time,
    		long playbill_length,HeartBeatType heartbeat_type,String video_name,String playbill_name){

        // A null string argument is stored as "" so the report holds empty values instead of
        // nulls.
        this.page_sid=page_sid==null?"":page_sid;
        this.play_sid=play_sid==null?"":play_sid;
        this.page_id=page_id==null?"":page_id;
        this.asset_id=asset_id==null?"":asset_id;
        this.category_id=category_id==null?"":category_id;
        this.video_id=video_id==null?"":video_id;
        // The VideoType.NULL constant is stored as ""; any other constant is stored as its
        // lowercased toString(), so a toString() of "ABC" becomes "abc".
        if(video_type==VideoType.NULL){
            this.video_type="";
        }else{
            this.video_type=video_type.toString().toLowerCase();
        }
        this.episode_id=episode_id==null?"":episode_id;
        this.media_id=media_id==null?"":media_id;
        // Both long values are stored as passed with no range check, so 0 or a negative value is
        // kept as is.
        this.playbill_start_time=playbill_start_time;
        this.playbill_length=playbill_length;
        // A null HeartBeatType gives "", otherwise its lowercased toString(), the same rule the
        // video type follows.
        if(heartbeat_type!=null){
            this.heartbeat_type=heartbeat_type.toString().toLowerCase();
        }else{
            this.heartbeat_type="";
        }
        this.video_name=video_name==null?"":video_name;
        this.playbill_name=playbill_name==null?"":playbill_name;

        // Location is captured once per bean from the same helper instance, so it holds the values
        // current at construction; setLatitude and setLongitude can replace it later.
        latitude = com.dalnorix.data.acquisition.f.a.a(STCBigData.mContext).m();
        longitude = com.dalnorix.data.acquisition.f.a.a(STCBigData.mContext).n();
    }
    
	public HeartBeatBean(String page_sid,String play_sid,String page_id,String asset_id,String category_id,
    		String video_id,String video_type,String episode_id,String media_id,long playbill_start_time,
    		long playbill_length,HeartBeatType heartbeat_type,String video_name,String playbill_name){

        this.page_sid=page_sid==null?"":page_sid;
        this.play_sid=play_sid==null?"":play_sid;
        this.page_id=page_id==null?"":page_id;
        this.asset_id=asset_id==null?"":asset_id;
        this.category_id=category_id==null?"":category_id;
        this.video_id=video_id==null?"":video_id;
        // Unlike the enum constructor, the string is stored exactly as given: there is no
        // lowercasing, and null stays null rather than becoming "".
        this.video_type=video_type;
        this.episode_id=episode_id==null?"":episode_id;
        this.media_id=media_id==null?"":media_id;
        this.playbill_start_time=playbill_start_time;
        this.playbill_length=playbill_length;
        if(heartbeat_type!=null){
            this.heartbeat_type=heartbeat_type.toString().toLowerCase();
        }else{
            this.heartbeat_type="";
        }
        this.video_name=video_name==null?"":video_name;
        this.playbill_name=playbill_name==null?"":playbill_name;

        latitude = com.dalnorix.data.acquisition.f.a.a(STCBigData.mContext).m();
        longitude = com.dalnorix.data.acquisition.f.a.a(STCBigData.mContext).n();
    }

    public String getAsset_id() {
        return asset_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public String getHeartbeat_type() {
        return heartbeat_type;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMedia_id() {
        return media_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public String getPage_sid() {
        return page_sid;
    }

    public String getPlay_sid() {
        return play_sid;
    }

    public long getPlaybill_length() {
        return playbill_length;
    }

    public String getPlaybill_name() {
        return playbill_name;
    }

    public long getPlaybill_start_time() {
        return playbill_start_time;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getVideo_type() {
        return video_type;
    }

    /**
     * Stores the value as given, so null is kept here even though the constructors map null to "".
     */
    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Keeps the constructors' rule that null becomes "".
     */
    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid==null?"":page_sid;
    }
}
