/*
 * Transport-independent session logic for the message client. initClient, called by a subclass
 * once connected, sends a session-opening control message with the local tags and the last seen
 * message ID, then starts a worker thread. The worker takes the session ID from the first reply,
 * reports onConnected, and keeps reading and dispatching until a read fails or the session ID is
 * cleared. Control messages and feedback for sent messages are not passed to the callback.
 * Outgoing messages and tag updates are InternalMessage objects carrying the session ID and a
 * random client ID.
 */
package com.dalnorix.library.message;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public abstract class MsgClient extends RuleConstant {
    /**
     * Flag values; the only one set in this code is FLAG_COMMAND, on tag-update messages.
     */
    private static int FLAG_FEEDBACK = 0x200;
    private static int FLAG_RESEND = 0x400;
    private static int FLAG_INTERNAL = 0x800;
    private static int FLAG_NOTIFY = 0x1000;
    private static int FLAG_COMMAND = 0x2000;
    protected MsgCallback _callback;
    protected HashMap<String, String> _tags = new HashMap<String, String>();
    /**
     * volatile because the worker thread sets and clears it while other threads check it in
     * addTags and _close.
     */
    protected volatile String _sessionId;
    protected String _id;
    protected Thread workRunThread;
    private static final String BEGIN_SESSION;
    private static final String END_SESSION;
    private static final String SYNC_MESSAGE;
    private static final String UPDATE_CLIENT;
    private static final String ERROR;
    private static final String REDIRECT;

    // 控制消息ID：16个字节，最后一个字节为命令码
    static {
        // Each control ID is the Base64 of 16 bytes whose last byte is a command code from 1 to 6;
        // trim removes the line break that Base64.DEFAULT appends.
        byte[] code = new byte[16];
        code[15] = 1;
        BEGIN_SESSION = Base64.encodeToString(code, Base64.DEFAULT).trim();
        code[15] = 2;
        END_SESSION = Base64.encodeToString(code, Base64.DEFAULT).trim();
        code[15] = 3;
        SYNC_MESSAGE = Base64.encodeToString(code, Base64.DEFAULT).trim();
        code[15] = 4;
        UPDATE_CLIENT = Base64.encodeToString(code, Base64.DEFAULT).trim();
        code[15] = 5;
        ERROR = Base64.encodeToString(code, Base64.DEFAULT).trim();
        code[15] = 6;
        REDIRECT = Base64.encodeToString(code, Base64.DEFAULT).trim();
    }

    public boolean sendMsg(String msg) {

        return false;
    }

    abstract public boolean sendMsg(Message m);

    abstract public Message readMsg();

    abstract public boolean connect(String host, int port);

    protected void initClient() {
        _sessionId = null;
        _id = initClientID();
        InternalMessage m = createMessage(BEGIN_SESSION);//标记第一次与服务器连接，握手
        // The client's own tag map is attached, so the server learns about tags set before
        // connecting.
        m._tags = _tags;
        m._lastMsg = getLastMessageID();
        sendMsg(m);
        // The worker starts after the handshake is sent, so its first readMsg waits for the
        // handshake reply.
        workRunThread = new Thread() {
            @Override
            public void run() {
                _workerRun();
            }
        };
        workRunThread.start();//调起workRunThread
    }

    private void _workerRun() {
        Message m = readMsg();//从服务器返回值
        if (m != null) {
            _sessionId = m.getSessionId(); //sessionId由服务端生成
            _onConnectionEstablished();
            // The loop ends once _close clears _sessionId; a failed read returns from inside the
            // loop.
            while (_isSessionReady()) {
                m = readMsg();
                if (m == null) {
                    _onConnectionLost();
                    _sessionId = null;
                    return;
                }
                _onMessageArrival(m);
            }
        } else {
            _onCreateSessionFailed();
        }
    }

    private boolean _isSessionReady() {
        return _sessionId != null;
    }

    private void _onMessageArrival(Message m) {
        if (m.getID().startsWith("AAAAAAAAAAAA")) {
            //控制消息，不交给回调
        } else if (m.getCSeq() > 0) {
            //对已发送消息的反馈，不交给回调
        } else {
            // The callback is read once into a local so a concurrent setMessageHandler cannot null
            // it between the check and the call. Its exceptions are only printed, so the worker
            // keeps reading.
            MsgCallback callback = _callback;
            if (callback != null) {
                try {
                    callback.onMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void _onConnectionEstablished() {
        try {
            MsgCallback mc = _callback;
            if (mc != null) {
                mc.onConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _onCreateSessionFailed() {
        try {
            // Reports the failure as errno -1 before cleanUp releases the transport.
            MsgCallback onError = _callback;
            if (onError != null) {
                onError.onError(-1, "create session failed!");
            }
            cleanUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _onConnectionLost() {
        try {
            MsgCallback onError = _callback;
            if (onError != null) {
                onError.onDisconnected();
            }
            cleanUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void _close() {
        // END_SESSION is sent before the session is cleared and the worker is interrupted. The
        // worker may still be blocked reading; in JSONMsgClient, cleanUp closes the socket, which
        // ends that blocked read.
        InternalMessage m = createMessage(END_SESSION);//END_SESSION主动关闭
        m._tags = _tags;
        m._lastMsg = getLastMessageID();
        sendMsg(m);
        _sessionId = null;
        if (workRunThread != null && workRunThread.isAlive()) {
            workRunThread.interrupt();
        }
        cleanUp();
    }

    private InternalMessage createMessage(String id) {
        InternalMessage m = new InternalMessage();//创建一个消息实例
        m._sid = _sessionId;//sid:SessionID
        m._src = _id;         //src:源
        m._id = id;            //作为消息的标识
        return m;
    }

    private InternalMessage createMessage() {
        return createMessage(null);
    }

    protected abstract void cleanUp();

    protected interface MsgCallback {
        int onConnected();

        int onMessage(Message m);

        int onError(int errno, String errmsg);

        int onDisconnected();

        int onTagsChanged(HashMap<String, String> newTags);

        Map<String, String> getReportTags();
    }

    protected String getLastMessageID() {
        return null;
    }

    /**
     * Builds a random client ID by hashing 64 SecureRandom bytes with MD5 and Base64-encoding the
     * 16-byte digest into 24 characters. Returns null if the digest is unavailable.
     */
    public String initClientID() {
        byte[] clientInfo = new byte[64];
        SecureRandom r = new SecureRandom();
        r.nextBytes(clientInfo);
        String id = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(clientInfo);
            id = Base64.encodeToString(digester.digest(), Base64.DEFAULT).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public boolean sendMsg(String msg, Rule dispatchRule) {
        // The message has a null ID and no sequence yet; sendMsg stamps the client sequence.
        InternalMessage m = createMessage();//创建消息实例
        m._body = msg;
        m._rules = dispatchRule;
        return sendMsg(m);
    }

    public boolean replyMsg(String msg, Message srcMsg) {
        InternalMessage m = createMessage();
        m._body = msg;
        m._rules = R("@0", srcMsg.getSrc());//发回给原消息的发送方

        return sendMsg(m);

    }

    public boolean addTag(String name, String val) {
        return addTags(name, val);
    }

    public boolean removeTag(String name) {
        return addTags(name, null);
    }

    /**
     * Takes name/value pairs. A trailing unpaired name is ignored, as are null or empty names, and
     * a null value removes the tag; for example, ("a","1","b") sets only a.
     */
    public boolean addTags(String... tags) {
        if (_isSessionReady()) {
            InternalMessage m = createMessage(UPDATE_CLIENT);
            m._flags = FLAG_COMMAND;
            m._tags = new HashMap<String, String>();
            // The rule targets this client's own ID, in the same way replyMsg addresses the sender
            // of a message.
            m._rules = R("@0", getID());//由Rule.java里的方法获得Rule实例化对象
            HashMap<String, String> _newTags = m._tags;
            for (int i = 0, l = tags.length - 1; i < l; i += 2) {
                String k = tags[i];
                String v = tags[i + 1];
                if (k == null || k.isEmpty())
                    continue;
                // Only real changes go into the update: removing an absent tag or re-setting the
                // same value adds nothing. A removal is sent as the key with a null value.
                if (v == null) {
                    if (_tags.remove(k) != null)
                        _newTags.put(k, v);
                } else if (!v.equals(_tags.put(k, v))) {
                    _newTags.put(k, v);
                }
            }
            // The update is sent even when nothing changed; InternalMessage.dump then leaves out
            // the empty tags field.
            sendMsg(m);
        } else {//if session is not ready, we just modify local tags/
            for (int i = 0, l = tags.length - 1; i < l; i += 2) {
                String k = tags[i];
                String v = tags[i + 1];
                if (k == null || k.isEmpty())
                    continue;
                if (v == null) {
                    _tags.remove(k);
                } else {
                    _tags.put(k, v);
                }
            }
        }
        // Always returns true, whether or not the session was ready or a send succeeded.
        return true;
    }

    public String getSessionID() {
        return _sessionId;

    }

    public String getID() {
        return _id;
    }

    public String getTag(String name) {
        return _tags.get(name);

    }

    public void setMessageHandler(MsgCallback msgHandler) {
        _callback = msgHandler;
    }

    /**
     * The R overloads pass their arguments unchanged to Rule.Build.
     */
    public static Rule R(String target, int op, String tags) {
        return Rule.Build(target, op, tags);
    }

    public static Rule R(String target, String tags) {
        return Rule.Build(target, tags);

    }

    public static Rule R(String targets) {
        return Rule.Build(targets);

    }

}
