/*
 * Browses the file system in a list. showFolder fills the shared entries list behind the adapter
 * and resets the selection. A tap on a folder calls showFolder again, a tap on a file sets
 * selectedFile, and select_button hands that path back. currentFolder and selectedFile carry the
 * state between the tap handler and the button. Files must pass isListed against the FORMAT_FILTER
 * extra, while folders always show.
 */
package me.lam.securenotes.Main.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import butterknife.BindView;

import me.lam.base.BaseActivity;
import me.lam.base.MarkerInterface;
import me.lam.securenotes.R;

/**
 * Picks a file. Extras: "title", "START_PATH" (the first folder shown), "FORMAT_FILTER" (the name
 * endings of the files listed). Folders are opened on a tap and the top entry goes up; a tapped file
 * is the selection, which select_button returns as "RESULT_PATH" with RESULT_OK.
 */
public final class FileExplorerActivity extends BaseActivity implements MarkerInterface {

  /**
   * Shown as the first entry of any folder that has a parent; a tap on it opens currentFolder's
   * parent.
   */
  private static final String UP = "../";

  @BindView(R.id.path_textview)
  TextView mPathTextView;
  @BindView(R.id.file_name_edit_text)
  EditText mFileNameEditText;
  @BindView(R.id.select_button)
  Button mSelectButton;
  @BindView(R.id.new_button)
  Button mNewButton;
  @BindView(R.id.cancel_button)
  Button mCancelButton;
  @BindView(R.id.create_button)
  Button mCreateButton;
  @BindView(R.id.select_layout)
  LinearLayout mSelectLayout;
  @BindView(R.id.create_layout)
  LinearLayout mCreateLayout;

  private File currentFolder;
  private File selectedFile;
  private final List<String> entries = new ArrayList<>();
  private ArrayAdapter<String> adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.file_explorer_activity);
    setupToolbar(R.id.toolbar, true);
    setTitle(getIntent().getStringExtra("title"));
  }

  @Override
  protected void onStateRestored(Bundle savedInstanceState) {
    // Only opening is offered: the create row stays off.
    mCreateLayout.setVisibility(View.GONE);
    mNewButton.setEnabled(false);
    mSelectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // selectedFile is set only by a file tap. showFolder resets it and also disables this
        // button, so the button is enabled only while a file is chosen.
        setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", selectedFile.getPath()));
        finish();
      }
    });

    ListView listView = findViewById(R.id.file_list);
    adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String entry = entries.get(position);
        // Folder entries end in "/", which java.io.File drops when it normalizes the path, so new
        // File(currentFolder, "docs/") names the folder docs.
        File file = UP.equals(entry) ? currentFolder.getParentFile() : new File(currentFolder, entry);
        if (file.isDirectory()) {
          showFolder(file);
        } else {
          selectedFile = file;
          mPathTextView.setText(file.getPath());
          mSelectButton.setEnabled(true);
        }
      }
    });

    String startPath = getIntent().getStringExtra("START_PATH");
    // Without a START_PATH the list opens at the file system root.
    showFolder(new File(startPath != null ? startPath : "/"));
  }

  private boolean isListed(File file) {
    if (file.isDirectory()) {
      return true;
    }
    // Read again on every call; a missing array lists every file.
    String[] filter = getIntent().getStringArrayExtra("FORMAT_FILTER");
    if (filter == null) {
      return true;
    }
    for (String ending : filter) {
      // Endings match without regard to case, so ".TXT" lists "notes.txt".
      if (file.getName().toLowerCase().endsWith(ending.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /** Lists the folder's subfolders, then its files that pass the filter, each group by name. */
  private void showFolder(File folder) {
    currentFolder = folder;
    selectedFile = null;
    mSelectButton.setEnabled(false);
    mPathTextView.setText(folder.getPath());

    List<String> folders = new ArrayList<>();
    List<String> files = new ArrayList<>();
    // listFiles gives null when the folder cannot be read, which leaves the list with at most the
    // up entry.
    File[] children = folder.listFiles();
    if (children != null) {
      for (File child : children) {
        if (isListed(child)) {
          (child.isDirectory() ? folders : files).add(child.getName() + (child.isDirectory() ? "/" : ""));
        }
      }
    }
    // Uses natural String order, so upper-case names sort before lower-case ones: "Zip/" comes
    // before "apps/".
    Collections.sort(folders);
    Collections.sort(files);

    entries.clear();
    // The root has no parent, so "/" shows no up entry.
    if (folder.getParentFile() != null) {
      entries.add(UP);
    }
    entries.addAll(folders);
    entries.addAll(files);
    // entries is the adapter's own backing list, so a notify is enough to show the new contents.
    adapter.notifyDataSetChanged();
  }
}
