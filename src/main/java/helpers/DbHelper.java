/*
 * Keeps the app's local SQLite store in five tables: one for user settings, one for per-video
 * resume positions, and channel, genre and programme-guide caches. Settings and resume positions
 * are upserted by a select-then-update-or-insert pattern, while channels and genres are replaced
 * wholesale and guide rows are replaced per channel, each batch inside one transaction. The
 * readers turn rows into JSONObject instances wrapped in ValueObjectBase, reading columns by
 * position, so they depend on the column order of the CREATE statements. Any change of
 * DATABASE_VERSION, up or down, drops and recreates every table, so all cached and saved data is
 * lost.
 */
package helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavarix.iptv.ValueObjectBase;
import com.quavarix.iptv.sqlite.models.SettingsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    public static final int DATABASE_VERSION = 8;

    // Database Name
    public static final String DATABASE_NAME = "quavarixIpTv.Db";

    /**
     * getSettings reads only the first row, so the app works with one settings row at a time.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE AppSettings (" +
                    "UserId INTEGER PRIMARY KEY, " +
                    "DeviceId TEXT," +
                    "GcmId TEXT, " +
                    "LastAuth INTEGER," +
                    "UserName TEXT, " +
                    "Password TEXT," +
                    "PrefString TEXT," +
                    "NickName TEXT," +
                    "ApiKey TEXT)";
    /**
     * VideoId has no unique constraint; saveVideoInfo keeps one row per video by checking for an
     * existing row before inserting.
     */
    private static final String SQL_CREATE_VIDEO_INFO =
            "CREATE TABLE VideoPlayInfo (" +
                    "VideoId TEXT, " +
                    "LastSeek INTEGER, " +
                    "LastUpdate INTEGER)";

    private static final String SQL_DELETE_VIDEO_INFO =
            "DROP TABLE IF EXISTS VideoPlayInfo";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS AppSettings";

    public static final String CHANNEL_TABLE = "channels";
    public static final String GENRE_TABLE = "genre";
    public static final String EPG_TABLE = "epg";

    // Logcat tag
    private static final String LOG = "DatabaseHelper";

    /**
     * getChannelsByGenre reads SELECT * by position: id 0, list_id 1, genre_id 2, label 3,
     * description 4, locked 5, favorite 6, number 7, thumbnail 8, url 9, is_allowed 10, backup_url
     * 11, so inserting or reordering columns here shifts those reads.
     */
    private static final String CREATE_CHANNEL_TABLE = "create table " + CHANNEL_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "list_id INTEGER, "
            + "genre_id INTEGER, "
            + "label TEXT, "
            + "description TEXT, "
            + "locked INTEGER, "
            + "favorite INTEGER, "
            + "number INTEGER, "
            + "thumbnail TEXT, "
            + "url TEXT, "
            + "is_allowed INTEGER, "
            + "backup_url TEXT, "
            + "created_at DATETIME)";

    /**
     * getGenreList reads by position: id 0, label 1, description 2, list_id 3, display_order 4,
     * parent_id 5, thumbnail 6, flag 7, created_at 8.
     */
    private static final String CREATE_GENRE_TABLE = "create table " + GENRE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "label TEXT, "
            + "description TEXT, "
            + " list_id INTEGER, "
            + "display_order INTEGER, "
            + "parent_id INTEGER, "
            + "thumbnail TEXT, "
            + "flag TEXT, "
            + " created_at DATETIME)";

    /**
     * epg_date holds "yyyy-MM-dd HH:mm:ss" text, a form SQLite's strftime can parse in getEPG and
     * getNowPlaying; label sits at position 1.
     */
    private static final String CREATE_EPG_TABLE = "create table " + EPG_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "label TEXT, "
            + "list_id INTEGER, "
            + "channel_id INTEGER, "
            + "epg_date DATETIME)";

    public DbHelper(Context context) {
        // A null cursor factory selects the default cursor, and DATABASE_VERSION decides whether
        // onCreate, onUpgrade or onDowngrade runs on first open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_VIDEO_INFO);
        db.execSQL(CREATE_CHANNEL_TABLE);
        db.execSQL(CREATE_GENRE_TABLE);
        db.execSQL(CREATE_EPG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_DELETE_VIDEO_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GENRE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EPG_TABLE);
        // create new tables
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a lower version; here a downgrade
        // rebuilds the schema the same way an upgrade does.
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Opening a readable handle just to close it is harmless, since any later getReadableDatabase
     * or getWritableDatabase call reopens the database.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public void deleteVideoInfo() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("VideoPlayInfo", null, null);


    }

    /**
     * Upserts the resume position for one video; e.g. saving ("abc", 1000) twice leaves one row
     * with LastSeek 1000 and LastUpdate set to the latest epoch milliseconds.
     */
    public void saveVideoInfo(String videoId, int position) {
        SQLiteDatabase database = this.getWritableDatabase();
        // The cursor only serves to test whether a row for this video already exists.
        Cursor cur = database.rawQuery("SELECT * FROM VideoPlayInfo WHERE VideoId = ?", new String[]{videoId});
        ContentValues values = new ContentValues();
        values.put("VideoId", videoId);
        values.put("LastSeek", position);
        values.put("LastUpdate", System.currentTimeMillis());
        if (cur != null && cur.getCount() > 0) {
            database.update("VideoPlayInfo", values, "VideoId  = ?", new String[]{videoId});
        } else {
            database.insert("VideoPlayInfo", null, values);
        }
        // The size check that follows wipes every row, including the one just written, so that
        // video's position reads back as 0 afterwards.
        cur.close();
        // keep the table small by clearing it once it grows past 500 rows
        if (DatabaseUtils.queryNumEntries(database, "VideoPlayInfo") > 500)
            deleteVideoInfo();
    }

    /**
     * Returns 0 both when no row exists and when the stored position is 0, so a caller cannot tell
     * the two apart.
     */
    public int getSeek(String videoId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cur = database.rawQuery("SELECT * FROM VideoPlayInfo WHERE VideoId = ? Limit 1", new String[]{videoId});
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            int seek = cur.getInt(cur.getColumnIndex("LastSeek"));
            cur.close();
            return seek;
        }
        cur.close();
        return 0;
    }


    /**
     * The existing row is found by the userId argument but overwritten with
     * settingsModel.getUserId(), so if the two differ the row's UserId changes to the model's
     * value.
     */
    public void saveUpdateSettings(int userId, SettingsModel settingsModel) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cur = database.rawQuery("SELECT * FROM AppSettings WHERE UserId = " + userId, null);
        ContentValues values = new ContentValues();
        values.put("UserId", settingsModel.getUserId());
        values.put("UserName", settingsModel.getUserName());
        values.put("Password", settingsModel.getPassword());
        values.put("LastAuth", settingsModel.getLastAuth());
        values.put("DeviceId", settingsModel.getDeviceId());
        values.put("PrefString", settingsModel.getPrefString());
        values.put("NickName", settingsModel.getNickName());
        values.put("GcmId", settingsModel.getGcmId());
        values.put("ApiKey", settingsModel.getApiKey());
        if (cur != null && cur.getCount() > 0) {
            database.update("AppSettings", values, "UserId  = ?", new String[]{String.valueOf(userId)});
        } else {
            database.insert("AppSettings", null, values);
        }
        cur.close();
    }

    /**
     * With the table empty, getSettings reports UserId 0 and LastAuth 0.
     */
    public void deleteSettings() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("AppSettings", null, null);
    }


    /**
     * With no ORDER BY, the first row is whichever SQLite returns first; an empty table yields a
     * fresh model with UserId and LastAuth set to 0 and every other field left at the model's
     * defaults.
     */
    public SettingsModel getSettings() {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor rs = database.rawQuery("SELECT * FROM AppSettings Limit 1", null);
        SettingsModel settingsTable = new SettingsModel();
        if (rs != null && rs.getCount() > 0) {
            rs.moveToFirst();
            settingsTable.setUserId(rs.getInt(rs.getColumnIndex("UserId")));
            settingsTable.setUserName(rs.getString(rs.getColumnIndex("UserName")));
            settingsTable.setPassword(rs.getString(rs.getColumnIndex("Password")));
            settingsTable.setGcmId(rs.getString(rs.getColumnIndex("GcmId")));
            settingsTable.setLastAuth(rs.getLong(rs.getColumnIndex("LastAuth")));
            settingsTable.setDeviceId(rs.getString(rs.getColumnIndex("DeviceId")));
            settingsTable.setPrefString(rs.getString(rs.getColumnIndex("PrefString")));
            settingsTable.setNickName(rs.getString(rs.getColumnIndex("NickName")));
            settingsTable.setApiKey(rs.getString(rs.getColumnIndex("ApiKey")));

        } else {
            settingsTable.setUserId(0);
            settingsTable.setLastAuth(0);
        }
        rs.close();
        return settingsTable;
    }


    /*
     *
     *
     * Channels
     *
     * */


    public void deleteChannels() {

        // AUTOINCREMENT ids start at 1, so "id > 0" matches every row; VACUUM then shrinks the
        // file, and because SQLite refuses VACUUM inside a transaction it must run before
        // insertChannels begins its own.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CHANNEL_TABLE, "id > ?",
                new String[]{"0"});
        db.execSQL("VACUUM");

    }

    /**
     * The old rows are deleted outside the transaction, so if an insert later fails and the
     * transaction rolls back, the table is left empty rather than restored.
     */
    public void insertChannels(List<ValueObjectBase> list) {

        //Delete EXISTING ENTRIES
        deleteChannels();

        SQLiteDatabase db = this.getWritableDatabase();

        // Grouping every insert in one transaction commits them together; endTransaction without
        // setTransactionSuccessful rolls the batch back.
        db.beginTransaction();
        try {

            // One ContentValues is reused for every row; each iteration puts all eleven keys, so
            // no value leaks from the previous row, and a key set only for some rows would need
            // clearing first.
            ContentValues contentValues = new ContentValues();

            //INSERTING NEW ENTRIES
            for (ValueObjectBase param : list) {
                contentValues.put("label", param.getLabel());
                contentValues.put("number",param.getChannelNo());
                contentValues.put("description", param.getMessage());
                contentValues.put("locked", 0);
                contentValues.put("favorite", 0);
                // list_id holds getID(), which getAllChannels groups by and both channel readers
                // return as "id".
                contentValues.put("list_id", param.getID());
                contentValues.put("genre_id", param.getCategoryId());
                contentValues.put("is_allowed", 1);
                contentValues.put("thumbnail", param.getThumbnail());
                contentValues.put("url", param.getPlayURL());
                contentValues.put("backup_url", param.getBackupURL());
                contentValues.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date()));
                db.insert(CHANNEL_TABLE, null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }



    }


    /**
     * ORDERBY is pasted into the SQL as raw text, so it must be a valid ORDER BY expression.
     * labelPattern is bound as a LIKE pattern, and the caller supplies the wildcards, for example
     * "%news%". Rows sharing a list_id collapse to one. Column indexes below follow the SELECT list.
     */
    public ArrayList<ValueObjectBase> getAllChannels(String ORDERBY, String labelPattern) {
        ArrayList<ValueObjectBase> datalist = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        // With GROUP BY list_id and no aggregates, SQLite takes the non-grouped columns from one
        // row of each group, so duplicate channel entries collapse to a single item.
        Cursor cur = db.rawQuery(
                "SELECT list_id, label, description,thumbnail,number, url, backup_url " +
                        " FROM " + CHANNEL_TABLE +
                        " where label like ? "+
                        " group by list_id " +
                        " ORDER BY " + ORDERBY, new String[]{labelPattern});
        JSONObject obj;
        // A JSONException skips only the current row; the loop carries on with the next one.
        while (cur.moveToNext()) {
            obj = new JSONObject();
            try {
                obj.put("title", cur.getString(1));
                obj.put("description", cur.getString(2));
                obj.put("thumbnail", cur.getString(3));
                obj.put("className", "com.quavarix.iptv.VideoPlayer");
                obj.put("id", cur.getString(0));
                obj.put("channelNumber", cur.getInt(4));
                obj.put("flag", "tvleaf");
                // jsonObj is the two-character string "{}", not a nested JSON object.
                obj.put("jsonObj", "{}");
                obj.put("securePlayUrl", cur.getString(5));
                obj.put("failoverPlayUrl", cur.getString(6));
                datalist.add(new ValueObjectBase(obj));

            } catch (JSONException ignore) {
            }

        }
        if (cur != null && !cur.isClosed())
            cur.close();

        return datalist;
    }

    /**
     * Unlike getAllChannels there is no GROUP BY, so a channel inserted twice under this genre
     * appears twice; ORDERBY is still pasted in as raw SQL text, and genreId and labelPattern are
     * bound.
     */
    public ArrayList<ValueObjectBase> getChannelsByGenre(String genreId, String ORDERBY, String labelPattern) {
        ArrayList<ValueObjectBase> datalist = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cur = db.rawQuery(
                "SELECT " +
                        " * " +
                        " FROM " + CHANNEL_TABLE
                        + " where genre_id=? " +
                        "and label like ? " +
                        " ORDER BY " + ORDERBY, new String[]{genreId, labelPattern});
        JSONObject obj;
        while (cur.moveToNext()) {
            obj = new JSONObject();
            try {
                // Indexes follow CREATE_CHANNEL_TABLE: 3 label, 4 description, 8 thumbnail, 1
                // list_id, 7 number, 9 url, 11 backup_url.
                obj.put("title", cur.getString(3));
                obj.put("description", cur.getString(4));
                obj.put("thumbnail", cur.getString(8));
                obj.put("className", "com.quavarix.iptv.VideoPlayer");
                obj.put("id", cur.getString(1));
                obj.put("channelNumber",cur.getInt(7));
                obj.put("flag", "tvleaf");
                obj.put("jsonObj", "{}");
                obj.put("securePlayUrl", cur.getString(9));
                obj.put("failoverPlayUrl", cur.getString(11));

                datalist.add(new ValueObjectBase(obj));

            } catch (JSONException ignore) {
            }
        }
        if (cur != null && !cur.isClosed())
            cur.close();

        return datalist;
    }
    /*
     *
     *
     * Genres
     *
     * */

    public void deleteGenre() {

        // Same full clear and VACUUM as deleteChannels, which is why it runs before insertGenre
        // starts its transaction.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(GENRE_TABLE, "id > ?",
                new String[]{"0"});
        db.execSQL("VACUUM");

    }

    /**
     * Replaces the whole genre table in one transaction; the deletion runs first and outside it,
     * as in insertChannels.
     */
    public void insertGenre(List<ValueObjectBase> list) {

        //Delete EXISTING ENTRIES
        deleteGenre();

        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {

            ContentValues contentValues = new ContentValues();

            //INSERTING NEW ENTRIES
            for (ValueObjectBase params : list) {
                contentValues.put("label", params.getLabel());
                // getChannelNo supplies display_order, the sort key in getGenreList, and
                // getCategoryId below supplies parent_id, its filter.
                contentValues.put("display_order",params.getChannelNo());
                contentValues.put("description", params.getMessage());
                contentValues.put("list_id", params.getID());
                contentValues.put("parent_id", params.getCategoryId());
                contentValues.put("thumbnail", params.getThumbnail());
                contentValues.put("flag", params.getFlag());
                contentValues.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date()));
                db.insert(GENRE_TABLE, null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }


    /**
     * parent_id arrives as text, but the column's INTEGER affinity makes SQLite compare "5" as the
     * number 5; rows come back sorted by display_order.
     */
    public ArrayList<ValueObjectBase> getGenreList(String parent_id) {
        ArrayList<ValueObjectBase> datalist = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cur = db.rawQuery(
                "SELECT " +
                        " * " +
                        " FROM " + GENRE_TABLE
                        + " where parent_id=? " +
                        " ORDER BY display_order", new String[]{parent_id});
        JSONObject obj;
        while (cur.moveToNext()) {
            obj = new JSONObject();
            try {
                obj.put("title", cur.getString(1));
                obj.put("description", cur.getString(2));
                obj.put("thumbnail", cur.getString(6));
                obj.put("className", "com.quavarix.iptv.VideoPlayer");
                // Indexes follow CREATE_GENRE_TABLE: id is list_id (3), categoryId is parent_id
                // (5), flag is column 7.
                obj.put("id", cur.getString(3));
                obj.put("categoryId",cur.getInt(5));
                obj.put("flag", cur.getString(7));
                obj.put("jsonObj", "{}");


                datalist.add(new ValueObjectBase(obj));

            } catch (JSONException ignore) {
            }
        }
        if (cur != null && !cur.isClosed())
            cur.close();

        return datalist;
    }

    /*
   *
   *
   * EPG
   *
   * */

    public void deleteEPG(int ch_id) {

        // Removes only this channel's guide rows; other channels keep theirs.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(EPG_TABLE, "channel_id = ?",
                new String[]{"" + ch_id});

        db.execSQL("VACUUM");
    }

    /**
     * Each array element needs "EndTime", "Title" and "Id"; an element missing one or with an
     * unparseable time is skipped by the inner catch, and a null array just leaves the channel
     * with no guide rows.
     */
    public void insertEPG(JSONArray epg_array, int ch_id) {

        deleteEPG(ch_id);

        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            if (epg_array != null) {
                for (int i = 0; i < epg_array.length(); i++) {
                    try {
                        JSONObject params = epg_array.getJSONObject(i);
                        String time = params.getString("EndTime");
                        // Parsing serves only as validation: a ParseException jumps to the catch
                        // and the entry is not inserted.
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.replace("T", " "));
                        contentValues.put("label", params.getString("Title"));
                        contentValues.put("list_id", params.getString("Id"));
                        contentValues.put("channel_id", ch_id);
                        // The "T" between date and time becomes a space, giving the layout
                        // strftime expects in the readers.
                        contentValues.put("epg_date", time.replace("T", " "));
                        db.insert(EPG_TABLE, null, contentValues);
                    } catch (Exception ex) {
                    }

                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns up to 10 programme titles for the channel in insertion order, keeping rows whose end
     * time is after a cutoff.
     */
    public ArrayList<String> getEPG(int cid) {



        long longdate = System.currentTimeMillis() / 1000;
        // The cutoff is the current epoch seconds minus 5 * 3600 = 18000; e.g. now = 1,000,000
        // gives a cutoff of 982,000.
        longdate = longdate - 5 * 3600;
        ArrayList<String> epg = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();

        // strftime('%s', epg_date) turns the stored text into epoch seconds, reading it as UTC;
        // ORDER BY id follows the order of the source array.
        Cursor cur = db.rawQuery(
                "SELECT " +
                        " *, strftime('%s',epg_date) as t " +
                        " FROM " + EPG_TABLE
                        + " where channel_id = ? " +
                        "and strftime('%s',epg_date) > '" + longdate + "' " +
                        " ORDER BY id LIMIT 10", new String[]{cid + ""});

        while (cur.moveToNext()) {
            // Column 1 of the epg table is label, the programme title.
            epg.add(cur.getString(1));
        }
        if (cur != null && !cur.isClosed())
            cur.close();

        return epg;
    }


    /**
     * Returns the title of the first stored entry, by insertion order, whose end time is after the
     * same cutoff as getEPG, or "" when none qualifies; with LIMIT 1 the loop runs at most once.
     */
    public String getNowPlaying(int cid) {

        long longdate1 = System.currentTimeMillis() / 1000;
        longdate1 = longdate1 - 5 * 3600;
        SQLiteDatabase db = getReadableDatabase();

        Cursor cur = db.rawQuery(
                "SELECT " +
                        " *, strftime('%s',epg_date) as t " +
                        " FROM " + EPG_TABLE
                        + " where channel_id = ? " +
                        "and strftime('%s',epg_date) > '" + longdate1 + "' " +
                        " ORDER BY id LIMIT 1", new String[]{cid + ""});

        String epg = "";
        while (cur.moveToNext()) {
            epg = cur.getString(1);
        }
        if (cur != null && !cur.isClosed())
            cur.close();
        return epg;


    }

}
