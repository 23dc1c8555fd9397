/*
 * Outgoing message built by MsgClient and serialized by hand into a compact UTF-8 JSON object.
 * dump writes the fields in a fixed order through overloaded writeField helpers, each of which
 * skips empty values and passes a separator through the calls: 0 until the first field is written,
 * then ','. Tags become a nested object, and dispatch rules become nested arrays via writeRule.
 * The fields are package-private so MsgClient fills them directly; _lifeTime is kept but dump
 * never writes it.
 */
package com.dalnorix.library.message;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InternalMessage extends Message {

    String _id;
    String _src;
    String _sid;
    String _lastMsg;
    int _lifeTime;
    Rule _rules;
    HashMap<String, String> _tags;
    int _flags;
    String _body;
    /**
     * -1 marks an unset sequence number; JSONMsgClient.sendMsg assigns a client sequence only
     * while both are still negative.
     */
    long _cseq = -1;
    long _sseq = -1;

    @Override
    public String getID() {
        return _id;
    }

    @Override
    public String getBody() {
        return _body;
    }

    @Override
    public String getSrc() {
        return _src;
    }

    @Override
    public String getSessionId() {
        return _sid;
    }

    @Override
    public long getCSeq() {
        return _cseq;
    }

    @Override
    public long getSSeq() {
        return _sseq;
    }

    @Override
    public void setCSeq(long cseq) {
        _cseq = cseq;
    }

    @Override
    public void setSSeq(long sseq) {
        _sseq = sseq;
    }

    @Override
    public void dump(OutputStream os) {
        dump(os, this);
    }

    private static Charset UTF8_CHARSET = Charset.forName("utf-8");
    /**
     * Field names are encoded once, together with their quotes, so dump can write them as raw
     * bytes.
     */
    private static byte[] FIELD_ID = "\"id\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_SRC = "\"src\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_SID = "\"sid\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_LASTMSG = "\"last-msg\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_RULES = "\"rules\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_TAGS = "\"tags\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_BODY = "\"body\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_FLAGS = "\"flags\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_CSEQ = "\"cseq\"".getBytes(UTF8_CHARSET);
    private static byte[] FIELD_SSEQ = "\"sseq\"".getBytes(UTF8_CHARSET);
    private static byte[] NULL_STR = "null".getBytes(UTF8_CHARSET);

    public static void dump(OutputStream os, InternalMessage m) {
        try {
            // sep starts at 0 so no comma precedes the first field actually written. For example,
            // with _id null and _flags 0, output starts directly with the cseq field.
            int sep = 0;
            os.write((int) '{');
            sep = writeField(os, FIELD_ID, m._id, sep);
            sep = writeField(os, FIELD_FLAGS, m._flags, sep);
            // Negative, unset sequence numbers become 0, which the long overload omits: -1 writes
            // nothing, and 5 writes "cseq":5.
            sep = writeField(os, FIELD_CSEQ, m._cseq > 0 ? m._cseq : 0, sep);
            sep = writeField(os, FIELD_SSEQ, m._sseq > 0 ? m._sseq : 0, sep);
            sep = writeField(os, FIELD_SRC, m._src, sep);
            sep = writeField(os, FIELD_SID, m._sid, sep);
            sep = writeField(os, FIELD_LASTMSG, m._lastMsg, sep);
            sep = writeField(os, FIELD_RULES, m._rules, sep);
            sep = writeField(os, FIELD_TAGS, m._tags, sep);
            sep = writeField(os, FIELD_BODY, m._body, sep);
            os.write((int) '}');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes tags as a nested object with one string member per entry; a null or empty map writes
     * nothing and returns sep unchanged. Entries with null or empty values come out as null, which
     * is how removed tags are reported.
     */
    private static int writeField(OutputStream os, byte[] field, HashMap<String, String> value, int sep) throws IOException {
        if (value == null || value.isEmpty()) {
            return sep;
        }
        if (sep != 0) {
            os.write(sep);
        }
        sep = (int) ',';
        os.write(field);
        os.write((int) ':');
        os.write((int) '{');
        try {
            int sub_sep = 0;
            Set<Map.Entry<String, String>> entries = value.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                sub_sep = writeField(os, entry.getKey(), entry.getValue(), sub_sep);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        os.write((int) '}');
        return sep;
    }

    /**
     * Writes a rule under field. When a mode is set, the value is an array that starts with the
     * mode string, followed by one writeRule array per linked sub-rule; otherwise the value is a
     * single writeRule array.
     */
    private static int writeField(OutputStream os, byte[] field, Rule value, int sep) throws IOException {
        if (value == null) {
            return sep;
        }
        if (value._tag == "*") {
            return writeField(os, field, "*", sep);
        }
        if (sep != 0) {
            os.write(sep);
        }
        sep = (int) ',';
        os.write(field);
        os.write((int) ':');
        if (value._mode != null) {
            int sub_sep = 0;
            os.write((int) '[');
            sub_sep = writeField(os, value._mode, sub_sep);
            for (Rule sub = value._sub; sub != null; sub = sub._next) {
                sub_sep = writeRule(os, sub._flags, sub._tag, sub._value, sub_sep);
            }
            os.write((int) ']');
        } else {
            // No separator is needed here because only one rule array is written.
            writeRule(os, value._flags, value._tag, value._value, 0);
        }
        return sep;
    }

    private static int writeRule(OutputStream os, int flags, String tag, String value, int sep) throws IOException {
        if (sep != 0) {
            os.write(sep);
        }
        sep = (int) ',';
        os.write((int) '[');
        if (flags != 0) {
            os.write(String.valueOf(flags).getBytes(UTF8_CHARSET));
            os.write((int) ',');
        }
        os.write((int) '"');
        os.write(tag.getBytes(UTF8_CHARSET));
        os.write((int) '"');
        os.write((int) ',');
        if (value == null) {
            os.write(NULL_STR);
        } else {
            os.write((int) '"');
            os.write(value.getBytes(UTF8_CHARSET));
            os.write((int) '"');
        }
        os.write((int) ']');
        return sep;
    }

    /**
     * For numeric fields, zero means absent, so flags of 0 or a sequence clamped to 0 produces no
     * output.
     */
    private static int writeField(OutputStream os, byte[] field, long val, int sep) throws IOException {
        if (val == 0) {
            return sep;
        }
        if (sep != 0) {
            os.write(sep);
        }
        sep = ',';
        os.write(field);
        os.write((int) ':');
        os.write(String.valueOf(val).getBytes(UTF8_CHARSET));
        return sep;
    }

    /**
     * Null and empty strings are both omitted; non-empty ones are quoted and escaped.
     */
    private static int writeField(OutputStream os, byte[] field, String val, int sep) throws IOException {
        if (val == null || val.length() == 0) {
            return sep;
        }
        if (sep != 0) {
            os.write(sep);
        }
        sep = ',';
        os.write(field);
        os.write((int) ':');
        os.write('"');
        os.write(escape(val));
        os.write('"');
        return sep;
    }

    /**
     * Puts a backslash before quote and backslash, and writes any char below 0x20 as a backslash-u
     * escape with four hex digits, so a newline becomes six characters ending in 000a. All other
     * chars are kept and encoded as UTF-8.
     */
    private static byte[] escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().getBytes(UTF8_CHARSET);
    }

    /**
     * Writes one tag member as "key":"value". Unlike the byte[] overloads it always writes
     * something, using null for an empty value, and always returns ','.
     */
    private static int writeField(OutputStream os, String field, String val, int sep) throws IOException {
        if (sep != 0) {
            os.write(sep);
        }
        sep = ',';
        os.write('"');
        os.write(field.getBytes(UTF8_CHARSET));
        os.write('"');
        os.write((int) ':');
        if (val == null || val.length() == 0) {
            os.write(NULL_STR);
        } else {
            os.write('"');
            os.write(escape(val));
            os.write('"');
        }
        return sep;
    }

    /**
     * Writes a bare quoted string, used for the rule mode at the start of the rule array; null or
     * empty writes nothing.
     */
    private static int writeField(OutputStream os, String val, int sep) throws IOException {
        if (val == null || val.length() == 0) {
            return sep;
        }
        if (sep != 0) {
            os.write(sep);
        }
        sep = ',';
        os.write('"');
        os.write(val.getBytes(UTF8_CHARSET));
        os.write('"');
        return sep;
    }
}
