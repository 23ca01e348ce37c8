/*
 * Robolectric tests of the lock pattern flow. The first launch asks for a new pattern, rejects
 * short and mismatched strokes, and keeps no plain copy of the dots. It then shows an eight-digit
 * recovery code that the settings page also lists. Back on the chooser stores nothing, while a
 * later launch asks for the saved pattern and back there closes the app.
 */
package me.lam.securenotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.lam.base.LockableChooseLockPatternActivity;
import me.lam.base.LockableConfirmLockPatternActivity;
import me.lam.base.PatternLockStore;
import me.lam.securenotes.Main.MainActivity;
import security.KeyRingManager;

@RunWith(RobolectricTestRunner.class)
public class LockPatternTest extends AppTestSupport {

    private static String message(Activity activity) {
        // Reads the status line of a pattern screen, where errors are reported.
        return ((TextView) activity.findViewById(R.id.pattern_message)).getText().toString();
    }

    @Test
    public void firstLaunchChoosesAPatternAndShowsTheRecoveryCode() throws Exception {
        MainActivity main = launch().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // With no saved pattern, launch asks for the chooser with request code 11.
        assertEquals(11, request.requestCode);

        LockableChooseLockPatternActivity chooser = Robolectric.buildActivity(LockableChooseLockPatternActivity.class, request.intent).setup().get();
        // Three dots are rejected as too short, while four are accepted below.
        draw(chooser, "123");
        assertEquals(app.getString(R.string.pattern_too_short), message(chooser));
        // A second stroke that differs from the first is a mismatch, and nothing is saved.
        draw(chooser, "1235");
        draw(chooser, "1236");
        assertEquals(app.getString(R.string.pattern_mismatch), message(chooser));
        assertFalse(new PatternLockStore(app).hasPattern());
        // The same pattern drawn twice in a row is saved, and the chooser finishes with OK.
        draw(chooser, "1235");
        draw(chooser, "1235");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(new PatternLockStore(app).isPatternCorrect("1235"));
        // The preference file's contents must not include the dot string itself.
        assertFalse(app.getSharedPreferences("PatternLockStore", 0).getAll().toString().contains("1235"));

        // Once the main screen gets the chooser's OK, an eight-digit code is stored and shown in
        // the latest dialog.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        String code = new KeyRingManager(app).getString(R.string.pref_key_recovery_code);
        assertTrue(code.matches("[0-9]{8}"));
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.DialpadFragment_recoveryCodePromptTextView_text, code), shown.getText().toString());

        // The settings page shows the code in its own row
        main.findViewById(R.id.bottom_navigation_tab_2).performClick();
        settle(200);
        TextView row = main.findViewById(R.id.SettingsFragment_RecoveryCode);
        assertTrue(row.isShown());
        // The settings row shows the same formatted text as the dialog.
        assertEquals(shown.getText().toString(), row.getText().toString());
    }

    @Test
    public void backOnTheChooserSavesNothing() throws Exception {
        // Started on its own, with no main screen behind it.
        LockableChooseLockPatternActivity chooser = Robolectric.buildActivity(LockableChooseLockPatternActivity.class).setup().get();
        draw(chooser, "1235");
        chooser.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertFalse(new PatternLockStore(app).hasPattern());
    }

    @Test
    public void nextLaunchAsksForThePatternAndBackClosesTheApp() throws Exception {
        // A saved pattern makes launch ask with request code 90 for the confirm screen instead.
        new PatternLockStore(app).savePattern("14789");
        MainActivity main = launch().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(90, request.requestCode);
        assertEquals(LockableConfirmLockPatternActivity.class.getName(), request.intent.getComponent().getClassName());

        LockableConfirmLockPatternActivity lock = Robolectric.buildActivity(LockableConfirmLockPatternActivity.class, request.intent).setup().get();
        // A prefix of the saved pattern counts as wrong: the screen stays open and says so.
        draw(lock, "1478");
        assertFalse(lock.isFinishing());
        assertEquals(app.getString(R.string.pattern_wrong), message(lock));
        draw(lock, "14789");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());

        LockableConfirmLockPatternActivity again = Robolectric.buildActivity(LockableConfirmLockPatternActivity.class, request.intent).setup().get();
        // Back cancels, and once the cancel reaches the main screen it finishes, closing the app.
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
