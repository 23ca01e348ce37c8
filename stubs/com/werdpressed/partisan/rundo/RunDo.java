/*
 * Stand-in for RunDo (not served here): undo and redo for the host's EditText, as a headless fragment.
 * The text before a burst of changes is recorded when the burst starts; the burst ends after a pause of
 * the timer length. undo() puts the recorded text back and keeps the current one for redo().
 */
package com.werdpressed.partisan.rundo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class RunDo extends Fragment implements TextWatcher {

    public interface TextLink {
        EditText getEditTextForRunDo();
    }

    public interface Callbacks {
        void undoCalled();

        void redoCalled();
    }

    public static final class Factory {

        private Factory() {
        }

        /** Adds one RunDo to the manager, or returns the one it holds. */
        public static RunDo getInstance(FragmentManager fragmentManager) {
            RunDo runDo = (RunDo) fragmentManager.findFragmentByTag(TAG);
            if (runDo == null) {
                runDo = new RunDo();
                fragmentManager.beginTransaction().add(runDo, TAG).commitNow();
            }
            return runDo;
        }
    }

    private static final String TAG = "RunDo";

    private final FixedSizeArrayDeque<String> mUndoQueue = new FixedSizeArrayDeque<>(10);
    private final FixedSizeArrayDeque<String> mRedoQueue = new FixedSizeArrayDeque<>(10);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endBurst = new Runnable() {
        @Override
        public void run() {
            inBurst = false;
        }
    };
    private long timerLength = 2000;
    private boolean inBurst;
    private boolean applying;
    private EditText editText;
    private Callbacks callbacks;

    /** Here rather than in onAttach: a RunDo restored with its host attaches before the host has its views. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editText = ((TextLink) getActivity()).getEditTextForRunDo();
        callbacks = getActivity() instanceof Callbacks ? (Callbacks) getActivity() : null;
        editText.addTextChangedListener(this);
    }

    @Override
    public void onDetach() {
        if (editText != null) {
            editText.removeTextChangedListener(this);
        }
        handler.removeCallbacks(endBurst);
        super.onDetach();
    }

    public void setQueueSize(int size) {
        mUndoQueue.setMaxSize(size);
        mRedoQueue.setMaxSize(size);
    }

    public void setTimerLength(long timerLength) {
        this.timerLength = timerLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!applying && !inBurst) {
            inBurst = true;
            mUndoQueue.push(s.toString());
            mRedoQueue.clear();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!applying) {
            handler.removeCallbacks(endBurst);
            handler.postDelayed(endBurst, timerLength);
        }
    }

    public void undo() {
        if (!mUndoQueue.isEmpty()) {
            mRedoQueue.push(replaceText(mUndoQueue.pop()));
            if (callbacks != null) {
                callbacks.undoCalled();
            }
        }
    }

    public void redo() {
        if (!mRedoQueue.isEmpty()) {
            mUndoQueue.push(replaceText(mRedoQueue.pop()));
            if (callbacks != null) {
                callbacks.redoCalled();
            }
        }
    }

    /** Shows the given text, ends any burst and returns the text it replaced. */
    private String replaceText(String text) {
        String current = editText.getText().toString();
        handler.removeCallbacks(endBurst);
        inBurst = false;
        applying = true;
        editText.setText(text);
        editText.setSelection(text.length());
        applying = false;
        return current;
    }

    public void clearAllQueues() {
        mUndoQueue.clear();
        mRedoQueue.clear();
    }
}
