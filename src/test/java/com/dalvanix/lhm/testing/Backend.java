package com.dalvanix.lhm.testing;

import android.net.Uri;
import android.os.Looper;

import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.net.NetWork;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.WechatShareManager;
import com.dalvanix.lhm.wxapi.WXEntryActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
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
     * Starts the stand-in afresh, seeded from {@code data} (a file path or a class path resource), with the app as a new
     * process finds it (see {@link #freshProcess()}).
     */
    public static StubServer start(String data) throws IOException {
        stop();
        claimPort();
        try {
            freshProcess();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        server = StubServer.start(data, port);
        return server;
    }

    /**
     * The app as a new process finds it. The app keeps this state in statics that outlive each test's Application (while
     * each test's clock starts again): stored settings and token, request headers, the cached user, bank card and
     * configs, the WeChat share manager and the pending WeChat reply, live activities, the last tap.
     */
    public static void freshProcess() throws ReflectiveOperationException {
        SPUtil.get().clearUserInfo();
        NetWork.get().clearExtraMoreHeaders("Authorization");
        set(ApiRequestUtil.class, "apiRequestUtil", null);
        set(WechatShareManager.class, "mInstance", null);
        set(ClickUtil.class, "lastClickTime", -ClickUtil.MIN_CLICK_DELAY_TIME);
        WXEntryActivity.smCallback = null;
        Field live = ActivityCollector.class.getDeclaredField("activities");
        live.setAccessible(true);
        ((List<?>) live.get(null)).clear();
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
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
