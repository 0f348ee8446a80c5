/*
 * Forwards log messages to the platform logger under one fixed tag. v, i, d and w print only while
 * the public mutable DEBUG flag is true; e prints whatever DEBUG holds.
 */
package com.rentarex.client.util;

public class Log 
{
    private static final String LOGTAG = "rentarex";
    public static boolean DEBUG = true;
    
    public static void v(String msg)
    {
        if (DEBUG)
        {
            android.util.Log.v(LOGTAG, msg);
        }
    }
    
    public static void i(String msg)
    {
        if (DEBUG)
        {
            android.util.Log.i(LOGTAG, msg);
        }
    }
    
    public static void d(String msg)
    {
        if (DEBUG)
        {
            android.util.Log.d(LOGTAG, msg);
        }
    }
    
    public static void w(String msg)
    {
        if (DEBUG)
        {
            android.util.Log.w(LOGTAG, msg);
        }
    }
    
    public static void e(String msg)
    {
        android.util.Log.e(LOGTAG, msg);
    }
}
