/*
 * A demo screen that wires nine buttons to one Cache, each storing, reading or removing a sample
 * string, bitmap or JSON object under a fixed key. Each click rebuilds all three samples before
 * acting on the one its button names, and reads report their result through a toast.
 */
package com.zalbevo.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    Cache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Constructing the Cache opens its database and deletes stored entries whose timeout has
        // already passed.
        mCache = new Cache(this);
        findViewById(R.id.add_string).setOnClickListener(this);
        findViewById(R.id.add_json).setOnClickListener(this);
        findViewById(R.id.add_bitmap).setOnClickListener(this);
        findViewById(R.id.del_bitmap).setOnClickListener(this);
        findViewById(R.id.del_json).setOnClickListener(this);
        findViewById(R.id.del_string).setOnClickListener(this);
        findViewById(R.id.get_bitmap).setOnClickListener(this);
        findViewById(R.id.get_json).setOnClickListener(this);
        findViewById(R.id.get_string).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String str = "adnb";
        JSONObject json = null;
        Bitmap bmp = null;
        try {
            // If parsing fails, json stays null and the later put skips the null value.
            json = new JSONObject("{'test': 'sdf', 'sf':[1, 3, 3]}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        int id = v.getId();
        if (R.id.add_string == id){
            // With no timeout or type given, the string is kept only in memory, so after a process
            // restart get_string shows null.
            mCache.put("str", str);
        } else if (R.id.get_string == id){
            String s = mCache.getString("str");
            Toast.makeText(this, "get string:" + s, Toast.LENGTH_SHORT).show();
        } else if (R.id.del_string == id){
            mCache.removeString("str");
        } else if (R.id.add_bitmap == id){
            // TIME_DAY is 86,400,000 ms; CACHE_SAVE_TYPE_ALL keeps the bitmap in memory and also
            // writes a JPEG copy to storage.
            mCache.put("bmp", bmp, Cache.TIME_DAY, Cache.CACHE_SAVE_TYPE_ALL);
        } else if (R.id.get_bitmap == id){
            Bitmap b = mCache.getBitmap("bmp");
            if (b == null){
                Toast.makeText(this, "get null bitmap", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "get bitmap: "+b.getWidth() +" * "+ b.getHeight(), Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.del_bitmap == id){
            mCache.removeBitmap("bmp");
        } else if (R.id.get_json == id){
            JSONObject j = mCache.getJson("json");
            Toast.makeText(this, "get json:"+(j == null ? "null" : j.toString()), Toast.LENGTH_SHORT).show();
        } else if (R.id.del_json == id){
            mCache.removeJson("json");
        } else if (R.id.add_json == id){
            // The 5000 ms timeout is checked only when a Cache is constructed, so while this
            // activity lives getJson still returns the memory copy.
            mCache.put("json", json, 5000, Cache.CACHE_SAVE_TYPE_ALL);
        }
    }
}
