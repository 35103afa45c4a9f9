// Stand-in for Qiniu's cloud storage, which can't be had: the app uploads its screenshots through the served Qiniu
// SDK, which asks uc.qbox.me for the bucket's upload hosts (/v2/query) and then posts the file as a form upload, over
// HTTPS. Tests map those host names to 127.0.0.1 (build-tools/qiniu-hosts.sh, -Djdk.net.hosts.file) and trust the
// certificate that script makes; this answers both calls on 127.0.0.1:443 with that certificate (javax.net.ssl.keyStore).
// Upload tokens are "accessKey:sign:policy" as the SDK reads them, signed here with HMAC-SHA1; a form upload checks
// its token and keeps the file's key, size and hash in the server's state under "uploads". Form uploads only (the
// SDK sends files of up to 4 MB that way).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class QiniuCloud implements HttpHandler {

    static final String ACCESS_KEY = "lhm-standin", BUCKET = "lhm-screenshots";
    static final String[] UP_HOSTS = {"upload.qiniup.com", "up.qiniup.com"};

    private final StubServer server;
    private final byte[] secretKey = new byte[20];
    private HttpsServer https;

    QiniuCloud(StubServer server) {
        this.server = server;
        new SecureRandom().nextBytes(secretKey);
    }

    /** Listens on 127.0.0.1:443 when javax.net.ssl.keyStore names the key; without it, or the port, uploads fail. */
    void start() {
        String keyStore = System.getProperty("javax.net.ssl.keyStore");
        if (keyStore == null) {
            return;
        }
        try (InputStream in = new FileInputStream(keyStore)) {
            char[] pass = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this);
            https.start();
        } catch (IOException | GeneralSecurityException e) {
            System.err.println("Qiniu stand-in not listening (uploads will fail): " + e);
        }
    }

    void stop() {
        if (https != null) {
            https.stop(0);
        }
    }

    /** An upload token for the bucket, valid for an hour from the server's clock. */
    String token() {
        String policy = base64(("{\"scope\":\"" + BUCKET + "\",\"deadline\":" + (server.now() + 3600) + "}")
                .getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + base64(sign(policy)) + ":" + policy;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.equals("/v2/query")) {
            if (!("ak=" + ACCESS_KEY + "&bucket=" + BUCKET).equals(ex.getRequestURI().getQuery())) {
                reply(ex, 631, error("no such bucket"));
                return;
            }
            reply(ex, 200, zone());
        } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/")) {
            Map<String, byte[]> form = form(ex.getRequestHeaders().getFirst("Content-Type"),
                    StubServer.readAll(ex.getRequestBody()));
            String bad = checkToken(form.get("token"));
            byte[] file = form.get("file");
            if (bad != null || file == null) {
                reply(ex, bad != null ? 401 : 400, error(bad != null ? bad : "file is empty"));
                return;
            }
            String hash = hash(file);
            String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
            JsonObject upload = new JsonObject();
            upload.addProperty("bucket", BUCKET);
            upload.addProperty("size", file.length);
            upload.addProperty("hash", hash);
            synchronized (server) {
                StubServer.obj(server.state(), "uploads").add(key, upload);
            }
            JsonObject done = new JsonObject();
            done.addProperty("hash", hash);
            done.addProperty("key", key);
            reply(ex, 200, done);
        } else {
            reply(ex, 404, error("not found"));
        }
    }

    /** Null when the token is one this stand-in signed and still valid, else why not. */
    String checkToken(byte[] token) {
        String[] parts = token == null ? new String[0] : new String(token, StandardCharsets.UTF_8).split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(base64(sign(parts[2])))) {
            return "bad token";
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() < server.now() ? "expired token" : null;
    }

    static JsonObject zone() {
        JsonObject up = new JsonObject();
        for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) {
            JsonArray hosts = new JsonArray();
            hosts.add(UP_HOSTS[kind.endsWith("acc") ? 0 : 1]);
            JsonObject domains = new JsonObject();
            domains.add("main", hosts);
            domains.add("backup", hosts);
            up.add(kind, domains);
        }
        JsonObject zone = new JsonObject();
        zone.addProperty("ttl", 86400);
        zone.add("up", up);
        return zone;
    }

    /** The named parts of a multipart/form-data body. */
    static Map<String, byte[]> form(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);   // one char a byte, so file bytes survive
        for (String part : text.split("\r\n--" + contentType.substring(b + 9).replace("\"", ""), -1)) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** Qiniu's hash of a file sent whole: 0x16 and the SHA-1 of its bytes, URL-safe Base64. */
    static String hash(byte[] file) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
            byte[] tagged = new byte[21];
            tagged[0] = 0x16;
            System.arraycopy(sha1, 0, tagged, 1, 20);
            return base64(tagged);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return e;
    }

    static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        StubServer.send(ex, status, "application/json", StubServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
