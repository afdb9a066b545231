/*
 * Saves, lists and deletes recent searches in the table defined by DbHelper, trimming it to the
 * ten highest ids after each insert. Every read turns cursor rows into SearchModel objects through
 * searchModel(). All instances share one static database handle: open() must run before
 * createSearchEntry or deleteSearch, while the query methods fetch a writable database themselves.
 * Most failures are sent to BugSense and Crashlytics and then swallowed, so callers get null, a
 * partly filled model or a shorter list instead of an exception.
 */
package com.ellelio.russianvideosearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.models.SearchModel;

import java.util.ArrayList;
import java.util.List;

public class SearchesDataSource {

  /**
   * Static, so the handle opened by one instance is the one every instance writes through, and the
   * query methods reassigning it change it for all.
   */
  private static SQLiteDatabase database;
  private final DbHelper dbHelper;
  // Same order as the table columns, which searchModel() reads by index
  private final String[] allColumns = { DbHelper.COLUMN_ID, DbHelper.COLUMN_SEARCH_TEXT,
      DbHelper.COLUMN_SEARCH_ENGINE, DbHelper.LINK_SCHEME1, DbHelper.LINK_SCHEME2,
      DbHelper.COLUMN_SEARCH_DATE };

  public SearchesDataSource(Context context) {
    dbHelper = new DbHelper(context);
  }

  /**
   * Exceptions from getWritableDatabase are logged, not rethrown, so after a failure database
   * keeps its previous value, null if nothing opened it before.
   */
  public void open() throws SQLException {
    try {
      database = dbHelper.getWritableDatabase();
    } catch (Exception e) {
      BugSenseHandler.sendExceptionMessage("SearchesDataSource", "dbHelper.open", e);
      Crashlytics.setString("RussianKeyboardActivation", "dbHelper.open");
      Crashlytics.logException(e);
    }
  }

  public void close() {
    try {
      dbHelper.close();
    } catch (Exception e) {
      BugSenseHandler.sendExceptionMessage("SearchesDataSource", "dbHelper.close", e);
      Crashlytics.setString("RussianKeyboardActivation", "dbHelper.close");
      Crashlytics.logException(e);
    }
  }

  /**
   * strings must hold at least two values, the two link schemes, or indexing them throws before
   * anything is written; returns null when the read-back query throws and no cursor exists.
   */
  public SearchModel createSearchEntry(final String search, final String date,
      final String searchEngine, final String... strings) {
    long insertId;
    Cursor cursor = null;
    SearchModel newSearch = null;

    ContentValues values = new ContentValues();
    values.put(DbHelper.COLUMN_SEARCH_TEXT, search);
    values.put(DbHelper.COLUMN_SEARCH_DATE, date);
    values.put(DbHelper.COLUMN_SEARCH_ENGINE, searchEngine);
    values.put(DbHelper.LINK_SCHEME1, strings[0]);
    values.put(DbHelper.LINK_SCHEME2, strings[1]);

    try {
      insertId = database.insert(DbHelper.TABLE_SEARCHES, null, values);

    } catch (Exception e) {
      BugSenseHandler.sendExceptionMessage("SearchesDataSource",
          "createSearchEntry: database.insert", e);
      Crashlytics.setString("RussianKeyboardActivation", "createSearchEntry: database.insert");
      Crashlytics.logException(e);

      // No row has this id, as when insert itself fails
      insertId = -1;
    }

    // Reads the new row back by its id so the returned model carries the stored id and values;
    // with insertId -1 the cursor is empty.
    try {
      cursor = database.query(DbHelper.TABLE_SEARCHES, allColumns, DbHelper.COLUMN_ID + " = "
          + insertId, null, null, null, null);
    } catch (Exception e) {
      BugSenseHandler.sendExceptionMessage("SearchesDataSource", "createSearchEntry", e);
      Crashlytics.setString("SearchesDataSource", "createSearchEntry");
      Crashlytics.logException(e);
    }

    if (cursor != null) {
      try {
        cursor.moveToFirst();
      } catch (Exception e) {
        BugSenseHandler.sendExceptionMessage("SearchesDataSource",
            "createSearchEntry:cursor.moveToFirst", e);
        Crashlytics.setString("SearchesDataSource", "createSearchEntry:cursor.moveToFirst");
        Crashlytics.logException(e);
      } finally {
        // In finally so the model is built and the cursor closed even if moveToFirst throws; on an
        // empty cursor searchModel() logs the failed read and returns an unfilled model.
        newSearch = searchModel(cursor);
        cursor.close();
      }

    }
    // Trimming runs after every insert attempt, whether or not the insert succeeded.
    deletePreviousSearches();
    return newSearch;
  }

  public void deleteSearch(final SearchModel searchModel) {
    long id = searchModel.getId();
    database.delete(DbHelper.TABLE_SEARCHES, DbHelper.COLUMN_ID + " = " + id, null);
    // Makes the shared list adapter reload the list for the deleted row's engine.
    ApplicationContext.getInstance().searchListAdapter.forceReload(searchModel.getSearchEngine());
  }

