/*
 * TCP implementation of MsgClient that frames each message as a six-byte header followed by UTF-8
 * JSON. connect opens the socket; initClient then sends the session-opening message and starts the
 * worker thread that calls readMsg in a loop. sendMsg serializes through Message.dump and patches
 * the payload length into the header. readMsg parses that length, limits a Gson reader to that
 * many bytes and returns a GsonMessage. IDs of messages with a positive lifetime are saved in
 * preferences so the next session can report the last one seen.
 */
package com.dalnorix.library.message;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dalnorix.library.message.cache.persistent.PreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

public class JSONMsgClient extends MsgClient {
    private static final byte[] EMPTY_JSON_MSG = new byte[] {0x6a, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] PACKET_HDR = new byte[] {0x6a, 0x00, 0x00, 0x00, 0x00, 0x00};
    private Socket _s;
    /**
     * Next client sequence number; it starts at 1 and cleanUp resets it, so each connection
     * numbers its messages from 1.
     */
    AtomicInteger _cseq = new AtomicInteger(1);

    @Override
    public boolean connect(String host, int port) {
        boolean ret = true;
        try {
            _s = SocketFactory.getDefault().createSocket();
            _s.setKeepAlive(true);
            InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
            _s.connect(remoteAddr);
            initClient();
            // With the 60000 ms timeout, readMsg wakes after each silent minute to send a
            // heartbeat.
            _s.setSoTimeout(60000);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean sendMsg(Message m) {
        // Only messages with both sequences unset (negative) get a new client sequence; a message
        // carrying a server sequence keeps it.
        if (m.getCSeq() < 0 && m.getSSeq() < 0) {
            m.setCSeq(_cseq.getAndIncrement());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream(128);
        try {
            buf.write(PACKET_HDR);
            m.dump(buf);
            byte[] data = buf.toByteArray();
            //写入四个字节的负载长度（小端序）
            int dataLen = data.length - 6;
            // For example, a 300-byte payload gives bytes 2 to 5 as 0x2c, 0x01, 0, 0; bytes 0 and
            // 1 keep the header values.
            data[2] = (byte) (dataLen & 0xff);
            data[3] = (byte) ((dataLen / 0x100) & 0xff);
            data[4] = (byte) ((dataLen / 0x10000) & 0xff);
            data[5] = (byte) ((dataLen / 0x1000000) & 0xff);
            _s.getOutputStream().write(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public Message readMsg() {
        GsonMessage m = null;
        try {
            boolean heartBeating = false;
            while (true) {
                try {
                    if (heartBeating) {//读取超时后发送心跳包
                        _s.getOutputStream().write(EMPTY_JSON_MSG);
                    }
                    InputStream is = _s.getInputStream();
                    // The first two header bytes are discarded. The next four hold the payload
                    // length, low byte first, so 2c 01 00 00 gives 44 + 256 = 300.
                    is.read();
                    is.read();
                    int dataLen = is.read();
                    dataLen += is.read() * 0x100;
                    dataLen += is.read() * 0x10000;
                    dataLen += is.read() * 0x1000000;

                    // The wrapper stops the JSON reader at the end of this packet, so bytes of the
                    // next frame stay on the socket.
                    PackWrapperStream packWrapperStream = new PackWrapperStream(is, dataLen);
                    JsonReader reader = new JsonReader(new InputStreamReader(packWrapperStream, "UTF-8"));
                    Gson gson = new Gson();
                    m = gson.fromJson(reader, GsonMessage.class);//把json数据变为实体类
                    // The saved ID is what getLastMessageID later returns for the last-msg field
                    // of BEGIN_SESSION and END_SESSION messages.
                    if (m != null&&m.get_lifeTime()>0) {
                        if (STCMsg.getInstance().getContext() != null)
                            PreferencesHelper.getInstance(STCMsg.getInstance().getContext()).setValue("_lastID", m.getID());
                        else
                            Log.e("STCMsg", "please call STCMsg.with(Context context)");
                    }
                    return m;
                } catch (SocketTimeoutException ste) {
                    // A read timeout is not an error: the loop retries, sending an empty packet
                    // before each later read.
                    heartBeating = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure returns null, which the worker treats as a lost connection.
            m = null;
        }
        return m;
    }

    @Override
    protected synchronized void cleanUp() {
        Socket s = _s;
        _s = null;
        _cseq.set(1);
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getLastMessageID() {
        String lastMessageID = "";
        if (STCMsg.getInstance().getContext() != null)
            lastMessageID = PreferencesHelper.getInstance(STCMsg.getInstance().getContext()).getString("_lastID");
        else
            Log.e("STCMsg", "please call STCMsg.with(Context context)");
        return lastMessageID;
    }

    /**
     * Counts down the payload length on each byte and reports end of stream at zero. Only the
     * single-byte read is overridden, so InputStream's bulk reads also go through it.
     */
    private class PackWrapperStream extends InputStream {
        private final InputStream _is;
        private int _dataLen;

        public PackWrapperStream(InputStream is, int dataLen) {
            _is = is;
            _dataLen = dataLen;
        }

        @Override
        public int read() throws IOException {
            if (_dataLen <= 0)
                return -1;
            int v = _is.read();
            if (v >= 0) {
                _dataLen -= 1;
            } else {
                v = 0;
            }
            return v;
        }
    }
}
