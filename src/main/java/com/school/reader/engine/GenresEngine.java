/*
 * Gives public access to the "genres" table through EpubEngine's table-bound helpers, adds
 * genre-specific queries, and maps rows to Genre objects. Queries return open Cursors that the
 * caller closes, and cursorToList turns such a cursor into a list by calling cursorToObj for each
 * row. A genre with parent 0 is top level, a child genre stores its parent's _id, and genres under
 * the same parent are sorted by genre_order.
 */
package com.school.reader.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.school.reader.model.EpubModel;
import com.school.reader.model.Genre;

import java.util.ArrayList;

/**
 * Genre engine class to provide interface to all operations on Genres Table
 *
 */
public class GenresEngine extends EpubEngine
{
    /**
     * table name
     */
    private static final String TABLE_NAME = "genres";


    /**
     * Table columns
     */
    public static final String COLUMN_IDS[] =
    {
        "_id", "genre", "type", "parent", "genre_order"
    };

    /**
     * Enumeration which captures two types of genre 1 - Marathi genre 2 -
     * English Genre
     */
    public enum GENRE_TYPES
    {
        /**
         * The string each constant carries is the value stored in and matched against the type
         * column, so getMarathiGenres compares type='Marathi'.
         */
        MARATHI("Marathi"), ENGLISH("English");

        String genreType;

        GENRE_TYPES(String type)
        {
            genreType = type;
        }

        @Override
        public String toString()
        {
            return genreType;
        }
    };

    /**
     * Consructor
     * @param context
     */
    public GenresEngine(Context context)
    {
        super(context, TABLE_NAME);
    }

    @Override
    public EpubModel cursorToObj(Cursor cursor)
    {
        Genre genre = new Genre();
        // Each column is looked up by name from COLUMN_IDS, so the cursor must contain all five of
        // them; SELECT * and getAllGenres both supply them.
        genre.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_IDS[0])));
        genre.setGenre(cursor.getString(cursor.getColumnIndex(COLUMN_IDS[1])));
        genre.setType(cursor.getString(cursor.getColumnIndex(COLUMN_IDS[2])));
        genre.setParent(cursor.getLong(cursor.getColumnIndex(COLUMN_IDS[3])));
        genre.setGenreOrder(cursor.getInt(cursor.getColumnIndex(COLUMN_IDS[4])));
        return genre;


    }

    public ArrayList<Genre> cursorToList(Cursor cursor)
    {
        ArrayList<Genre> genList = new ArrayList<Genre>();
        // moveToNext starts from the cursor's current position, so a fresh cursor yields every row
        // while an already advanced one yields only the remaining rows; the cursor is left open
        // for the caller.
        while (cursor.moveToNext())
        {
        	genList.add((Genre) cursorToObj(cursor));
        }
        return genList;
    }

    /**
     * These overrides only widen the protected base methods to public; they return the base
     * class's row id or affected-row count unchanged.
     */
    @Override
    public long insert(ContentValues values)
    {
        return super.insert(values);
    }

    @Override
    public long insertOrReplace(ContentValues values)
    {
        return super.insertOrReplace(values);
    }

    @Override
    public long delete(ContentValues values)
    {
        return super.delete(values);
    }

    /**
     * Method to return all genres from genres table
     * @return
     */
    public Cursor getAllGenres()
    {
        return super.getAllData(COLUMN_IDS);
    }

    /**
     * Method to return top level Marathi Genres
     * @return cursor of top level Marathi genres
     */
    public Cursor getMarathiGenres(int limit)
    {
        String QUERY = null;
        // A positive limit caps the row count, e.g. limit 5 ends the query with "ASC LIMIT 5",
        // while zero or a negative limit returns every top-level Marathi genre.
        if (limit > 0)
        {
            QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IDS[2] + "='"
                    + GENRE_TYPES.MARATHI.toString() + "'" + " AND " + COLUMN_IDS[3] + "=0 ORDER BY " + COLUMN_IDS[4] + " ASC LIMIT " + limit;
        }
        else
        {
            QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IDS[2] + "='"
                    + GENRE_TYPES.MARATHI.toString() + "'" + " AND " + COLUMN_IDS[3] + "=0 ORDER BY " + COLUMN_IDS[4] + " ASC";
        }

        return rawQuery(QUERY);
    }

    /**
     * Method to return top level English Genres
     * @return cursor of top level English genres
     */
    public Cursor getEnglishGenres(int limit)
    {
        String QUERY = null;
        // Same query shape as getMarathiGenres, but it matches type 'English'.
        if (limit > 0)
        {
            QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IDS[2] + "='"
                    + GENRE_TYPES.ENGLISH.toString() + "'" + " AND " + COLUMN_IDS[3] + "=0 ORDER BY " + COLUMN_IDS[4] + " ASC LIMIT " + limit;
        }
        else
        {
            QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IDS[2] + "='"
                    + GENRE_TYPES.ENGLISH.toString() + "'" + " AND " + COLUMN_IDS[3] + "=0 ORDER BY " + COLUMN_IDS[4] + " ASC";
        }
        return rawQuery(QUERY);
    }

    /**
     * 返回所有子分类
     * 
     * @param parentId
     * 
     * @return
     */
    public Cursor getSubGenres(long parentId)
    {
        String QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IDS[3] + "=" + parentId + " ORDER BY " + COLUMN_IDS[4] + " ASC";
        Cursor cursor = rawQuery(QUERY);
        // An empty result is closed here and reported as null rather than as an empty cursor, so
        // callers must null-check the result and close any cursor they receive.
        if (cursor != null && cursor.getCount() > 0)
        {
            return cursor;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return null;
    }
    
    /**
     * 判断是否有绑定的子分类
     * 
     * @param parentId
     * 
     * @return
     */
    public boolean isSubGenresPresent(long parentId)
    {
        String QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IDS[3] + "=" + parentId;
        Cursor cursor = rawQuery(QUERY);
        // Only the row count matters, e.g. parentId 3 with two child rows gives true; the cursor
        // is closed before returning.
        boolean present = (cursor != null && cursor.getCount() > 0);
        if (cursor != null)
        {
            cursor.close();
        }
        return present;
    }
}
