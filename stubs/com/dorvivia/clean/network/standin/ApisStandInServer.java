/* Stand-in for the app's API servers (the directory at apis.example/getapis and the policy, update
 * and feedback servers it names), which cannot be reached from here: a small HTTP server on
 * 127.0.0.1 that answers them the way ApisClient, PolicyRequest, UpgradeIntentService and
 * FeedbackRequest read the replies, from the policy and latest version in stubs/apis-server.json.
 * start() points the app at it through the system property "droidclean.apis.url" that ApisClient
 * reads. The key pair below was made for this stand-in; its certificate is the asset
 * droidclean.cer. */
package com.dorvivia.clean.network.standin;

import com.dorvivia.clean.network.ApiProtos;
import com.dorvivia.clean.network.GzipUtils;
import com.dorvivia.clean.network.PayloadCipher;
import com.dorvivia.clean.network.SignedApiMessages;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

/**
 * Routes: POST /getapis (PayloadCipher ApiRequestBody) gives the signed directory naming /policy,
 * /update and /feedback here; POST /policy (gzip JSON) gives the file's "policy" zlib-deflated;
 * POST /update (PayloadCipher ApiReplyMessage) gives status 1 with the file's "latestVersion" when
 * its versionCode is above the request's, else status 0 (no update); PUT /feedback (gzip JSON)
 * records the JSON in {@link #feedback} and gives {"status":0}.
 */
public final class ApisStandInServer implements HttpHandler {
    public static final String URL_PROPERTY = "droidclean.apis.url";
    public static final String DATA_FILE = "stubs/apis-server.json";
    private static final double APIS_KEY = 5.6481325225E06;
    private static final double UPDATE_KEY = 4.37213640136E07;
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCy4HYsBSIcT7RHu7mo3gVNF7R+xwotUPRZdYJIqqyjlOF5kv6vzHuf/9L6liCTNo1VgV7INWkerytmJpzW2DDSRNP9ZmgLQlr86Uo6jVrvSXYe9O5815S5rjKqw5aW2NqSgCPd0FGD38062NjQt4UeWnnm3uWd6ABwd5rxpsyxoBCDQupc0hbJuiXuxubulgd5vHomr9XZ5ajpEI/Qh0ki8owK5Evp4MCM/MFQDMIc/cWfZebL00coiAFD9TnnILiONcHqUOexWGUy/bzNgt3Hl0E5Oy9o8U3KSWh9s75mvpjnrsXW/k0ljc7Ii7wGJWKZBTZJ5IWl/YsIPzrC0Uv7AgMBAAECggEAGpgLiaTjuuDQtT+ALU6A7ELDd3vBFBaulWRGj+YsD4/xa8FCc0GL+bAvnkjWo/xey+EVhd+G9uRlJ+VCuSBgNcq817YzbsUZQPOwMP9WDzBVSunwUQg+GNMAvmmgyGGKMXCypGY10EzkNsUJixJVzLr316645Z6Z/h6SHy5EzX119RTAKUIcFSyObu85IcdZM0NITsPrefqkOkvDEfnpRQ9zOCIV2RgyqwyPH9UeKvVrfvZAlgp/+d+VDdqPZ2P6f6YY7GUljV7UfUzed1tJEtfq2cI2lwjmUWdBQkX/nF0RucQwO8TSu65uwU6y8UetIDMx3woAe+wVn88L3XWbxQKBgQD0eWDjt8FrS/z3ai+wt8X4Trolgg0kMVEGwU39C+PjFpjtCS/AEzh1ZayDMWF6rLZJQ4s0zGUdMoWiYtPZwjiNOzQmiyS8nxCleIE1qaGOMFUYVG2RZs3zZuKUjp0PO6ie+d+ugRrudVmXzkzGlAc7jgRqt5Riwn/LErxh3LHhxQKBgQC7T186XWH6jhqfQnSAjl8AyxIATXPhcLgZCIikj/xeapodw1YKF9eAO8m6jlOuiRRbn+WwjuI6gPUXT5iZkS9Sap+/btR3nrsK6Gq/H7xA3GYEv9WHlxXTbJ81G3i92I4BoatbznUtTmvTP5+Z0OXZlzf39Ic+x8iXA5AtPPISvwKBgQCqS/LmLZaae3BXmKxn2VwaQB0DC7jDwWbD4dvFrYatJYyZcZDFp53oiU7GhJt2rOC94EMUIF0/HXZhS55vTg++scL+JmcMzXD3Ex5Olz9moNxl+know0griTvEaCOX/OLU+xKJqH1uJmimipqIqYzwO1lwTTkcIoiKmR6IvQdcUQKBgFcg66YFjC71bRLJ4dFu6GhBDcWQQagLO8eBPbZ2t6jfo4LWuy4EuxyOMx8RV4GniA26yigfvsIB/H/0aYJ9k2qd6GMu1awy7MR9KjJvO61cGCR7a4Mf12o6a7BTcA23Lw85ObGBzuXdRbDFNqNhFZnqioFPgJ3GZttAMA+q+tuXAoGAVXQQ4UzDzZDvGdd6psCHv4px4+KOOM1s4hR8nCGLlP26cd7Z/b15UmeVKzfoOJVojhxeK/6VKe4W4fYqTKdOqvuWtzSOslAFTjZwskKRm7X4cflpfRajMnZ1oUq17ig0nJceBvneRVGdH9mrae20tTQWaG7HN10oalIWdoOOt8M=";

