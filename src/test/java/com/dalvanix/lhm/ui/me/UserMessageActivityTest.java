/*
 * Tests the profile screen against the account seed with user 1 signed in. It waits for the saved
 * fields to load, then edits each one through its popup or picker dialog. After waiting for the
 * server to hold all five values, it opens a second screen and checks they come back. List items
 * are tapped only after layout, and picker dialogs are driven by collecting their NumberPicker
 * wheels in layout order.
 */
package com.dalvanix.lhm.ui.me;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.me.activity.UserMessageActivity;
import com.dalvanix.lhm.ui.popup.GenderPopup;
import com.dalvanix.lhm.ui.popup.JobPopup;
import com.dalvanix.lhm.ui.popup.PreferencesPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dalvanix.lhm.ui.login.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/account.json");
        Backend.signIn("1");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String text(UserMessageActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps item {@code position} of a popup's list, once the list is laid out. */
    private static void tapItem(View popup, int list, int position) {
        // Idling 100 ms lets the popup's RecyclerView lay out; findViewHolderForAdapterPosition
        // returns null for an item that has no view yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = popup.findViewById(list);
        // tap idles another 600 ms before clicking, so consecutive item taps are not dropped.
        tap(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Depth-first walk that adds each NumberPicker in child order and does not search inside a
     * picker; returns out so it can be used inline.
     */
    private static List<NumberPicker> wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Sets the picker dialog's wheels to {@code values} (null: left alone) and taps its confirm word. */
    private static void pick(String confirm, Integer... values) {
        // The latest dialog is the picker the row tap has just opened.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> w = wheels(root, new ArrayList<>());
        // values[i] goes to the i-th wheel found; pick("确定", null, 1) leaves the first wheel alone
        // and sets the second to 1. More values than wheels throws.
        for (int i = 0; i < values.length; i++) if (values[i] != null) w.get(i).setValue(values[i]);
        ArrayList<View> found = new ArrayList<>();
        // The confirm button is found by its text; get(0) throws if the dialog shows no such text.
        root.findViewsWithText(found, confirm, View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    @Test
    public void editedProfileFieldsAreSavedAndComeBackFromTheServer() throws Exception {
        UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        // The city comes from the server load, so waiting for it means gender and the 40% progress
        // have loaded too.
        assertTrue(Backend.settle(() -> "浙江省-杭州市".equals(text(a, R.id.tv_city_user)), 5000));
        assertEquals("男", text(a, R.id.tv_gender_user));
        assertTrue(text(a, R.id.tv_progress_content).startsWith("已完善40%"));

        tap(a.findViewById(R.id.rl_gender_user));
        tap(popup(a, GenderPopup.class).findViewById(R.id.tv_two));
        tap(a.findViewById(R.id.rl_job_user));
        JobPopup job = popup(a, JobPopup.class);
        // Position 2 in the job list; the item it names is given alongside.
        tapItem(job, R.id.rv_job, 2);                                       // 白领
        tap(job.findViewById(R.id.tv_sure));
        tap(a.findViewById(R.id.rl_preferences_user));
        PreferencesPopup likes = popup(a, PreferencesPopup.class);
        tapItem(likes, R.id.rv_preferences, 0);                             // 美妆护肤
        tapItem(likes, R.id.rv_preferences, 3);                             // 内衣
        tap(likes.findViewById(R.id.tv_sure));
        tap(a.findViewById(R.id.rl_city_user));
        // The province wheel keeps its loaded value and the city wheel is set to 1.
        pick("确定", null, 1);                                               // 浙江省, then 宁波市
        tap(a.findViewById(R.id.rl_birthday_user));
        // Year wheel 1990, month wheel 4; the saved birthday starts with 1990-05, so the month
        // shown is one more than the wheel value.
        pick("确定", 1990, 4);                                               // 1990, May
        // With all five fields set on screen, the progress text changes at once.
        assertEquals("太棒了，您已填写所有的个人信息~", text(a, R.id.tv_progress_content));

        // The user's detail object on the server has five entries once every change has been
        // saved.
        assertTrue(Backend.settle(() -> user("1").getAsJsonObject("detail").size() == 5, 5000));

        // A new screen reads everything back from the server rather than from the first screen.
        UserMessageActivity again = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        assertTrue(Backend.settle(() -> "白领".equals(text(again, R.id.tv_job_user)), 5000));
        assertEquals("女", text(again, R.id.tv_gender_user));
        // Several preferences are joined with 、 in the order they were tapped.
        assertEquals("美妆护肤、内衣", text(again, R.id.tv_preferences_user));
        assertEquals("浙江省-宁波市", text(again, R.id.tv_city_user));
        assertTrue(text(again, R.id.tv_birthday_user).startsWith("1990-05"));
    }
}
