/*
 * Checks how IuleSubscriber routes an answer from RecordingBackend, which replies to every request
 * with one fixed code/msg envelope. The test expects a success code to reach onSuccess and an
 * error code to show a toast and stop the refresh without calling either callback. It expects a
 * dropped connection to call onFailed, whose return value decides whether the network toast is
 * shown. Each test starts its backend on the app's port, and tearDown stops it, which also
 * releases the port lock.
 */
package com.dalvanix.lhm.api;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.RecordingBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IuleSubscriberTest {
    /**
     * Set by each test; it stays null when a test fails before starting it, hence the null check
     * in tearDown.
     */
    private RecordingBackend backend;
    private SwipeRefreshLayout refresh;

    @Before
    public void setUp() {
        // One layout is shared by every request within a test, so its refreshing flag carries over
        // between them.
        refresh = new SwipeRefreshLayout(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Asks for the user info the way list screens do (their refresh layout handed in, onError left to the default)
     * and returns what reached the caller's own callbacks.
     */
    private List<String> request(boolean handlesFailure) throws InterruptedException {
        List<String> got = new CopyOnWriteArrayList<>();
        // Turning refreshing on before each request lets the assertions afterwards tell whether
        // the subscriber turned it off.
        refresh.setRefreshing(true);
        // Clears earlier toasts so that counts and latest texts cover only this request.
        ShadowToast.reset();
        Api.getInstance().getApiService().userInfoRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<UserInfoBean>>(refresh) {
                    @Override
                    public void onSuccess(BaseHttpRespData<UserInfoBean> data) {
                        got.add("success");
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        got.add("failed");
                        return handlesFailure;
                    }
                });
        // The error-code path records nothing, so there only the refresh stopping ends the wait;
        // after 5000 ms the assertion fails.
        assertTrue(Backend.settle(() -> !got.isEmpty() || !refresh.isRefreshing(), 5000));
        return got;
    }

    @Test
    public void successReachesTheCallerAndLeavesTheRefreshToIt() throws Exception {
        backend = RecordingBackend.answering("200", "ok");
        assertEquals(List.of("success"), request(false));
        // Still refreshing: on success, stopping the refresh is left to the caller.
        assertTrue(refresh.isRefreshing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void anErrorCodeShowsItsIuleStringElseTheServersMessageAndStopsTheRefresh() throws Exception {
        backend = RecordingBackend.answering("10048", "server text");
        // Empty, because an error code reaches neither onSuccess nor onFailed.
        assertEquals(List.of(), request(false));
        assertFalse(refresh.isRefreshing());
        assertEquals("今日申请次数已达上限", ShadowToast.getTextOfLatestToast());   // R.string.iule_10048
        // Changes the answer of the running backend; this code is expected to have no string of
        // its own, so the server's msg is shown.
        backend.answer("10099", "库存不足");
        request(false);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // One toast, not two, because request reset the count before the second call.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aNetworkFailureGoesToOnFailedAndShowsTheNetworkMessageUnlessHandled() throws Exception {
        backend = RecordingBackend.answering("200", "");
        // The connection now closes without an answer, which the client sees as a network failure.
        backend.drop();
        assertEquals(List.of("failed"), request(false));
        assertFalse(refresh.isRefreshing());
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        // When onFailed returns true the subscriber shows no toast, so the count stays 0.
        assertEquals(List.of("failed"), request(true));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
