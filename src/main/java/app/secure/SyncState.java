/*
 * Holds the last server sync time and a sync version. The date is stored and returned as fresh
 * Date objects, so callers cannot change the held value through a reference.
 */
package app.secure;

import java.util.Date;

public class SyncState {

    private Date lastServerSyncDate;
    private int syncVersion;

    public void setLastServerSyncDate(long lastServerSyncDate) {
        // A value of -1 means no value, so the previous date is kept. Until another value is set,
        // the getter returns null.
        if (lastServerSyncDate != -1L) this.lastServerSyncDate = new Date(lastServerSyncDate);
    }

    public Date getLastServerSyncDate() {
        return (lastServerSyncDate != null) ? new Date(lastServerSyncDate.getTime()) : null;
    }

    public void setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
    }

    public int getSyncVersion() {
        return syncVersion;
    }
}
