/*
 * Maps Note objects to the NOTE table for greenDAO. The columns _id, CONTENT, DATE_TIME and
 * VISIBLE are bound as statement parameters 1 to 4 and read from cursor offsets 0 to 3 in that
 * same order, matching the Properties ordinals. The Object-typed overrides required by the raw
 * AbstractDao only cast to Note and forward to the typed methods, so any other entity type fails
 * with a ClassCastException.
 */
package me.lam.securenotes;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.storage.DaoSession;
import app.storage.Note;

public class NoteDao extends AbstractDao {

    public static final String TABLENAME = "NOTE";

    private DaoSession session;

    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /**
     * Creates the table and a unique index on DATE_TIME, so two notes can't be stored with the
     * same millisecond timestamp; with ifNotExists true, both statements do nothing on an existing
     * database.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (\"_id\" INTEGER PRIMARY KEY ,\"CONTENT\" TEXT NOT NULL ,\"DATE_TIME\" INTEGER NOT NULL ,\"VISIBLE\" INTEGER NOT NULL );");
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_NOTE_DATE_TIME ON \"NOTE\" (\"DATE_TIME\" ASC);");
    }

    /**
     * For an unsaved note, parameter 1 stays unbound after clearBindings, so _id is NULL and
     * SQLite assigns a new row id on insert because _id is INTEGER PRIMARY KEY; visible is stored
     * as 1 or 0.
     */
    protected final void bindValues(DatabaseStatement stmt, Note entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getContent());
        stmt.bindLong(3, entity.getDatetime());
        stmt.bindLong(4, entity.isVisible() ? 1L: 0L);
    }

    /**
     * Same binding as above, for the platform SQLiteStatement.
     */
    protected final void bindValues(SQLiteStatement stmt, Note entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getContent());
        stmt.bindLong(3, entity.getDatetime());
        stmt.bindLong(4, entity.isVisible() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // Any non-zero VISIBLE value reads as true, and a NULL _id gives a null id.
        return new Note(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getShort(offset + 3) != 0
        );
    }

    public void readEntity(Cursor cursor, Note entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.getString(offset + 1));
        entity.setDatetime(cursor.getLong(offset + 2));
        entity.setVisible(cursor.getShort(offset + 3) != 0);
    }

    /**
     * Writes the new row id back into the note; for example, an insert returning row 12 sets id
     * 12, so the next save of that note is an update.
     */
    protected final Long updateKeyAfterInsert(Note entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * getNoteId tolerates a null entity and returns null, while hasNoteId needs a non-null one.
     */
    public Long getNoteId(Note entity) {
        return entity != null ? entity.getId() : null;
    }

    public boolean hasNoteId(Note entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Besides the base attach, hands the note this DAO's session.
     */
    protected final void attachNote(Note note) {
        super.attachEntity(note);
        note.setDaoSession(session);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Note) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (Note) entity);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (Note) entity, offset);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((Note) entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getNoteId((Note) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasNoteId((Note) entity);
    }

    @Override
    protected void attachEntity(Object entity) {
        attachNote((Note) entity);
    }


    /** Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Each Property's first argument is its column ordinal, the same as the cursor offset used
         * in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");

        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");

        public final static Property Datetime = new Property(2, long.class, "datetime", false, "DATE_TIME");

        public final static Property Visible = new Property(3, boolean.class, "visible", false, "VISIBLE");
    }
}
