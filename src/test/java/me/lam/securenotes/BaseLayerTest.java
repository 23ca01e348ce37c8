/*
 * Robolectric tests of behavior shared across screens. They cover the message dialog that is
 * reused under one fragment tag, and where the editor's banner ad sits and how it goes when the
 * network does. They also check that returning from the background asks for the lock pattern while
 * moving between the app's own screens does not.
 */
package me.lam.securenotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.lam.base.LockableConfirmLockPatternActivity;
import me.lam.base.PatternLockStore;
import me.lam.securenotes.Detail.EditActivity;
import me.lam.securenotes.Main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest extends AppTestSupport {

    @Test
    public void messageDialogIsShownOnceAndUpdatedInPlace() throws Exception {
        MainActivity main = launch().get();
        main.showMessageDialog("Title", "one");
        settle(100);
        // A second call while the first dialog is open must update that dialog, not add another;
        // the settle after each call lets the fragment transaction run.
        main.showMessageDialog(null, "two");
        settle(100);
        // Counts fragments under the shared dialog's tag; more than one means the second call
        // stacked a new dialog.
        int dialogs = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if ("BaseActivity".equals(fragment.getTag())) {
                dialogs++;
                TextView message = ((DialogFragment) fragment).getDialog().findViewById(android.R.id.message);
                assertEquals("two", message.getText().toString());
            }
        }
        assertEquals(1, dialogs);
    }

    @Test
    public void bannerSitsBelowTheEditorUntilAdsAreTurnedOff() throws Exception {
        MainActivity main = launch().get();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent(main, EditActivity.class)).setup().get();
        // The ad view appears only after setup, so the test waits for it and then lets layout
        // finish before reading positions.
        waitUntil(() -> editor.findViewById(R.id.ad_view) != null);
        settle(100);

        ViewGroup content = editor.findViewById(R.id.content_layout);
        View ad = editor.findViewById(R.id.ad_view);
        View container = editor.findViewById(R.id.bottom_ad_container);
        assertSame(content, ad.getParent());
        assertNull(editor.findViewById(R.id.placeholder_ad_view));
        // The bottom container is laid out ABOVE the ad, so the ad takes the bottom edge of
        // content_layout and the container ends at or above the ad's top.
        assertEquals(R.id.ad_view, ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules()[RelativeLayout.ABOVE]);
        assertEquals(content.getHeight(), ad.getBottom());
        assertTrue(ad.getHeight() > 0);
        assertTrue(container.getBottom() <= ad.getTop());

        // The network goes: ads are turned off, and the connectivity change brings back no placeholder
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the connectivity broadcast must remove the ad and must not put a
        // placeholder in its place.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(100);
        assertNull(editor.findViewById(R.id.ad_view));
        assertNull(editor.findViewById(R.id.placeholder_ad_view));
    }

    @Test
    public void returningFromTheBackgroundAsksForThePatternOnceButMovingBetweenScreensDoesNot() throws Exception {
        // A saved pattern makes the first resume start the confirm-pattern screen, which the
        // assertion below consumes.
        new PatternLockStore(app).savePattern("1235");
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        assertEquals(LockableConfirmLockPatternActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Opening a note and coming back does not ask for the pattern
        main.findViewById(R.id.fab).performClick();
        settle(100);
        assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Stopping and restarting right after starting the editor counts as moving within the app,
        // so no lock request follows.
        controller.pause().stop().restart().start().resume();
        settle(100);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Going to the background and coming back asks once, every time
        for (int i = 0; i < 2; i++) {
            // Each round sends the page to the background with nothing of the app in front, so the
            // restart must ask for the pattern again.
            controller.pause().stop().restart().start().resume();
            settle(100);
            Intent request = shadowOf(main).getNextStartedActivity();
            assertEquals(LockableConfirmLockPatternActivity.class.getName(), request.getComponent().getClassName());

            // Android's order: the lock screen covers the page, which resumes before the lock screen is destroyed
            controller.pause();
            ActivityController<LockableConfirmLockPatternActivity> lock =
                    Robolectric.buildActivity(LockableConfirmLockPatternActivity.class, request).setup();
            controller.stop();
            draw(lock.get(), "1235");
            lock.pause();
            controller.restart().start();
            // The OK result arrives after restart and start but before resume, as in Android; the
            // page must take it without asking again or finishing.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
            controller.resume();
            lock.stop().destroy();
            settle(100);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertFalse(main.isFinishing());
        }
    }
}