  @SuppressWarnings("boxing")
  private void deletePreviousSearches() {
    try {
      // Keeps the ten rows with the highest _id and deletes the rest; with ids 1 to 12 the
      // subquery returns 12 down to 3, so ids 1 and 2 are removed.
      database.execSQL("DELETE FROM " + DbHelper.TABLE_SEARCHES + " where " + DbHelper.COLUMN_ID
          + " NOT IN (SELECT " + DbHelper.COLUMN_ID + " from " + DbHelper.TABLE_SEARCHES
          + " ORDER BY " + DbHelper.COLUMN_ID + " DESC LIMIT " + 10 + ")");
    } catch (Exception e) {
      BugSenseHandler.sendExceptionMessage("SearchesDataSource", "deletePreviousSearches: execSQL",
          e);
      Crashlytics.setString("SearchesDataSource", "deletePreviousSearches: execSQL");
      Crashlytics.logException(e);
    }
    try {
      // VACUUM rebuilds the database file to release the space of deleted rows; it runs even if
      // the delete failed.
      database.execSQL("VACUUM");
    } catch (Exception e) {
      BugSenseHandler.sendExceptionMessage("SearchesDataSource", "deletePreviousSearches: VACUUM",
          e);
      Crashlytics.setString("SearchesDataSource", "deletePreviousSearches: VACUUM");
      Crashlytics.logException(e);
    }
  }

  public List<SearchModel> getSearchArrList(final String searchEngine) {
    Cursor cursor = null;
    String[] selectionArgs = { searchEngine };
    final List<SearchModel> searchArrList = new ArrayList<SearchModel>();
    database = dbHelper.getWritableDatabase();
    if (database != null) {
      cursor = database.query(DbHelper.TABLE_SEARCHES, null, DbHelper.COLUMN_SEARCH_ENGINE + "=?",
          selectionArgs, null, null, null);
    }
    if (cursor != null) {
      try {
        // Walks from the last row back to the first, so the list is in reverse cursor order; on an
        // empty cursor isBeforeFirst is already true and the loop never runs.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
          SearchModel searchModel = searchModel(cursor);
          searchArrList.add(searchModel);
          cursor.moveToPrevious();
        }
      } catch (Exception e) {
        BugSenseHandler.sendExceptionMessage("SearchesDataSource", "getSearchArrList", e);
        Crashlytics.setString("SearchesDataSource", "getSearchArrList");
        Crashlytics.logException(e);
      } finally {
        cursor.close();
      }
    }
    return searchArrList;
  }

  public List<SearchModel> getSearchListForWidget() {
    Cursor cursor = null;
    final List<SearchModel> searchArrList = new ArrayList<SearchModel>();
    database = dbHelper.getWritableDatabase();
    if (database != null) {
      cursor = database.query(DbHelper.TABLE_SEARCHES, null, null, null, null, null, null);
    }

    if (cursor != null) {
      // Same reverse walk as getSearchArrList, over the rows of every engine.
      cursor.moveToLast();
      while (!cursor.isBeforeFirst()) {
        SearchModel searchModel = searchModel(cursor);
        searchArrList.add(searchModel);
        cursor.moveToPrevious();
      }

      try {
        cursor.close();
      } catch (Exception e) {
        BugSenseHandler.sendExceptionMessage("SearchesDataSource",
            "getSearchListForWidget: cursor.close", e);
        Crashlytics.setString("SearchesDataSource", "getSearchListForWidget: cursor.close");
        Crashlytics.logException(e);
      }
    }
    return searchArrList;
  }

  public SearchModel getMostRecentSearch() {
    Cursor cursor = null;
    SearchModel searchModel = null;

    database = dbHelper.getWritableDatabase();
    if (database != null) {
      cursor = database.query(DbHelper.TABLE_SEARCHES, null, null, null, null, null, null);
    }
    if (cursor != null) {
      // A fresh cursor sits before the first row, so this moves to the last row for searchModel()
      // to read; on an empty table that read fails inside searchModel() and an unfilled model is
      // returned.
      if (cursor.isBeforeFirst()) {
        cursor.moveToLast();
      }
      searchModel = searchModel(cursor);

      try {
        cursor.close();
      } catch (Exception e) {
        BugSenseHandler.sendExceptionMessage("SearchesDataSource",
            "getMostRecentSearch: cursor.close", e);
        Crashlytics.setString("SearchesDataSource", "getMostRecentSearch: cursor.close");
        Crashlytics.logException(e);
      }
    }
    return searchModel;
  }

  // Cursor 0 - id, 1 - search text, 2 - search engine name, 3/4 - link schemes, 5 - search date
  private SearchModel searchModel(Cursor cursor) {
    SearchModel searchModel = new SearchModel();
    try {
      searchModel.setId(cursor.getLong(0));
      searchModel.setRecentSearchTxt(cursor.getString(1));
      searchModel.setSearchEngine(cursor.getString(2));
      searchModel.setSearchLinkScheme1(cursor.getString(3));
      searchModel.setSearchLinkScheme2(cursor.getString(4));
      searchModel.setSearchDate(cursor.getString(5));
    } catch (Exception e) {
      BugSenseHandler.sendExceptionMessage("SearchesDataSource", "searchModel constructor", e);
      Crashlytics.setString("SearchesDataSource", "searchModel constructor");
      Crashlytics.logException(e);
    }
    return searchModel;
  }
}
