package com.zalbevo.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * A cache manager that help to store String, Bitmap and JSONObject.
 * Each entry can be kept:
 * 1. In memory: stored in a LruCache
 * 2. In storage: stored in the database, binaries on disk.
 * 3. Both: accessible in memory and also from database and disk.
 * </p>
 */
public class Cache {

    /**
     * The cache to store in LruCache and access by application
     */
    private LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(32){

    };
    /**
     * With no sizeOf override, LruCache counts entries: at most 128 strings here and 32 bitmaps
     * above, whatever their size.
     */
    private LruCache<String, String> mStringCache = new LruCache<String, String>(128){

    };
    private LruCache<String, JSONObject> mJsonCache = new LruCache<String, JSONObject>(128){

    };

    private String LOG_TAG = Cache.class.getSimpleName();

    private Context mContext;
    private DatabaseHelper mDatabaseHelper;

    /**
     * This suffix is appended to every stored key by mixKeyType, so a String and a JSONObject
     * saved under the same key get separate rows.
     */
    private static final int CACHE_TYPE_STRING = 0;
    private static final int CACHE_TYPE_BITMAP = 1;
    private static final int CACHE_TYPE_JSON = 2;

    /**
     * Text rows hold the value itself. Binary rows hold the MD5 file name of bytes kept on disk.
     */
    private static final int DATABASE_TYPE_STRING = 0;
    private static final int DATABASE_TYPE_BINARY = 1;

    /**
     * These are bit flags: MEMORY is 2, STORAGE is 4 and ALL is 6. The value is stored in the
     * option column, and a later load copies the entry into memory only if the MEMORY bit was set.
     */
    public static final int CACHE_SAVE_TYPE_MEMORY = 1 << 1;
    public static final int CACHE_SAVE_TYPE_STORAGE = 1 << 2;
    public static final int CACHE_SAVE_TYPE_ALL = (1 << 1) | (1 << 2);

    public static final int CACHE_TIME_APP_FOREVER = -2;

    public static final int TIME_DAY = 1000 * 60 * 60 * 24;
    public static final int TIME_HOUR = 1000 * 60 * 60;
    public static final int TIME_MINITE = 1000 * 60;
    public static final int TIME_SECOND = 1000;

