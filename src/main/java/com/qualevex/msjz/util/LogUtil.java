/*
 * Holds a shared log tag; all four logging methods have empty bodies, so calling them has no
 * effect.
 */
package com.qualevex.msjz.util;

public class LogUtil 
{
	
    public static final String TAG = "iTing360";
    
    public static void writeLog(String message) 
    {
    }
    
    public static void writeLog(String tag, String message) 
    {
    }
    
    public static void writeLogToFile(String message)
    {
    }
    
    public static void writeLogToFile(String tag, String message)
    {
    }
    
}
