package com.dalvanix.lhm.ui.evalua;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.signIn;
import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review screenshot: as for the task screenshot, the served Qiniu SDK cannot reach its cloud here (see the report). */
@RunWith(RobolectricTestRunner.class)
public class EvaluaTaskActivityTest {

    @After
    public void tearDown() {
        com.dalvanix.lhm.util.SPUtil.get().clearUserInfo();   // the stored token would outlive the test
        Backend.stop();
    }

    @Test
    public void theReviewScreenshotIsRequiredAndPickedFromTheGallery() throws Exception {
        Backend.start("seeds/free.json");
        signIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluaTaskActivity.class)
                .putExtra(IuleConstant.GOODS_ID, "4").putExtra(IuleConstant.ORDER_ID, "2004");   // as the detail screen's button does
        EvaluaTaskActivity a = Robolectric.buildActivity(EvaluaTaskActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_evalua_task);
        tap(a.findViewById(R.id.tv_submit));
        assertEquals("请先上传评价截图", ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> {
            if (list.findViewById(R.id.iv_add_image) == null && list.getAdapter() != null) {
                list.scrollBy(0, 150);
            }
            return list.findViewById(R.id.iv_add_image) != null;
        }));
        tap(list.findViewById(R.id.iv_add_image));
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }
}
