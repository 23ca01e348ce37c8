/*
 * Stand-in for RxLifecycle's RxDialogFragment, whose served build extends the old support library:
 * an AndroidX DialogFragment (the app binds nothing to a dialog's lifecycle).
 */
package app.lifecycle;

import androidx.fragment.app.DialogFragment;

public abstract class LifecycleDialogFragment extends DialogFragment {
}
