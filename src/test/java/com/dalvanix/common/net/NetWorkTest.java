/*
 * Checks NetWork's header handling against a local recording backend. send subscribes to a call
 * and waits up to 5000 ms until either callback fires. The first test rebuilds NetWork with
 * resources whose base URL points at the backend's free port, and checks that each endpoint family
 * reaches its path there without the urlname header. The second adds, replaces and clears an
 * Authorization header between calls. tearDown restores the plain application setup and clears
 * Authorization, because NetWork is shared by all tests.
 */
package com.dalvanix.common.net;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.dalvanix.common.R;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.ApiService;
import com.dalvanix.lhm.bean.request.ConfigRequset;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.RecordingBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
    /**
     * Each test starts its own backend; tearDown stops it if one was made.
     */
    private RecordingBackend backend;

    @After
    public void tearDown() {
        // Rebuilds NetWork from the plain application, undoing the resource override made by the
        // first test.
        NetWork.init(RuntimeEnvironment.getApplication());
        NetWork.get().clearExtraMoreHeaders("Authorization");
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Waits for the first callback only. Success and error both count, so a test asserts on what
     * the backend recorded, not on the answer.
     */
    private <T> void send(Observable<T> call) throws InterruptedException {
        AtomicBoolean answered = new AtomicBoolean();
        call.compose(SchedulerApplier.DefaultSchedulers()).subscribe(new Subscriber<T>() {
            @Override
            public void onSuccess(T t) {
                answered.set(true);
            }

            @Override
            public void onError(BaseHttpRespData<T> data) {
                answered.set(true);
            }
        });
        // Fails the test if no callback arrives within 5000 ms.
        assertTrue("answered", Backend.settle(answered::get, 5000));
    }

    @Test
    public void theUrlnameHeaderSendsEachCallToTheHostOfTheSettingAndIsNotSent() throws Exception {
        // The setting names another port than the one the client was built with: only the urlname rule gets it there.
        backend = RecordingBackend.onFreePort("200", "");
        String moved = "http://127.0.0.1:" + backend.port() + "/";
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // Overrides only api_base_url, so every other resource lookup is unchanged.
        Resources setting = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.api_base_url ? moved : super.getString(id);
            }
        };
        // NetWork reads the base URL from the context's resources, so this wrapper is what sends
        // calls to the moved port.
        NetWork.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return setting;
            }
        });
        ApiService api = Api.getInstance().getApiService();
        send(api.userInfoRequest());                                                  // urlname:app
        send(api.adConfigRequest(10004, "adPlatformConfig", new ConfigRequset()));   // urlname:config
        send(api.messagesSummary());                                                  // urlname:nms
        // All three calls, one for each urlname, reached the single moved backend.
        assertEquals(3, backend.seen.size());
        assertEquals("/ums/v1/info", backend.seen.get(0).path);
        assertEquals("/playboy/config/10004/adPlatformConfig", backend.seen.get(1).path);
        assertEquals("/nms/v1/messages/summary", backend.seen.get(2).path);
        for (RecordingBackend.Seen s : backend.seen) {
            // The routing header is removed before the request leaves, so the server never sees
            // it.
            assertNull(s.headers.getFirst(NetWork.URL_NAME));
        }
    }

    @Test
    public void anAddedHeaderGoesOnEveryLaterCallUntilCleared() throws Exception {
        backend = RecordingBackend.answering("200", "");
        ApiService api = Api.getInstance().getApiService();
        send(api.userInfoRequest());
        NetWork.get().addExtraMoreHeaders("Authorization", "Bearer t1");
        send(api.userInfoRequest());
        send(api.messagesSummary());
        NetWork.get().addExtraMoreHeaders("Authorization", "Bearer t2");
        send(api.userInfoRequest());
        NetWork.get().clearExtraMoreHeaders("Authorization");
        send(api.userInfoRequest());
        // Before any add, no Authorization header is sent at all.
        assertNull(backend.seen.get(0).headers.get("Authorization"));
        assertEquals("Bearer t1", backend.seen.get(1).headers.getFirst("Authorization"));
        // The header stays on later calls, including calls to another endpoint.
        assertEquals("Bearer t1", backend.seen.get(2).headers.getFirst("Authorization"));
        assertEquals(1, backend.seen.get(3).headers.get("Authorization").size());   // replaced, not added
        assertEquals("Bearer t2", backend.seen.get(3).headers.getFirst("Authorization"));
        // After clearing, the header is gone again, not sent empty.
        assertNull(backend.seen.get(4).headers.get("Authorization"));
    }
}
