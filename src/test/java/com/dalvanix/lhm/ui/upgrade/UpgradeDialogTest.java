/*
 * Checks the upgrade dialog that Home shows when the seeded server offers version 2.2.0. setUp
 * seeds the server, grants storage permissions and binds FileDownloader's separate-process service
 * inside the test process. startHome saves user 1's token, runs MainActivity until it starts its
 * next screen, builds Home from that intent and waits for the dialog. One test taps download, runs
 * the main looper until the progress reads 100%, then checks the install intent and the saved
 * file. The other sets isForce to 1 and expects the close icon hidden and back ignored.
 */
package com.dalvanix.lhm.ui.upgrade;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.start.MainActivity;
import com.dalvanix.lhm.util.SPUtil;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static com.dalvanix.lhm.testing.ScreenProbe.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/money.json");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the system's part: binding FileDownloader's download service when the library asks for it
        FileDownloadService.SeparateProcessService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // A bind to this component name is answered with the binder of the service built above, so
        // the library's downloads run in this process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** From the program's start with a stored token: the start-up chain caches the version, Home checks it. */
    private HomeActivity startHome() throws Exception {
        // The token is stored before MainActivity is built, so the chain takes the signed-in path
        // and starts Home.
        SPUtil.get().saveToken(Backend.server().tokenFor("1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Backend.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // ShadowDialog.getLatestDialog gives the most recently shown dialog; an UpgradeDialog
        // there means Home has finished its version check.
        assertTrue(Backend.settle(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog, 10000));
        return home;
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
        startHome();
        UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        assertEquals("2.2.0版本更新", ((TextView) dialog.findViewById(R.id.tv_title_upgrade)).getText().toString());
        // Intents already recorded on the application are cleared, so the next one read after the
        // download is the installer's.
        shadowOf(app).clearNextStartedActivities();
        tap(dialog.findViewById(R.id.frame_download_upgrade));
        // FileDownloader hands its messages to the main thread in batches a few milliseconds apart: time runs on
        assertTrue(Backend.settle(() -> {
            // Each poll moves the main looper's clock on by 20 ms, so delayed progress messages
            // get to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return "100%".equals(((TextView) dialog.findViewById(R.id.tv_progress_upgrade)).getText().toString());
        }, 10000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressbar_upgrade)).getProgress());
        // The package is read back from DownLoad/iule under the app's external files directory and
        // must hold exactly the body the seeded server sends.
        File apk = new File(app.getExternalFilesDir(null), "DownLoad/iule/领惠猫.apk");
        assertEquals("PK-placeholder upgrade package", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aForcedUpgradeCannotBeClosed() throws Exception {
        synchronized (Backend.server()) {
            // The seed is changed under the server lock before startHome, so the version reply the
            // start-up chain caches already carries isForce 1.
            Backend.server().state().getAsJsonObject("config").getAsJsonObject("version").getAsJsonObject("value").addProperty("isForce", 1);
        }
        startHome();
        UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.iv_close_upgrade).getVisibility());
        // Back is sent to the dialog itself; a forced upgrade must leave it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
