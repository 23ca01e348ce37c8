package me.lam.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A lock pattern screen: a prompt over the grid of dots. It returns RESULT_CANCELED unless a
 * subclass sets another result. It joins BaseActivity's stack without being a MarkerInterface, so
 * the screen below, resumed before this one is destroyed, asks for no second lock.
 */
abstract class PatternLockActivity extends BaseActivity implements PatternView.OnPatternListener {

    private final int promptRes;
    TextView messageView;
    PatternView patternView;

    PatternLockActivity(final int promptRes) {
        this.promptRes = promptRes;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern_activity);
        messageView = findViewById(R.id.pattern_message);
        patternView = findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        messageView.setText(promptRes);
        setResult(Activity.RESULT_CANCELED);
    }
}
