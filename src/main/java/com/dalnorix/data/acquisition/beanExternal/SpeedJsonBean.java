/*
 * Mutable, serializable holder for a network speed test: a t_sid string and a list of ActionList
 * entries. Each entry has a URL, content type, download speed, delay, packet loss rate, and ping
 * and trace detail text nested under log. appendActionItem creates the list on first use, so
 * action_list stays null until then. clone builds a new bean and new entries field by field.
 */
package com.dalnorix.data.acquisition.beanExternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpeedJsonBean implements Serializable {

    /**
     * These are inner, non-static classes, so each instance holds a reference to an enclosing
     * SpeedJsonBean and can only be created through one.
     */
    public class Trace{
        public String detail;
    }

    public class Ping{
        public String detail;
    }


    public class Log{
        public Ping ping;
        public Trace trace;
    }


    public class ActionList{
        public String url="";
        public String content_type="";
        public String download_speed="";
        public String delay_time="";
        public String packet_loss_rate="";
        public Log log;

        /**
         * The no-argument form fills log, ping and trace with empty details, so none of them is
         * null.
         */
        public ActionList() {
            log = new Log();
            log.ping = new Ping();
            log.ping.detail = "";
            log.trace = new Trace();
            log.trace.detail = "";
        }

        /**
         * Values are stored as given and nulls are not replaced, while log, ping and trace are
         * always created.
         */
        public ActionList(String url,
                          String content_type,
                          String download_speed,
                          String delay_time,
                          String packet_loss_rate,
                          String ping_detail,
                          String trace_detail) {
            this.url = url;
            this.content_type = content_type;
            this.download_speed = download_speed;
            this.delay_time = delay_time;
            this.packet_loss_rate = packet_loss_rate;
            log = new Log();
            log.ping = new Ping();
            log.ping.detail = ping_detail;
            log.trace = new Trace();
            log.trace.detail = trace_detail;
        }

        @Override
        public String toString() {
            // log prints as Object's default text, since Log defines no toString.
            return "ActionList{" +
                "url='" + url + '\'' +
                ", content_type='" + content_type + '\'' +
                ", download_speed='" + download_speed + '\'' +
                ", delay_time='" + delay_time + '\'' +
                ", packet_loss_rate='" + packet_loss_rate + '\'' +
                ", log=" + log +
                '}';
        }
    }

    public String t_sid="";
    public List<ActionList> action_list;

    /**
     * Appends a blank entry and returns it, so the caller can fill its public fields in place.
     */
    public ActionList appendActionItem() {
        if (null == action_list) {
            action_list = new ArrayList<ActionList>();
        }
        ActionList al = new ActionList();
        action_list.add(al);
        return al;
    }
    public ActionList appendActionItem(String url,
                          String content_type,
                          String download_speed,
                          String delay_time,
                          String packet_loss_rate,
                          String ping_detail,
                          String trace_detail) {
        if (null == action_list) {
            action_list = new ArrayList<ActionList>();
        }

        ActionList al = new ActionList(url, content_type, download_speed, delay_time, packet_loss_rate, ping_detail, trace_detail);
        action_list.add(al);
        return al;
    }

    @Override
    public String toString() {
        return "SpeedJsonBean{" +
            "t_sid='" + t_sid + '\'' +
            ", action_list=" + action_list +
            '}';
    }

    /**
     * Copies t_sid and each entry's strings into new objects, and a null list stays null in the
     * copy.
     */
    @Override
    public SpeedJsonBean clone() {
        SpeedJsonBean bean = new SpeedJsonBean();
        bean.t_sid = t_sid;

        if (null != action_list) {
            ArrayList<ActionList> tmpas = new ArrayList<ActionList>();

            for (ActionList al : action_list) {
                ActionList cal = new ActionList();
                cal.url = al.url;
                cal.content_type = al.content_type;
                cal.download_speed = al.download_speed;
                cal.delay_time = al.delay_time;
                cal.packet_loss_rate = al.packet_loss_rate;
                Log log = new Log();
                // The Ping and Trace objects are shared with the source, not copied, so a detail
                // changed through either bean shows in both.
                log.ping = al.log.ping;
                log.trace = al.log.trace;
                cal.log = log;
                tmpas.add(cal);
            }
            bean.action_list = tmpas;
        }

        return bean;
    }
}
