/*
 * Manages one greenDAO session over an encrypted SQLite database whose file sits either in the
 * app's own storage or in a hidden folder on shared external storage, and runs all DAO work off
 * the main thread. init builds the instance on an io thread, and getInstance blocks callers on the
 * shared "LOCK" monitor until init publishes the instance or records a failure. The constructor
 * picks and persists the database path and copies files between a private mirror folder and the
 * external folder. When the path is external, it also watches that folder and mirrors each
 * modified database file back into the mirror. queryDaoAsync chains getInstance, getDao and a
 * caller function, calling resetDatabase and retrying after SQLite errors. restoreBackup and
 * exportDatabase extract or build an AES-encrypted zip of the database file.
 */
package app.storage;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import androidx.core.content.ContextCompat;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;

import app.lifecycle.LifecycleActivity;
import app.lifecycle.LifecycleFragment;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import me.lam.base.BaseApplication;

/**
 * Singleton manager for {@link DaoSession}.
 */
public final class DatabaseManager {
    static {
        // These are static greenDAO flags, so this turns off SQL and argument logging for every
        // QueryBuilder in the process, not only for this class.
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
    }

    /**
     * Wraps the opened encrypted database; resetDatabase closes this database before a new manager
     * replaces the instance.
     */
    private final DaoMaster daoMaster;
    /**
     * Created once in the constructor; getSession and getDao both hand out this same session.
     */
    private final DaoSession daoSession;
    /**
     * Published only inside the "LOCK" monitor by init's success callback; it is null while init
     * runs and after resetDatabase.
     */
    private static DatabaseManager instance;
    /**
     * Holds the folder watcher started by the constructor; resetDatabase unsubscribes it so the
     * old FileObserver stops before the next constructor starts another.
     */
    private static Subscription watchSubscription;
    /**
     * True from resetDatabase until init's callback finishes; volatile because restoreBackupAsync
     * polls it without the lock, and the constructor reads it to force copying the mirror files
     * out.
     */
    private static volatile boolean reinitializing = false;
    /**
     * Set when the constructor throws so that getInstance skips waiting and throws; each init call
     * clears it again.
     */
    private static boolean initFailed = false;
    /**
     * A single thread, so mirror copies from the watcher run one at a time, in event order.
     */
    private static final Executor watchExecutor = Executors.newSingleThreadExecutor();

    /**
     * Used only by queryDaoAsync to turn the caller's DAO class into the session's DAO object.
     */
    private AbstractDao getDao(Class clazz) {
        return daoSession.getDao(clazz);
    }

    private DaoMaster getMaster() {
        return daoMaster;
    }

