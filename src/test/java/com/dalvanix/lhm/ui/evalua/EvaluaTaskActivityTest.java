/*
 * Checks the review-screenshot task for order 2004 of user 1 with the free-trial seed. Submitting
 * before an image is picked is refused. The test scrolls to the add-image button, answers the
 * gallery pick with a PNG file and submits again. It waits for the submitted screen, reads the
 * upload's key and the order's new status, picture and review deadline from the server, and checks
 * that the submitted screen shows that deadline to the minute.
 */
package com.dalvanix.lhm.ui.evalua;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.free.FreeFlow;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.held;
import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review screenshot, uploaded through Qiniu's served SDK to the cloud's stand-in, then sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class EvaluaTaskActivityTest {

    @After
    public void tearDown() {
        // end() clears the stored token and user info and stops the backend, so no signed-in state
        // carries into the next test.
        FreeFlow.end();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                                   // the preview decodes the picked image
    public void theReviewScreenshotIsUploadedAndTheEvaluationSubmitted() throws Exception {
        // The backend starts inside the test, so FreeFlow.signIn runs against this seed.
        Backend.start("seeds/free.json");
        FreeFlow.signIn("1");
        EvaluaTaskActivity a = FreeFlow.launch(EvaluaTaskActivity.class,       // as the detail screen's button opens it
                IuleConstant.GOODS_ID, "4", IuleConstant.ORDER_ID, "2004");
        // With no screenshot yet, submitting only shows a toast.
        tap(a.findViewById(R.id.tv_submit));
        assertEquals("请先上传评价截图", ShadowToast.getTextOfLatestToast());
        RecyclerView list = a.findViewById(R.id.rv_evalua_task);
        // The list scrolls down 150 px a step until the add-image button has been laid out.
        tap(FreeFlow.scrollTo(list, 0, 150, () -> list.findViewById(R.id.iv_add_image)));
        // The button starts the gallery for a result with ACTION_PICK.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent image = FreeFlow.pickedImage(a);
        // The picked PNG is handed back as the gallery's result, which the screen previews.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, image);
        shadowOf(a).clearNextStartedActivities();                            // the gallery's intent

        tap(a.findViewById(R.id.tv_submit));
        // The submit uploads the image first, so this wait allows 30 s instead of the usual 5.
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null, 30000));
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(EvaluaSubmitActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("2004", done.getStringExtra(IuleConstant.ORDER_ID));
        // The cloud holds exactly one file, and its size must equal the picked PNG's byte length.
        String key = FreeFlow.uploadedKey(new File(image.getData().getPath()).length());
        assertEquals("35", held("orders", "2004", "originStatus"));
        // The evaluation's picture is the uploaded key under the images.example prefix.
        assertEquals("images.example/" + key,
                JsonParser.parseString(held("orders", "2004", "evaluation")).getAsJsonObject().get("pic").getAsString());
        // The deadline is in seconds, so it is compared with the current time divided by 1000.
        long deadline = Long.parseLong(held("orders", "2004", "auditDeadline"));   // under review from now on
        assertTrue(deadline > System.currentTimeMillis() / 1000);
        EvaluaSubmitActivity submitted = Robolectric.buildActivity(EvaluaSubmitActivity.class, done).setup().get();
        // The seconds are turned back into milliseconds and formatted to the minute, as the
        // countdown view shows them.
        String shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(deadline * 1000L));
        assertTrue(await(() -> shown.contentEquals(((TextView) submitted.findViewById(R.id.cdv_evalua_submit)).getText())));
    }
}
