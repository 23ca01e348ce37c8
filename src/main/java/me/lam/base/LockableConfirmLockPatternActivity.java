package me.lam.base;

import android.app.Activity;

/**
 * Asks for the stored pattern; only the right one returns RESULT_OK. Back returns RESULT_CANCELED,
 * after which BaseActivity finishes every screen.
 */
public final class LockableConfirmLockPatternActivity extends PatternLockActivity {

    public LockableConfirmLockPatternActivity() {
        super(R.string.pattern_draw_unlock);
    }

    @Override
    public void onPatternDetected(final String pattern) {
        patternView.clearPattern();
        if (new PatternLockStore(this).isPatternCorrect(pattern)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            messageView.setText(R.string.pattern_wrong);
        }
    }
}
