package me.lam.securenotes.Detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.Serializable;

import me.lam.base.BaseDialogFragment;

/**
 * The arguments must hold four strings under String[]'s class name (title, message, negative
 * label, positive label) and may hold an ActionListener under its class name.
 */
public class ActionDialogFragment extends BaseDialogFragment{

    /**
     * Serializable, so it can be handed over in the fragment's argument Bundle.
     */
    public interface ActionListener extends Serializable {
        void onConfirm();
    }

    private ActionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken out of the arguments, which are saved with the fragment's state: the listeners hold
        // their activity, which can't be written. A dialog restored without one is closed.
        listener = (ActionListener) getArguments().getSerializable(ActionListener.class.getName());
        getArguments().remove(ActionListener.class.getName());
        if (listener == null && savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] messageOptions = getArguments().getStringArray(String[].class.getName());
        // Any other shape of arguments throws rather than showing a partial dialog.
        if (messageOptions == null || messageOptions.length != 4) {
            throw new RuntimeException();
        }
        return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setTitle(messageOptions[0])
                .setMessage(messageOptions[1])
                .setNegativeButton(messageOptions[2], null)
                .setPositiveButton(messageOptions[3], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If there is no listener, confirming does nothing.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
    }
}
