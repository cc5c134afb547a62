package com.velbevel.princessandthepea.parentialcheck;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.velbevel.princessandthepea.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * A simple Class containing all the logging functionalities to be used
 * for error tracings throughout the application. This class creates a log file
 * on the SD Card and writes all the traces into the file syncronously.
 * There are 3 types of logs supported - INFO, WARNING and FATAL
 */
public class Logger {
    /**
     * Every file write is guarded by the three flags below. They start false and only checkMedia
     * sets them, so until it runs, messages reach logcat only.
     */
    private static String TAG = "BULBUL_LOGGER";
    private static long megAvailable;

    private static boolean isExternalStorageAvailable = false;
    private static boolean isExternalStorageWriteable = false;
    private static boolean isMemoryAvailable = false;

    /**
     * Stored statically by init. createLogFile reads resources through it, so it must not be
     * called before a successful init.
     */
    private static Context context = null;

    /**
     * Initializing the logger
     *
     * @param context :Context to be supplied while initiatilizing the logger
     */
    public static boolean init(Context context) {

        // A null context returns false and leaves any earlier stored context in place.
        boolean success = true;
        if (context == null) {
            Log.e(TAG, "Error initializing the Fabula Logger. Supplied context is null");
            success = false;
        } else {
            Logger.context = context;

            // The directory must exist before the file is created. checkMedia runs last, so no
            // file writes happen while init is in progress.
            if (createLogDir()) {
                Log.i(TAG, "Successfully created Logs dir or Found dir already created");
                createLogFile();
                checkMedia();

            } else {
                Log.e(TAG, "Error initializing the Fabula Logger. Unable to create the log directory. Either SD card unavailable/not mounted or some unknown IO error. Please check the trace");
                success = false;
            }
        }
        return success;
    }


    /**
     * Function that creates a new directory into the SD Card to store log files
     *
     * @return true if the directory exists or was created
     */
    private static boolean createLogDir() {
        boolean answer = false;
        try {

            // mkdirs also creates missing parent folders. Any exception is logged and the method
            // returns false.
            File file1 = new File(context.getResources().getString(R.string.log_folder_path));
            if (!file1.exists()) {
                answer = file1.mkdirs();
            } else {
                answer = true;
            }

        } catch (Exception io) {
            logStackTrace(io);
            if (ParentialConstants.isDebugable()) {
                info("Exception while creating Log Directory");
            }
        }
        return answer;
    }

    /**
     * Creates a new, empty log file to store all the log messages,
     * replacing any previous file of the same name
     */
    public static void createLogFile() {

        try {


            // delete the previous file if any
            File file = new File(context.getResources().getString(R.string.log_folder_path), generateTheFileName());
            // Deleting and recreating empties the file, so each init starts a fresh log under the
            // same name.
            if (!file.isDirectory()) {
                file.delete();
                file.createNewFile();
            }

        } catch (IOException io) {
            logStackTrace(io);
            if (ParentialConstants.isDebugable()) {
                info("Exception while creating Log File");
            }

        }
    }


    /**
     * Helper method that returns the log file name built from the configured name and extension
     *
     * @return the log file name
     */

    private static String generateTheFileName() {

        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        Date date = new Date();
        String dateStr;
        dateStr = df.format(date).replaceAll("/", "");

        // The name depends only on the two string resources, so every call in a process returns
        // the same file name.
        String fileName = context.getResources().getString(R.string.log_file) + "." + context.getResources().getString(R.string.log_extension);

        return fileName;
    }

    /**
     * Function to log the WARNING logs
     *
     * @param message : String value which needs to be logged
     */
    public static void warn(String message) {

        // With the debug flag off, nothing is logged, not even to logcat.
        if (ParentialConstants.isDebugable()) {
            Log.w(TAG, message);
            writeLog(Severity.WARNING, message);
            Log.w(TAG, message);
        }
    }

