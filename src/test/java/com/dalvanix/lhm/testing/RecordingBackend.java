package com.dalvanix.lhm.testing;

import android.net.Uri;

import com.dalvanix.lhm.R;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A backend on the app's port (R.string.api_base_url) that answers every request with one fixed envelope and records
 * each request's path and headers, for tests of the client rules (hosts, headers, dispatch by code).
 */
public final class RecordingBackend {
    public static final class Seen {
        public final String path;
        public final Headers headers;

        Seen(String path, Headers headers) {
            this.path = path;
            this.headers = headers;
        }
    }

    public final List<Seen> seen = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private volatile String body;

    private RecordingBackend(String body, int port) throws IOException {
        this.body = body;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            seen.add(new Seen(ex.getRequestURI().getPath(), ex.getRequestHeaders()));
            String answer = this.body;
            if (answer == null) {                  // the connection drops without an answer
                ex.close();
                return;
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
    }

    /** Starts answering {@code {"code":code,"msg":msg,"data":null}}. */
    public static RecordingBackend answering(String code, String msg) throws IOException {
        Backend.stop();
        Backend.claimPort();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        return new RecordingBackend(envelope(code, msg), port);
    }

    /** The same on a free port of this machine (see {@link #port()}). */
    public static RecordingBackend onFreePort(String code, String msg) throws IOException {
        return new RecordingBackend(envelope(code, msg), 0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void answer(String code, String msg) {
        body = envelope(code, msg);
    }

    /** From now on each request fails as on a broken network: the connection closes without an answer. */
    public void drop() {
        body = null;
    }

    private static String envelope(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"data\":null}";
    }

    public void stop() {
        http.stop(0);
        Backend.stop();
    }
}
