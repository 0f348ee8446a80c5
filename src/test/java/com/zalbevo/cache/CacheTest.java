/*
 * Tests Cache built on the app context. The first test checks that removing returns the stored
 * values and leaves nothing readable, even after newer entries pushed the memory copies out. The
 * second checks that lookups served from storage leave no cursor unclosed, as counted by
 * ShadowCloseGuard.
 */
package com.zalbevo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own Cache object.
     */
    private final Cache cache = new Cache(RuntimeEnvironment.getApplication());

    /** Kept in memory and storage; 128 newer strings and JSON objects, 32 newer bitmaps push the memory copy out. */
    @Test
    public void removedEntryStaysRemovedAfterItsMemoryCopyWasPushedOut() throws Exception {
        cache.put("name", "Ann", Cache.CACHE_TIME_APP_FOREVER, Cache.CACHE_SAVE_TYPE_ALL);
        cache.put("user", new JSONObject("{\"id\":7}"), Cache.CACHE_TIME_APP_FOREVER, Cache.CACHE_SAVE_TYPE_ALL);
        cache.put("photo", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Cache.CACHE_TIME_APP_FOREVER, Cache.CACHE_SAVE_TYPE_ALL);
        // Every key is new, so each put adds an entry and pushes older memory copies out.
        for (int i = 0; i < 128; i++) {
            cache.put("s" + i, "v" + i);
            cache.put("j" + i, new JSONObject());
            if (i < 32) cache.put("b" + i, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }

        // With the memory copy gone, each value must come back from storage.
        assertEquals("Ann", cache.removeString("name"));
        assertEquals(7, cache.removeJson("user").getInt("id"));
        assertNotNull(cache.removeBitmap("photo"));
        // Nothing may remain in memory or storage after a remove.
        assertNull(cache.getString("name"));
        assertNull(cache.getJson("user"));
        assertNull(cache.getBitmap("photo"));
    }

    @Test
    public void storedLookupsCloseTheirCursors() {
        cache.put("name", "Ann", Cache.CACHE_TIME_APP_FOREVER, Cache.CACHE_SAVE_TYPE_STORAGE);
        cache.put("photo", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Cache.CACHE_TIME_APP_FOREVER, Cache.CACHE_SAVE_TYPE_STORAGE);
        // Baseline of close-guard errors, as earlier tests may have left some.
        int open = ShadowCloseGuard.getErrors().size();
        assertEquals("Ann", cache.getString("name"));
        // A miss goes through a lookup too, so it is covered.
        assertNull(cache.getJson("none"));
        assertNotNull(cache.getBitmap("photo"));
        // No new errors means every cursor opened by the lookups was closed.
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
