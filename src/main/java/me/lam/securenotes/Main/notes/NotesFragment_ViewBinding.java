/*
 * Binds NotesFragment's list and message views by id from the fragment's view and clears them on
 * unbind, which throws if called twice.
 */
package me.lam.securenotes.Main.notes;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.lam.securenotes.R;

public final class NotesFragment_ViewBinding implements Unbinder {
	private NotesFragment target;

	public NotesFragment_ViewBinding(NotesFragment target, View source) {
		this.target = target;

		// A missing or wrongly typed view fails the bind with an exception naming the field.
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
		target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
	}

	@Override
	public void unbind() {
		NotesFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRecyclerView = null;
		target.mMessageView = null;
	}
}
