/*
 * Stand-in for the SDK's ad server (AdHostConfig.initUrl, adUrl and bilogUrl), which is not available here.
 * It answers what the SDK sends, from the data file stubs/data/adserver.json (on the class path as
 * /stubs/adserver.json), serves the creatives in stubs/data under /res/<name>, and records what it receives.
 */
package com.bridetra.alone.ssp.stub;

import com.bridetra.alone.ssp.ad.StringCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST /init: the data file's "init" answer. POST /ad: the ad of the requested seat (adTypeInfo.seatId) with a fresh
 * bidId and every string that starts with "/" made absolute on this server ("{bidId}" in a string is replaced by the
 * bidId); an unknown seat gets {"code":404,"msg":"no such seat"}, a request without "productKey" {"code":400}. Both
 * take and answer StringCipher text, as ApiRequester.postJson sends and reads it. POST /bilog: records the event in
 * postBase64Data's body. GET /res/<name>: a creative. Any other GET (tracking URLs) answers 200 "ok". Every request is
 * recorded as one line.
 */
public class AdServerStub {

    /** not 0: /init answers {"code":initCode,"msg":"init refused"} */
    public volatile int initCode;
    /** not 0: replaces the init answer's sdkStatus */
    public volatile int initSdkStatus;
    /** not 0: /ad answers this seat's ad whatever seat is asked for, as the real server picks another dsp for a slot */
    public volatile int answerSeat;

    private final List<String> records = new ArrayList<String>();
    private final AtomicInteger bidCounter = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;
    private JSONObject data;
    private String base;

    /** Starts on 127.0.0.1 (port 0 = a free port) and returns the base URL "http://127.0.0.1:<port>". */
    public String start(int port) throws Exception {
        data = new JSONObject(new String(resource("adserver.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What was received so far, one line each: "init", "ad seat=101", "event 1009011 ad_id=.. ad_dsp=.. fail_reason=..",
     *  "res /res/banner.png", "track /track/imp?seat=101&b=..". */
    public List<String> records() {
        synchronized (records) {
            return new ArrayList<String>(records);
        }
    }

    private void record(String line) {
        synchronized (records) {
            records.add(line);
        }
        System.out.println(line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (path.equals("/init")) {
                    record("init");
                    sendEncrypted(ex, init());
                } else if (path.equals("/ad")) {
                    sendEncrypted(ex, ad(body));
                } else if (path.equals("/bilog")) {
                    bilog(body);
                    send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                } else {
                    record("post " + path);
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else if (path.startsWith("/res/")) {
                record("res " + path);
                String name = path.substring("/res/".length());
                byte[] bytes = name.contains("/") ? null : resource(name);
                if (bytes == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, contentType(name), bytes);
                }
            } else {
                String query = ex.getRequestURI().getRawQuery();
                record("track " + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            record("error " + e);
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private JSONObject init() throws Exception {
        if (initCode != 0) {
            return new JSONObject().put("code", initCode).put("msg", "init refused");
        }
        JSONObject answer = new JSONObject(data.getJSONObject("init").toString());
        if (initSdkStatus != 0) {
            answer.getJSONObject("data").put("sdkStatus", initSdkStatus);
        }
        return answer;
    }

    private JSONObject ad(String body) throws Exception {
        String plain = StringCipher.decryptFromBase64(new JSONObject(body).getString("code"));
        int seatId = new JSONObject(plain).getJSONObject("adTypeInfo").optInt("seatId");
        record("ad seat=" + seatId);
        if (new JSONObject(plain).optString("productKey").isEmpty()) {
            return new JSONObject().put("code", 400).put("msg", "no productKey");
        }
        JSONObject seat = data.getJSONObject("seats").optJSONObject(String.valueOf(answerSeat != 0 ? answerSeat : seatId));
        if (seat == null) {
            return new JSONObject().put("code", 404).put("msg", "no such seat");
        }
        String bidId = "bid-" + seatId + "-" + bidCounter.incrementAndGet();
        JSONObject ad = new JSONObject();
        for (Iterator<String> it = seat.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("_")) {
                continue;
            }
            Object value = seat.get(key);
            if (value instanceof JSONArray) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.put(resolve(((JSONArray) value).get(i), bidId));
                }
                value = list;
            } else {
                value = resolve(value, bidId);
            }
            ad.put(key, value);
        }
        ad.put("bidId", bidId);
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", ad);
    }

    /** A string gets "{bidId}" filled in and, when it starts with "/", this server's address in front. */
    private Object resolve(Object value, String bidId) {
        if (!(value instanceof String)) {
            return value;
        }
        String s = ((String) value).replace("{bidId}", bidId);
        return s.startsWith("/") ? base + s : s;
    }

    private void bilog(String body) throws Exception {
        String b64 = body.substring(body.indexOf("data=") + "data=".length());
        JSONObject event = new JSONObject(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8));
        record("event " + event.optString("tag_id") + " ad_id=" + event.optString("ad_id")
                + " ad_dsp=" + event.optString("ad_dsp") + " fail_reason=" + event.optString("fail_reason"));
    }

    private void sendEncrypted(HttpExchange ex, JSONObject answer) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8",
                StringCipher.encryptToBase64(answer.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /** A file of stubs/data, which the build puts on the class path under /stubs/; null when absent. */
    private static byte[] resource(String name) throws IOException {
        InputStream in = AdServerStub.class.getResourceAsStream("/stubs/" + name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
