package com.dalvanix.lhm.testing;

import android.net.Uri;
import android.os.Looper;

import com.dalvanix.common.net.NetWork;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.util.SPUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the backend stand-in in the test JVM on the port of the app's own setting (R.string.api_base_url). */
public final class Backend {
    private static StubServer server;
    private static FileLock portLock;

    private Backend() {
    }

    /**
     * Starts the stand-in afresh, seeded from {@code data} (a file path or a class path resource), with no one signed in
     * (the app's request headers live in a singleton that outlives each test's Application).
     */
    public static StubServer start(String data) throws IOException {
        stop();
        claimPort();
        NetWork.get().clearExtraMoreHeaders("Authorization");
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        server = StubServer.start(data, port);
        return server;
    }

    /** Signs {@code userId} in as the start-up does with a stored token: token saved, Authorization header set. */
    public static String signIn(String userId) {
        String token = server.tokenFor(userId);
        SPUtil.get().saveToken(token);
        NetWork.get().addExtraMoreHeaders("Authorization", String.format("Bearer %s", token));
        return token;
    }

    public static StubServer server() {
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (portLock != null) {
            try {
                portLock.channel().close();
            } catch (IOException ignored) {
            }
            portLock = null;
        }
    }

    /**
     * Waits until no other test JVM on this machine uses the app's port, and holds it until {@link #stop()}; a test that
     * serves the port itself calls this first.
     */
    public static void claimPort() throws IOException {
        if (portLock == null) {
            portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "lhm-backend-port.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        }
    }

    /** Lets the network threads and the main looper run until {@code done} holds; false after {@code timeoutMs}. */
    public static boolean settle(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }
}
