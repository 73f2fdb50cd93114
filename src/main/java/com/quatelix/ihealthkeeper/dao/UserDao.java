/*
 * Reads and writes UserData rows in the shared database by primary key, and isExistCurrentUser
 * checks for the row keyed by the SharedPreUtil user id. As with the other DAOs, the handle is
 * taken from RsHealthDbClient at class load and the table is created if missing.
 */
package com.quatelix.ihealthkeeper.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

public class UserDao
{
  private static DbUtils mDbUtils = RsHealthDbClient.getDbClient();

  static
  {
    RsHealthDbClient.crateTable(UserData.class);
  }

  public static UserData findById(Class<UserData> clazz, String key)
  {
    UserData userData = null;
    try {
      userData = (UserData)mDbUtils.findById(clazz, key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return userData;
  }

  public static boolean isExistCurrentUser()
  {
    boolean isExists = false;
    try {
      UserData userData = (UserData)mDbUtils.findById(UserData.class, SharedPreUtil.getUserId());
      if (userData != null)
        isExists = true;
    }
    catch (DbException e)
    {
      e.printStackTrace();
    }
    return isExists;
  }

  public static void update(UserData mUserData) {
    try {
      mDbUtils.update(mUserData, new String[0]);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  public static void save(UserData mUserData) {
    try {
      mDbUtils.save(mUserData);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }
}
