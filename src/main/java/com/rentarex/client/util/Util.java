/*
 * Static helpers for an Android client: hex dumps, connectivity and package version lookups, dp/px
 * conversion, storage and cache directories, random numbers, MD5, memory reports, bitmap loading,
 * screen size, and a heuristic check on recognized text. The methods share no state. Most only
 * read system services through the Context they are given. The text check is built from getWords,
 * which getWordCharacterRatio also uses. The image loaders all go through loadImage(path,
 * inSample).
 */
package com.rentarex.client.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Util
{
    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so 0x3A gives "3A".
     */
    private static String byteArrayToHex(byte[] data) 
    { 
       String hexString = "0123456789ABCDEF";
       StringBuilder sb = new StringBuilder(data.length * 2); 
       for (int i=0; i<data.length; i++) 
       { 
          sb.append(hexString.charAt((data[i] & 0xf0) >> 4)); 
          sb.append(hexString.charAt((data[i] & 0x0f) >> 0)); 
       } 
       return sb.toString(); 
    } 

    /**
     * Each char is encoded alone with the platform default charset and its bytes are hex-dumped,
     * followed by a space. Under UTF-8, "AB" gives "41 42 ".
     */
    public static String str2hex(String str) 
    { 
       StringBuilder sb = new StringBuilder();
       for (int i=0; i<str.length(); i++) 
       {  
          byte[] b = str.substring(i, i + 1).getBytes();
          sb.append(byteArrayToHex(b));
          sb.append(" ");
       } 
       return sb.toString(); 
    }
    
    /**
     * Returns true only when an active network exists, reports itself connected and is in state
     * CONNECTED. Any exception yields false.
     */
    public static boolean isConnected(Context ctx)
    {
        boolean result = false;
        try
        {
            ConnectivityManager connectivityManager = 
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) 
            { 
                NetworkInfo net = connectivityManager.getActiveNetworkInfo();
                if (net != null && net.isConnected()) 
                { 
                    if (net.getState() == NetworkInfo.State.CONNECTED) 
                    { 
                        result = true;
                    } 
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("error to check net is connected");
        }
        return result;
    }
    
    /**
     * Falls back to "1" when the package info cannot be read.
     */
    public static String getVersionCode(Context ctx)
    {
        int curVersion = 1;
        try
        {
            curVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            Log.e("error to get version of application");
            e.printStackTrace();
        }
        return String.valueOf(curVersion);
    }
    
    /**
     * Returns an empty string when the package is not found.
     */
    public static String getVersionName(Context ctx)
    {
        String versionName = "";
        try
        {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }
    
    public static String getPackageName(Context ctx)
    {
        return ctx.getPackageName();
    }
    
    // according desity from phone to change dip unit to px
    public static int dip2px(Context context, float dpValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest. At density 2.0, 10.3dp becomes 20.6 +
        // 0.5 = 21.1, so 21px.
        return (int) (dpValue * scale + 0.5f);
    }

    // according desity from phone to change px unit to dip
    public static int px2dip(Context context, float pxValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 21px at density 2.0 gives 10.5 + 0.5 = 11.0, so 11dp.
        return (int) (pxValue / scale + 0.5f);
    }
    
    // get sdcard path
    public static String getSdPath()
    {
        return Environment.getExternalStorageDirectory().toString();
    }
    
    // check has sdcard or not
    public static Boolean hasSDCard()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        return false;
    }
    
    public static File getCacheDirectory(Context ctx)
    {
        File cacheDir = null ;
        // Uses an rentaRex folder under the public Pictures directory when external storage is
        // mounted, otherwise the app's own cache directory.
        if(true == Util.hasSDCard())
        {
            cacheDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "rentaRex");
        }
        else
        {
            cacheDir = new File(ctx.getCacheDir().getAbsolutePath());
        }
        // Missing directories, including parents, are created before the File is returned.
        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }
        
        return cacheDir;
    }
    
    public static double getRandom(double max)
    {
        return getRandom(0, max);
    }
    
    public static double getRandom(double min, double max)
    {
        // Scaling by 100000 keeps five decimal places. max 1.5 becomes 150000, and the int result
        // divided back gives 0.0 to 1.5 inclusive.
        int min_ = (int) (min * 100000);
        int max_ = (int) (max * 100000);
        int result = getRandom(min_, max_);
        return result / 100000.0;
    }
    
    public static int getRandom(int max)
    {
        return getRandom(0, max);
    }
    
    public static int getRandom(int min, int max)
    {
        // Both bounds are inclusive. With min 2 and max 5, random times 4 lies in [0, 4),
        // truncation gives 0 to 3, so the result is 2 to 5.
        return (int) (min + Math.random() * (max + 1 - min));
    }
    
    public static String md5(String s)
    {
        MessageDigest m = null;
        try
        {
            m = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        m.update(s.getBytes(), 0, s.getBytes().length);
        // The signum of 1 keeps the digest positive. toString(16) emits no leading zeros, so the
        // hex string can be shorter than 32 characters.
        String hash = new BigInteger(1, m.digest()).toString(16);
        return hash;
    }
    
    public static String md5(File s)
    {
        return null;
    }
    
    @SuppressLint("NewApi")
    public static List<String> getMemInfo(Context ctx)
    {
        List<String> list = new LinkedList<String>();
        // Runtime reports its values in bytes, so they go to byte2gmkb unchanged.
        list.add("ApplicationMaxMemory: " + byte2gmkb(Runtime.getRuntime().maxMemory()));
        list.add("ApplicationUsedMemory: " + byte2gmkb(Runtime.getRuntime().totalMemory()));
        list.add("ApplicationFreeMemory: " + byte2gmkb(Runtime.getRuntime().freeMemory()));

        ActivityManager mActivityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();  
        mActivityManager.getMemoryInfo(outInfo);    
        // totalMem is read only on Jelly Bean and later; older systems get no SystemTotalMem line.
        if (android.os.Build.VERSION_CODES.JELLY_BEAN <= android.os.Build.VERSION.SDK_INT)
        {
            list.add("SystemTotalMem: " + byte2gmkb(outInfo.totalMem));
        }
        list.add("SystemAvailMem: " + byte2gmkb(outInfo.availMem));
        list.add("SystemIsLowMemory: " + outInfo.lowMemory);

        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Debug.MemoryInfo fields are in kilobytes, so they are multiplied by 1024 before
        // formatting.
        list.add("dalvikPrivateDirty: " + byte2gmkb(memoryInfo.dalvikPrivateDirty * 1024));
        list.add("dalvikPss: " + byte2gmkb(memoryInfo.dalvikPss * 1024));
        list.add("dalvikSharedDirty: " + byte2gmkb(memoryInfo.dalvikSharedDirty * 1024));
        list.add("nativePrivateDirty: " + byte2gmkb(memoryInfo.nativePrivateDirty * 1024));
        list.add("nativePss: " + byte2gmkb(memoryInfo.nativePss * 1024));
        list.add("nativeSharedDirty: " + byte2gmkb(memoryInfo.nativeSharedDirty * 1024));
        list.add("otherPrivateDirty: " + byte2gmkb(memoryInfo.otherPrivateDirty * 1024));
        list.add("otherPss: " + byte2gmkb(memoryInfo.otherPss * 1024));
        list.add("otherSharedDirty: " + byte2gmkb(memoryInfo.otherSharedDirty * 1024));
        list.add("NativeHeapSizeTotal: " + byte2gmkb(Debug.getNativeHeapSize()));
        list.add("NativeAllocatedHeapSize: " + byte2gmkb(Debug.getNativeHeapAllocatedSize()));
        list.add("NativeAllocatedFree: " + byte2gmkb(Debug.getNativeHeapFreeSize()));
        return list;
    }
    
    /**
     * Splits a byte count into GB, MB and KB parts and omits any zero part. The Byte part is
     * always appended, so 1536 gives "1KB512Byte" and 0 gives "0Byte".
     */
    public static String byte2gmkb(long length)
    {
        int b  = 1;
        int kb = 1024;
        int mb = 1024 * kb;
        int gb = 1024 * mb;
        int g = (int) (length / gb);
        long l = (length % gb);
        int m = (int) (l / mb);
        int k = (int) ((l%mb) / kb);
        b = (int) ((l%mb) % kb);
        StringBuilder sb = new StringBuilder();
        if (0 < g)
        {
            sb.append(g + "GB");
        }
        if (0 < m)
        {
            sb.append(m + "MB");
        }
        if (0 < k)
        {
            sb.append(k + "KB");
        }
        sb.append(b + "Byte");
        return sb.toString();
    }
    
    public static Bitmap loadImage(String path)
    {
        return Util.loadImage(path, 1);
    }
    
    /**
     * Tries sample sizes 1, 2, 4, 8 and 16 in turn, keeping the first bitmap that decodes. If
     * every attempt fails, it returns null.
     */
    public static Bitmap loadImageAutoScale(String path)
    {
        int[] scaleArr = {1, 2, 4, 8, 16};
        Bitmap bitmap = null;
        for (int scale : scaleArr)
        {
            bitmap = Util.loadImage(path, scale);
            if (null != bitmap)
            {
                break;
            }
            Log.e("load image: " + path + "  scale: " + scale + "   failed");
        }
        return bitmap;
    }
    
    public static Bitmap loadImage(String path, int inSample)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and drops alpha; inSampleSize n decodes roughly 1/n of
        // the width and height.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        
        options.inSampleSize = inSample;
        
        try 
        {
            InputStream is = new FileInputStream(path);
            try
            {
                // The whole file is read into memory and decoded from the buffer. The stream is
                // closed in the finally block whether decoding succeeds or an IOException returns
                // null.
                int len = is.available();
                byte[] buf = new byte[len];
                is.read(buf);
                return BitmapFactory.decodeByteArray(buf, 0, len, options);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
            return null;
        }
    }
    
    // check ocr recognise result is ok or not, just use a simple way, word ratio
    public static boolean checkRecogniseResult(String str)
    {
        // Passes when at least 20% of the non-blank characters belong to words, and there are at
        // least four words. "This is some text here ok" has 4 words with 16 letters out of 20
        // characters, a ratio of 0.8, so it passes.
        return !(0.2f > getWordCharacterRatio(str)) && 3 < getWords(str).size();
    }
    
    /**
     * Empty input returns 0 before any division, so it always fails the check above.
     */
    private static float getWordCharacterRatio(String str)
    {
        if (str.length() == 0)
        {
            return 0;
        }
        int cnt = 0;
        for (String word : getWords(str))
        {
            cnt += word.length();
        }
        // Only spaces and newlines are stripped from the denominator; tabs, digits and punctuation
        // still count.
        str = str.replaceAll(" ", "").replaceAll("\n", "");
        Log.e("mosaic count: " + cnt + " / " + str.length());
        return 1.0f * cnt / str.length();
    }
    
    /**
     * A word is a run of ASCII letters longer than three characters, split at any other char. "ab
     * cdef1ghij" yields "cdef" and "ghij".
     */
    private static List<String> getWords(String str)
    {
        final ArrayList<String> result = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        for (char c : str.toCharArray())
        {
            int asci_code = c;
            if ((asci_code >= 97 && asci_code <= 122) || (asci_code >= 65 && asci_code <= 90))
            {
                word.append(c);
            }
            else
            {
                if (3 < word.length())
                {
                    result.add(word.toString());
                }
                word.setLength(0);
            }
        }
        // The final run is flushed here because no separator follows it inside the loop.
        if (3 < word.length())
        {
            result.add(word.toString());
        }
        return result;
    }
    
    @SuppressLint("NewApi")
    public static Point getScreenSize(Context ctx)
    {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize exists from HONEYCOMB_MR2 on; older systems fall back to getWidth and getHeight.
        if (android.os.Build.VERSION_CODES.HONEYCOMB_MR2 <= android.os.Build.VERSION.SDK_INT)
        {
            display.getSize(size);
        }
        else
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }
}
