package com.dalvanix.lhm.ui.order;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the order tests share: waiting with the clock running (the lists apply a first page after 200 ms), rows, popups. */
public final class OrderScreens {
    private OrderScreens() {
    }

    /** Backend.start, waiting while another test run on this machine holds the app's port. */
    public static void startBackend(String seed) throws Exception {
        for (int i = 0; ; i++) {
            try {
                Backend.start(seed);
                return;
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Runs the main looper and its clock while the network threads answer, until {@code done} holds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return true;
    }

    /** The rows a list shows, laid out on a tall screen. */
    public static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    /** "name|status" of each order row (names trimmed), in list order. */
    public static List<String> shown(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (View r : rows(rv)) {
            TextView name = r.findViewById(R.id.tv_name), status = r.findViewById(R.id.tv_order_status);
            if (name != null && status != null) {
                out.add(name.getText().toString().trim() + "|" + status.getText());
            }
        }
        return out;
    }

    /** The row of the order list that reads {@code nameAndStatus}, or null. */
    public static View row(RecyclerView rv, String nameAndStatus) {
        for (View r : rows(rv)) {
            TextView name = r.findViewById(R.id.tv_name), status = r.findViewById(R.id.tv_order_status);
            if (name != null && status != null && nameAndStatus.equals(name.getText().toString().trim() + "|" + status.getText())) {
                return r;
            }
        }
        return null;
    }

    /** Picks the item titled {@code title} in the row menu just shown. */
    public static void pickMenu(String title) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(window.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The popup of class {@code type} shown over the activity, or null. */
    public static <T extends View> T popup(Activity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }
}
