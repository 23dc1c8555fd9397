/*
 * Message received from the server, filled by Gson from a JSON object whose keys match the field
 * names, with "last-msg" and "life" mapped through annotations. The getters expose the parsed
 * values, and the sequence setters let a sender stamp numbers before dump writes the object back
 * out as JSON.
 */
package com.dalnorix.library.message;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class GsonMessage extends Message {

    /**
     * -1 means unset, and Gson keeps this initial value when the key is absent because the class
     * has a no-argument constructor.
     */
    long cseq = -1;
    long sseq = -1;
    String id;
    String src;
    String sid;
    @SerializedName("last-msg")
    String _lastMsg;
    Rule rules;
    HashMap<String, String> tags;
    int flags;
    @SerializedName("life")
    long _lifeTime;
    String body;

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getSrc() {
        return src;
    }

    @Override
    public String getSessionId() {
        return sid;
    }

    @Override
    public long getCSeq() {
        return cseq;
    }

    @Override
    public long getSSeq() {
        return sseq;
    }

    @Override
    public void setCSeq(long cseq) {
        this.cseq = cseq;
    }

    @Override
    public void setSSeq(long sseq) {
        this.sseq = sseq;
    }

    /**
     * Lifetime from the "life" key; JSONMsgClient.readMsg saves the ID of a message only when this
     * value is positive.
     */
    public long get_lifeTime() {
        return _lifeTime;
    }

    public void set_lifeTime(long _lifeTime) {
        this._lifeTime = _lifeTime;
    }

    @Override
    public void dump(OutputStream os) {
        try {
            // Writes the object inside a one-element JSON array, for example [{"cseq":3,...}].
            // Closing the writer also closes os, and any failure is only printed.
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
            jsonWriter.beginArray();
            Gson gson = new Gson();
            gson.toJson(this, GsonMessage.class, jsonWriter);
            jsonWriter.endArray();
            jsonWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "GsonMessage{" +
                "cseq=" + cseq +
                ", sseq=" + sseq +
                ", id='" + id + '\'' +
                ", sid='" + sid + '\'' +
                ", src='" + src + '\'' +
                ", _lastMsg='" + _lastMsg + '\'' +
                ", rules=" + rules +
                ", tags=" + tags +
                ", flags=" + flags +
                ", _lifeTime=" + _lifeTime +
                ", body='" + body + '\'' +
                '}';
    }
}
