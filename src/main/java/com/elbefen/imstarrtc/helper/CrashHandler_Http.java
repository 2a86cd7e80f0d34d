/*
 * Records uncaught exceptions in an append-only log file and posts that file as JSON over HTTPS,
 * following the same flow as the socket-based CrashHandler in this package. init installs the
 * single instance as the process default handler and starts an upload at once; each crash appends
 * a block with the user name, the top activity, the messages and the stack traces, then starts
 * another. The upload thread reads the file, sends it with a token header, and when the response
 * body's code field is 200 calls CrashHandler.deleteSent to remove only the bytes it sent. Because
 * handleException returns false, the previously installed handler, if any, then finishes the
 * crash.
 */
package com.elbefen.imstarrtc.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.elbefen.imstarrtc.MLOC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler_Http implements Thread.UncaughtExceptionHandler {
    public final static boolean DEBUG =true;
    /**
     * Separate from CrashHandler's instance. If both are initialized, the later init saves the
     * earlier one as its previous handler, so a crash is logged by both, newest first.
     */
    private static CrashHandler_Http INSTANCE;

    /**
     * Stays null until init; both the activity lookup and the upload thread read it.
     */
    private Context context;
    //日志路径
    private String savePath = "";
    //日志文件名称
    private String errorfilename = "";
    /**
     * Written into every crash block's header; it stays empty with the three-argument init.
     */
    private String username="";

    /**
     * The default handler found at init time, or null; each crash is forwarded to it after
     * logging.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler_Http getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler_Http();
        }
        return INSTANCE;
    }

    /**
     * Does not create the directory, so a missing folder makes the append in handleException fail,
     * and that failure is only printed.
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
     * Creates the log directory and any missing parent folders before storing the path, and keeps
     * the user name for crash headers.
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
        // handleException returns false on every path, so a saved handler always receives the
        // crash; the sleep-and-kill branch runs only when none was saved.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // 稍等片刻再结束进程
            try {
                // The upload thread started in handleException only runs while the process lives,
                // so on this path this pause is all the time it gets.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Concatenates the printed trace of ex with one printed trace for each nested cause, from
     * outermost to innermost.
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
        // getRunningActivityName turns any failure into "exception", so this header always builds.
        String errorHint="\r\nerror start  \r\n"+"username:"+username+"\r\n" + "activity:" + getRunningActivityName() + "\r\n";
        try{
            // Example: "boom" caused by an exception with message "io" adds "boom", the cause
            // marker, then "io". A null cause message adds "null".
            if(ex.getMessage()!=null){
                errorHint=errorHint+ex.getMessage() + "\r\n<--cause-->";
            }
            if (ex.getCause()!=null){
                errorHint=errorHint+ex.getCause().getMessage()+ "\r\n";
            }
        }catch(Exception e){

        }
        try {
            // Append mode keeps earlier unsent blocks, so the file grows one "error start" to
            // "error over" block per crash until an upload succeeds.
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

            // Starts an upload thread at once; uncaughtException continues without waiting for it.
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
        // Asks for at most one running task and reads its top activity's class name. An empty list
        // or any other exception yields "exception".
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
    //通过HTTP请求发送崩溃日志
    public void socketSendCrashLog(final Context context) {
        try {
            // This check only decides whether to start a thread; the thread checks again because
            // an earlier upload may delete the file first.
            File f = new File(savePath,errorfilename);
            if (f.exists()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PackageManager pm = context.getPackageManager();
                            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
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
                                    // length is the number of bytes uploaded and later passed to
                                    // deleteSent, so blocks appended while the request is in
                                    // flight are kept.
                                    int length= fis.available();
                                    byte[] buffer = new byte[length];
                                    fis.read(buffer);
                                    String res=EncodingUtils.getString(buffer, "UTF-8");
                                    fis.close();
                                    postData.put(res);
                                    try {
                                        // The request body has platform, project (the package
                                        // name), version as the text of the [versionCode,
                                        // versionName] array, client_info from DeviceInf, and desc
                                        // holding the whole log text.
                                        JSONObject params = new JSONObject();
                                        params.put("platform","android");
                                        params.put("project",context.getPackageName());
                                        params.put("version",version_info.toString());
                                        params.put("client_info",DeviceInf.getDeviceInf(context));
                                        params.put("desc",res);

                                        String Url = "https://errors.example/api/error_insert";
                                        URL realUrl = new URL(Url);
                                        // The cast relies on the https scheme of the URL; any
                                        // failure while opening or sending is caught below and
                                        // leaves the log in place.
                                        HttpsURLConnection conn = (HttpsURLConnection)realUrl.openConnection();
                                        conn.setDoOutput(true);
                                        conn.setDoInput(true);
                                        conn.setUseCaches(true);
                                        // MLOC.token is read when the upload thread reaches this
                                        // line, not when init ran.
                                        conn.setRequestProperty("X-Api-Token", MLOC.token);
                                        conn.setRequestProperty("Content-Type", "Application/json");
                                        conn.setRequestMethod("POST");
                                        // Timeouts are in milliseconds: 10 s to connect and 20 s
                                        // to read the response.
                                        conn.setReadTimeout(20000);
                                        conn.setConnectTimeout(10000);
                                        byte[] data = params.toString().getBytes();
                                        // The length is taken from the encoded bytes, not the
                                        // string length, so log text outside ASCII is counted
                                        // correctly.
                                        conn.setRequestProperty("Content-Length", "" + data.length);
                                        conn.setDoOutput(true);
                                        OutputStream out = conn.getOutputStream();
                                        out.write(data);
                                        out.close();

                                        // Only HTTP 200 leads to reading the body; any other
                                        // status leaves the file unchanged for the next init or
                                        // crash.
                                        int reponseCode = conn.getResponseCode();
                                        if (HttpURLConnection.HTTP_OK == reponseCode) {
                                            InputStream in = conn.getInputStream();
                                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                            byte[] bs = new byte[1024];
                                            int len = -1;
                                            // Reads the body in chunks of up to 1024 bytes until
                                            // read returns -1 at the end of the stream.
                                            while((len=in.read(bs)) != -1){
                                                bos.write(bs,0,len);
                                            }
                                            String result = new String(bos.toByteArray(),"UTF-8");
                                            conn.disconnect();
                                            // Success needs both HTTP 200 and a JSON body whose
                                            // code is 200. optInt gives 0 when code is missing,
                                            // which keeps the log, and a body that is not JSON
                                            // throws and is caught below.
                                            JSONObject jo = new JSONObject(result);
                                            int code = jo.optInt("code");
                                            if(code==200){
                                                Log.e("崩溃日志:", "已提交");
                                                // Uses the shared helper, so a crash block appended
                                                // while waiting for the reply stays for the next
                                                // upload.
                                                CrashHandler.deleteSent(f, length);
                                            }
                                        }
                                    }catch(Exception e){
                                        // Network, JSON and file errors are only printed; the log
                                        // stays in place and is retried on the next init or crash.
                                        e.printStackTrace();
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
