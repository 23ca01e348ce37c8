/*
 * Connects eight views of a file explorer screen to fields on the activity, and later disconnects
 * them. The constructor looks up each view by id inside the source view and stores it, cast to its
 * expected widget type, in the activity. unbind may run only once; it nulls the same eight fields.
 */
package me.lam.securenotes.Main.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import me.lam.securenotes.R;

import butterknife.internal.Utils;

public final class FileExplorerActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private FileExplorerActivity target;

  public FileExplorerActivity_ViewBinding(FileExplorerActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from source or the view is not the given type; the
    // string names the field in that error.
    target.mPathTextView = Utils.findRequiredViewAsType(source, R.id.path_textview, "field 'mPathTextView'", TextView.class);
    target.mFileNameEditText = Utils.findRequiredViewAsType(source, R.id.file_name_edit_text, "field 'mFileNameEditText'", EditText.class);
    target.mSelectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'mSelectButton'", Button.class);
    target.mNewButton = Utils.findRequiredViewAsType(source, R.id.new_button, "field 'mNewButton'", Button.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'mCancelButton'", Button.class);
    target.mCreateButton = Utils.findRequiredViewAsType(source, R.id.create_button, "field 'mCreateButton'", Button.class);
    target.mSelectLayout = Utils.findRequiredViewAsType(source, R.id.select_layout, "field 'mSelectLayout'", LinearLayout.class);
    target.mCreateLayout = Utils.findRequiredViewAsType(source, R.id.create_layout, "field 'mCreateLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FileExplorerActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, code that reads these activity fields gets null.
    target.mPathTextView = null;
    target.mFileNameEditText = null;
    target.mSelectButton = null;
    target.mNewButton = null;
    target.mCancelButton = null;
    target.mCreateButton = null;
    target.mSelectLayout = null;
    target.mCreateLayout = null;
  }
}