    public Cache(Context ctx){
        mContext = ctx;
        // onUpgrade does nothing, so raising this version leaves the existing table unchanged.
        mDatabaseHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, 1);
        // Expiry is enforced only here, at construction. get methods never check outtime, so an
        // expired stored entry is still returned until the next Cache is created.
        cleanTimeout();
    }

    // ----------------for string cache-----------------

    public void put(String key, String value){
        // Memory only, so nothing reaches the database and the timeout has no effect.
        put(key, value, CACHE_TIME_APP_FOREVER, CACHE_SAVE_TYPE_MEMORY);
    }

    public void put(String key, String value, int timeout){
        put(key, value, timeout, CACHE_SAVE_TYPE_MEMORY);
    }

    public void put(String key, String value, int timeout, int type){
        if (key != null && value != null) {
            // The memory copy ignores the timeout; only the stored copy carries outtime.
            if ((type & CACHE_SAVE_TYPE_MEMORY) != 0)
                mStringCache.put(key, value);
            if ((type & CACHE_SAVE_TYPE_STORAGE) != 0){
                // A negative timeout such as CACHE_TIME_APP_FOREVER is stored as is and never
                // expires. Otherwise the value is an absolute time: timeout TIME_DAY at now T
                // stores T + 86,400,000.
                long outtime = timeout < 0 ? timeout : System.currentTimeMillis() + timeout;
                saveText(mixKeyType(key, CACHE_TYPE_STRING), value, type, outtime);
            }
        }
    }

    /**
     * To get the String cache in all.
     * @param key The key of your cache.
     * @return If there is no cached, it will return null.
     */
    public String getString(String key){
        if (key == null)
            return null;
        // Memory is checked first. On a miss the stored copy is loaded and put back in memory only
        // if it was saved with the MEMORY flag.
        String str = mStringCache.get(key);
        if (str == null){
            String realKey = mixKeyType(key, CACHE_TYPE_STRING);
            StringData data = loadString(realKey);
            if (data != null){
                str = data.data;
                if ((data.option & CACHE_SAVE_TYPE_MEMORY) != 0)
                    mStringCache.put(key, str);
            } else {
                str = null;
            }
        }
        return str;
    }

    /**
     * To remove the String cache in all.
     * @param key The key of the cache.
     * @return If you have not cached before it will return null. Otherwise, it will
     *         return your cached String.
     */
    public String removeString(String key){
        if (key == null)
            return null;
        // When there is no memory copy, the stored copy is read so it can be returned before the
        // row is deleted; the memory copy that reading puts back is dropped again.
        String str = mStringCache.remove(key);
        if (str == null){
            str = getString(key);
            mStringCache.remove(key);
        }
        String realKey = mixKeyType(key, CACHE_TYPE_STRING);
        removeText(realKey);
        return str;
    }

    // -----------------for bitmap cache-----------------

    public void put(String key, Bitmap value){
        put(key, value, CACHE_TIME_APP_FOREVER, CACHE_SAVE_TYPE_MEMORY);
    }

    public void put(String key, Bitmap value, int timeout){
        put(key, value, timeout, CACHE_SAVE_TYPE_MEMORY);
    }

    public void put(String key, Bitmap value, int timeout, int type){
        if (key != null && value != null){
            if ((type & CACHE_SAVE_TYPE_MEMORY) != 0)
                mBitmapCache.put(key, value);
            if ((type & CACHE_SAVE_TYPE_STORAGE) != 0){
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // JPEG at quality 80 is lossy and has no alpha channel, so a bitmap reloaded from
                // storage differs from the one put.
                value.compress(Bitmap.CompressFormat.JPEG, 80, output);
                byte[] binary = output.toByteArray();
                long outtime = timeout < 0 ? timeout : System.currentTimeMillis() + timeout;
                saveBinary(mixKeyType(key, CACHE_TYPE_BITMAP), binary, type, outtime);
            }
        }
    }

    public Bitmap getBitmap(String key){
        if (key == null)
            return null;
        Bitmap bitmap = mBitmapCache.get(key);
        if (bitmap == null){
            String realKey = mixKeyType(key, CACHE_TYPE_BITMAP);
            BinaryData data = loadByte(realKey);
            if (data != null){
                bitmap = BitmapFactory.decodeByteArray(data.data, 0, data.data.length);
                if ((data.option & CACHE_SAVE_TYPE_MEMORY) != 0)
                    mBitmapCache.put(key, bitmap);
            } else {
                bitmap = null; 
            }
        }
        return bitmap;
    }

    public Bitmap removeBitmap(String key){
        if (key == null)
            return null;
        Bitmap bitmap = mBitmapCache.remove(key);
        if (bitmap == null){
            bitmap = getBitmap(key);
            mBitmapCache.remove(key);
        }
        String realKey = mixKeyType(key, CACHE_TYPE_BITMAP);
        removeByte(realKey);
        return bitmap;
    }

    // -----------------for json cache-----------------

    public void put(String key, JSONObject value){
        put(key, value, CACHE_TIME_APP_FOREVER, CACHE_SAVE_TYPE_MEMORY);
    }

    public void put(String key, JSONObject value, int timeout){
        put(key, value, timeout, CACHE_SAVE_TYPE_MEMORY);
    }

    public void put(String key, JSONObject value, int timeout, int type){
        if (key != null && value != null) {
            if ((type & CACHE_SAVE_TYPE_MEMORY) != 0)
                mJsonCache.put(key, value);
            if ((type & CACHE_SAVE_TYPE_STORAGE) != 0){
                long outtime = timeout < 0 ? timeout : System.currentTimeMillis() + timeout;
                saveText(mixKeyType(key, CACHE_TYPE_JSON), value.toString(), type, outtime);
            }
        }
    }

    /**
     * To get the JSON cache in all.
     * @param key The key of your cache.
     * @return If there is no cache, it will return null. Otherwise it will
     *         return your cached JSONObject.
     */
    public JSONObject getJson(String key){
        if (key == null)
            return null;
        JSONObject json = mJsonCache.get(key);
        if (json == null){
            String realKey = mixKeyType(key, CACHE_TYPE_JSON);
            StringData data = loadString(realKey);
            if (data != null){
                try {
                    // On a parse failure the method returns null without removing the stored row.
                    json = new JSONObject(data.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                if ((data.option & CACHE_SAVE_TYPE_MEMORY) != 0)
                    mJsonCache.put(key, json);
            } else {
                json = null; 
            }
        }
        return json;
    }
    
    /**
     * To remove the JSON cache in all.
     * @param key The key of your cache.
     * @return If you have not cached before it will return null. Otherwise it will
     *         return your cached JSONObject.
     */
    public JSONObject removeJson(String key){
        if (key == null)
            return null;
        JSONObject json = mJsonCache.remove(key);
        if (json == null){
            json = getJson(key);
            mJsonCache.remove(key);
        }
        String realKey = mixKeyType(key, CACHE_TYPE_JSON);
        removeText(realKey);
        return json;
    }

    /**
     * Save text in database cache
     * @param key Your key
     * @param value Your text value
     * @param type Your saving type
     * @param outtime The outtime of your cache
     */
    private void saveText(String key, String value, int type, long outtime){
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase(); 
        // replace any earlier entry so lookups keep finding exactly one row
        db.delete(DATABASE_TABLE, "key=? and type=?", new String[]{key, String.valueOf(DATABASE_TYPE_STRING)});
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("option", type);
        values.put("outtime", outtime);
        values.put("type", DATABASE_TYPE_STRING);
        db.insert(DATABASE_TABLE, null, values);
    }

    /**
     * Save binaries in database cache
     * @param key Your key value
     * @param value Your binary data
     * @param option Your saving type
     * @param outtime Your cache outtime
     */
    private void saveBinary(String key, byte[] value, int option, long outtime){
        // The file is named by the MD5 hex of its bytes, and the row's value column holds that
        // name. Identical bitmaps map to the same file.
        String md5 = md5(value);
        // The row is written only after the file write succeeded.
        if (saveBinary(md5, value)){
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase(); 
            // replace any earlier entry so lookups keep finding exactly one row
            db.delete(DATABASE_TABLE, "key=? and type=?", new String[]{key, String.valueOf(DATABASE_TYPE_BINARY)});
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", md5);
            values.put("option", option);
            values.put("outtime", outtime);
            values.put("type", DATABASE_TYPE_BINARY);
            db.insert(DATABASE_TABLE, null, values);
        }
    }

    /**
     * If the String data is not cached, return null
     * or it will return a StringData item.
     */
    private StringData loadString(String key){
        StringData data = null;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query(DATABASE_TABLE, new String[]{"value, option, outtime"}, "key=? and type=?", new String[]{key, String.valueOf(DATABASE_TYPE_STRING)}, null, null, null);
        // Only exactly one matching row counts as a hit; zero or several rows are a miss. saveText
        // deletes before inserting to keep this at one.
        if (1 == cursor.getCount()){
            cursor.moveToFirst();
            data = new StringData(cursor.getString(0), cursor.getInt(1), cursor.getLong(2));
        }
        cursor.close();
        return data;
    }

    /**
     * If the binary data is not cached, return null
     * or it will return a BinaryData item.
     */
    private BinaryData loadByte(String key){
        BinaryData data = null;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query(DATABASE_TABLE, new String[]{"value, option, outtime"}, "key=? and type=?", new String[]{key, String.valueOf(DATABASE_TYPE_BINARY)}, null, null, null);
        if (1 == cursor.getCount()){
            cursor.moveToFirst();
            String md5 = cursor.getString(0);
            // A missing or unreadable file makes this a miss, but the row is left in place.
            byte[] binaryData = loadBinary(md5);
            if (binaryData != null){
                data = new BinaryData(binaryData, cursor.getInt(1), cursor.getLong(2));
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Remove a text entry from the database cache.
     * @return The removed entry, or null if it was not cached.
     */
    private StringData removeText(String key){
        // The entry is loaded first so it can be returned. Nothing is deleted when no single
        // matching row exists.
        StringData data = loadString(key);
        if (data != null){
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase(); 
            db.delete(DATABASE_TABLE, "key=? and type=?", new String[]{key, String.valueOf(DATABASE_TYPE_STRING)});
        }
        return data;
    }

    private BinaryData removeByte(String key){
        BinaryData data = loadByte(key);
        if (data != null){
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase(); 
            db.delete(DATABASE_TABLE, "key=? and type=?", new String[]{key, String.valueOf(DATABASE_TYPE_BINARY)});
            // Hashing the loaded bytes yields the same name they were saved under. Identical
            // bitmaps share that file, so it goes only when no other row still names it.
            String name = md5(data.data);
            Cursor cursor = db.query(DATABASE_TABLE, new String[]{"key"}, "value=? and type=?", new String[]{name, String.valueOf(DATABASE_TYPE_BINARY)}, null, null, null);
            if (0 == cursor.getCount())
                deleteBinary(name);
            cursor.close();
        }
        return data;
    }

    /**
     * To remove all the cache whose outtime is less then current time.
     */
    private void cleanTimeout(){
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // outtime>0 skips the negative "forever" values. A timeout of 0 stores the current time,
        // so that entry is purged on the next construction.
        Cursor cursor = db.query(DATABASE_TABLE, new String[]{"key, type"}, "outtime>0 and outtime<?", new String[]{String.valueOf(System.currentTimeMillis())}, null, null, null);
        while (cursor.moveToNext()){
            String key = cursor.getString(0);
            int type = cursor.getInt(1);
            switch (type){
                case DATABASE_TYPE_STRING:
                    removeText(key);
                    break;
                case DATABASE_TYPE_BINARY:
                    removeByte(key);
                    break;
            }
        }
        cursor.close();
    }

    /**
     * To save binaries in SDCard Cache or internal cache.
     * @param name the name of the cache
     * @param data the detail data
     */
    private boolean saveBinary(String name, byte[] data){
        File file = null;
        // The external cache dir is used when available. loadBinary and deleteBinary look in both
        // directories because availability can change between runs.
        if (mContext.getExternalCacheDir() != null){
            file = new File(mContext.getExternalCacheDir(), name);
        } else {
            file = new File(mContext.getCacheDir(), name);
        }
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(data);
            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write skipped the close above.
            try { if (stream != null) stream.close(); } catch (Exception ce) { }
        }
        return false;
    }

    /**
     * To load binaries from SDcard or internal cache.
     * If there is no cache in them, return null.
     * @param name The name of the cache
     * @return The binary cached
     */
    private byte[] loadBinary(String name){
        byte[] data = null;
        File file = null;
        if (mContext.getExternalCacheDir() != null){
            file = new File(mContext.getExternalCacheDir(), name);
            if (file.exists() == false)
                file = null;
        }
        if (file == null){
            file = new File(mContext.getCacheDir(), name);
            if (file.exists() == false)
                file = null;
        }
        if (file != null){
            try {
                InputStream stream = new FileInputStream(file);
                data = new byte[stream.available()];
                stream.read(data);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * To delete the cache in SDcard or internal cache.
     * @param name The name of the cache.
     */
    private void deleteBinary(String name){
        File file = null;
        Environment.getExternalStorageState();
        // Both locations are tried because the file may have been written to either.
        file = new File(mContext.getExternalCacheDir(), name);
        if (file.exists()){
            file.delete();
        }
        file = new File(mContext.getCacheDir(), name);
        if (file.exists()){
            file.delete();
        }
    }

    private String mixKeyType(String key, int type){
        // For example, key "user" with type 2 gives "user_2".
        return key + "_" + type;
    }

    /**
     * get the md5 of the binary data.
     * @param data The detail data
     * @return The md5 of the data
     */
    private String md5(byte[] data){
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(data);
            byte[] bytes = digester.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF avoids sign extension, and padding keeps two digits per byte:
                // -1 gives "ff", 10 gives "0a". The result is 32 characters.
                String str = Integer.toHexString(b & 0xFF);
                while (str.length() < 2) {
                    str = "0" + str;
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final String DATABASE_NAME = "cache";
    private static final String DATABASE_TABLE = "cache";
    /**
     * DatabaseHelper to help app use database cache
     */
    public class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version){
            super(ctx, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // outtime holds either epoch milliseconds or a negative never-expire value. type
            // separates text rows from binary rows.
            db.execSQL("create table "+DATABASE_TABLE+"(" +
                    "key " +
                    "varchar primarykey, " +
                    "value text, " +
                    "option integer, " +
                    "outtime time, " +
                    "type integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

    }

    private class StringData{
        public String data;
        public int option;
        public long outtime;

        public StringData(String data, int option, long outtime){
            this.data = data;
            this.option = option;
            this.outtime = outtime;
        }
    }

    private class BinaryData{
        public byte[] data;
        public int option;
        public long outtime;

        public BinaryData(byte[] data, int option, long outtime){
            this.data = data;
            this.option = option;
            this.outtime = outtime;
        }
    }

}
