package com.dalvanix.lhm.ui.evalua;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.free.FreeFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The review screenshot: as for the task screenshot, the served Qiniu SDK cannot reach its cloud here. */
@RunWith(RobolectricTestRunner.class)
public class EvaluaTaskActivityTest {

    @After
    public void tearDown() {
        FreeFlow.end();
    }

    @Test
    public void theReviewScreenshotIsRequiredAndPickedFromTheGallery() throws Exception {
        Backend.start("seeds/free.json");
        FreeFlow.signIn("1");
        EvaluaTaskActivity a = FreeFlow.launch(EvaluaTaskActivity.class,       // as the detail screen's button opens it
                IuleConstant.GOODS_ID, "4", IuleConstant.ORDER_ID, "2004");
        tap(a.findViewById(R.id.tv_submit));
        assertEquals("请先上传评价截图", ShadowToast.getTextOfLatestToast());
        RecyclerView list = a.findViewById(R.id.rv_evalua_task);
        tap(FreeFlow.scrollTo(list, 0, 150, () -> list.findViewById(R.id.iv_add_image)));
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }
}
