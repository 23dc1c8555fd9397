/*
 * Plain JUnit test covering all nine pairs of request mode and response mode ("0", "1", "2"). For
 * each pair it configures the Encryptor for n39_a_24, encodes a plain n39_a URL and fetches it
 * from the StandIns API server. It then decodes the answer with the codec read from the encoded
 * URL. JUnit makes a new instance for each test method, so the constructor starts fresh servers
 * per test, and tearDown stops them and clears EncryptManager.
 */
package com.dalnorix.library.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalnorix.stub.server.StandIns;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * A request encrypted by the app's encryptor is read by the stand-in API server, whose encrypted
 * answer the encryptor reads back: every request mode with every response mode.
 */
public class EncryptRoundTripTest {
    private final StandIns servers;

    public EncryptRoundTripTest() throws Exception {
        // Both ports are given as 0 here, and the URL below takes the actual API port from
        // servers.api.port().
        servers = new StandIns(StandIns.defaultDir(), 0, 0);
        servers.start();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        EncryptManager.clear();
    }

    @Test
    public void encryptedRequestAndAnswer() throws Exception {
        String plain = "http://127.0.0.1:" + servers.api.port()
                + "/mobile_epg/n39_a?nns_func=get_video_info_v3&nns_video_id=v3&nns_user_id=u1&nns_output_type=json";
        for (String request : new String[]{"0", "1", "2"}) {
            for (String response : new String[]{"0", "1", "2"}) {
                Encryptor encryptor = EncryptManager.getEncryptor();
                encryptor.setEncryptConfig(new DefaultEncryptConfig(Collections.singletonList(
                        new EncryptApiInfo("n39_a_24", request, response)), "4,5", new DefaultRSAKeyGroups()));

                String url = encryptor.encode("n39_a_24", plain);
                // Any request mode other than "0" hides nns_video_id=v3 from the URL. The URL
                // equals the plain one only for the pair 0/0, so a non-zero response mode alone
                // already changes it, e.g. request "0" with response "2".
                assertEquals(!"0".equals(request), !url.contains("nns_video_id=v3"));
                assertEquals("0".equals(request) && "0".equals(response), url.equals(plain));

                String body = get(url);
                assertEquals("0".equals(response), body.contains("vod_info"));
                JsonObject answer = JsonParser.parseString(
                        encryptor.decode(EncryptTools.getNNSCodecByUrl(url), "n39_a_24", body)).getAsJsonObject();
                assertEquals("v3", answer.getAsJsonObject("i").get("id").getAsString());
                assertEquals(3, answer.getAsJsonObject("i").getAsJsonObject("arg_list").getAsJsonObject("vod_info").get("index_count").getAsInt());
            }
        }
        // A URL that was never encoded yields an empty codec.
        assertFalse(EncryptTools.getNNSCodecByUrl(plain).length() > 0);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
