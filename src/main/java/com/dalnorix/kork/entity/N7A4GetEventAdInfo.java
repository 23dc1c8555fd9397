/*
 * Asks for the ad events of one event type (API code n7_a_4) and reads the reply into a list of
 * events. Each event names an ad position id and an alive time as strings. N7A4Parser reads the
 * response stream into a string and passes it to the inherited EncryptGsonParser string parse.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.request.EncryptGsonParser;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.pinwheel.agility.util.IOUtils;

public class N7A4GetEventAdInfo extends APIParams<N7A4GetEventAdInfo.Response> {
    private String nns_func="get_event_ad_info";
    private int nns_event_type;

    public N7A4GetEventAdInfo(int nns_event_type){
        this.nns_event_type=nns_event_type;
    }

    @Override
    public String getApiName() {
        return "n7_a_4";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static final class N7A4Parser extends EncryptGsonParser<Response>{

        @Override
        public void parse(InputStream inputStream) throws Exception {
            // Reads the entire body into memory before delegating to the string overload of parse.
            String raw = IOUtils.stream2String(inputStream);
            raw=raw.replaceAll("true", "");
            parse(raw);
        }
    }

    public static class Response implements Serializable{
        public ArrayList<EventObject> event_list;

        public static class EventObject implements Serializable{
            public String nns_ad_position_id;
            public String nns_alive_time;
        }
    }
}
