/*
 * Fills SettingsFragment's six bound view fields from a root view by id, and sets all of them back
 * to null in unbind.
 */
package me.lam.securenotes.Main.settings;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.lam.securenotes.R;

public final class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * findRequiredView and findRequiredViewAsType throw if an id is missing from the layout or has
   * the wrong type. The quoted field name is used in that error message.
   */
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.SettingsFragment_ScrollView, "field 'mScrollView'", ScrollView.class);
    target.mGroup1View = Utils.findRequiredView(source, R.id.SettingsFragment_Group1, "field 'mGroup1View'");
    target.mGroup2View = Utils.findRequiredView(source, R.id.SettingsFragment_Group2, "field 'mGroup2View'");
    target.mRecoveryCodeItem = Utils.findRequiredViewAsType(source, R.id.SettingsFragment_RecoveryCode, "field 'mRecoveryCodeItem'", TextView.class);
    target.mBackupViaEmailItem = Utils.findRequiredViewAsType(source, R.id.SettingsFragment_Row1, "field 'mBackupViaEmailItem'", TextView.class);
    target.mRestoreFromSDCardItem = Utils.findRequiredViewAsType(source, R.id.SettingsFragment_Row2, "field 'mRestoreFromSDCardItem'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mGroup1View = null;
    target.mGroup2View = null;
    target.mRecoveryCodeItem = null;
    target.mBackupViaEmailItem = null;
    target.mRestoreFromSDCardItem = null;
  }
}
