/*
 * Reads and writes UserEntity rows through the user DAO from DatabaseHelper, behind one lazily
 * created instance.
 */
package com.jaltatec.blesports.hband.login;

import com.jaltatec.blesports.db.DatabaseHelper;
import com.jaltatec.blesports.db.UserEntity;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Profiles kept per account id; not synced (the profile syncs through SettingConfig).
 */
public class UserBiz {
    private static UserBiz instance;

    private final RuntimeExceptionDao<UserEntity, String> dao;

    private UserBiz() {
        dao = DatabaseHelper.getHelper().getUserDao();
    }

    /**
     * Created on the first call; later calls return the same instance and its DAO.
     */
    public static UserBiz getInstance() {
        if (instance == null) {
            instance = new UserBiz();
        }
        return instance;
    }

    public UserEntity findById(String userId) {
        return dao.queryForId(userId);
    }

    /**
     * Inserts a new row or overwrites the row with the same id.
     */
    public void saveUserData(UserEntity user) {
        dao.createOrUpdate(user);
    }
}
