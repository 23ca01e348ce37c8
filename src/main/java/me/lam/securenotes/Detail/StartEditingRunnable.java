/*
 * Puts the activity into edit mode when run; it is posted after layout for a new note.
 */
package me.lam.securenotes.Detail;

class StartEditingRunnable implements Runnable {

    final EditActivity activity;

    StartEditingRunnable(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EditActivity.enterEditMode(activity);
    }
}
