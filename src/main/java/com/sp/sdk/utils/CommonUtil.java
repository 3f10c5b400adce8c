/*
 * Reads asset property files and the app label, checks new account input, and keeps local login
 * accounts in an SQLite table. Every account method uses the static sDatabase, so initDaoSession
 * must run first. Login order is kept in the login_time column: a save that marks an account
 * newest takes the current maximum plus one. Every query sorts by login_time descending, so the
 * most recent login comes first. Deleting only sets status to 0, and the active lists keep status
 * 1.
 */
package com.sp.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sp.sdk.entity.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** 通用工具: 配置读取、本地账号存储、格式校验 */
public class CommonUtil {
	private static final String TAG = "CommonUtil";
	private static final String TABLE = "accounts";
	private static final String[] COLUMNS = {"username", "password", "type", "status"};
	/** 本地账号数据库 */
	private static SQLiteDatabase sDatabase;

	/** 读取assets下的properties配置, 文件打不开返回null */
	public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
		// A missing or unreadable file gives null rather than an empty map, so callers must check.
		// The UTF-8 reader lets non-ASCII values load as written.
		try (InputStream in = context.getAssets().open(fileName);
				Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Properties properties = new Properties();
			properties.load(reader);
			Map<String, String> map = new HashMap<>();
			for (String name : properties.stringPropertyNames()) {
				map.put(name, properties.getProperty(name));
			}
			return map;
		} catch (IOException e) {
			return null;
		}
	}

	/** 应用名称 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** 打开本地账号数据库 */
	public static void initDaoSession(Context context) {
		// Uses the application context so the static database does not hold on to an activity.
		sDatabase = new AccountDbHelper(context.getApplicationContext()).getWritableDatabase();
	}

	/** 登录/注册后保存账号, 排在最前; 已有账号保留其type */
	public static void saveLoginAccount(Context context, String username, String password, String loginWay) {
		LogUtil.i(TAG, "保存账号(" + loginWay + "): " + username);
		// Passes writeType false, so an existing row keeps its type and a new row is inserted with
		// no type.
		saveNewest(username, password, null, false);
	}

	/** 同上, 并写入账号的type */
	public static void saveLoginAccount(Account account, String loginWay) {
		LogUtil.i(TAG, "保存账号(" + loginWay + "): " + account.getUserName());
		saveNewest(account.getUserName(), account.getPassword(), account.getType(), true);
	}

	/** 更新账号的密码、type与状态, 不改变登录顺序 */
	public static void saveLoginAccount(Account account) {
		ContentValues values = new ContentValues();
		values.put("password", account.getPassword());
		values.put("type", account.getType());
		values.put("status", account.getStatus());
		// newest is false, so an existing row keeps its login_time. A username not yet stored is
		// still inserted with the next login_time and so becomes the newest.
		upsert(account.getUserName(), values, false);
	}

	/** 按用户名查询, 没有返回null */
	public static Account getLoginAccount(String username) {
		// Matches any status, so a deleted account is still returned.
		List<Account> list = queryAccounts("username = ?", new String[]{username}, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** 最近登录的账号(含已删除), 没有返回null */
	public static Account getLastLoginAccount() {
		List<Account> list = queryAccounts(null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** 最近登录的未删除账号, 没有返回null */
	public static Account getLastEffectiveAccount() {
		List<Account> list = queryAccounts("status = ?", new String[]{"1"}, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** 未删除的账号, 最近登录的在前 */
	public static List<Account> getNotDeleteAccounts() {
		return queryAccounts("status = ?", new String[]{"1"}, null);
	}

	/** 删除账号: 状态置0, 不再列出 */
	public static void deleteLoginAccount(String username) {
		ContentValues values = new ContentValues();
		values.put("status", 0);
		// The row is kept, and a later saveNewest for the same username sets status back to 1.
		sDatabase.update(TABLE, values, "username = ?", new String[]{username});
	}

	/** 新账号格式校验, 不通过时提示并返回false */
	public static boolean checkFormat(Context context, String username, String password) {
		// The checks run in order and stop at the first failure, so only one message is shown.
		// Example: "abc" passes the empty and asterisk checks but fails the 6-20 length rule.
		if (TextUtils.isEmpty(username)) {
			showMessage(context, "请输入账号");
			return false;
		}
		if (username.contains("*")) {// 敏感词已被替换为*
			showMessage(context, "账号含有敏感词,请重新输入");
			return false;
		}
		if (!username.matches("[A-Za-z0-9_]{6,20}")) {
			showMessage(context, "账号需为6-20位字母、数字或下划线");
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			showMessage(context, "请输入密码");
			return false;
		}
		// Accepts any 6 to 20 characters except whitespace and Unicode separators: "pass word"
		// fails, "p@ss#1" passes.
		if (!password.matches("[^\\s\\p{Z}]{6,20}")) {
			showMessage(context, "密码需为6-20位字符,且不能含有空格");
			return false;
		}
		return true;
	}

	public static void showMessage(Context context, String msg) {
		ToastUtils.toastLong(context, msg);
	}

	/** 保存账号并设为最新登录(login_time取最大值+1) */
	private static void saveNewest(String username, String password, String type, boolean writeType) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		values.put("status", 1);
		if (writeType) {
			values.put("type", type);
		}
		upsert(username, values, true);
	}

	/** 按用户名更新账号, 没有时插入为最新登录; newest: 已有账号也设为最新登录 */
	private static void upsert(String username, ContentValues values, boolean newest) {
		sDatabase.beginTransaction();
		try {
			// Computed inside the transaction, so reading the maximum and writing the row form one
			// unit. Example: stored values 3 and 5 give 6.
			long loginTime = maxLoginTime() + 1;
			if (newest) {
				values.put("login_time", loginTime);
			}
			// update returns the number of rows changed. 0 means the username is new, so the row
			// is inserted with username and login_time set, even when newest is false.
			if (sDatabase.update(TABLE, values, "username = ?", new String[]{username}) == 0) {
				values.put("username", username);
				values.put("login_time", loginTime);
				sDatabase.insert(TABLE, null, values);
			}
			// Without this mark endTransaction rolls back, so an exception before this point
			// discards both the update and the insert.
			sDatabase.setTransactionSuccessful();
		} finally {
			sDatabase.endTransaction();
		}
	}

	private static long maxLoginTime() {
		try (Cursor cursor = sDatabase.rawQuery("SELECT MAX(login_time) FROM " + TABLE, null)) {
			// MAX over an empty table gives one row holding NULL, which maps to 0, so the first
			// account gets login_time 1.
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
		}
	}

	private static List<Account> queryAccounts(String selection, String[] args, String limit) {
		List<Account> list = new ArrayList<>();
		// The column indexes below follow COLUMNS. A null limit returns every match, newest first.
		try (Cursor cursor = sDatabase.query(TABLE, COLUMNS, selection, args, null, null, "login_time DESC", limit)) {
			while (cursor.moveToNext()) {
				Account account = new Account();
				account.setUserName(cursor.getString(0));
				account.setPassword(cursor.getString(1));
				account.setType(cursor.getString(2));
				account.setStatus(cursor.getInt(3));
				list.add(account);
			}
		}
		return list;
	}

	/** 账号表: accounts(username, password, type, status, login_time) */
	private static class AccountDbHelper extends SQLiteOpenHelper {
		AccountDbHelper(Context context) {
			// Version 1. Raising it calls onUpgrade, which changes nothing, so any schema change
			// needs code there.
			super(context, "sp_accounts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE accounts (username TEXT PRIMARY KEY, password TEXT, type TEXT, status INTEGER, login_time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 暂无升级
		}
	}
}
