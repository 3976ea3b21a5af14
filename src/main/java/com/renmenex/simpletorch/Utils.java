/*
 * Shared static helpers: long values in named SharedPreferences files, a next-day boundary in
 * epoch milliseconds, device and app version details, logging that prints only in debug builds,
 * and reading and writing the "news.txt" file in app-private storage.
 */
package com.renmenex.simpletorch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    public static final String APP_TITLE="SIMPLE TORCH";
    public static final String APP_NAME="com.renmenex.simpletorch";
    /**
     * Preferences file name; FlashlightWidgetProvider reads the widget-use day from it.
     */
    public static String PREFS_APP_TAG =  "simpletorch";

    // Chaines constantes :
    public static String PREFS_NEWS_TAG = "news";

    // Controle du duynamisme :
    public static String PREFS_THE_DAY_REWARDED_TAG = "the_day_rewarded";
    public static String PREFS_LASTDAY_WIDGET_USED_TAG = "widget_days";
    /**
     * Length in days of the widget window checked in FlashlightWidgetProvider.widgetchangetoon.
     */
    public static int PREFS_MAXWIDGET_COUNT_INT = 10;

    public static String getOSname() {
        return "android";
    }

    /**
     * Rounds the current local time up to the next day boundary, then subtracts the default zone's
     * offset at that instant. Example in UTC+2 at 10:00 UTC: the next local midnight is 22:00 UTC.
     */
    public static long getTODAYdate() {
        TimeZone currentTimeZone = TimeZone.getDefault();
        long today= System.currentTimeMillis();
        today += currentTimeZone.getOffset(today);
        // Example in UTC: at 10:00, today % 86,400,000 is 36,000,000 ms, so 50,400,000 ms are
        // added, reaching the next midnight. Exactly at midnight the remainder is 0 and a whole
        // day is added, giving the following midnight.
        long todaywithtime = today + (24 * 60 * 60 * 1000 - today % (24 * 60 * 60 * 1000));
        // The offset is looked up again at the new instant, so a daylight-saving change before
        // midnight is taken into account.
        today = todaywithtime - currentTimeZone.getOffset(todaywithtime);
        PrintDebug("getTODAYdate : "," " +today);
        return today;
    }

    public static long getPrefs_long(Context mContext, String prefs, String prefskeywords, long defaultvalue) {
        SharedPreferences sharedPrefs;
        // Starts at 0, so if reading throws, 0 is returned instead of defaultvalue; a missing key
        // returns defaultvalue.
        long prefsvalue = 0L;
        try {
            sharedPrefs = mContext.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            prefsvalue = sharedPrefs.getLong(prefskeywords, defaultvalue);
        } catch (Exception e) {
            PrintDebug("getPrefs_long : ", e.getMessage());
            e.printStackTrace();
        }
        // Logs through Log.d directly, so unlike PrintDebug this prints in release builds too.
        Log.d("getPrefs_long : ", prefs + " - " + prefskeywords + " - " + prefsvalue);
        return prefsvalue;
    }

    public static void setPrefs_Long(Context mContext, String prefs, String prefskeywords, long data) {
        SharedPreferences sharedPrefs;
        SharedPreferences.Editor editor;
        try {
            sharedPrefs = mContext.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            editor = sharedPrefs.edit();
            editor.putLong(prefskeywords, data);
            // apply queues the disk write in the background and returns at once, unlike the commit
            // calls in AppRater.
            editor.apply();
            Log.d("setPrefs_Long : ", prefs + " - " + prefskeywords + " - " + data);
        } catch (Exception e) {
            PrintDebug("setPrefs_Long : ", e.getMessage());
            e.printStackTrace();
        }
    }

    public static int getOSversion() {
        // Returned only if reading SDK_INT throws.
        int oversion = 17;
        try {
            oversion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oversion;
    }

    public static int getAPPversioncode(Context mContext) {
        // Stays 0 if the package lookup fails.
        int versioncode = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versioncode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    public static String getAPPversionname(Context mContext) {
        // Stays empty if the package lookup fails.
        String versionname = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionname = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException r) {
            r.printStackTrace();
        }
        return versionname;
    }

    public static String getLanguage() {
        // Language code of the default locale, such as "fr".
        return Locale.getDefault().getLanguage();
    }

    /**
     * Debug-only logging; in release builds calls do nothing.
     */
    public static void PrintDebug(String key, String valeur) {
        if (BuildConfig.DEBUG) {
            Log.d(key, valeur );
        }
    }
    // ****************************************************************************************
    // Debut des fonction relative a l'ecriture / lecture du fichier NEWS
    // ****************************************************************************************
    public static void writeToFile(Context mContext, String jsonString) {
        try {
            // MODE_PRIVATE without append replaces any earlier news.txt contents.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput("news.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(jsonString);
            outputStreamWriter.close();
            PrintDebug("writeToFile", "File inserted: " + jsonString);
        } catch (IOException ex) {
            PrintDebug("Exception", "File write failed: " + ex.toString());
            ex.printStackTrace();
        }
    }

    public static String readFromFile(Context mContext) {

        String ret = "";

        try {
            InputStream inputStream = mContext.openFileInput("news.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line breaks and nothing is put back, so "a\nb" on disk reads as
                // "ab"; a missing file gives "" through the catch below.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
                PrintDebug("Utils", "File content : " + ret);
            }
        } catch (FileNotFoundException ex) {
            // cette exception n'est pas une erreur mais bien une simple indication d'existence du fichier news
            PrintDebug("Utils", "File not found: " + ex.toString());
            ex.printStackTrace();
        } catch (IOException ex) {
            PrintDebug("Utils", "Can not read file: " + ex.toString());
            ex.printStackTrace();
        }

        return ret;
    }

    // ****************************************************************************************
    // Fin des fonction relative a l'ecriture / lecture du fichier NEWS
    // ****************************************************************************************
}
