package me.lam.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with an OK button, and a title unless it is null.
 */
public final class MessageDialogFragment extends BaseDialogFragment {

    public static MessageDialogFragment newInstance(final String title, final String message) {
        final MessageDialogFragment fragment = new MessageDialogFragment();
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Changes the dialog on screen in place; before it is shown, only its arguments.
     */
    public void update(final String title, final String message) {
        getArguments().putString("title", title);
        getArguments().putString("message", message);
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setTitle(title);
            dialog.setMessage(message);
        }
    }
}
