package util;

import android.app.Activity;

import java.security.SecureRandom;

import me.lam.securenotes.R;
import security.KeyRingManager;
import security.RecoveryCodeDialog;

public final class PatternSetup {

    private PatternSetup() {
    }

    /**
     * After the first pattern is saved: makes an 8-digit recovery code, keeps it and shows it.
     */
    public static void onPatternCreated(final Activity activity) {
        final SecureRandom random = new SecureRandom();
        final StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(random.nextInt(10));
        }
        new KeyRingManager(activity).putString(R.string.pref_key_recovery_code, code.toString());
        RecoveryCodeDialog.show(activity);
    }
}
