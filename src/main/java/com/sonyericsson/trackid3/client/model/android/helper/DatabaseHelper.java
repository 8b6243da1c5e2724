package com.sonyericsson.trackid3.client.model.android.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Database table name constants
	 */
	public static final String TABLE_MATCH = "match";
	public static final String TABLE_TRACK = "track";
	public static final String TABLE_ALBUM = "album";
	public static final String TABLE_ARTIST = "artist";
	public static final String TABLE_ARTWORK = "coverart";
	public static final String TABLE_CONTENT_PROVIDER = "content_provider";
	public static final String TABLE_STORE = "store";

	/**
	 * Database name.
	 */
	private static final String DATABASE_NAME = "trackid3";

	/**
	 * Database version. When the table layout are changed in the database
	 * please increase the database version.
	 */
	public static final int DATABASE_VERSION = 5;

	/**
	 * The field is static, so one lock object is shared by every DatabaseHelper instance.
	 */
	public static Object MUTEX = new Object();

	/**
	 * Constructor. Simply calls super.
	 *
	 * @param ctx the context of the application.
	 */
	public DatabaseHelper(Context ctx) {
		// A null cursor factory makes SQLiteOpenHelper use its default cursors.
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates tables in the database.
	 *
	 * @param db a reference to the SQLite database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No foreign keys are declared, so the *_key columns are plain integers the database does
		// not check, and table creation order does not matter.
		db.execSQL(getMatchSql());
		db.execSQL(getTrackSql());
		db.execSQL(getAlbumSql());
		db.execSQL(getArtistSql());
		db.execSQL(getArtworkSql());
		db.execSQL(getContentProviderSql());
		db.execSQL(getStoreSql());
	}

	/**
	 * Drops (deletes) the old tables and calls onCreate() Upgrading is made
	 * simple, just delete all old types of matches when the database version has
	 * changed. This table just caches match items for faster loading. In all
	 * other cases this would be bad practice but in this case it is ok!
	 *
	 * @param db         a reference to the SQLite database.
	 * @param oldVersion the old database version.
	 * @param newVersion the new and up to date database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped whatever oldVersion is. For example, going from 4 to 5 removes
		// all seven tables and recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MATCH);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTWORK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_PROVIDER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE);
		// Any table added to onCreate must also get a DROP here, or it survives upgrades with its
		// old layout.
		onCreate(db);
	}

	/**
	 * Returns the create match table sql.
	 *
	 * @return a string including the SQL statement.
	 */
	private String getMatchSql() {
		StringBuffer sql = new StringBuffer();
		// IF NOT EXISTS skips tables that already exist. A column change only reaches existing
		// installs through a version bump and onUpgrade.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_MATCH).append("(");
		// The primary key is named _id because Android cursor adapters require a column with that
		// name.
		sql.append("_id integer primary key autoincrement, ");
		sql.append("match_id text, ");
		sql.append("match_date text, ");
		sql.append("match_track_key integer, ");
		sql.append("geo_longitude real, ");
		sql.append("geo_latitude real");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns the create track table sql.
	 *
	 * @return a string including the SQL statement.
	 */
	private String getTrackSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_TRACK).append("(");
		sql.append("_id integer primary key autoincrement, ");
		sql.append("track_id text, ");
		sql.append("track_public_id text, ");
		sql.append("track_no text, ");
		sql.append("track_title text, ");
		sql.append("track_provider text, ");
		sql.append("track_branding text, ");
		sql.append("track_rank integer, ");
		sql.append("track_spotify text, ");
		sql.append("track_pnid text, ");
		sql.append("track_isrc text, ");
		sql.append("track_user_rating integer, ");
		sql.append("track_community_rating integer, ");
		sql.append("track_album_key integer, ");
		sql.append("track_artist_key integer, ");
		sql.append("track_artwork_key integer, ");
		sql.append("track_content_provider_key integer, ");
		sql.append("track_favorite text ");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns the create album table sql.
	 *
	 * @return a string including the SQL statement.
	 */
	private String getAlbumSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_ALBUM).append("(");
		sql.append("_id integer primary key autoincrement, ");
		sql.append("album_id text, ");
		sql.append("album_label text, ");
		sql.append("album_year text, ");
		sql.append("album_title text ");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns the create content_provider table sql.
	 *
	 * @return a string including the SQL statement.
	 */
	private String getContentProviderSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CONTENT_PROVIDER).append("(");
		sql.append("_id integer primary key autoincrement, ");
		sql.append("content_provider_id text, ");
		sql.append("content_provider_title text ");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns the create artist table sql.
	 *
	 * @return a string including the SQL statement.
	 */
	private String getArtistSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_ARTIST).append("(");
		sql.append("_id integer primary key autoincrement, ");
		sql.append("artist_id text, ");
		sql.append("artist_title text ");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns the create coverart table sql.
	 *
	 * @return a string including the SQL statement.
	 */
	private String getArtworkSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_ARTWORK).append("(");
		sql.append("_id integer primary key autoincrement, ");
		sql.append("artwork_type text, ");
		sql.append("artwork_size text, ");
		sql.append("artwork_id text, ");
		sql.append("artwork_url text ");
		sql.append(")");
		return sql.toString();
	}
	/**
	 * Returns the create store table sql.
	 *
	 * @return a string including the SQL statement.
	 */
	private String getStoreSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_STORE).append("(");
		sql.append("_id integer primary key autoincrement, ");
		sql.append("store_name text, ");
		sql.append("store_type text, ");
		sql.append("store_extras text, ");
		sql.append("store_uri text, ");
		sql.append("store_href text, ");
		sql.append("store_title text ");
		sql.append(")");
		return sql.toString();
	}
}
