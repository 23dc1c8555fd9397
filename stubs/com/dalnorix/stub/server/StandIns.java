// Starts the stand-in servers in one process, on loopback: the API server (HTTP, port 57815: the
// N-interface, korkApi, media, usage reports) and the push-message server (TCP, port 57816).
// Usage: StandIns [data folder] [http port] [msg port]
package com.dalnorix.stub.server;

import java.io.File;

public final class StandIns {
    public final ApiServer api;
    public final MsgServer msg;

    public StandIns(File dir, int httpPort, int msgPort) throws Exception {
        msg = new MsgServer(msgPort);
        api = new ApiServer(dir, httpPort, msg.port());
        api.setMsgServer(msg);
    }

    /** The data folder in the source tree (run from the project folder). */
    public static File defaultDir() {
        return new File(System.getProperty("stub.data", "stubs/com/dalnorix/stub/server"));
    }

    public void start() {
        msg.start();
        api.start();
    }

    public void stop() throws Exception {
        api.stop();
        msg.stop();
    }

    public static void main(String[] args) throws Exception {
        StandIns s = new StandIns(args.length > 0 ? new File(args[0]) : defaultDir(),
                args.length > 1 ? Integer.parseInt(args[1]) : ApiServer.PORT,
                args.length > 2 ? Integer.parseInt(args[2]) : MsgServer.PORT);
        s.start();
        System.out.println("stand-in API server: http://127.0.0.1:" + s.api.port() + " (N-interface, korkApi, /media, /bigdata, POST /msg/send)");
        System.out.println("stand-in push-message server: 127.0.0.1:" + s.msg.port());
    }
}
