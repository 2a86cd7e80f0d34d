/*
 * Records uncaught exceptions in an append-only log file and uploads that file through a socket
 * call. init installs the single shared instance as the process default handler and starts one
 * upload at once, so entries left by an earlier run are sent. Each crash appends a block with the
 * user name, the top activity, the messages and the full stack traces, then starts another upload.
 * The upload runs on its own thread, reads the whole file, and when the reply begins with "+"
 * removes only the bytes it sent through deleteSent, which the HTTP variant in this package also
 * calls. Because handleException returns false, the handler that was installed before, if any,
 * then finishes the crash.
 */
package com.elbefen.imstarrtc.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final static boolean DEBUG =true;
    /**
     * Created on the first getInstance call; both init overloads configure this same object.
     */
    private static CrashHandler INSTANCE;

    /**
     * Stays null until init, which is also the only place the handler is installed, so the
     * activity lookup and the upload thread read it only after it is set.
     */
    private Context context;
    //日志路径
    private String savePath = "";
    //日志文件名称
    private String errorfilename = "";
    /**
     * Written into the header of every crash block; it stays empty with the three-argument init.
     */
    private String username="";

    /**
     * The default handler found at init time, or null if there was none; crashes are passed on to
     * it after logging.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    /**
     * Does not create the directory, so the log folder must already exist, or the append in
     * handleException fails and is only printed.
     */
    public void init(Context ctx,String path,String errofilename) {
        this.context=ctx;
        this.savePath=path;
        this.errorfilename=errofilename;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        //上报日志到服务器
        socketSendCrashLog(context);
    }
    /**
     * Same as the three-argument form, but first creates the log directory (mkdirs also creates
     * missing parent folders) and stores the user name for crash headers.
     */
    public void init(Context ctx,String path,String errofilename,String userName) {
        this.context=ctx;
        this.savePath=path;
        File savePathF=new File(savePath);
        if (!savePathF.isDirectory()){
            savePathF.mkdirs();
        }
        this.errorfilename=errofilename;
        this.username=userName;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        //上报日志到服务器
        socketSendCrashLog(context);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false on every path, so when a previous handler was saved,
        // control always goes to it once the log is written. The sleep-and-kill branch runs only
        // when none was saved.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // 稍等片刻再结束进程
            try {
                // The upload thread started by handleException runs only while the process lives,
                // so on this path this pause is all the time it gets.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }

            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit status 10 is reached only if killProcess has not already ended the process.
            System.exit(10);
        }
    }

    /**
     * Returns the printed trace of ex followed by one printed trace for each nested cause, from
     * outermost to innermost; the StringBuffer only wraps the resulting text.
     */
    private String getCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);

        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        pw.close();
        String result = writer.toString();
        sb.append(result);
        return sb.toString();
    }
    /**
     * 处理日志记录
     * @return true 自己处理
     * false交给android默认处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // getRunningActivityName returns "exception" instead of throwing, so building this header
        // cannot fail on the activity lookup.
        String errorHint="\r\nerror start  \r\n"+"username:"+username+"\r\n" + "activity:" + getRunningActivityName() + "\r\n";
        try{
            // Example: an exception "boom" caused by one whose message is "io" adds "boom", the
            // cause marker, then "io". A cause with a null message adds the text "null".
            if(ex.getMessage()!=null){
                errorHint=errorHint+ex.getMessage() + "\r\n<--cause-->";
            }
            if (ex.getCause()!=null){
                errorHint=errorHint+ex.getCause().getMessage()+ "\r\n";
            }
        }catch(Exception e){

        }
        try {
            // Opened in append mode, so each crash adds one block between "error start" and "error
            // over" after any blocks not yet uploaded.
            File errorFile = new File(savePath, errorfilename);
            if (errorFile.exists()) {
                errorFile.createNewFile();
            }
            FileOutputStream errorFile_out = new FileOutputStream(errorFile,true);
            errorFile_out.write(errorHint.getBytes());
            String crashReport = getCrashInfo(ex)+"\r\nerror over\r\n";
            errorFile_out.write(crashReport.getBytes());
            errorFile_out.flush();
            errorFile_out.close();

            // Starts an upload right after appending; it runs on its own thread while
            // uncaughtException goes on.
            socketSendCrashLog(context);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }


    /**
     * 获取运行当前应用的Activity名称
     */
    private String getRunningActivityName() {
        // Asks for at most one running task and takes the class name of its top activity. Any
        // exception, such as an empty task list making get(0) fail, yields "exception".
        String activityName = "";
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
            activityName = rti.get(0).topActivity.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
            activityName = "exception";
        }
        return activityName;
    }
    /**
     * Takes the first length bytes, the part an upload sent, out of the log f; an entry that a
     * crash appended while the reply was awaited stays for the next upload.
     */
    static void deleteSent(File f, int length) throws IOException {
        // Example: for a 500-byte file and length 300, bytes 300 to 499 are copied into later and
        // the file is rewritten as those 200 bytes. With length 500, or larger if the file has
        // shrunk, Math.max makes later empty and the file is deleted.
        RandomAccessFile rest = new RandomAccessFile(f, "r");
        byte[] later = new byte[(int) Math.max(0, rest.length() - length)];
        rest.seek(length);
        rest.readFully(later);
        rest.close();
        if (later.length == 0) {
            f.delete();
        } else {
            // Opening without append truncates the file before the kept tail is written back.
            FileOutputStream keep = new FileOutputStream(f);
            keep.write(later);
            keep.close();
        }
    }
    //通过数据包的方式发送崩溃日志
    public void socketSendCrashLog(final Context context) {
        try {
            // This existence check only decides whether to start the thread; the thread checks
            // again because another upload may delete the file first.
            File f = new File(savePath,errorfilename);
            if (f.exists()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PackageManager pm = context.getPackageManager();
                            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                            // The payload is a JSON array of five strings in a fixed order:
                            // "error", the package name, the text of a nested [versionCode,
                            // versionName] array, the device info, and the log contents.
                            JSONArray version_info = new JSONArray();
                            version_info.put(""+pi.versionCode);
                            version_info.put(""+pi.versionName);
                            JSONArray postData = new JSONArray();
                            postData.put("error");
                            postData.put(context.getPackageName());
                            postData.put(version_info.toString());
                            postData.put(DeviceInf.getDeviceInf(context));
                            try{
                                File f = new File(savePath,errorfilename);
                                Log.e("tag","socketSendCrashLog errorfilename="+errorfilename);
                                if (f.exists()) {
                                    FileInputStream fis = new FileInputStream(f);
                                    // length is the byte count that is uploaded and later passed
                                    // to deleteSent, so bytes appended after this read survive the
                                    // deletion.
                                    int length= fis.available();
                                    byte[] buffer = new byte[length];
                                    fis.read(buffer);
                                    String res=EncodingUtils.getString(buffer, "UTF-8");
                                    fis.close();
                                    postData.put(res);
                                    // A reply starting with "+" counts as accepted; any other
                                    // reply keeps the whole file for the next init or crash.
                                    String result=ElbefenSocket.singleSocketGetData("crashlog.example",233,postData.toString(),30000);
                                    if(result.startsWith("+")){
                                        Log.e("崩溃日志:", "已提交");
                                        deleteSent(f, length);
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
