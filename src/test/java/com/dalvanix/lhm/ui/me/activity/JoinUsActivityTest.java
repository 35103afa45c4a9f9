/*
 * Tests the customer-service screen reached from Home: copying the service id to the clipboard,
 * then saving the group QR code through its popup. Browse helpers open Home, find the service
 * entry by its text and start the screen. Results are read from the app's own toast view and from
 * the popups added to the screen.
 */
package com.dalvanix.lhm.ui.me.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.popup.SaveQrCodePopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.home.Browse.home;
import static com.dalvanix.lhm.ui.home.Browse.next;
import static com.dalvanix.lhm.ui.home.Browse.popup;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.tap;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the saved file with ImageDecoder
public class JoinUsActivityTest {

    /**
     * Stops the Backend after the test.
     */
    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Reads the text from the app's toast layout; returns null when there is no toast or the toast
     * has no custom view, so plain text toasts read as null.
     */
    private static String toast() {
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return v == null ? null : ((TextView) v.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void serviceShowsTheGroupCodeSavesItAndCopiesTheServiceId() throws Exception {
        HomeActivity home = home();
        View list = home.findViewById(R.id.refresh);
        // Waits until the list under Home's refresh view shows the service entry before tapping
        // it.
        assertTrue(settle(() -> text(list, "客服") != null));
        tap(list, "客服");
        JoinUsActivity screen = Robolectric.buildActivity(JoinUsActivity.class, next(home, JoinUsActivity.class)).setup().get();
        screen.findViewById(R.id.tv_copy_customer).performClick();
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the service id in the clipboard's first item.
        assertEquals("lhm_kefu", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功，请前往微信搜索添加客服", toast());

        ImageView code = screen.findViewById(R.id.iv_qrcode);
        // The QR image loads after setup, so clicking it waits for a drawable.
        assertTrue(settle(() -> code.getDrawable() != null));
        // Both storage permissions are granted in advance so the save goes ahead without a
        // permission request.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        code.performClick();
        popup(screen, SaveQrCodePopup.class).findViewById(R.id.tv_save_qrcode).performClick();
        // Success both shows the toast and closes the popup, and both are checked in one wait
        // because the save finishes after the click.
        assertTrue(settle(() -> "保存成功，请前往微信扫描二维码加入".equals(toast()) && popup(screen, SaveQrCodePopup.class) == null));
    }
}
