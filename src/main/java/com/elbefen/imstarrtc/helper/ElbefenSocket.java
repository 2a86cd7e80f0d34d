package com.elbefen.imstarrtc.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 短连接发送数据
 */
public class ElbefenSocket {
    /**
     * Connects, sends data as UTF-8, closes the sending side and returns everything the server
     * answers until it closes the connection. timeoutMs bounds the connect and each read.
     * Returns null when connecting, sending or reading fails.
     */
    public static String singleSocketGetData(String host, int port, String data, int timeoutMs) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            OutputStream out = socket.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.flush();
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
