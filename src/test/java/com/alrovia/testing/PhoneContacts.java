package com.alrovia.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The phone's contacts (authority "com.android.contacts", see {@link ShadowPhonePackages}): a few
 * people with their phone numbers, as ContactsContract's phone rows (data/phones). Some carry the
 * numbers of the stand-in server's users (stubs/server/data/users.json), some are no users.
 */
public class PhoneContacts extends ContentProvider {

	/** Name and number, as the phone's owner saved them. */
	private static final String[][] PEOPLE = {
			{"王同学", "13900000002"}, // 考研人 (kaoyan2024)
			{"李明", "13700000003"}, // 手机用户0003
			{"赵老师", "+8613600000021"}, // 题库考生21 (tkexam21)
			{"张阿姨", "13512345678"},
			{"快递", "13811112222"},
	};

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " display_name TEXT, data1 TEXT, data2 INTEGER, photo_id INTEGER, mimetype TEXT)");
		for (int i = 0; i < PEOPLE.length; i++) {
			ContentValues v = new ContentValues();
			v.put("contact_id", i + 1);
			v.put("raw_contact_id", i + 1);
			v.put("display_name", PEOPLE[i][0]);
			v.put("data1", PEOPLE[i][1]); // Phone.NUMBER
			v.put("data2", Phone.TYPE_MOBILE);
			v.put("photo_id", 0);
			v.put("mimetype", "vnd.android.cursor.item/phone_v2");
			db.insert("phones", null, v);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("phones", projection, selection, args, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/phone_v2";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