    /** "METHOD /path" of every request */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> feedback = new CopyOnWriteArrayList<>();
    public final List<ApiProtos.ApiReplyMessage> updateRequests = new CopyOnWriteArrayList<>();
    /** when set, the directory's signature does not match its data */
    public volatile boolean badSignature;
    private final HttpServer server;
    private final JSONObject content;

    private ApisStandInServer(File file) throws Exception {
        content = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static ApisStandInServer start() throws Exception {
        return start(new File(DATA_FILE));
    }

    public static ApisStandInServer start(File file) throws Exception {
        ApisStandInServer s = new ApisStandInServer(file);
        System.setProperty(URL_PROPERTY, s.baseUrl() + "/getapis");
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty(URL_PROPERTY);
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        try {
            byte[] body = readAll(exchange.getRequestBody());
            byte[] reply;
            switch (path) {
                case "/getapis":
                    MessageNano.mergeFrom(new SignedApiMessages.ApiRequestBody(),
                            PayloadCipher.decrypt(body, APIS_KEY));
                    reply = PayloadCipher.encrypt(MessageNano.toByteArray(directory()), APIS_KEY);
                    break;
                case "/policy":
                    GzipUtils.decompress(body);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    DeflaterOutputStream deflater = new DeflaterOutputStream(out);
                    deflater.write(content.getJSONObject("policy").toString().getBytes(StandardCharsets.UTF_8));
                    deflater.close();
                    reply = out.toByteArray();
                    break;
                case "/update":
                    ApiProtos.ApiReplyMessage request = MessageNano.mergeFrom(new ApiProtos.ApiReplyMessage(),
                            PayloadCipher.decrypt(body, UPDATE_KEY));
                    updateRequests.add(request);
                    reply = PayloadCipher.encrypt(MessageNano.toByteArray(update(request.entry.versionCode)),
                            UPDATE_KEY);
                    break;
                case "/feedback":
                    feedback.add(new String(GzipUtils.decompress(body), StandardCharsets.UTF_8));
                    reply = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    return;
            }
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream os = exchange.getResponseBody();
            os.write(reply);
            os.close();
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The fields of selfUpdate as UpdateInfo.setSelfUpdate reads them. */
    private ApiProtos.StatusEnvelope update(int versionCode) throws Exception {
        ApiProtos.StatusEnvelope envelope = new ApiProtos.StatusEnvelope();
        JSONObject latest = content.getJSONObject("latestVersion");
        if (latest.getInt("versionCode") > versionCode) {
            envelope.status = 1;
            envelope.selfUpdate = new ApiProtos.DeviceInfoMessage();
            envelope.selfUpdate.sdkLevel = latest.getInt("versionCode");
            envelope.selfUpdate.androidId = latest.getString("versionName");
            envelope.selfUpdate.deviceCountry = latest.getString("title");
            envelope.selfUpdate.networkCountry = latest.getString("description");
            envelope.selfUpdate.configLanguage = latest.getString("downloadUrl");
            envelope.selfUpdate.networkType = latest.getInt("downloadSize");
            envelope.selfUpdate.timezoneOffset = latest.getInt("displayType");
            envelope.selfUpdate.rtl = latest.getBoolean("forceUpgrade");
            envelope.selfUpdate.tablet = latest.getBoolean("smartLock");
        }
        return envelope;
    }

    private SignedApiMessages.SignedResponse directory() throws Exception {
        SignedApiMessages.ApiGroup group = new SignedApiMessages.ApiGroup();
        String[] names = {"policy", "update", "feedback"};
        group.items = new SignedApiMessages.ApiItem[names.length];
        for (int i = 0; i < names.length; i++) {
            group.items[i] = new SignedApiMessages.ApiItem();
            group.items[i].name = names[i];
            group.items[i].value = baseUrl() + "/" + names[i];
        }
        SignedApiMessages.ApiGroupListResponse list = new SignedApiMessages.ApiGroupListResponse();
        list.groups = new SignedApiMessages.ApiGroup[]{group};
        SignedApiMessages.SignedResponse response = new SignedApiMessages.SignedResponse();
        response.format = 1;
        response.data = MessageNano.toByteArray(list);
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(response.data);
        response.signature = signature.sign();
        if (badSignature) {
            response.signature[0] ^= 1;
        }
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
