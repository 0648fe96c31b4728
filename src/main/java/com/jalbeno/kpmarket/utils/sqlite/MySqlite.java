/*
 * Creates the SQLite table that records browsing history per user: product image, id, price, name
 * and the time added.
 */
package com.jalbeno.kpmarket.utils.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 描述：我的足迹 数据库（表 myfooting）
 */
public class MySqlite extends SQLiteOpenHelper {

    public MySqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; _id is an autoincrement key,
        // product_price is stored as real and addtime as an integer.
        db.execSQL("create table myfooting(_id integer primary key autoincrement, username text, "
                + "product_image text, product_id integer, product_price real, product_name text, addtime integer)");
    }

    /**
     * Does nothing, so raising the version number keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