    /**
     * Function to log the INFO logs
     *
     * @param message
     */
    public static void info(String message) {
        if (ParentialConstants.isDebugable()) {
            Log.i(TAG, message);
            writeLog(Severity.INFO, message);
        }
    }

    /**
     * Function to log the FATAL logs
     *
     * @param message : Error message to be logged
     */
    public static void fatal(String message) {
        if (ParentialConstants.isDebugable()) {
            Log.e(TAG, message);
            writeLog(Severity.FATAL, message);
            Log.e(TAG, message);
        }
    }

    /**
     * Function that writes the finally formatted log message onto SD card
     *
     * @param severity : Severity of the log (INFO/WARNING/FATAL)
     * @param log      :Log message
     * @return always false
     */
    private static synchronized boolean writeLog(Severity severity, String log) {

        boolean answer = false;
        if (null != context) {

            if (isExternalStorageAvailable && isExternalStorageWriteable && isMemoryAvailable) {
                try {

                    // Opened in append mode and closed after each entry, so every line is on disk
                    // when the call returns.
                    FileWriter fw = new FileWriter(context.getResources().getString(R.string.log_folder_path) + "/" + generateTheFileName(), true);
                    BufferedWriter writer = new BufferedWriter(fw);
                    // Each entry starts on a new line: date-time, two tabs, severity name, two
                    // tabs, message.
                    try {
                        writer.write("\n" + DateFormat.getDateTimeInstance().format(new Date()) + "\t\t" + severity.name() + "\t\t" + log);
                    } finally {
                        writer.close();
                    }

                } catch (IOException io) {
                    logStackTrace(io);

                } catch (Exception io) {
                    logStackTrace(io);
                }
            } else {
                Log.w(TAG, "Something went wrong with SD card storage");

            }
        } else if (ParentialConstants.isDebugable()) {
            Log.w(TAG, "Supplied Context not valid");
        }
        return answer;
    }


    /**
     * Function to check if the SD card has enough space or not
     */

    public static void checkMedia() {

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            isExternalStorageAvailable = true;

            if (!state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                isExternalStorageWriteable = true;
            }
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free space counts the blocks still available. The casts to long keep the product
            // from overflowing int. For example, 4096-byte blocks × 2,000,000 blocks =
            // 8,192,000,000 bytes / 1048576 = 7812 MB.
            megAvailable = ((long) fs.getBlockSize() * (long) fs.getAvailableBlocks()) / 1048576L;
            // isMemoryAvailable is not yet set on the first call, so this line reaches logcat but
            // not the file.
            info("Megs :" + megAvailable);
            // Below 1 MB the division gives 0, and file logging stays off.
            if (megAvailable > 0) {
                isMemoryAvailable = true;
            }

        } else {
            Log.i(TAG, "SD card not available");
        }
    }

    /**
     * Function to log a stack trace onto the log file
     *
     * @param e :Exception object of the error to be logged into the log file
     */
    public static void logStackTrace(Exception e) {
        // Unlike info, warn and fatal, this ignores the debug flag and always writes to logcat
        // and, when storage allows, to the file.
        String error = e.toString() + "\n";
        StackTraceElement temp[] = e.getStackTrace();

        for (int i = 0; i < temp.length; i++) {
            error += "Fabula Exception at " + temp[i].toString() + "\n";
        }
        Log.w(TAG, error);
        writeLog(Severity.FATAL, error);

    }

    /**
     * A separate overload is needed because OutOfMemoryError is an Error, not an Exception.
     */
    public static void logStackTrace(OutOfMemoryError e) {
        String error = e.toString() + "\n";
        StackTraceElement temp[] = e.getStackTrace();

        for (int i = 0; i < temp.length; i++) {
            error += "Fabula Exception at " + temp[i].toString() + "\n";
        }
        Log.w(TAG, error);
        writeLog(Severity.FATAL, error);


    }

    /**
     * name() is written into the file, so renaming a constant changes the log text.
     */
    private enum Severity {
        INFO, WARNING, FATAL
    }


}
