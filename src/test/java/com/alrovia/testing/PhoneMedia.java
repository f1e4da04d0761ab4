package com.alrovia.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The phone's media store (authority "media", see {@link ShadowPhonePackages}): the pictures,
 * videos and sound recordings on the card, in the columns of MediaStore's images, video and audio
 * tables, with the selections and orders the app asks for. The card holds a few pictures and a
 * short video the phone took before (DCIM/Camera); the scanner (MediaScannerConnection) adds a
 * file the app wrote. The host's media are made here: plain pictures as JPEG, and short clips as
 * MP4 (one JPEG frame) or 3GP sound (AMR frames of silence).
 */
public class PhoneMedia extends ContentProvider {

	private static final String[] TABLES = {"images", "video", "audio"};
	private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
			+ " title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
			+ " bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER";
	/** The pictures the phone holds: their colours (sky, meadow, sunset, sea). */
	private static final int[] PICTURES = {0x87ceeb, 0x6b8e23, 0xff8c42, 0x1e6091};

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String t : TABLES) {
			db.execSQL("CREATE TABLE " + t + " (" + COLUMNS + ")");
		}
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		try {
			for (int i = 0; i < PICTURES.length; i++) {
				File f = new File(camera, "IMG_2024060" + (i + 1) + "_0930" + i + ".jpg");
				Files.write(f.toPath(), jpeg(640, 480, PICTURES[i]));
				scan(f);
			}
			File clip = new File(camera, "VID_20240605_1015.mp4");
			Files.write(clip.toPath(), clip(true, 3000));
			scan(clip);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the card's media", e);
		}
		return true;
	}

	/** The scanner's call (MediaStore.scanFile): the file is added to its table, its URI answered. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
		}
		return out;
	}

	/** Adds the file to the table of its kind (a clip with a picture track is a video). */
	private Uri scan(File f) {
		if (!f.isFile()) {
			return null;
		}
		String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		byte[] head;
		try {
			head = Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			return null;
		}
		boolean picture = Arrays.asList("jpg", "jpeg", "png", "gif").contains(ext);
		boolean video = !picture && new String(head, java.nio.charset.StandardCharsets.ISO_8859_1).contains("vide");
		String table = picture ? "images" : video ? "video" : "audio";
		ContentValues v = new ContentValues();
		v.put("_data", f.getAbsolutePath());
		v.put("_display_name", name);
		v.put("title", name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')));
		v.put("mime_type", (picture ? "image/" : video ? "video/" : "audio/")
				+ (ext.equals("jpg") ? "jpeg" : ext.equals("3gp") && !video ? "3gpp" : ext));
		v.put("_size", f.length());
		v.put("date_added", f.lastModified() / 1000);
		v.put("date_modified", f.lastModified() / 1000);
		v.put("datetaken", f.lastModified());
		v.put("bucket_id", String.valueOf(f.getParent().toLowerCase(Locale.ROOT).hashCode()));
		v.put("bucket_display_name", f.getParentFile().getName());
		if (picture || video) {
			v.put("width", picture ? 640 : 320);
			v.put("height", picture ? 480 : 240);
		}
		if (!picture) {
			v.put("duration", Launcher.duration(head));
		}
		db.delete(table, "_data=?", new String[] {f.getAbsolutePath()});
		return ContentUris.withAppendedId(Uri.parse("content://media/external/" + table + "/media"), db.insert(table, null, v));
	}

	/** The table of a URI (content://media/external/images/media[/ID]), and the row's id if it names one. */
	private static String table(Uri uri) {
		for (String t : TABLES) {
			if (uri.getPathSegments().contains(t)) {
				return t;
			}
		}
		return "images";
	}

	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+")) {
			return selection;
		}
		return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
	}

	// ---------------------------------------------------------------- the host's media

	/** A plain picture as a JPEG: a sky over ground of the given colour, with a sun. */
	public static byte[] jpeg(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xdbeefa));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(rgb));
		g.fillRect(0, h * 3 / 5, w, h);
		g.setColor(new Color(0xffd34e));
		g.fillOval(w * 2 / 3, h / 8, Math.min(w, h) / 5, Math.min(w, h) / 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * A short clip of the given length: an MP4 whose one picture (a JPEG, 320x240) lasts it, or a
	 * 3GP sound of AMR frames of silence (20 ms each).
	 */
	public static byte[] clip(boolean video, int millis) {
		int frames = Math.max(1, millis / 20), w = video ? 320 : 0, h = video ? 240 : 0;
		byte[] data = video ? jpeg(w, h, PICTURES[0]) : new byte[frames];
		if (!video) {
			Arrays.fill(data, (byte) 0x7c); // an AMR frame with no sound data
		}
		int samples = video ? 1 : frames, scale = video ? 1000 : 8000, delta = video ? millis : 160;
		byte[] ftyp = box("ftyp", ascii("isom"), n(4, 512), ascii("isomiso2mp413gp4"));
		byte[] entry = video
				? box("mp4v", n(6, 0), n(2, 1), n(16, 0), n(2, w), n(2, h), n(4, 0x480000), n(4, 0x480000), n(4, 0), n(2, 1),
						n(32, 0), n(2, 0x18), n(2, 0xffff), full("esds", 0, descriptor(3, n(2, 1), n(1, 0),
								descriptor(4, n(1, 0x6c), n(1, 0x11), n(3, 0), n(4, 0), n(4, 0)), descriptor(6, n(1, 2)))))
				: box("samr", n(6, 0), n(2, 1), n(8, 0), n(2, 1), n(2, 16), n(4, 0), n(4, 8000L << 16),
						box("damr", ascii("host"), n(1, 0), n(2, 0x81ff), n(1, 0), n(1, 1)));
		byte[] stbl = box("stbl", full("stsd", 0, n(4, 1), entry), full("stts", 0, n(4, 1), n(4, samples), n(4, delta)),
				full("stsc", 0, n(4, 1), n(4, 1), n(4, samples), n(4, 1)),
				full("stsz", 0, n(4, video ? data.length : 1), n(4, samples)), full("stco", 0, n(4, 1), n(4, ftyp.length + 8)));
		byte[] minf = box("minf", video ? full("vmhd", 1, n(8, 0)) : full("smhd", 0, n(4, 0)),
				box("dinf", full("dref", 0, n(4, 1), full("url ", 1))), stbl);
		byte[] mdia = box("mdia", full("mdhd", 0, n(8, 0), n(4, scale), n(4, (long) samples * delta), n(2, 0x55c4), n(2, 0)),
				full("hdlr", 0, n(4, 0), ascii(video ? "vide" : "soun"), n(12, 0), ascii("host\0")), minf);
		byte[] matrix = concat(n(4, 0x10000), n(12, 0), n(4, 0x10000), n(12, 0), n(4, 0x40000000));
		byte[] trak = box("trak", full("tkhd", 3, n(8, 0), n(4, 1), n(4, 0), n(4, millis), n(8, 0), n(4, 0),
				n(2, video ? 0 : 0x100), n(2, 0), matrix, n(4, (long) w << 16), n(4, (long) h << 16)), mdia);
		byte[] moov = box("moov", full("mvhd", 0, n(8, 0), n(4, 1000), n(4, millis), n(4, 0x10000), n(2, 0x100), n(10, 0),
				matrix, n(24, 0), n(4, 2)), trak);
		return concat(ftyp, box("mdat", data), moov);
	}

	private static byte[] box(String type, byte[]... parts) {
		byte[] body = concat(parts);
		return concat(n(4, body.length + 8), ascii(type), body);
	}

	private static byte[] full(String type, int flags, byte[]... parts) {
		return box(type, concat(n(4, flags), concat(parts)));
	}

	private static byte[] descriptor(int tag, byte[]... parts) {
		byte[] body = concat(parts);
		return concat(n(1, tag), n(1, body.length), body);
	}

	/** The value in the given number of bytes, big-endian. */
	private static byte[] n(int bytes, long value) {
		byte[] b = new byte[bytes];
		for (int i = bytes - 1; i >= 0 && i >= bytes - 8; i--, value >>>= 8) {
			b[i] = (byte) value;
		}
		return b;
	}

	private static byte[] ascii(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
