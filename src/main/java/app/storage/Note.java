package app.storage;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Transient;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A note, stored in table NOTE by {@link me.lam.securenotes.NoteDao}.
 */
@Entity
public class Note {

    @Id
    private Long id;

    @NotNull
    private String content;

    @Property(nameInDb = "DATE_TIME")
    @Unique
    private long datetime;

    private boolean visible;

    /** Set by an import; not stored. */
    @Transient
    private boolean synced;

    /** Used to resolve relations */
    @Transient
    private transient DaoSession daoSession;

    @Generated
    public Note() {
    }

    @Generated
    public Note(Long id, String content, long datetime, boolean visible) {
        this.id = id;
        this.content = content;
        this.datetime = datetime;
        this.visible = visible;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
