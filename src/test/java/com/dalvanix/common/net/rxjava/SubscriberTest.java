/*
 * Checks that the rxjava Subscriber routes each answer to exactly one of its callbacks. request
 * asks for user info against a recording backend and waits for the first callback. It then waits
 * another 100 ms so that a second callback would be caught. The test changes the backend's answer
 * code between requests and ends by dropping the connection.
 */
package com.dalvanix.common.net.rxjava;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.RecordingBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubscriberTest {
    private RecordingBackend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Asks for the user info as the screens do and returns what reached the subscriber. */
    private List<String> request() throws InterruptedException {
        // The polling loop reads this list while callbacks add to it.
        List<String> got = new CopyOnWriteArrayList<>();
        Api.getInstance().getApiService().userInfoRequest()
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData<UserInfoBean>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<UserInfoBean> data) {
                        got.add("success " + data.getCode());
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<UserInfoBean>> data) {
                        got.add("error " + data.getCode() + " " + data.getMsg());
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        got.add("failed");
                        return true;
                    }
                });
        // Up to 5000 ms for the first callback; the test fails if none arrives.
        assertTrue(Backend.settle(() -> !got.isEmpty(), 5000));
        Backend.settle(() -> false, 100);   // nothing else arrives
        return got;
    }

    @Test
    public void eachAnswerReachesExactlyOneCallbackByItsCode() throws Exception {
        backend = RecordingBackend.answering("200", "");
        assertEquals(List.of("success 200"), request());
        backend.answer("401", "请先登录");
        // The backend's code and message reach onError unchanged.
        assertEquals(List.of("error 401 请先登录"), request());
        backend.answer("0", "");                       // the nms success code is no success here
        assertEquals(List.of("error 0 "), request());
        // With the connection dropped there is no answer body, so only onFailed fires.
        backend.drop();
        assertEquals(List.of("failed"), request());
    }
}
