/*
 * Appends timestamped text, such as exception stack traces, to files in the error directory on
 * external storage. The static debugEnabled flag starts false, and until setDebugEnabled turns it
 * on, each write call returns true without touching storage. logException renders the trace and
 * passes it to writeErrorLog, which writes it through writeToSdCard.
 */
package com.tallatix.android.common.exception;

import android.os.Environment;
import android.util.Log;

import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常日志写文件辅助类。
 */
public class FileLogger
{
    private static boolean debugEnabled;

    public static void setDebugEnabled(String maudebug)
    {
        try
        {
            // parseBoolean gives true only for "true" in any letter case; null or any other text
            // turns logging off.
            debugEnabled = Boolean.parseBoolean(maudebug);
        }
        catch (Exception e)
        {
        }
    }

    public static boolean logException(Exception exc)
    {
        if (!debugEnabled)
        {
            return true;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exc.printStackTrace(pw);
        Throwable cause = exc.getCause();
        while (cause != null)
        {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();

        return writeErrorLog(sw.toString());
    }

    public static boolean writeErrorLog(String logText)
    {
        return writeToSdCard("err.txt", logText);
    }

    public static boolean writeToSdCard(String fileName, String logText)
    {
        if (!debugEnabled)
        {
            return true;
        }

        // Each entry starts with a newline and a formatted time line, so entries appended to the
        // same file stay apart.
        logText = "\n" + CommonUtils.getFormattedTime() + "\n" + logText;

        String status = Environment.getExternalStorageState();

        if (!status.equals(Environment.MEDIA_MOUNTED))
        {
            Log.e("TestFile", "SD card is not avaiable/writeable right now.");
            return false;
        }

        try
        {
            String pathName = StoragePaths.getErrorDir();

            String fileName1 = fileName;
            File path = new File(pathName);
            // The file name is joined to the directory string as it stands, with no separator
            // added.
            File pathfile = new File(pathName + fileName1);

            if (!path.exists())
            {
                path.mkdirs();
            }

            if (!pathfile.exists())
            {
                pathfile.createNewFile();
            }

            // The true argument opens the file in append mode, so it grows with each call.
            FileOutputStream fos = new FileOutputStream(pathfile, true);
            try
            {
                // getBytes uses the platform default charset.
                byte[] bytes = logText.getBytes();

                fos.write(bytes);
            }
            finally
            {
                fos.close();
            }
            return true;
        }
        catch (Exception e)
        {
            Log.e("TestFile", "Error on writeFilToSD.");
            e.printStackTrace();
            return false;
        }
    }
}
