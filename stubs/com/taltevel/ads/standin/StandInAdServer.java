/* Stand-in for the SDK's remote ad server, which cannot be reached from here: a small HTTP server
 * on 127.0.0.1 that serves the ad policy and the offers of stubs/ad-server.json, and the offers'
 * placeholder images in stubs/ad-images. Point the SDK at it with the system property
 * taltevel.ads.server (see ApiUrlPicker), e.g.
 * System.setProperty("taltevel.ads.server", server.baseUrl()). */
package com.taltevel.ads.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Routes: GET /policy gives the "policy" object; POST /affGetAd and /rtbGetAd (gzip JSON) give
 * gzip JSON {"status":"ok","offers":[...]} with at most the request's "adCount" offers from
 * "offers"; GET /img/NAME gives the image NAME of the folder ad-images beside the file; POST /log
 * accepts uploads; any other path (beacons) gives an empty 404. "{server}" in the file becomes the
 * base URL. Every request is recorded in {@link #requests} as "METHOD /path".
 */
public final class StandInAdServer implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** bodies of the POSTs, unzipped when gzip */
    public final List<byte[]> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final JSONObject content;
    private final File images;

    private StandInAdServer(File file) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String text = new String(Files.readAllBytes(file.toPath()), UTF8);
        content = new JSONObject(text.replace("{server}", baseUrl()));
        images = new File(file.getParentFile(), "ad-images");
        server.createContext("/", this);
        server.start();
    }

    public static StandInAdServer start(File file) throws Exception {
        return new StandInAdServer(file);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body = readAll(exchange.getRequestBody());
        if ("POST".equals(exchange.getRequestMethod())) {
            body = isGzip(body) ? readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body))) : body;
            bodies.add(body);
        }
        String key = path.substring(1);
        String type = "application/octet-stream";
        byte[] answer = null;
        try {
            if (key.startsWith("img/")) {
                answer = Files.readAllBytes(new File(images, new File(key).getName()).toPath());
                type = "image/png";
            } else if (key.equals("policy")) {
                answer = content.getJSONObject("policy").toString().getBytes(UTF8);
            } else if (key.equals("log")) {
                answer = new byte[0];
            } else if (content.getJSONObject("offers").has(key)) {
                JSONArray all = content.getJSONObject("offers").getJSONArray(key);
                int count = new JSONObject(new String(body, UTF8)).getInt("adCount");
                JSONArray offers = new JSONArray();
                for (int i = 0; i < all.length() && i < count; i++) {
                    offers.put(all.get(i));
                }
                answer = gzip(new JSONObject().put("status", "ok").put("offers", offers).toString().getBytes(UTF8));
            }
        } catch (Exception e) {
            answer = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer != null ? 200 : 404, answer != null && answer.length > 0 ? answer.length : -1);
        if (answer != null && answer.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private static boolean isGzip(byte[] data) {
        return data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(out);
        zip.write(data);
        zip.close();
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
