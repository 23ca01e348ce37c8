/*
 * Shows the recovery code that KeyRingManager holds in a plain alert. The message is a string
 * resource formatted with the code as its argument.
 */
package security;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import me.lam.securenotes.R;

public final class RecoveryCodeDialog {

    private RecoveryCodeDialog() {
    }

    /**
     * Shows the stored recovery code with an OK button.
     */
    public static void show(final Context context) {
        final String code = new KeyRingManager(context).getString(R.string.pref_key_recovery_code);
        // The OK button has no listener, so tapping it only dismisses the alert.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.DialpadFragment_recoveryCodePromptTextView_text, code))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
