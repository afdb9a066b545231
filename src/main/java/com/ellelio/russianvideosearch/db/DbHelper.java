/*
 * Defines the SQLite schema for one table of recent searches and lets SQLiteOpenHelper create it
 * on first open. SearchesDataSource uses the column constants and reads rows by position, so the
 * column order in the create statement must match its index reads.
 */
package com.ellelio.russianvideosearch.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

  public static final String TABLE_SEARCHES = "recent_searches";

  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade, which discards every stored search.
   */
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "recent_searches.db";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_SEARCH_TEXT = "search_text";
  public static final String COLUMN_SEARCH_ENGINE = "search_engine";
  public static final String LINK_SCHEME1 = "link_scheme1";
  public static final String LINK_SCHEME2 = "link_scheme2";
  public static final String COLUMN_SEARCH_DATE = "search_date";

  // Database creation sql statement
  private static final String DATABASE_CREATE = "create table " + TABLE_SEARCHES + "("
  //          0          1             2                  3               4               5
      + COLUMN_ID + " integer primary key, " + COLUMN_SEARCH_TEXT + " text not null, "
      + COLUMN_SEARCH_ENGINE + " text not null, " + LINK_SCHEME1 + " text not null, "
      + LINK_SCHEME2 + " text not null, " + COLUMN_SEARCH_DATE + " text not null);";

  public DbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Upgrades keep no data: the table is dropped and rebuilt with the current schema, whatever
    // the old and new versions are.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCHES);
    onCreate(db);
  }
}
