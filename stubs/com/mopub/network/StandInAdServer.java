package com.mopub.network;

import com.mopub.volley.toolbox.BasicNetwork;
import com.mopub.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for MoPub's ad server, which can't be reached here: a loopback HTTP server that fills
 * the ad units registered with it with the stand-in creative of their format (banner,
 * interstitial, rewarded_video, native), answers MoPub's consent sync and consent dialog from its
 * GDPR settings, and keeps every request it received. pointMoPubAt is the setting that sends
 * MoPub's requests to it.
 */
public class StandInAdServer {
    private final HttpServer server;
    private final Map<String, String> formats = new ConcurrentHashMap<>();
    /** Each request received, as its path, a space and its body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile boolean gdprApplies;
    public volatile boolean whitelisted;

    private StandInAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInAdServer start() throws IOException {
        return new StandInAdServer();
    }

    public StandInAdServer addUnit(String adUnitId, String format) {
        formats.put(adUnitId, format);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Installs MoPub's request queue with a URL rewriter from MoPub's host to this server. */
    public void pointMoPubAt() {
        String base = baseUrl();
        MoPubRequestQueue queue = new MoPubRequestQueue(new NoCache(), new BasicNetwork(
                new RequestQueueHttpStack("stand-in", url -> url.replaceFirst("^https?://ads\\.mopub\\.com", base))));
        queue.start();
        Networking.setRequestQueueForTesting(queue);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        int status = 200;
        String answer;
        try {
            switch (path) {
                case "/m/ad":
                    answer = adResponse(new JSONObject(body).optString("id"));
                    break;
                case "/m/gdpr_sync":
                    answer = new JSONObject()
                            .put("is_gdpr_region", gdprApplies ? "1" : "0")
                            .put("is_whitelisted", whitelisted ? "1" : "0")
                            .put("current_vendor_list_version", "1")
                            .put("current_vendor_list_link", baseUrl() + "/vendors")
                            .put("current_privacy_policy_version", "1")
                            .put("current_privacy_policy_link", baseUrl() + "/privacy")
                            .put("current_vendor_list_iab_hash", "stand-in").toString();
                    break;
                case "/m/gdpr_consent_dialog":
                    answer = new JSONObject().put("dialog_html", "<html><body>Stand-in consent dialog</body></html>").toString();
                    break;
                default:
                    status = 404;
                    answer = "not found";
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An ad of the unit's stand-in creative, or no fill for a unit that was not registered. */
    private String adResponse(String adUnitId) throws Exception {
        String format = formats.get(adUnitId);
        if (format == null) {
            return "{\"ad-responses\":[],\"x-next-url\":\"\"}";
        }
        JSONObject metadata = new JSONObject().put("x-adtype", "custom")
                .put("x-custom-event-class-name", StandInCreatives.forFormat(format).getName());
        return new JSONObject()
                .put("ad-responses", new JSONArray().put(new JSONObject().put("content", "").put("metadata", metadata)))
                .put("adunit-format", format)
                .put("x-next-url", "").toString();
    }
}
