package com.velriria.yyhuanzhe;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velriria.yyhuanzhe.ui.HDMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: from the launcher, through the screens, waiting on the main
 * looper for the stubs/ backend's answers.
 */
public final class AppDriver {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppDriver() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting on the main looper");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GET replies of the given type the app has handed its screens so far (api/Task logs each). */
    public static int replies(String type) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("doGet onSuccess:" + type)) n++;
        }
        return n;
    }

    /** Idles until a toast shows, and returns its text. */
    public static String awaitToast() {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /**
     * Closes every screen started here, as the end of the app's process does; a test that
     * launches the app calls it when it ends.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : started) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** The launcher activity, started as Android starts it. */
    public static Activity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        return start(intent);
    }

    /**
     * From the launcher, logs the seeded patient in and returns the main screen, with the camera
     * permission it asks for already granted.
     */
    public static HDMainActivity login() {
        return login("zhangsan", "123456");
    }

    /** The same for another account. */
    public static HDMainActivity login(String name, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity login = launch();
        type(login, R.id.login_name_et, name);
        type(login, R.id.login_password_et, password);
        tap(login, R.id.login_submit_tv);
        return next(login, HDMainActivity.class);
    }

    /** Starts the activity the intent names, through its whole start-up. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            started.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of a screen started here, to move it through its lifecycle as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<? extends Activity> screen : started) {
            if (screen.get() == activity) {
                return (ActivityController<T>) screen;
            }
        }
        throw new AssertionError("not started by AppDriver: " + activity);
    }

    /** Waits for the screen that from starts next, checks it is of the expected class, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(start(intent));
    }

    /** Types into the view with the given id. */
    public static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        view.setText(text);
    }

    /** Taps the view with the given id. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the backend serves at the url (through the JVM's proxy setting). */
    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps the view that opens a date picker, sets the day and presses OK. */
    public static void pickDate(Activity activity, int id, LocalDate day) {
        tap(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen's tab fragment of the given type. */
    public static <T extends Fragment> T fragment(HDMainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getName());
    }

    public static View tab(HDMainActivity main, Class<? extends Fragment> type) {
        return fragment(main, type).getView();
    }

    /** The pull-to-refresh list of a screen or of a tab's view. */
    public static PullToRefreshListView ptr(Object screen) {
        return screen instanceof Activity ? ((Activity) screen).findViewById(R.id.list_view) : ((View) screen).findViewById(R.id.list_view);
    }

    /** The rows as the list's adapter draws them (header and footer rows left out). */
    public static List<View> rows(Object screen) {
        ListView lv = ptr(screen).getRefreshableView();
        List<View> rows = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(lv.getAdapter().getView(i, null, lv));
        }
        return rows;
    }

    /** Scrolls to the last row and drags the list up past its footer, as a user asks for the next page. */
    public static void pullUp(Activity screen) {
        PullToRefreshListView ptr = ptr(screen);
        ListView lv = ptr.getRefreshableView();
        lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, action, x, y - Math.min(i, 20) * 20, 0);
            ptr.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }
}
