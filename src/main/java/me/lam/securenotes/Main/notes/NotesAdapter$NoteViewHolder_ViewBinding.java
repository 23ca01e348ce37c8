/*
 * Fills a NotesAdapter.NoteViewHolder's content view and left and right text views from the
 * android.R.id.content, text1 and text2 views of a row, and clears them on unbind.
 */
package me.lam.securenotes.Main.notes;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public final class NotesAdapter$NoteViewHolder_ViewBinding implements Unbinder {
	private NotesAdapter.NoteViewHolder target;

	public NotesAdapter$NoteViewHolder_ViewBinding(NotesAdapter.NoteViewHolder target, View source) {
		this.target = target;

		// contentView is found without a type check, as its field is a plain View; the two text
		// fields must be TextViews.
		target.contentView = Utils.findRequiredView(source, android.R.id.content, "field 'contentView'");
		target.leftTextView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'leftTextView'", TextView.class);
		target.rightTextView = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'rightTextView'", TextView.class);
	}

	@Override
	public void unbind() {
		NotesAdapter.NoteViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.contentView = null;
		target.leftTextView = null;
		target.rightTextView = null;
	}
}
