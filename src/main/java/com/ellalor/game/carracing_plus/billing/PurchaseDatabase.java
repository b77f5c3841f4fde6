/*
 * Keeps each reported purchase as a row of one SQLite table, reached through an SQLiteOpenHelper.
 * BillingService creates this object when a purchase succeeds, inserts into it, and closes it on
 * unbind.
 */
package com.ellalor.game.carracing_plus.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The purchases the store reported, kept in SQLite.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String PURCHASE_TABLE = "history";

	private final SQLiteOpenHelper mHelper;

	public PurchaseDatabase(Context context) {
		// The schema is version 1. The helper runs onCreate to build the table only when it first
		// opens a database file that does not exist yet.
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + PURCHASE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " productId TEXT, state INTEGER, purchaseTime INTEGER, developerPayload TEXT)");
			}

			// Left empty because the version passed above is fixed at 1.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void insertOrder(String productId, Consts.PurchaseState state, long purchaseTime,
			String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("productId", productId);
		// The state is stored as its ordinal: PURCHASED 0, CANCELED 1, REFUNDED 2. Reordering
		// PurchaseState would change what existing rows mean.
		values.put("state", state.ordinal());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// getWritableDatabase opens or creates the file on first use, and AUTOINCREMENT fills _id.
		mHelper.getWritableDatabase().insert(PURCHASE_TABLE, null, values);
	}

	public void close() {
		mHelper.close();
	}
}
