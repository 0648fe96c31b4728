/*
 * Stores a per-user history of viewed products in the "myfooting" SQLite table, keyed by product
 * name and the user name from MyApp. The constructor opens a writable database that every method
 * then shares. selete(ProductInfo) refreshes the timestamp of an existing row through update, or
 * inserts a new one through add. selete() lists the user's rows newest first. add, both delete
 * methods and a non-empty selete() call mysqlite.close() after their work, while update does not.
 */
package com.jalbeno.kpmarket.utils.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：我的足迹 数据库增删改查
 * 
 */
public class MySqliteUtil {
	private MySqlite mysqlite;
	private SQLiteDatabase db;
	private List<ProductInfo> list;
	private Context context;
	

	public MySqliteUtil(Context context) {
		this.context=context;
		mysqlite = new MySqlite(context, "myfooting", null,1);
		db = mysqlite.getWritableDatabase();
	}

	public long add(ProductInfo product) {
		ContentValues values = new ContentValues();
		values.put("username", MyApp.getUserName());
		values.put("product_image", product.productImage);
		values.put("product_id", product.id);
		values.put("product_price", product.productPrice);
		values.put("product_name", product.productName);
		// Epoch milliseconds; selete() sorts on this column in descending order, so a refreshed
		// row moves to the top.
		values.put("addtime", new Date().getTime());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long id = db.insert("myfooting", null, values);
		mysqlite.close();
		return id;
	}

	public int update(String productName, long addTime) {
		ContentValues values = new ContentValues();
		values.put("addtime", addTime);
		// Matches on name and user, not on product_id. Every row with that name for this user is
		// updated, and the count of changed rows is returned.
		int row = db.update("myfooting", values, " product_name=? and username=?",new String[] { productName, MyApp.getUserName() + "" });
		return row;
	}

	/**
	 * Returns null, not an empty list, when the current user has no rows.
	 */
	public List<ProductInfo> selete() {
		list = new ArrayList<ProductInfo>();
		Cursor cursor = db.query("myfooting", null, "username=?",
				new String[] { MyApp.getUserName() + "" }, null, null,
				"addtime desc");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ProductInfo productinfo = new ProductInfo();
				String username = cursor.getString(cursor
						.getColumnIndex("username"));
				// The query already filters on username, so this check only skips rows whose
				// stored name differs from the current user.
				if (MyApp.getUserName().equals(username)) {
					productinfo.productName=cursor.getString(cursor
									.getColumnIndex("product_name"));
					productinfo.productPrice=cursor.getDouble(cursor
									.getColumnIndex("product_price"));
					productinfo.productImage=cursor.getString(cursor
							.getColumnIndex("product_image"));
					productinfo.id=cursor.getInt(cursor.getColumnIndex("product_id"));
					list.add(productinfo);
				}
			}
			mysqlite.close();
			return list;
		}
		return null;
	}

	public void selete(ProductInfo product) {
		list = new ArrayList<ProductInfo>();
		Cursor cursor = db.query("myfooting", null,
				"product_name=? and username=?", new String[] {
						product.productName, MyApp.getUserName() + "" }, null,
				null, null);
		// Only whether a row exists matters here; its contents are never read.
		if (cursor != null && cursor.getCount() > 0) {
			// 如果该商品的记录在数据库中存在就更新时间，否则就添加
			update(product.productName, new Date().getTime());
		} else {
			// 添加
			add(product);
		}
	}

	public int delete(String productName) {
		int delete = db.delete("myfooting",
				"product_name=? and username=?", new String[] {productName,
						MyApp.getUserName() + "" });
		mysqlite.close();
		return delete;
	}
	
	/**
	 * Deletes the current user's rows.
	 */
	public int delete() {
		int delete = db.delete("myfooting", "username=?", new String[] { MyApp.getUserName() + "" });
		mysqlite.close();
		return delete;
	}
}
