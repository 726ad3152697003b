/*
 * ORMLite mapping of the "user" table: one profile per account id, holding nickname, unit, height,
 * weight, birthday and gender, each stored in a column named after its field. It holds no logic;
 * callers read and write it only through the getters and setters.
 */
package com.jaltatec.blesports.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Profile kept per account on this phone, so it comes back when that account (or the guest
 * "default") is used again.
 */
@DatabaseTable(tableName = "user")
public class UserEntity {
    /**
     * Primary key: ORMLite finds, updates and deletes a row by this value, so the table holds at
     * most one profile per id.
     */
    @DatabaseField(id = true)
    private String user_id;
    @DatabaseField
    private String nick_name;
    @DatabaseField
    private int unit;
    @DatabaseField
    private int height;
    @DatabaseField
    private int weight;
    /**
     * Stored as text, so the column keeps whatever format the caller writes.
     */
    @DatabaseField
    private String birthday;
    @DatabaseField
    private int gender;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
