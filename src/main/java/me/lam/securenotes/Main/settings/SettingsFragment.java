/*
 * Drives a settings screen that shows a stored recovery code, emails an encrypted database export,
 * and restores notes from a picked backup file. A restore starts with a tap and goes to
 * checkPermissionAndPick, which asks for storage permission only on API 23 to 28. It then calls
 * launchFilePicker, which opens the system document picker on API 29 and up and
 * FileExplorerActivity before that. The pick returns in onActivityResult. A plain path goes
 * straight to restoreFromPath, while a document Uri is first copied into the cache by RestoreTask.
 * restoreFromPath then either reads a .memo list of maps and merges it into the note table by
 * datetime, or passes a .notes file to DatabaseManager.restoreBackup.
 */
package me.lam.securenotes.Main.settings;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.storage.DatabaseManager;
import app.storage.Note;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import rx.functions.Func1;

import rx.Observable;

import security.KeyRingManager;
import security.RecoveryCodeDialog;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.lam.base.BaseFragment;
import me.lam.securenotes.Main.MainActivity;
import me.lam.securenotes.NoteDao;
import me.lam.securenotes.R;

public final class SettingsFragment extends BaseFragment {
  private static final String[] storagePermissions;

  /**
   * Whitelist checked by the ObjectInputStream in restoreFromPath. Any class in a .memo stream
   * whose exact name is not listed makes readObject throw InvalidClassException, so the restore
   * yields no notes; a java.util.TreeMap, for example, is rejected. java.lang.Number is listed
   * because resolveClass is also called for the serializable superclass descriptor of Long,
   * Integer and the other boxed numbers.
   */
  private static final List<String> MEMO_BACKUP_CLASSES = Arrays.asList(
      "java.util.ArrayList",
      "java.util.HashMap",
      "java.util.LinkedHashMap",
      "java.lang.String",
      "java.lang.Number",
      "java.lang.Long",
      "java.lang.Integer",
      "java.lang.Short",
      "java.lang.Byte",
      "java.lang.Double",
      "java.lang.Float",
      "java.lang.Boolean",
      "java.lang.Character");

  static {
    // Both permissions must be granted before the legacy file explorer opens.
    // checkPermissionAndPick checks this same array and also passes it to requestPermissions.
    storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
  }

  /**
   * The view fields below are assigned by SettingsFragment_ViewBinding and set back to null by its
   * unbind.
   */
  @BindView(R.id.SettingsFragment_ScrollView)
  ScrollView mScrollView;

  @BindView(R.id.SettingsFragment_Group1)
  View mGroup1View;

  @BindView(R.id.SettingsFragment_Group2)
  View mGroup2View;

  /**
   * Shown only while the key ring holds a non-empty recovery code; tapping it opens
   * RecoveryCodeDialog.
   */
  @BindView(R.id.SettingsFragment_RecoveryCode)
  TextView mRecoveryCodeItem;

  @BindView(R.id.SettingsFragment_Row1)
  TextView mBackupViaEmailItem;

  @BindView(R.id.SettingsFragment_Row2)
  TextView mRestoreFromSDCardItem;

  /**
   * Asks DatabaseManager to export the database with the application secret, and shares the result
   * through a chooser when the callback delivers the file. The file must exist and be a readable
   * regular file, and the fragment must still be attached to an activity; otherwise only a failure
   * Snackbar appears.
   */
  private void backupViaEmail() {
    DatabaseManager.exportDatabase(this, me.lam.base.BaseApplication.getSecret(getActivity()), new DatabaseManager.DaoAction<File>() {
      @Override
      public void call(File exportFile) {
        final FragmentActivity activity = getActivity();
        if (exportFile == null || !exportFile.exists() || !exportFile.isFile() || !exportFile.canRead() || !SettingsFragment.this.isAdded() || activity == null) {
          Snackbar.make(mBackupViaEmailItem, R.string.SettingsFragment_backupViaEmail_failedtoast, Snackbar.LENGTH_SHORT).show();
        } else {
          // getUriForFile throws IllegalArgumentException if the file lies outside the paths
          // configured for this FileProvider authority.
          Uri fileUri = FileProvider.getUriForFile(activity, "me.lam.securenotes.fileprovider", exportFile);
          final Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("vnd.android.cursor.dir/email");
          intent.putExtra(Intent.EXTRA_EMAIL, "");
          intent.putExtra(Intent.EXTRA_SUBJECT, SettingsFragment.this.getString(R.string.SettingsFragment_backupViaEmail_title));
          intent.putExtra(Intent.EXTRA_STREAM, fileUri);

          // Without this flag the receiving app cannot open the content Uri passed in
          // EXTRA_STREAM.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          SettingsFragment.this.startActivity(Intent.createChooser(intent, SettingsFragment.this.getString(R.string.SettingsFragment_backupViaEmail_emailChooserTitle)));
        }
      }
    });
  }

