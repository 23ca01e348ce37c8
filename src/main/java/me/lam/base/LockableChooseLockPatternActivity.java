package me.lam.base;

import android.app.Activity;

/**
 * Asks for a new pattern of at least 4 dots, then for the same pattern again, and saves it when the
 * two match. Back leaves without saving.
 */
public final class LockableChooseLockPatternActivity extends PatternLockActivity {

    private String firstPattern;

    public LockableChooseLockPatternActivity() {
        super(R.string.pattern_draw_new);
    }

    @Override
    public void onPatternDetected(final String pattern) {
        patternView.clearPattern();
        if (firstPattern == null) {
            if (pattern.length() < 4) {
                messageView.setText(R.string.pattern_too_short);
            } else {
                firstPattern = pattern;
                messageView.setText(R.string.pattern_draw_again);
            }
        } else if (firstPattern.equals(pattern)) {
            new PatternLockStore(this).savePattern(pattern);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            firstPattern = null;
            messageView.setText(R.string.pattern_mismatch);
        }
    }
}
