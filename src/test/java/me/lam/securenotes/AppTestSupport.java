package me.lam.securenotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.storage.DaoMaster;
import app.storage.DatabaseManager;
import app.storage.Note;
import me.lam.base.BaseActivity;
import me.lam.base.PatternView;
import me.lam.securenotes.Main.MainActivity;

/**
 * Starts the app as the launcher does, waits for its background work, and reads the database
 * the way the screens do. Resets the static state that outlives a test in one JVM.
 */
public abstract class AppTestSupport {

    protected final Application app = RuntimeEnvironment.getApplication();

    protected static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @After
    public void resetStatics() throws Exception {
        ((List) field(null, BaseActivity.class, "activityStack")).clear();
        // FileProvider keeps the folders of the first app data folder it saw
        ((Map) field(null, FileProvider.class, "sCache")).clear();
        Object instance = field(null, DatabaseManager.class, "instance");
        if (instance != null) {
            ((DaoMaster) field(instance, DatabaseManager.class, "daoMaster")).getDatabase().close();
            setField(null, DatabaseManager.class, "instance", null);
        }
    }

    /** Runs the main looper, its clock and background threads until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() / 1000000 + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() / 1000000 < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper and background threads for a while. */
    protected static void settle(long millis) throws Exception {
        final long end = System.nanoTime() / 1000000 + millis;
        waitUntil(() -> System.nanoTime() / 1000000 >= end);
    }

    /** One stroke across the given dots (1 to 9, row by row). */
    protected static void draw(Activity activity, String dots) {
        PatternView view = activity.findViewById(R.id.pattern_view);
        float cell = view.getWidth() / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (dot % 3 + 0.5f) * cell;
            float y = (dot / 3 + 0.5f) * cell;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == dots.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Runs a database call off the main thread, as DatabaseManager requires. */
    protected static <T> T db(final DatabaseManager.DaoFunction<NoteDao, T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(
                () -> call.call(DatabaseManager.getInstance().getSession().getNoteDao())).get(10, TimeUnit.SECONDS);
    }

    protected static Note note(String content, long datetime, boolean visible) throws Exception {
        Note note = new Note(null, content, datetime, visible);
        db(dao -> dao.insert(note));
        return note;
    }

    /** The launcher's intent, MainActivity created and resumed, and the database open. */
    protected ActivityController<MainActivity> launch() throws Exception {
        // The framework's clock (DateUtils.isToday) starts at 1970 here: set it to the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitUntil(() -> controller.get().isInitialized());
        db(dao -> null);
        settle(300);
        return controller;
    }
}
