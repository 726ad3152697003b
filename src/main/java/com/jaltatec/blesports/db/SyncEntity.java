/*
 * Declares the columns shared by every synced table; ORMLite also reads annotated fields of a
 * superclass, so each subclass table gets these five columns.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Columns every synced table shares. sync_status 1 marks a row to upload; last_modified is set by
 * the server.
 */
public abstract class SyncEntity implements Serializable {
    /**
     * id = true makes guid the primary key, so two entities with the same guid refer to one row.
     */
    @DatabaseField(id = true)
    private String guid;
    @DatabaseField
    private int sync_status;
    /**
     * Indexed so that filtering rows by user does not scan the whole table.
     */
    @DatabaseField(index = true)
    private String user_id;
    @DatabaseField
    private String last_modified;
    @DatabaseField
    private int deleted;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getSync_status() {
        return sync_status;
    }

    public void setSync_status(int sync_status) {
        this.sync_status = sync_status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
