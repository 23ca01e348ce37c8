package me.lam.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for a new pattern of at least 4 dots, then for the same pattern again, and saves it when the
 * two match. Back leaves without saving.
 */
public final class LockableChooseLockPatternActivity extends AppCompatActivity implements PatternView.OnPatternListener {

    private TextView messageView;
    private PatternView patternView;
    private String firstPattern;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern_activity);
        messageView = findViewById(R.id.pattern_message);
        patternView = findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        messageView.setText(R.string.pattern_draw_new);
        setResult(Activity.RESULT_CANCELED);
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
