/*
 * Fetches the ad positions for one video (API code n7_a_2) from its video id, asset id, category
 * id, video type and playbill id; getParentApi returns null. N7A2Parser wraps the reply body in an
 * object before handing it to the EncryptGsonParser string parse. This lets Response.data receive
 * the AdPosInfo list, whose size, position, percentage, timing and event fields are all strings.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.request.EncryptGsonParser;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.pinwheel.agility.util.IOUtils;

public class N7A2GetAdInfoByVideoId extends APIParams<N7A2GetAdInfoByVideoId.Response> {
    private String nns_func="get_ad_info_by_video_id";

    private String nns_video_id;
    private String nns_media_assets_id;
    private int nns_video_type=0;
    private String nns_category_id;
    private String nns_video_index_playbill_id;

    public N7A2GetAdInfoByVideoId(String nns_video_id,String nns_media_assets_id,String nns_category_id,int nns_video_type,String nns_video_index_playbill_id){
        this.nns_video_id=nns_video_id;
        this.nns_media_assets_id=nns_media_assets_id;
        this.nns_video_type=nns_video_type;
        this.nns_category_id=nns_category_id;
        this.nns_video_index_playbill_id=nns_video_index_playbill_id;
    }

    @Override
    public String getApiName() {
        return "n7_a_2";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return null;
    }

    public static final class N7A2Parser extends EncryptGsonParser<Response>{

        @Override
        public void parse(InputStream inputStream) throws Exception {
            String raw = IOUtils.stream2String(inputStream);
            // Turns a body such as "[...]" into "{data:[...]}", placing it under the key data to
            // match Response.data. For that field to fill, the body must be a JSON array.
            raw="{data:"+raw+"}";
            parse(raw);
        }
    }
    public static class Response implements Serializable{
        public ArrayList<AdPosInfo> data;
    }

    public static class AdPosInfo implements Serializable {
        public String id;
        public String name;
        public String w;
        public String h;
        public String w_percent;
        public String h_percent;
        public String x;
        public String y;
        public String x_percent;
        public String y_percent;
        public String alive_time;
        public String event;
        public String sharp_type;
        public String begin_time;
    }

}
