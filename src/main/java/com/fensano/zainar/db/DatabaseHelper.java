/*
 * Opens the app's SQLite database through OrmLite and creates its nine entity tables when the file
 * is new. When the stored version is older than DATABASE_VERSION, it drops and recreates all of
 * those tables, so an upgrade discards every saved row. Each getter builds a DAO for one entity on
 * first use and caches it in a static field. That cache is shared by every helper instance and
 * stays tied to the connection source that was current when it was built. close shuts the
 * connections and empties the cache, so the next getter call builds fresh DAOs.
 */
package com.fensano.zainar.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.db.dao.ContactFriendDao;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.db.dao.GroupUserDao;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.db.dao.PartyDao;
import com.fensano.zainar.db.dao.PartyPhotoDao;
import com.fensano.zainar.db.dao.ShareKeyDao;
import com.fensano.zainar.db.dao.UserInfoDao;
import com.fensano.zainar.db.impl.ContactFriendImpl;
import com.fensano.zainar.db.impl.ContactImpl;
import com.fensano.zainar.db.impl.CreateGroupUserImpl;
import com.fensano.zainar.db.impl.GroupUserImpl;
import com.fensano.zainar.db.impl.MyGroupsImpl;
import com.fensano.zainar.db.impl.NewFriendImpl;
import com.fensano.zainar.db.impl.PartyImpl;
import com.fensano.zainar.db.impl.PartyPhotoImpl;
import com.fensano.zainar.db.impl.ShareKeyImpl;
import com.fensano.zainar.db.impl.UserInfoImpl;
import com.fensano.zainar.util.LogHelper;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	private static final String DATABASE_NAME = "zainar.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 9;

	/**
	 * Static, so one cached DAO per entity is shared by all helper instances until close resets
	 * it.
	 */
	private static UserInfoImpl mUserInfoDaoImpl = null;// 玩家信息表
	private static NewFriendImpl mNewFriendDaoImpl = null;// 新朋友表
	private static ContactFriendImpl mContactFriendDaoImpl = null;// 信赖联系人表
	private static CreateGroupUserImpl mCreateGroupUserImpl = null;// 创建群组好友
	private static GroupUserImpl mGroupUserImpl = null;// 群组玩家
	private static MyGroupsImpl mMyGroupsDaoImpl = null;// 群组表
	private static PartyPhotoImpl mPartyPhotoImpl = null;// 群组图片表
	private static PartyImpl mPartyImpl = null;// 群组具体信息表
	private static ContactImpl mContactImpl = null;// 本地通讯录表
	private static ShareKeyImpl mShareKeyImpl = null;// 共享密钥表


	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Replaces the connection source that the superclass set up with one wrapping this helper,
		// and every DAO getter builds on this one.
		connectionSource = new AndroidConnectionSource(this);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// All tables share one try block. If creating ContactFriendDao throws, for example,
		// MyGroupsDao and the tables after it are never created, and the failure is only printed.
		try {
			TableUtils.createTableIfNotExists(connectionSource, UserInfoDao.class);
			TableUtils.createTableIfNotExists(connectionSource, ContactFriendDao.class);
			TableUtils.createTableIfNotExists(connectionSource, MyGroupsDao.class);
			TableUtils.createTableIfNotExists(connectionSource, CreateGroupUserDao.class);
			TableUtils.createTableIfNotExists(connectionSource, GroupUserDao.class);
			TableUtils.createTableIfNotExists(connectionSource, PartyPhotoDao.class);
			TableUtils.createTableIfNotExists(connectionSource, PartyDao.class);
			TableUtils.createTableIfNotExists(connectionSource, ContactDao.class);
			TableUtils.createTableIfNotExists(connectionSource, ShareKeyDao.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
		// Each drop passes true to ignore errors, so a table missing from the old schema does not
		// stop the rest. Moving from version 8 to 9 empties every table before onCreate rebuilds
		// them.
		try {
			TableUtils.dropTable(connectionSource, UserInfoDao.class, true);
			TableUtils.dropTable(connectionSource, ContactFriendDao.class, true);
			TableUtils.dropTable(connectionSource, MyGroupsDao.class, true);
			TableUtils.dropTable(connectionSource, CreateGroupUserDao.class, true);
			TableUtils.dropTable(connectionSource, GroupUserDao.class, true);
			TableUtils.dropTable(connectionSource, PartyPhotoDao.class, true);
			TableUtils.dropTable(connectionSource, PartyDao.class, true);
			TableUtils.dropTable(connectionSource, ContactDao.class, true);
			TableUtils.dropTable(connectionSource, ShareKeyDao.class, true);
			// The one-argument onCreate inherited from OrmLiteSqliteOpenHelper gets a connection
			// source and hands off to the two-argument onCreate above.
			onCreate(db);
		} catch (SQLException e) {
			LogHelper.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
		} catch (java.sql.SQLException e) {
			LogHelper.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 信赖好友
	 */
	public ContactFriendImpl getmContactFriendDaoImpl() {
		// Built on the first call and reused afterwards. If createDao throws, the error is only
		// printed, null is returned and the next call tries again, and every getter below follows
		// the same pattern.
		if (mContactFriendDaoImpl == null) {
			try {
				mContactFriendDaoImpl = DaoManager.createDao(connectionSource, ContactFriendDao.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mContactFriendDaoImpl;
	}

	/**
	 * 新建群组好友
	 */
	public CreateGroupUserImpl getmCreateGroupUserImpl() {
		if (mCreateGroupUserImpl == null) {
			try {
				mCreateGroupUserImpl = DaoManager.createDao(connectionSource, CreateGroupUserDao.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mCreateGroupUserImpl;
	}

	/**
	 * 群组玩家
	 */
	public GroupUserImpl getmGroupUserImpl() {
		// Because the field is static, a DAO built through one helper instance is returned to
		// every other instance until close runs.
		if (mGroupUserImpl == null) {
			try {
				mGroupUserImpl = DaoManager.createDao(connectionSource, GroupUserDao.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mGroupUserImpl;
	}

	/**
	 * 群组表
	 */
	public MyGroupsImpl getmMyGroupsDaoImpl() {
		if (mMyGroupsDaoImpl == null) {
			try {
				mMyGroupsDaoImpl = DaoManager.createDao(connectionSource, MyGroupsDao.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mMyGroupsDaoImpl;
	}

	/**
	 * 群组头像
	 */
	public PartyPhotoImpl getmPartyPhotoDaoImpl() {
		if (mPartyPhotoImpl == null) {
			try {
				mPartyPhotoImpl = DaoManager.createDao(connectionSource, PartyPhotoDao.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mPartyPhotoImpl;
	}

	/**
	 * 群组表
	 */
	public PartyImpl getmPartyDaoImpl() {
		// Separate from the photo getter above, so the party and party photo entities each get
		// their own DAO and table.
		if (mPartyImpl == null) {
			try {
				mPartyImpl = DaoManager.createDao(connectionSource, PartyDao.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mPartyImpl;
	}
	/**完善通讯录后的联系人表
	 */
	public ContactImpl getmContactDaoImpl(){
		if (mContactImpl == null) {
			try {
				mContactImpl = DaoManager.createDao(connectionSource, ContactDao.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mContactImpl;
	}

	public ShareKeyImpl getmShareKeyImpl() {
		// The share key DAO works against the table created last in onCreate.
		if (mShareKeyImpl == null) {
			try {
				mShareKeyImpl = DaoManager.createDao(connectionSource, ShareKeyDao.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mShareKeyImpl;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The superclass close runs first. Clearing the statics afterwards makes the next getter
		// build a DAO on the current connectionSource instead of reusing one bound to the closed
		// connections.
		super.close();
		mUserInfoDaoImpl = null;
		mNewFriendDaoImpl = null;
		mContactFriendDaoImpl = null;
		mMyGroupsDaoImpl = null;
		mCreateGroupUserImpl = null;
		mGroupUserImpl = null;
		mPartyPhotoImpl = null;
		mPartyImpl = null;
		mContactImpl = null;
		mShareKeyImpl = null;
	}
}
