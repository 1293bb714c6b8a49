/*
 * SQLite helper for a database named RKGroup with a single User_master table of entry id, username
 * and password columns. The table is made when the database file is first created. changePassword
 * stores a salted PBKDF2 hash for an entry id, and delete_User_Detail empties the table. Each
 * method catches and prints its own exceptions, so callers get no error back.
 */
package com.elvanix.rkgroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DbHelper extends SQLiteOpenHelper {
    private static final String LOG = "Databasehelper";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "RKGroup";
    private static final String TABLE_USER_MASTER = "User_master";

    private static final String COL_ENTRY_ID = "Entry_Id";
    private static final String COL_USERNAME = "Username";
    private static final String COL_PASSWORD = "Password";



    /**
     * No primary key or unique constraint, so several rows may share an Entry_Id, and
     * changePassword then updates all of them.
     */
    private static final String CREATE_TABLE_USER_MASTER = "CREATE TABLE "
            + TABLE_USER_MASTER + "(" + COL_ENTRY_ID+ " INTEGER,"
            +COL_USERNAME+" TEXT,"
            +COL_PASSWORD+" TEXT)";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_USER_MASTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch(oldVersion){

        }
    }
    /**
     * getReadableDatabase opens the database if it is not already open, so calling this on a
     * closed helper opens it and then closes it again.
     */
    public void closeDb(){
        SQLiteDatabase db;
        db = this.getReadableDatabase();
        if(db !=null && db.isOpen())
            db.close();//database is opened...so lets close it

    }
    /**
     * Entry id is bound as a parameter, not concatenated; a missing id updates zero rows without
     * error. The password is kept as "salt:hash" (PBKDF2 with HMAC-SHA1, Base64), never as typed.
     */
    public void changePassword(String paramPass, String paramEntryId) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // A fresh 16-byte salt per call makes the same password give a different stored value
            // each time. NO_WRAP keeps newlines out, so the value is 24 Base64 characters, a colon
            // and 44 more, 69 in all for the 256-bit hash.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(paramPass.toCharArray(), salt, 10000, 256)).getEncoded();
            cv.put(COL_PASSWORD, Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP));
            db.update(TABLE_USER_MASTER, cv, COL_ENTRY_ID + " = ?",
                    new String[] { String.valueOf(paramEntryId) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void delete_User_Detail(){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // No WHERE clause, so every row goes, whatever its entry id.
            String  deleteQty = "delete FROM " + TABLE_USER_MASTER ;
            db.execSQL(deleteQty);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


}
