/*
 * Sets up process-wide state in onCreate and exposes it through static fields: the application
 * context, a Handler on the main looper, the screen size and density, an empty song list, and the
 * database helper that the store classes read. Static helpers query ActivityManager to tell
 * whether the app is in the foreground or whether a given service is running. The class also
 * becomes the default handler for uncaught exceptions, turning each crash into a text report that
 * is posted to a web form before the process is killed. Static helpers that read appContext work
 * only after onCreate has run.
 */
package com.elmezo.musicplayerplus.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.elmezo.musicplayerplus.database.DatabaseHelper;
import com.elmezo.musicplayerplus.model.Song;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class AppController extends MultiDexApplication implements Thread.UncaughtExceptionHandler{
    /**
     * Replaced with a new empty list in onCreate; other code reads and fills it through the static
     * field.
     */
    public static ArrayList<Song> songList;
    public static Context appContext = null;
    /**
     * volatile, so the handler assigned in onCreate is visible to other threads that post to it.
     */
    public static volatile Handler mainHandler = null;
    /**
     * updateScreenSize fills this Point in place, so any code holding the reference sees new
     * sizes.
     */
    public static Point screenSize = new Point();
    public static float density = 1;
    public static int currentIndex = 0;
    /**
     * FavouritesStore and MostPlayStore read this field through the application context; it is set
     * in initDatabase.
     */
    public DatabaseHelper dbHelper;

    /**
     * Writes the default display's size in pixels into screenSize. Any failure, including a call
     * made while appContext is still null, is swallowed and leaves the previous value.
     */
    public static void updateScreenSize() {
        try {
            WindowManager wm = (WindowManager) appContext.getSystemService(WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    display.getSize(screenSize);
                }
            }
        } catch (Exception e) {
        }
    }

    // Returns true when a foreground process or the top task belongs to this package
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInForeground = false;
        // SDK 21 and up inspect running processes, older releases only the top task; any
        // foreground process listing this package sets the result to true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appInfo : processes) {
                if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String pkg : appInfo.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            isInForeground = true;
                        }
                    }
                }
            }
        } else {
            // getRunningTasks(1) returns at most the top task, and the list must not be empty for
            // get(0) to succeed.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                isInForeground = true;
            }
        }
        return isInForeground;
    }
    /**
     * Compares the fully qualified class name with each running service's component class.
     * Integer.MAX_VALUE asks for every running service. This needs appContext, so call it only
     * after onCreate.
     */
    public static boolean isServiceRunning(Class<?> serviceName) {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //Initialize the database
    private void initDatabase() {
        // Creates the helper once. getWritableDatabase then lets SQLiteOpenHelper run onCreate or
        // onUpgrade, and openDatabase opens the separate handle that the stores read through
        // getDatabase. A failure is only printed, which can leave that handle null.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }
        try {
            dbHelper.getWritableDatabase();
            dbHelper.openDatabase();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the controller
        appContext = getApplicationContext();
        // The Handler is bound to the main looper, so work posted to it runs on the UI thread.
        mainHandler = new Handler(appContext.getMainLooper());
        // initDatabase and updateScreenSize must run after appContext is assigned, because
        // updateScreenSize reads it.
        initDatabase();
        updateScreenSize();
        density = appContext.getResources().getDisplayMetrics().density;
        // Initialize the songlist
        songList = new ArrayList<Song>();
        // Register the exception handler
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    /**
     * The previous default handler is not kept or called, so uncaught exceptions on threads
     * without their own handler end here.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(result.toString());

        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(Build.BRAND);
        // (char) 13 is a carriage return that separates the fields within each section of the
        // report.
        errorReport.append((char) 13);
        errorReport.append("Device: ");
        errorReport.append(Build.DEVICE);
        errorReport.append((char) 13);
        errorReport.append("Model: ");
        errorReport.append(Build.MODEL);
        errorReport.append((char) 13);
        errorReport.append("Id: ");
        errorReport.append(Build.ID);
        errorReport.append((char) 13);
        errorReport.append("Product: ");
        errorReport.append(Build.PRODUCT);
        errorReport.append((char) 13);

        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(Build.VERSION.SDK);
        errorReport.append((char) 13);
        errorReport.append("Release: ");
        errorReport.append(Build.VERSION.RELEASE);
        errorReport.append((char) 13);
        errorReport.append("Incremental: ");
        errorReport.append(Build.VERSION.INCREMENTAL);
        errorReport.append((char) 13);

        try {
            Log.v("Exception", "exc :" + errorReport.toString());
            OkHttpClient client = new OkHttpClient();
            // The report is sent as a form-encoded POST with two fields: the package name and the
            // full report text.
            FormBody formBody = new FormBody.Builder()
                    .add("entry.571567913", "com.elmezo.musicplayerplus")
                    .add("entry.539585692", errorReport.toString())
                    .build();

            Request request = new Request.Builder()
                    .url("https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/formResponse")
                    .post(formBody)
                    .build();

            // The post runs on a thread of its own, since the main thread may not use the network.
            // The crashing thread waits until it returns or fails; any failure is swallowed so the
            // process still reaches the exit below.
            Thread post = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        client.newCall(request).execute();
                    } catch (IOException exp) {
                        exp.printStackTrace();
                    }
                }
            });
            post.start();
            post.join();
        }catch (Exception exp) {

        }
        // Reached whether the post succeeded, failed or threw. The process is killed and
        // System.exit follows, so the crashed thread never resumes.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);

    }

}
