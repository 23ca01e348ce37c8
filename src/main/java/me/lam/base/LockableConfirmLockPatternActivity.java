package me.lam.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the stored pattern; only the right one returns RESULT_OK. Back returns RESULT_CANCELED,
 * after which BaseActivity finishes every screen.
 */
public final class LockableConfirmLockPatternActivity extends AppCompatActivity implements PatternView.OnPatternListener {

    private TextView messageView;
    private PatternView patternView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern_activity);
        messageView = findViewById(R.id.pattern_message);
        patternView = findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        messageView.setText(R.string.pattern_draw_unlock);
        setResult(Activity.RESULT_CANCELED);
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
