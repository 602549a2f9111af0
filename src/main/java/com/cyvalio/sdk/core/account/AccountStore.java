/*
 * SQLite helper for one table, accounts, in mqaw_accounts.db, keyed by userName; Account is a
 * plain holder for one row. Reads return rows ordered by lastUsed, newest first, and each insert
 * or update stamps lastUsed through usedNow(). Each public method closes the helper in finally, so
 * the database is reopened on every call. Callers choose between insert and update, for example by
 * checking contains() first.
 */
package com.cyvalio.sdk.core.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts used on this device, kept in SQLite; one row per userName.
 */
public class AccountStore extends SQLiteOpenHelper {
    private static final String TABLE = "accounts";

    public static class Account {
        /**
         * Text columns that are NULL in the database read back as "" rather than null.
         */
        public int autoLogin, loginType, registerType;
        public String userName, password, userId, tag, token, openId, oauthToken, nickName, email, unionId, avatar,
                extra;
    }

    public AccountStore(Context context) {
        // Version 1; raising this number makes onUpgrade run on existing installs.
        super(context, "mqaw_accounts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (userName TEXT PRIMARY KEY, password TEXT, userId TEXT, tag TEXT,"
                + " token TEXT, openId TEXT, oauthToken TEXT, nickName TEXT, email TEXT, unionId TEXT, avatar TEXT,"
                + " extra TEXT, autoLogin INTEGER, loginType INTEGER, registerType INTEGER, lastUsed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: every saved account is dropped and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Accounts of the SDK's own tag, last used first. */
    public ArrayList<Account> getAccounts() {
        // Returns only rows whose tag equals DEFAULT_TAG; getAllAccounts ignores the tag.
        return query("tag = ?", new String[]{AccountConstants.DEFAULT_TAG});
    }

    public List<Account> getAllAccounts() {
        return query(null, null);
    }

    /**
     * Matches on userName alone; the other fields play no part.
     */
    public boolean contains(Account account) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"userName"}, "userName = ?",
                new String[]{account.userName}, null, null, null)) {
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }

    public void update(Account account) {
        try {
            // Rows are matched by userName, so an account with no stored row changes nothing.
            getWritableDatabase().update(TABLE, values(account), "userName = ?", new String[]{account.userName});
        } finally {
            close();
        }
    }

    public void insert(Account account) {
        try {
            // The userName is the primary key, so inserting a name already stored fails:
            // SQLiteDatabase.insert returns -1 instead of throwing, and the row is left as it was.
            getWritableDatabase().insert(TABLE, null, values(account));
        } finally {
            close();
        }
    }

    public void delete(String userName) {
        try {
            getWritableDatabase().delete(TABLE, "userName = ?", new String[]{userName});
        } finally {
            close();
        }
    }

    private ArrayList<Account> query(String selection, String[] args) {
        ArrayList<Account> accounts = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "lastUsed DESC")) {
            while (c.moveToNext()) {
                Account a = new Account();
                a.userName = text(c, "userName");
                a.password = text(c, "password");
                a.userId = text(c, "userId");
                a.tag = text(c, "tag");
                a.token = text(c, "token");
                a.openId = text(c, "openId");
                a.oauthToken = text(c, "oauthToken");
                a.nickName = text(c, "nickName");
                a.email = text(c, "email");
                a.unionId = text(c, "unionId");
                a.avatar = text(c, "avatar");
                a.extra = text(c, "extra");
                a.autoLogin = c.getInt(c.getColumnIndexOrThrow("autoLogin"));
                a.loginType = c.getInt(c.getColumnIndexOrThrow("loginType"));
                a.registerType = c.getInt(c.getColumnIndexOrThrow("registerType"));
                accounts.add(a);
            }
        } finally {
            close();
        }
        return accounts;
    }

    private static String text(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        // Maps NULL to "", so callers can test text fields without null checks.
        return c.isNull(index) ? "" : c.getString(index);
    }

    private ContentValues values(Account a) {
        ContentValues v = new ContentValues();
        v.put("userName", a.userName);
        v.put("password", a.password);
        v.put("userId", a.userId);
        v.put("tag", a.tag);
        v.put("token", a.token);
        v.put("openId", a.openId);
        v.put("oauthToken", a.oauthToken);
        v.put("nickName", a.nickName);
        v.put("email", a.email);
        v.put("unionId", a.unionId);
        v.put("avatar", a.avatar);
        v.put("extra", a.extra);
        v.put("autoLogin", a.autoLogin);
        v.put("loginType", a.loginType);
        v.put("registerType", a.registerType);
        // Every write, including an update that changes nothing else, moves the account to the
        // front of the list.
        v.put("lastUsed", usedNow());
        return v;
    }

    /** Now in milliseconds, kept above every stored time so two saves in one millisecond still order. */
    private long usedNow() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT MAX(lastUsed) FROM " + TABLE, null)) {
            return Math.max(System.currentTimeMillis(), c.moveToFirst() ? c.getLong(0) + 1 : 0);
        }
    }
}
