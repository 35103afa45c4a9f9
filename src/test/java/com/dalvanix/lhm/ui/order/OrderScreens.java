package com.dalvanix.lhm.ui.order;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the order tests share: waiting with the clock running (lists apply a first page after 200 ms), rows, menus, popups. */
public final class OrderScreens {
    private OrderScreens() {
    }

    /** A copy of the record of {@code list} whose {@code key} is {@code value}, as the server now holds it. */
    public static JsonObject record(String list, String key, String value) {
        synchronized (Backend.server()) {
            for (JsonElement e : Backend.server().state().getAsJsonArray(list)) {
                if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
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

    private static String label(View row) {
        TextView name = row.findViewById(R.id.tv_name), status = row.findViewById(R.id.tv_order_status);
        return name == null || status == null ? null : name.getText().toString().trim() + "|" + status.getText();
    }

    /** "name|status" of each order row (names trimmed), in list order. */
    public static List<String> shown(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (View r : rows(rv)) {
            if (label(r) != null) {
                out.add(label(r));
            }
        }
        return out;
    }

    /** The row that reads {@code nameAndStatus}, or null. */
    public static View row(RecyclerView rv, String nameAndStatus) {
        for (View r : rows(rv)) {
            if (nameAndStatus.equals(label(r))) {
                return r;
            }
        }
        return null;
    }

    /** Picks the item titled {@code title} in the row menu just shown. */
    public static void pickMenu(String title) {
        ListView list = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                ListView.class, 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The first shown view under {@code v} of class {@code type} (and id {@code id} unless 0), laying lists out. */
    public static View find(View v, Class<?> type, int id) {
        if (v instanceof RecyclerView) {
            rows((RecyclerView) v);
        }
        if (type.isInstance(v) && (id == 0 || v.getId() == id) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type, id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The text of the shown TextView {@code id} on the screen, or null. */
    public static String text(Activity a, int id) {
        View v = find(a.getWindow().getDecorView(), TextView.class, id);
        return v == null ? null : ((TextView) v).getText().toString();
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
