package com.dalvanix.lhm.testing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws an Activity's window to a Bitmap and saves it as PNG (needs @GraphicsMode(NATIVE)). */
public final class Screens {
    private Screens() {}

    /**
     * True when a Robolectric native runtime exists for this OS/CPU: for SDK 35 it is
     * native/<os>/<arch>/libandroid_runtime.* inside android-all 15-robolectric-14663667-2
     * (linux x86_64 and aarch64, mac, windows); nativeruntime-dist-compat holds the older one.
     */
    public static boolean nativeRuntimeAvailable() {
        String os = System.getProperty("os.name").toLowerCase();
        String arch = System.getProperty("os.arch").toLowerCase();
        arch = arch.equals("amd64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
        String dir = "native/" + (os.contains("linux") ? "linux" : os.contains("mac") ? "mac" : "windows") + "/" + arch + "/";
        String ext = os.contains("linux") ? ".so" : os.contains("mac") ? ".dylib" : ".dll";
        String prefix = os.contains("win") ? "" : "lib";
        ClassLoader cl = Screens.class.getClassLoader();
        return cl.getResource(dir + prefix + "android_runtime" + ext) != null
                || cl.getResource(dir + prefix + "robolectric-nativeruntime" + ext) != null;
    }

    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) { // not laid out yet: use the display size
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File savePng(Bitmap bitmap, String name) throws IOException {
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return file;
    }
}