    public DaoSession getSession() {
        // Guards against blocking the UI thread with database work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Can't perform SQLite database operation on main thread.");
        }
        return daoSession;
    }

    /**
     * For a package name "a.b" this gives "<filesDir>/.a.b/database.db", the database file inside
     * the private mirror folder.
     */
    private static String getDatabaseFilePathOf(Context context) {
        return getDatabaseDirectory(context) + "database.db";
    }

    private static String getDatabaseDirectory(Context context) {
        // The trailing separator lets callers append a file name directly, as
        // getDatabaseFilePathOf does.
        return context.getFilesDir().getPath()
                + File.separator
                + "."
                + context.getPackageName()
                + File.separator;
    }

    /**
     * Replaces destDir's copy only after a full copy exists: source "database.db" is first written
     * as "database.db.123" (current milliseconds), then renamed to "database.db" in destDir.
     */
    private static void copyFileTo(File source, File destDir) {
        // Returns quietly for a null, missing or directory source, so a watcher event for a
        // removed file does nothing.
        if (!(source != null && source.exists() && source.isFile())) {
            return;
        }

        String fileName = source.getName() + '.' + System.currentTimeMillis();
        File output = new File(destDir, fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(output);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            if (output.exists() && output.isFile()) {
                // Cutting at the last dot strips exactly the timestamp suffix added above, giving
                // the final name in destDir.
                File databaseFile = new File(output.getPath().substring(0, output.getPath().lastIndexOf(".")));
                // The old mirror file is removed before the rename puts the new copy in its place.
                if (databaseFile.exists()) {
                    deleteLocalFile(databaseFile);
                }
                output.renameTo(databaseFile);
            }
        } catch (Exception e) {
            // Any read, write or rename failure is rethrown unchecked to the caller, here the
            // watcher's subscriber.
            throw new RuntimeException(e);
        } finally {
            // Close failures are only printed; the copy result is not affected by them.
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both streams are closed by try-with-resources; dest is overwritten and an IOException
     * reaches the caller, which decides whether to switch paths.
     */
    private static void copyFile(File source, File dest) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Copies every file in source whose name ends with suffix into dest under the same name,
     * overwriting in place without a temporary file; with suffix "database.db", "database.db"
     * matches but "database.db-journal" and "database.db.123" do not.
     */
    private static void copyDatabaseFiles(File source, File dest, String suffix) {
        // On a first run the local folder does not exist yet, and there is nothing to copy
        if (!source.isDirectory()) {
            return;
        }
        // A single failing file aborts the loop with a RuntimeException, so later matching files
        // are not copied.
        for (File aFile : source.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.getName().endsWith(suffix);
            }
        })) {

            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(aFile);
                out = new FileOutputStream(new File(dest, aFile.getName()));

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A bare name such as "database.db" has no separator and is unusable, meaning the database
     * opens in the app's default database folder; "/x/.a.b/database.db" is usable only if
     * "/x/.a.b" can be written, which File.canWrite reports as false when the folder does not
     * exist.
     */
    private static boolean isUsableDatabasePath(String dbPath) {
        boolean result = !TextUtils.isEmpty(dbPath) && dbPath.contains(File.separator);
        if (result) {
            File parentFile = new File(dbPath).getParentFile();
            if (parentFile != null && !parentFile.canWrite()) {
                return false;
            }
        }
        return result;
    }

    private static String getStoredPath(Context context) {
        // Same preferences file and "database-path" key that the constructor writes, so restore
        // and export see the path chosen at startup.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString("database-path", null);
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; the result
     * reflects only the top-level delete.
     */
    private static boolean deleteLocalFile(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                deleteLocalFile(f);
            }
        }
        return file.delete();
    }

    /**
     * Get instance of {@link DatabaseManager}.
     *
     * @return {@link DatabaseManager}
     * @throws RuntimeException if {@link #init} has not been called before
     * @throws InterruptedException if interrupted while waiting for {@link #init}
     */
    public static DatabaseManager getInstance() throws InterruptedException {
        // Checked before taking the lock because this call may block until init completes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException(
                    "Can't perform SQLite database operation on main thread.");
        }

        // String literals are interned, so every synchronized("LOCK") in this class shares one
        // monitor; wait() releases it so init's callbacks can enter and notify.
        synchronized ("LOCK") {
            // There is a single wait, not a loop: after any wake-up, whether from init or
            // releaseWaiters, a still-null instance makes this call throw.
            if (instance == null) {
                // notifyAll() will be called in #init, when it succeeds or fails
                if (!initFailed) {
                    "LOCK".wait();
                }

                // Also reached when init failed earlier, since initFailed makes the wait above be
                // skipped.
                if (instance == null)
                    throw new RuntimeException("Did not call init before use.");
            }
        }

        return instance;
    }

    /**
     * Initialize the manager.
     * <br>
     * Intended to be called from {@link Application#onCreate()}.
     *
     * @param application used to instantiate DatabaseManager
     */
    public static void init(final Application application) {
        synchronized ("LOCK") {
            // Only starts a build when no instance is published; an existing instance makes init a
            // no-op.
            if (instance == null) {
                // Clears an earlier failure so that new callers of getInstance wait for this
                // attempt instead of throwing at once.
                initFailed = false;
                // Perform the init async.
                Observable.create(new Observable.OnSubscribe<DatabaseManager>() {
                    @Override
                    public void call(Subscriber<? super DatabaseManager> sub) {
                        sub.onStart();
                        // An exception thrown by the constructor skips onNext and reaches the
                        // error action below.
                        sub.onNext(new DatabaseManager(application));
                        sub.onCompleted();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .subscribe(new Action1<DatabaseManager>() {
                               @Override
                               public void call(DatabaseManager inst) {
                                   synchronized ("LOCK") {
                                       // Publishing and notifying under the same monitor wakes
                                       // every getInstance caller blocked in wait.
                                       instance = inst;
                                       reinitializing = false;
                                       "LOCK".notifyAll();
                                   }
                               }
                           },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // After a failure, waiting callers wake and then throw
                                        // because instance is still null.
                                        throwable.printStackTrace();
                                        synchronized ("LOCK") {
                                            initFailed = true;
                                            reinitializing = false;
                                            "LOCK".notifyAll();
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * Tears down the current manager and starts an async rebuild; throws if a rebuild is already
     * running, which makes queryDaoAsync's retry end with that error.
     */
    private static void resetDatabase(final Application application) throws InterruptedException {
        synchronized ("LOCK") {
            if (reinitializing) {
                throw new RuntimeException("SQLiteDiskIOException/SQLiteException");
            }
            // Monitors are reentrant, so calling getInstance while holding "LOCK" does not
            // deadlock; it returns at once when an instance exists.
            DatabaseManager manager = DatabaseManager.getInstance();
            // Clears the session's identity cache so entities loaded from the old database are not
            // handed out again, then closes that database.
            manager.getSession().clear();
            manager.getMaster().getDatabase().close();
            // Stops the old FileObserver so only the next constructor's watcher mirrors files.
            if (watchSubscription != null) {
                watchSubscription.unsubscribe();
                watchSubscription = null;
            }
            instance = null;

            // Set before init so that the new constructor sees it and copies the mirror files out,
            // and so that restoreBackupAsync can poll until init's callback clears it.
            reinitializing = true;
            init(application);
        }
    }

    /**
     * Wakes every thread blocked in getInstance; those that still find no instance then throw
     * instead of waiting on.
     */
    public static void releaseWaiters() {
        synchronized ("LOCK") {
            "LOCK".notifyAll();
        }
    }

    // <editor-fold desc="query dao">
    public interface DaoFunction<T, R> extends Func1<T, R> {
    }

    /**
     * Receives the DaoFunction result on the main thread, or null when the chain ended in an
     * error.
     */
    public interface DaoAction<T> extends Action1<T> {
    }

    /**
     * Performs a dao operation for a fragment and returns result on UiThread.
     */
    public static void queryForFragment(LifecycleFragment fragment,
                                        Class daoClass,
                                        DaoFunction daoFunction,
                                        DaoAction daoAction) {
        // Bound to the fragment's view lifetime, so a result arriving after DESTROY_VIEW is
        // dropped.
        queryDaoAsync(fragment, daoClass, daoFunction, daoAction);
    }

    /**
     * Performs a dao operation and returns result on UiThread.
     *
     * @param activity    activity
     * @param daoClass    dao class
     * @param daoFunction action to perform on dao
     * @param onSuccess   result when action is performed
     */
    public static void queryForActivity(LifecycleActivity activity,
                                        Class daoClass,
                                        DaoFunction daoFunction,
                                        DaoAction onSuccess) {
        // Bound to the activity's lifetime; after DESTROY the callback is not called.
        queryDaoAsync(activity, daoClass, daoFunction, onSuccess);
    }

    /**
     * Performs a dao operation and returns result on UiThread.
     *
     * @param context     lifecycle
     * @param daoClass    dao class
     * @param daoFunction action to perform on dao
     * @param onSuccess   result when action is performed
     */
    private static void queryDaoAsync(Object context,
                                      Class daoClass,
                                      DaoFunction daoFunction,
                                      DaoAction onSuccess) {
        // The Application is needed later by resetDatabase; a fragment without an activity returns
        // silently, so onSuccess is never called.
        Application application;
        LifecycleTransformer lifecycle;
        if (context instanceof LifecycleActivity) {
            application = ((LifecycleActivity) context).getApplication();
            lifecycle = ((LifecycleActivity) context).bindUntilEvent(ActivityEvent.DESTROY);
        }
        else if (context instanceof LifecycleFragment) {
            if (((LifecycleFragment) context).getActivity() == null) {
                return;
            }
            application = ((LifecycleFragment) context).getActivity().getApplication();
            lifecycle = ((LifecycleFragment) context).bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        }
        else {
            throw new RuntimeException("Class Error");
        }

        Observable.create(new Observable.OnSubscribe<DatabaseManager>() {
            @Override
            public void call(Subscriber<? super DatabaseManager> sub) {
                sub.onStart();
                try {
                    // Blocks this io thread until init publishes an instance; after a reset, a
                    // retry blocks here until the rebuilt instance arrives.
                    DatabaseManager instance = DatabaseManager.getInstance();
                    // lock is released
                    sub.onNext(instance);
                    sub.onCompleted();
                } catch (InterruptedException e) {
                    sub.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Func1<DatabaseManager, AbstractDao>() {
                    @Override
                    public AbstractDao call(DatabaseManager db) {
                        return db.getDao(daoClass);
                    }
                })
                .observeOn(Schedulers.io())
                .map(daoFunction)
                .compose(lifecycle)
                .observeOn(Schedulers.computation())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> errors) {
                        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                if (throwable instanceof SQLiteDiskIOException ||
                                        throwable instanceof SQLiteException) {
                                    try {
                                        resetDatabase(application);
                                        // Emitting any item from this inner observable is what
                                        // triggers retryWhen to resubscribe.
                                        return Observable.just(null);
                                    } catch (RuntimeException | InterruptedException e) {
                                        // A refused reset, because one is already running, ends
                                        // the retries with that error.
                                        return Observable.error(e);
                                    }
                                }
                                else {
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                })
                .observeOn(Schedulers.computation())
                .onErrorReturn(new Func1<Throwable, Object>() {
                    @Override
                    public Object call(Throwable throwable) {
                        throwable.printStackTrace();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess);
    }

    // </editor-fold>

    private final static class DatabaseOpenHelper extends DaoMaster.OpenHelper {

        public DatabaseOpenHelper(Context context,
                                  String name,
                                  SQLiteDatabase.CursorFactory factory) {
            // dbPath is passed as the name, so a full path opens that file and a bare name opens
            // in the app's default database folder.
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Emits the full path of each file in the watched folder whose name ends with "database.db"
     * whenever it is modified; only direct children of that folder are seen.
     */
    private final static class DatabaseWatcher implements Observable.OnSubscribe<File> {
        final String path;

        DatabaseWatcher(String path) {
            this.path = path;
        }

        @Override
        public void call(final Subscriber<? super File> sub) {
            // The file argument is a name relative to the watched path and may be null, hence the
            // empty check below.
            final FileObserver fileObserver = new FileObserver(path, FileObserver.MODIFY) {
                @Override
                public void onEvent(int event, String file) {
                    if (!sub.isUnsubscribed()) {
                        if ((!TextUtils.isEmpty(file)) && (file.endsWith("database.db"))) {
                            if (!sub.isUnsubscribed()) {
                                sub.onNext(new File(path + File.separator + file));
                            }
                        }
                    }
                }
            };
            // Watching starts at subscribe time; the subscription added below ties stopWatching to
            // the subscriber's unsubscribe, which resetDatabase triggers.
            fileObserver.startWatching();

            sub.add(new Subscription() {

                @Override
                public boolean isUnsubscribed() {
                    return false;
                }

                @Override
                public void unsubscribe() {
                    fileObserver.stopWatching();
                }
            });
        }
    }

    // <editor-fold desc="singleton">
    private DatabaseManager(Application application) {
        // The constructor reads preferences, copies files and opens the database, so it must not
        // run on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Can't perform file I/O operation on main thread.");
        }

        SharedPreferences sp = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
        // A hidden folder at the external storage root named after the package, for example
        // "<external>/.a.b/".
        File externalFileDirectory = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator
                + "."
                + application.getPackageName()
                + File.separator);
        File importantFile;
        String importantFileName;

        // Get the database path
        String dbPath = sp.getString("database-path", null);
        // On Android 10 and later with a stored external path, the shared database is copied once
        // into the default database folder and the stored path becomes the bare name; if the copy
        // fails, the error is printed and the stored path stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isUsableDatabasePath(dbPath)) {
            // Check local database and copy from shared database
            File localDatabaseFile = application.getDatabasePath("database.db");
            File sharedDatabaseFile = new File(dbPath);
            if (!localDatabaseFile.exists() && sharedDatabaseFile.exists()) {
                try {
                    copyFile(sharedDatabaseFile, localDatabaseFile);
                    dbPath = "database.db";
                    sp.edit().putString("database-path", "database.db").apply();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        // On first run the external folder is chosen when storage is mounted and the folder exists
        // or can be created, otherwise the bare name; the choice is persisted. A plain file in the
        // folder's place is deleted first.
        if (TextUtils.isEmpty(dbPath)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (externalFileDirectory.exists() && externalFileDirectory.isFile()) {
                    deleteLocalFile(externalFileDirectory);
                }
                if (externalFileDirectory.exists() || externalFileDirectory.mkdir()) {
                    dbPath = new File(externalFileDirectory, "database.db").getPath();
                }
                else {
                    dbPath = "database.db";
                }
            }
            else {
                dbPath = "database.db";
            }
            sp.edit().putString("database-path", dbPath).apply();
        }
        // On Android 10 and later, or when an external path lacks either storage permission, this
        // run uses the bare name; the stored preference is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || (
                isUsableDatabasePath(dbPath)
                        && (ContextCompat.checkSelfPermission(application, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        )) {
            dbPath = "database.db";
        }

        // Handle it according to the status of files
        File localFileDirectory = new File(getDatabaseDirectory(application));
        File externalDatabaseFile = new File(externalFileDirectory, "database.db");
        // Side effects such as mkdir and deletes run left to right with short-circuiting, so a
        // true clause stops the later ones; e.g. with an external path, a non-empty mirror and an
        // external folder lacking its database, the mirror copy is restored without any mkdir
        // attempt.
        if ((isUsableDatabasePath(dbPath)
                && localFileDirectory.exists()
                && localFileDirectory.isDirectory()
                && localFileDirectory.list().length > 0
                && externalFileDirectory.exists()
                && externalFileDirectory.isDirectory()
                && !externalDatabaseFile.exists())
                || (
                !externalFileDirectory.exists()
                        && externalFileDirectory.mkdir())
                || (
                externalFileDirectory.exists()
                        && externalFileDirectory.isFile()
                        && deleteLocalFile(externalFileDirectory)
                        && externalFileDirectory.mkdir())
                || (
                externalDatabaseFile.exists()
                        && externalDatabaseFile.isDirectory()
                        && deleteLocalFile(externalDatabaseFile))
                || reinitializing) {
            File destination;
            // Files go to wherever this run opens the database: the external folder for a full
            // path, or the parent of the default database file for a bare name.
            if (isUsableDatabasePath(dbPath)) {
                destination = externalFileDirectory;
            }
            else {
                destination = application.getDatabasePath(new File(dbPath).getName()).getParentFile();
            }
            // Copies only files named exactly like the database, not journals or timestamped
            // temporaries; nothing happens if the mirror folder does not exist yet.
            copyDatabaseFiles(localFileDirectory, destination, "database.db");
        }

        // Marker files in the external database folder
        if (isUsableDatabasePath(dbPath)) {
            importantFileName = application.getString(application.getApplicationInfo().labelRes).replace(" ", "") + ',' + "important_folder" + ',' + "dont_move";
            importantFile = new File(externalFileDirectory, importantFileName);
            if (!importantFile.exists()) {
                try {
                    importantFile.createNewFile();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            importantFileName = application.getString(application.getApplicationInfo().labelRes).replace(" ", "") + ',' + "please_backup_all_files_when_in_need";
            importantFile = new File(externalFileDirectory, importantFileName);
            if (!importantFile.exists()) {
                try {
                    importantFile.createNewFile();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // Set up the watch task
        if (isUsableDatabasePath(dbPath)) {
            // A plain file occupying the mirror folder's name is removed so the folder can be
            // created.
            if (localFileDirectory.exists() && localFileDirectory.isFile()) {
                deleteLocalFile(localFileDirectory);
            }
            if (localFileDirectory.exists() || localFileDirectory.mkdir()) {
                // Remove leftover files such as unfinished copies from the local folder
                File[] localDatabaseFiles = localFileDirectory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Matches names such as "database.db.123" left by an interrupted
                        // copyFileTo, or "database.db-journal", but never "database.db" itself.
                        return filename.startsWith("database.db") && !filename.endsWith("database.db");
                    }
                });
                for (File localDatabaseFile : localDatabaseFiles) {
                    deleteLocalFile(localDatabaseFile);
                }

                // Mirror changes of the external database into the local folder
                watchSubscription = Observable.create(new DatabaseWatcher(externalFileDirectory.getPath()))
                        .debounce(1, TimeUnit.SECONDS)
                        .observeOn(Schedulers.from(watchExecutor))
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {
                                // Replaces the mirror's "database.db" through a temporary file and
                                // a rename.
                                copyFileTo(file, localFileDirectory);
                            }
                        });
            }
            else {
                // Without a writable mirror folder there is nowhere to copy to, so no watcher
                // runs.
                watchSubscription = null;
            }
        }
        else {
            // No Watch
            watchSubscription = null;
        }

        DaoMaster.OpenHelper helper = new DatabaseOpenHelper(application, dbPath, null);
        // Opens the database encrypted with the secret from BaseApplication.getSecret; opening
        // here makes a bad key or file fail inside init's error path.
        Database db = helper.getEncryptedWritableDb(BaseApplication.getSecret(application));

        // DaoMaster and session are built from the open database, and the session stays the same
        // until resetDatabase.
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }
    // </editor-fold>

    // <editor-fold desc="restore dao">
    public static void restoreBackup(LifecycleFragment context,
                                     String filePath,
                                     String secret,
                                     DaoAction onSuccess,
                                     DaoAction onFailure) {
        // Tied to the fragment's view lifetime; onFailure receives errors from any step.
        restoreBackupAsync(context, filePath, secret, onSuccess, onFailure);
    }

    private static void restoreBackupAsync(Object context,
                                           final String filePath,
                                           final String secret,
                                           DaoAction onSuccess,
                                           DaoAction onFailure) {
        // Same context resolution as queryDaoAsync; a detached fragment makes this return without
        // calling either callback.
        Application application;
        LifecycleTransformer lifecycle;
        if (context instanceof LifecycleActivity) {
            application = ((LifecycleActivity) context).getApplication();
            lifecycle = ((LifecycleActivity) context).bindUntilEvent(ActivityEvent.DESTROY);
        }
        else if (context instanceof LifecycleFragment) {
            if (((LifecycleFragment) context).getActivity() == null) {
                return;
            }
            application = ((LifecycleFragment) context).getActivity().getApplication();
            lifecycle = ((LifecycleFragment) context).bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        }
        else {
            throw new RuntimeException("Class Error");
        }

        // Open the backup, extract it and replace the current database
        Observable.create(new Observable.OnSubscribe<ZipFile>() {
            @Override
            public void call(Subscriber<? super ZipFile> sub) {
                try {
                    // A ZipException from opening the archive goes straight to onFailure.
                    ZipFile zipFile = new ZipFile(filePath);
                    sub.onNext(zipFile);
                    sub.onCompleted();
                } catch (ZipException e) {
                    sub.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(new Func1<ZipFile, Boolean>() {
                    @Override
                    public Boolean call(ZipFile zipFile) {
                        // On older Android without mounted storage or both storage permissions the
                        // archive is dropped, and the chain completes with neither callback
                        // called.
                        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                || (
                                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                                        && ContextCompat.checkSelfPermission(application, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        );
                    }
                })
                .map(new Func1<ZipFile, File>() {
                    @Override
                    public File call(ZipFile zipFile) {
                        // Unlock the encrypted file, and write it to a temporary file
                        String suffix = "." + System.currentTimeMillis();
                        File targetDatabaseFile = new File(getDatabaseFilePathOf(application) + suffix);
                        // An existing stale temporary file is deleted first; if that delete fails,
                        // null is passed on instead of a file.
                        if ((!targetDatabaseFile.exists())
                                || (targetDatabaseFile.exists() && deleteLocalFile(targetDatabaseFile))) {
                            try {
                                if (zipFile.isEncrypted()) {
                                    // The password is set only when the archive is encrypted, so
                                    // plain zips also extract.
                                    zipFile.setPassword(secret);
                                }
                                // Extracts the "database.db" entry into the mirror folder under
                                // the timestamped temporary name.
                                zipFile.extractFile(
                                        targetDatabaseFile.getName().substring(0, targetDatabaseFile.getName().lastIndexOf(suffix)),
                                        targetDatabaseFile.getParent(),
                                        null,
                                        targetDatabaseFile.getName());
                                return targetDatabaseFile;
                            } catch (ZipException e) {
                                // Wrapped unchecked so the extraction error reaches onFailure.
                                throw new RuntimeException(e);
                            }
                        }
                        return null;
                    }
                })
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File targetDatabaseFile) {
                        // Move temp database into a certain place
                        String targetDatabasePath = getDatabaseFilePathOf(application);
                        // The stored path locates the database actually in use: the external file
                        // for a full path, or the default database folder for a bare name.
                        String currentDatabasePath = getStoredPath(application);
                        File currentDatabaseFile = new File(targetDatabasePath);
                        File oldDatabaseFile = isUsableDatabasePath(currentDatabasePath)
                                ? new File(currentDatabasePath)
                                : application.getDatabasePath(new File(currentDatabasePath).getName());
                        // The temporary file is renamed over the mirror database and the database
                        // in use is deleted; every step must return true, otherwise no reset
                        // happens and null goes to onSuccess.
                        if ((!currentDatabaseFile.exists()
                                && targetDatabaseFile.renameTo(currentDatabaseFile)
                                && deleteLocalFile(oldDatabaseFile))
                                || (currentDatabaseFile.exists()
                                && deleteLocalFile(currentDatabaseFile)
                                && targetDatabaseFile.renameTo(currentDatabaseFile)
                                && deleteLocalFile(oldDatabaseFile))) {

                            // Reset database
                            SystemClock.sleep(2000);
                            try {
                                // With the database in use deleted, the rebuilt constructor copies
                                // the restored mirror file out, either because the external folder
                                // now lacks its database or because reinitializing is set.
                                DatabaseManager.resetDatabase(application);
                                // Polls the volatile flag, which init's callback clears on success
                                // and on failure alike.
                                while (reinitializing) {
                                    SystemClock.sleep(1000);
                                }
                                // Throws when the database did not open again
                                DatabaseManager.getInstance();
                                SystemClock.sleep(1000);
                                // onSuccess receives the restored mirror file; an interruption is
                                // printed and yields null instead.
                                return currentDatabaseFile;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                })
                .compose(lifecycle)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onFailure);
    }
    // </editor-fold>

    // <editor-fold desc="backup dao">
    public static void exportDatabase(LifecycleFragment context,
                                      final String secret,
                                      DaoAction onSuccess) {
        // Tied to the fragment's view lifetime; only onSuccess is given.
        exportDatabaseAsync(context, secret, onSuccess);
    }

    private static void exportDatabaseAsync(Object context, final String secret, DaoAction onSuccess) {
        // A detached fragment makes this return without calling onSuccess.
        Context applicationContext;
        LifecycleTransformer lifecycle;
        if (context instanceof LifecycleActivity) {
            applicationContext = ((LifecycleActivity) context).getApplicationContext();
            lifecycle = ((LifecycleActivity) context).bindUntilEvent(ActivityEvent.DESTROY);
        }
        else if (context instanceof LifecycleFragment) {
            if (((LifecycleFragment) context).getActivity() == null) {
                return;
            }
            applicationContext = ((LifecycleFragment) context).getActivity().getApplicationContext();
            lifecycle = ((LifecycleFragment) context).bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        }
        else {
            throw new RuntimeException("Class Error");
        }

        // Zip the current database file with a password
        String currentDatabasePath = getStoredPath(applicationContext);
        Observable.just(currentDatabasePath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, File>() {
                    @Override
                    public File call(String fromDatabasePath) {
                        // A full stored path is used as is; a bare name is resolved inside the
                        // default database folder.
                        return isUsableDatabasePath(fromDatabasePath)
                                ? new File(fromDatabasePath)
                                : applicationContext.getDatabasePath(new File(fromDatabasePath).getName());
                    }
                })
                .filter(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        // A missing or unreadable database ends the chain without emitting, so
                        // onSuccess is not called.
                        return (file != null
                                && file.exists()
                                && file.isFile()
                                && file.canRead());
                    }
                })
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        String databasePath = file.getPath();

                        // Encrypted zip file will be written in the current folder
                        File targetDatabaseFile = new File(databasePath.substring(0, databasePath.lastIndexOf(".")) + ".notes");
                        // An old archive is deleted first so addFile builds a fresh archive rather
                        // than adding to the old one.
                        if ((!targetDatabaseFile.exists())
                                || (targetDatabaseFile.exists() && deleteLocalFile(targetDatabaseFile))) {
                            try {
                                ZipFile zipFile = new ZipFile(targetDatabaseFile);
                                ZipParameters parameters = new ZipParameters();
                                // Deflate at normal level with AES-256 under the given secret; the
                                // entry keeps the database file's name, which is what
                                // restoreBackupAsync extracts with the same secret.
                                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                                parameters.setEncryptFiles(true);
                                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                                parameters.setPassword(secret);
                                zipFile.addFile(file, parameters);
                                // Returns the written archive; on a ZipException the error is
                                // printed and null is passed to onSuccess.
                                return zipFile.getFile();
                            } catch (ZipException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                })
                .compose(lifecycle)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess);
    }
    // </editor-fold>

}