  /**
   * Picks the restore route by a case-sensitive extension check. .memo goes through Java
   * deserialization and a merge, and .notes goes through DatabaseManager.restoreBackup. Anything
   * else, such as backup.MEMO, only shows a failure Snackbar. On API 29 and up the path is
   * RestoreTask's cache copy, so each route deletes it in its final callback.
   */
  private void restoreFromPath(final String path) {
    if (path.endsWith(".memo")) {
      showProgress();

      // Both map steps and the subscribe callback run on an io thread.
      Observable.just(path)
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .map(new Func1<String, ArrayList<Map<String, Object>>>() {
            @Override
            public ArrayList<Map<String, Object>> call(String s) {
              ArrayList<Map<String, Object>> objects = null;
              FileInputStream file = null;
              ObjectInputStream oi = null;
              try {
                file = new FileInputStream(path);
                // Overriding resolveClass makes each class descriptor in the stream, element types
                // included, pass MEMO_BACKUP_CLASSES before it is loaded.
                oi = new ObjectInputStream(file) {
                  @Override
                  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!MEMO_BACKUP_CLASSES.contains(desc.getName())) {
                      throw new InvalidClassException(desc.getName(), "Unexpected class in backup file");
                    }
                    return super.resolveClass(desc);
                  }
                };
                // Any exception, such as InvalidClassException from the whitelist or an
                // EOFException from a truncated file, is only printed, and objects stays null.
                Object obj = oi.readObject();
                // A top-level object that is not an ArrayList leaves objects null, which the next
                // step turns into an empty list.
                if (obj instanceof ArrayList) {
                  objects = (ArrayList<Map<String, Object>>) obj;
                }
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                if (oi != null) {
                  try {
                    oi.close();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                if (file != null) {
                  try {
                    file.close();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
              return objects;
            }
          })
          .map(new Func1<ArrayList<Map<String, Object>>, List<Note>>() {
            @Override
            public List<Note> call(ArrayList<Map<String, Object>> maps) {
              List<Note> notes = new ArrayList<>();
              if (maps != null) {
                for (Map<String, Object> map : maps) {
                  // Entries whose content or datetime key is missing or null are skipped. The
                  // content is stored as its toString text.
                  if (map.containsKey("content") && map.get("content") != null && map.containsKey("datetime") && map.get("datetime") != null) {
                    Note note = new Note();
                    note.setContent(map.get("content").toString());
                    // Any value whose text is a decimal long is accepted. For example, `Long` 42,
                    // `Integer` 42 or `String` "42" all give 42L. An entry whose text does not parse
                    // is skipped too.
                    try {
                      note.setDatetime(Long.parseLong(map.get("datetime").toString()));
                    } catch (NumberFormatException e) {
                      continue;
                    }
                    note.setSynced(true);
                    notes.add(note);
                  }
                }
              }
              return notes;
            }
          })
          .subscribe(new Action1<List<Note>>() {
            @Override
            public void call(final List<Note> notes) {
              // Merges imported notes with datetime as the key. A stored note with the same
              // datetime gets its content replaced and is marked synced; otherwise the imported
              // note is inserted. For example, importing datetimes 100 and 200 when only 100 is
              // stored gives one update and one insert, and the function returns true.
              DatabaseManager.queryForFragment(SettingsFragment.this, Note.class, new DatabaseManager.DaoFunction<NoteDao, Boolean>() {
                @Override
                public Boolean call(final NoteDao noteDao) {
                  List<Note> insertList = new ArrayList<>();
                  List<Note> updateList = new ArrayList<>();
                  for (Note imported : notes) {
                    // unique() returns null when no row has this datetime, which selects the
                    // insert branch.
                    Note stored = (Note) noteDao.queryBuilder().where(NoteDao.Properties.Datetime.eq(imported.getDatetime())).unique();
                    if (stored == null) {
                      insertList.add(imported);
                    } else {
                      stored.setContent(imported.getContent());
                      stored.setSynced(true);
                      updateList.add(stored);
                    }
                  }

                  noteDao.insertInTx(insertList);
                  noteDao.updateInTx(updateList);

                  // An empty import returns false and is reported with the failure Snackbar. Such
                  // an import comes from an unreadable file or from one with no usable entries.
                  return insertList.size() > 0 || updateList.size() > 0;
                }
              }, new DatabaseManager.DaoAction<Boolean>() {
                @Override
                public void call(Boolean contentChanged) {
                  dismissProgress();
                  if (contentChanged != null && contentChanged) {
                    Snackbar.make(mRestoreFromSDCardItem, R.string.SettingsFragment_restoreFromSDCard_succeedtoast, Snackbar.LENGTH_SHORT).show();

                    FragmentActivity activity = getActivity();
                    // Only a MainActivity host is told to reload its notes.
                    if (activity instanceof MainActivity) {
                      ((MainActivity) activity).refreshAfterEdit();
                    }
                  } else {
                    Snackbar.make(mRestoreFromSDCardItem, R.string.SettingsFragment_restoreFromSDCard_failedtoast, Snackbar.LENGTH_SHORT).show();
                  }

                  // On API 29 and up the path is RestoreTask's cache copy, so it is removed
                  // whatever the outcome. Before that, the path is the user's own file and is
                  // kept.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final File backupFile = new File(path);
                    backupFile.delete();
                  }
                }
              });
            }
          });
    } else if (path.endsWith(".notes")) {
      showProgress();
      // restoreBackup gets the same application secret that backupViaEmail passes to the export.
      // It reports either a database file to the first callback or a Throwable to the second.
      DatabaseManager.restoreBackup(this, path, me.lam.base.BaseApplication.getSecret(getActivity()), new DatabaseManager.DaoAction<File>() {
        @Override
        public void call(File dbFile) {
          dismissProgress();
          // A returned database file that is missing, not a regular file or unreadable counts as a
          // failure.
          if (dbFile == null || !dbFile.exists() || !dbFile.isFile() || !dbFile.canRead()) {
            Snackbar.make(mRestoreFromSDCardItem, R.string.SettingsFragment_restoreFromSDCard_failedtoast, Snackbar.LENGTH_SHORT).show();
          } else {
            Snackbar.make(mRestoreFromSDCardItem, R.string.SettingsFragment_restoreFromSDCard_succeedtoast, Snackbar.LENGTH_SHORT).show();
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
              ((MainActivity) activity).refreshAfterEdit();
            }

            // On API 29 and up the returned database file is deleted as well, once the success
            // message has been shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              dbFile.delete();
            }
          }

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final File backupFile = new File(path);
            backupFile.delete();
          }
        }
      }, new DatabaseManager.DaoAction<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          dismissProgress();
          Snackbar.make(mRestoreFromSDCardItem, R.string.SettingsFragment_restoreFromSDCard_failedtoast, Snackbar.LENGTH_SHORT).show();

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final File backupFile = new File(path);
            backupFile.delete();
          }
        }
      });
    } else {
      Snackbar.make(mRestoreFromSDCardItem, R.string.SettingsFragment_restoreFromSDCard_failedtoast, Snackbar.LENGTH_SHORT).show();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        final File backupFile = new File(path);
        backupFile.delete();
      }
    }
  }

  /**
   * On API 29 and up the document picker returns a Uri under request code 21. Earlier versions
   * need mounted external storage and use FileExplorerActivity, which returns a path under request
   * code 20 and lists only .notes and .memo files.
   */
  private void launchFilePicker() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      final Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
      // This picker filters by MIME type, not by extension. restoreFromPath checks the extension
      // after RestoreTask has copied the document.
      chooseFile.setType("application/octet-stream");
      try {
        // If no activity can handle the intent, the thrown ActivityNotFoundException is only
        // printed and nothing is shown to the user.
        startActivityForResult(chooseFile, 21);
      } catch (Throwable tr) {
        tr.printStackTrace();
      }
    } else {
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        final Intent it = new Intent(getActivity(), FileExplorerActivity.class);
        it.putExtra("title", getString(R.string.SettingsFragment_restoreFromSDCard_chooserTitle));
        it.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
        it.putExtra("CAN_SELECT_DIR", false);
        it.putExtra("FORMAT_FILTER", new String[]{".notes", ".memo"});
        it.putExtra("SELECTION_MODE", 1);
        startActivityForResult(it, 20);
      } else {
        Snackbar.make(mRestoreFromSDCardItem, R.string.SettingsFragment_restoreFromSDCard_failedtoast, Snackbar.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Asks for runtime storage permission only on API 23 through 28. Earlier versions grant it at
   * install, and the API 29 document picker needs none. A request is answered in
   * onRequestPermissionsResult under request code 22.
   */
  private void checkPermissionAndPick() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      launchFilePicker();
    } else {
      // granted starts as false for a zero-length array, so an empty permission list never counts
      // as granted.
      boolean granted = storagePermissions.length != 0;
      for (String permission : storagePermissions) {
        granted &= (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED);
      }
      if (granted) {
        launchFilePicker();
      } else {
        requestPermissions(storagePermissions, 22);
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.settings_fragment, container, false);
  }

  /**
   * Runs once the views are bound. It sets up overscroll, the recovery code row and both action
   * rows, and setUserVisibleHint repeats the recovery code part.
   */
  @Override
  protected void onViewReady(View view, @Nullable Bundle savedInstanceState) {

    OverScrollDecoratorHelper.setUpOverScroll(mScrollView);

    KeyRingManager keyRingManager = new KeyRingManager(getActivity());
    String recoveryCode = keyRingManager.getString(R.string.pref_key_recovery_code);
    if (TextUtils.isEmpty(recoveryCode)) {
      mGroup1View.setVisibility(View.GONE);
      mRecoveryCodeItem.setText(null);
    } else {
      // The text and listener are set only when the group is not already visible, so repeated
      // calls do not register the listener again.
      if (mGroup1View.getVisibility() != View.VISIBLE) {
        mGroup1View.setVisibility(View.VISIBLE);
        mRecoveryCodeItem.setText(getString(R.string.DialpadFragment_recoveryCodePromptTextView_text, recoveryCode));
        setThrottledClickListener(mRecoveryCodeItem, new Action1<Void>() {
          @Override
          public void call(Void aVoid) {
            RecoveryCodeDialog.show(getContext());
          }
        });
      }
    }

    mGroup2View.setVisibility(View.VISIBLE);
    mBackupViaEmailItem.setText(R.string.SettingsFragment_backupViaEmail_title);
    mBackupViaEmailItem.setClickable(true);
    // Each tap on the backup row runs backupViaEmail, and the restore row below starts
    // checkPermissionAndPick.
    setThrottledClickListener(mBackupViaEmailItem, new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        backupViaEmail();
      }
    });
    mRestoreFromSDCardItem.setText(R.string.SettingsFragment_restoreFromSDCard_title);
    mRestoreFromSDCardItem.setClickable(true);
    setTintedDrawable(mRestoreFromSDCardItem, R.drawable.ic_vpn_key_black_24dp, R.color.light_gray);


    setThrottledClickListener(mRestoreFromSDCardItem, new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        checkPermissionAndPick();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 20 carries a file-system path in the RESULT_PATH extra and restores directly.
    // Request code 21 carries a document Uri, which RestoreTask copies to a file off the main
    // thread before restoring.
    if (requestCode == 20) {
      if (resultCode == Activity.RESULT_OK) {
        String path = data.getStringExtra("RESULT_PATH");
        if (path != null) {
          restoreFromPath(path);
        }
      }
    } else if (requestCode == 21) {
      // A cancelled picker or a result without a Uri ends the flow without any message.
      if (resultCode == Activity.RESULT_OK && data != null) {
        Uri uri = data.getData();
        if (uri != null) {
          new RestoreTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
        }
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 22) {
      // Every entry in grantResults must be granted. An empty array, which a cancelled request can
      // produce, counts as denied.
      boolean granted = grantResults.length != 0;
      for (int result : grantResults) {
        granted &= (result == PackageManager.PERMISSION_GRANTED);
      }
      if (granted) {
        launchFilePicker();
      } else {
        Snackbar.make(mRestoreFromSDCardItem, R.string.SettingsFragment_restoreFromSDCard_failedtoast, Snackbar.LENGTH_SHORT).show();
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Repeats the recovery code check from onViewReady each time the fragment becomes visible
    // after its view exists. A code stored since then therefore appears without recreating the
    // view.
    if (isVisibleToUser && isViewCreated()) {
      KeyRingManager keyRingManager = new KeyRingManager(getActivity());
      String recoveryCode = keyRingManager.getString(R.string.pref_key_recovery_code);
      if (TextUtils.isEmpty(recoveryCode)) {
        mGroup1View.setVisibility(View.GONE);
        mRecoveryCodeItem.setText(null);
      } else {
        if (mGroup1View.getVisibility() != View.VISIBLE) {
          mGroup1View.setVisibility(View.VISIBLE);
          mRecoveryCodeItem.setText(getString(R.string.DialpadFragment_recoveryCodePromptTextView_text, recoveryCode));
          setThrottledClickListener(mRecoveryCodeItem, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
              RecoveryCodeDialog.show(getContext());
            }
          });
        }
      }
    }
  }

  // Copies the picked document into the cache directory and restores from that copy.
  private static final class RestoreTask extends AsyncTask<Uri, Void, String> {
    /**
     * The weak reference lets the fragment be collected while the copy runs. Once it is cleared,
     * the task copies and restores nothing.
     */
    private final WeakReference<SettingsFragment> fragmentRef;

    RestoreTask(SettingsFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Runs the copy on a pool thread and returns the copy's path. It returns null if the fragment
     * is gone or the copy threw.
     */
    @Override
    protected String doInBackground(Uri... uris) {
      try {
        File resolved = copyUriToCacheFile(uris[0]);
        if (resolved != null) {
          return resolved.getPath();
        }
      } catch (Throwable tr) {
        tr.printStackTrace();
      }
      return null;
    }

    /**
     * Runs on the main thread and restores only while the fragment is still reachable.
     */
    @Override
    protected void onPostExecute(String path) {
      SettingsFragment fragment = fragmentRef.get();
      if (path != null && fragment != null) {
        fragment.restoreFromPath(path);
      }
    }

    /**
     * Names the copy after the document's display name. When none is found it uses picker plus an
     * extension from the MIME type; a nameless Uri of type application/pdf, for example, becomes
     * picker.pdf.
     */
    private File copyUriToCacheFile(Uri uri) {
      SettingsFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return null;
      }

      String displayName = getDisplayName(fragment.requireContext(), uri);
      if (TextUtils.isEmpty(displayName)) {
        String extension = getMimeExtension(fragment.requireContext(), uri);
        displayName = "picker" + (extension != null ? ("." + extension) : "");
      }

      // Copies go into a restore folder in the app cache; on API 29 and up restoreFromPath deletes
      // them after use.
      File restoreDir = new File(fragment.requireContext().getCacheDir(), "restore");
      // Only the last path segment is used so the copy stays inside the restore directory.
      File cacheFile = new File(restoreDir, new File(displayName).getName());

      try {
        if (!restoreDir.exists()) {
          //noinspection ResultOfMethodCallIgnored
          restoreDir.mkdirs();
        }
        // If a file with this name is already there, the FileOutputStream below truncates and
        // overwrites it.
        if (!cacheFile.exists()) {
          //noinspection ResultOfMethodCallIgnored
          cacheFile.createNewFile();
        }

        // A failed copy is only printed. The file, possibly empty or partial, is still returned,
        // and restoreFromPath then judges it by its extension.
        try (final FileOutputStream out = new FileOutputStream(cacheFile);
             final InputStream in = fragment.requireContext().getContentResolver().openInputStream(uri)) {
          if (in != null) {
            copyStream(in, out);
          }
          out.flush();
        } catch (Throwable tr) {
          tr.printStackTrace();
        }
      } catch (Throwable tr) {
        tr.printStackTrace();
      }

      return cacheFile;
    }

    private String getMimeExtension(Context context, Uri uri) {
      String mimeType = context.getContentResolver().getType(uri);
      return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * For content Uris, prefers the provider's DISPLAY_NAME column. Otherwise it falls back to the
     * last segment of the Uri path, so /docs/backup.memo gives backup.memo. Returns null when
     * neither is available.
     */
    private String getDisplayName(Context context, Uri uri) {
      String fileName = null;

      if (TextUtils.equals(uri.getScheme(), "content")) {
        try {
          final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
          if (cursor != null) {
            // try-with-resources closes the cursor even if reading the column throws.
            try (final Cursor cursorClosing = cursor) {
              if (cursorClosing.moveToFirst()) {
                int nameIndex = cursorClosing.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                  fileName = cursorClosing.getString(nameIndex);
                }
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      if (fileName == null) {
        fileName = uri.getPath();
        if (fileName != null) {
          int cut = fileName.lastIndexOf('/');
          if (cut != -1) {
            fileName = fileName.substring(cut + 1);
          }
        }
      }

      return fileName;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1 at the end of the stream.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
    }
  }
}
