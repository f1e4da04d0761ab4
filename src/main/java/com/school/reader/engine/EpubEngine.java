package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.school.reader.dbhelper.DbHelper;
import com.school.reader.model.EpubModel;

/**
 * An abstract class which interacts with underlying database and performs CRUD
 * operations.
 * 
 */
public abstract class EpubEngine {

	/**
	 * DbHelper instance
	 */
	private DbHelper dbHelper;

	/**
	 * Context
	 */
	Context context;

	/**
	 * Holds table name on which Operations are performed.
	 */
	String tableName;

        /**
         * Database instance.
         */
        private SQLiteDatabase database;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param tableName
	 */
	public EpubEngine(Context context, String tableName) {
		// Reads fetch their handle from dbHelper on each call, while insert, update and delete go
		// through the handle cached here. Both come from DbHelper, and close() shuts both.
		this.context = context;
		this.tableName = tableName;
		dbHelper = DbHelper.getInstance(context);
                database = DbHelper.getDatabaseInstance(context);
	}

	/**
	 * Returns the cached handle, reopening it through dbHelper if it has been closed.
	 */
	private SQLiteDatabase writableDatabase() {
		if (!database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

        	/**
	 * Inserts data into database
	 * 
	 * @param values
	 *            - ContentValues format data
	 * @return - rowId / Error
	 * @throws SQLiteException
	 */
	protected synchronized long insert(ContentValues values)
			throws SQLiteException {
		long rowId = -1;

		try {
			// SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
			// so callers must check for -1.
			rowId = writableDatabase().insert(tableName, null,
					values);
		} catch (SQLiteException sqliteexception) {
			// Rethrown unchanged, so callers see the same exception they would without the try
			// block.
			throw sqliteexception;
		}
		return rowId;
	}

	/**
	 * Inserts or updates database. This uses database InsertWithOnConflict
	 * function
	 * 
	 * @param values
	 *            - ContentValues values
	 * @return - rowId / error
	 * @throws SQLiteException
	 */
	protected synchronized long insertOrReplace(ContentValues values)
			throws SQLiteException {
		long rowId = -1;

		try {
			// With CONFLICT_REPLACE, a row that clashes on a unique key is deleted before the new
			// row is inserted. Columns missing from values therefore take their defaults and do
			// not keep the old values.
			rowId = writableDatabase().insertWithOnConflict(
					tableName, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLiteException sqliteexception) {
			throw sqliteexception;
		}
		return rowId;
	}

	/**
	 * Fires select query by taking arguments
	 * 
	 * @param QUERY
	 *            - query statement
	 * @param params
	 *            - query parameter
	 * @return - resultset
	 */
	protected synchronized Cursor rawQuery(String QUERY, String[] params) {
		// The caller owns the returned cursor and must close it. Methods are synchronized on this
		// engine instance only, so two engines can still run queries at the same time.
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(QUERY, params);
		return cursor;
	}

	/**
	 * Fires select query and returns data
	 * 
	 * @param QUERY
	 * @return
	 */
	protected synchronized Cursor rawQuery(String QUERY) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(QUERY, null);
		return cursor;
	}

	/**
	 * Deletes all rows of table. WARNING - USE WITH CAUTION !!
	 * 
	 * @return - number of rows affected
	 * @throws SQLiteException
	 */
	protected synchronized long delete() throws SQLiteException {
		int rowId = -1;
		try {
			// A null where clause removes every row. The return value is the number of rows
			// removed, not a row id.
			rowId = writableDatabase().delete(tableName, null, null);
		} catch (SQLiteException sqliteexception) {
			throw sqliteexception;
		}
		return rowId;
	}

	/**
	 * Deletes record from table by filter _id
	 * 
	 * @param values
	 *            - ContentValues
	 * @return - number of rows affected
	 * @throws SQLiteException
	 */
	protected synchronized long delete(ContentValues values)
			throws SQLiteException {
		int rowId = -1;
		try {
			// values must contain "_id". If it is absent, getAsLong yields null and the toString
			// call throws NullPointerException.
			rowId = writableDatabase().delete(tableName, "_id=?",
					new String[] { values.getAsLong("_id").toString() });
		} catch (SQLiteException sqliteexception) {
			throw sqliteexception;
		}
		return rowId;
	}

	/**
	 * Deletes record from table by filter conditions
	 * 
	 * @param WHERECONDITION
	 *            - where condition
	 * @param params
	 *            - where condition values
	 * @return - number of rows affected
	 * @throws SQLiteException
	 */
	protected synchronized long delete(String WHERECONDITION, String[] params)
			throws SQLiteException {
		int rowId = -1;
		try {
			// A null WHERECONDITION deletes every row in the table, the same as delete().
			rowId = writableDatabase().delete(tableName, WHERECONDITION,
					params);
		} catch (SQLiteException sqliteexception) {
			throw sqliteexception;
		}
		return rowId;
	}

	/**
	 * Updates record
	 * 
	 * @param values
	 *            - ContentValues
	 * @param WHERECONDITION
	 *            - where condition
	 * @param params
	 *            - where condition values
	 * @return - number of rows affected
	 * @throws SQLiteException
	 */
	protected synchronized long update(ContentValues values,
			String WHERECONDITION, String[] params) throws SQLiteException {
		int rowId = -1;
		try {
			// A null WHERECONDITION applies values to every row. The count of changed rows is
			// returned.
			rowId = writableDatabase().update(tableName, values,
					WHERECONDITION, params);
		} catch (SQLiteException sqliteexception) {
			throw sqliteexception;
		}
		return rowId;
	}

	/**
	 * Returns all records from table
	 * 
	 * @return - Cursor of all records
	 * @throws SQLiteException
	 */
	protected synchronized Cursor getAllData(String colNames []) throws SQLiteException
	{
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		android.database.Cursor cursor = database.query(tableName,
				colNames, null, null, null, null, null);
		return cursor;
	}

	/**
	 * Returns all records from table depends on search conditions
	 * 
	 * @param columns
	 *            - columns to return from resultset
	 * @param WHERECONDITION
	 *            - where condition
	 * @param params
	 *            - where condition values
	 * @param orderBy
	 *            - order by condition
	 * @return - cursor object
	 * @throws SQLiteException
	 */
	protected synchronized Cursor getSearchData(String columns[],
			String WHERECONDITION, String params[], String orderBy)
			throws SQLiteException
	{
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		android.database.Cursor cursor = database.query(tableName, columns,
				WHERECONDITION, params, null, null, orderBy);
		return cursor;
	}

	/**
	 * Returns all records from table depends on search conditions and in
	 * specific order
	 * 
	 * @param colName
	 *            - all columns who's data needed to populate
	 * @param colNames1
	 *            - columns to return from resultset
	 * @param WHERECONDITION
	 *            - where condition
	 * @param params
	 *            - where condition values
	 * @param orderBy
	 *            - order by condition
	 * @return - cursor object
	 * @throws SQLiteException
	 */
	protected synchronized Cursor getSearchData(String colName[],
			String colNames1[], String WHERECONDITION, String params[],
			String orderBy) throws SQLiteException
	{
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		android.database.Cursor cursor = database.query(tableName, colNames1,
				WHERECONDITION, params, null, null, orderBy);
		return cursor;
	}

    	/**
	 * Used to return specific columns from result set with distinct or all
	 * option on given filter conditions
	 * 
	 * @param distinct
	 *            - either distinct or all
	 * @param selections
	 *            - columns data to return from resultset
	 * @param filters
	 *            - where condition
	 * @param params
	 *            - where condition values
	 * @param groupby
	 *            - group by condition
	 * @param order
	 *            - order by condition
	 * @return - cursor object
	 * @throws SQLiteException
	 */
	protected synchronized Cursor getSearchData(boolean distinct,
			String selections[], String filters, String params[],
			String groupby, String order) throws SQLiteException
	{
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// groupby is passed through, while having and limit are always null.
		android.database.Cursor cursor = database.query(distinct, tableName,
				selections, filters, params, groupby, null, order, null);
		return cursor;
	}

	
	/**
	 * Parses Cursor and returns data in Object format inherited from EpubModel
	 * @param cursor Cursor obtained  after firing select query
         * @return Entity object built from Cursor object.
	 */
	protected abstract EpubModel cursorToObj(Cursor cursor);

	/**
	 * Closes Database Connection
	 */
	public synchronized void close()
	{
		// The cached handle is closed first, then the helper that opens handles for the read
		// methods.
		database.close();
                dbHelper.close();
	}

        /**
         * Goes through the writable handle. execSQL returns no rows, so SELECT statements belong
         * in rawQuery.
         */
        protected synchronized void execQuery(String query) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.execSQL(query);
        }
}
