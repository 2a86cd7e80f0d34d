package stubserver;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the crash-log socket server that ElbefenSocket reaches at crashlog.example:233
 * (CrashHandler). Binds 127.0.0.1 only. Each connection sends one JSON array and closes its
 * sending side; the server answers the current reply ("+OK" unless setReply changed it), closes
 * the connection, and then stores what it read (so a stored entry has already been answered).
 * Start: new CrashLogSocketServer(233).start(); close() when done. main(port) runs it alone.
 */
public class CrashLogSocketServer implements AutoCloseable {
    private final ServerSocket serverSocket;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile String reply = "+OK";
    private volatile Runnable beforeReply;

    public CrashLogSocketServer(int port) throws Exception {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public CrashLogSocketServer start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try (Socket s = serverSocket.accept()) {
                        s.setSoTimeout(30000);
                        byte[] data = s.getInputStream().readAllBytes();
                        String answer = reply;
                        Runnable hook = beforeReply;
                        beforeReply = null;
                        if (hook != null) {
                            hook.run();
                        }
                        OutputStream out = s.getOutputStream();
                        out.write(answer.getBytes("UTF-8"));
                        out.flush();
                        s.close();
                        received.add(new String(data, "UTF-8"));
                    } catch (Exception e) {
                        if (!serverSocket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "crashlog-socket-stub");
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** The answer for the following connections, e.g. "-ERR". */
    public void setReply(String reply) {
        this.reply = reply;
    }

    /** Runs once, on the next connection, after its array is read and before it is answered (with the reply set before the run). */
    public void setBeforeReply(Runnable beforeReply) {
        this.beforeReply = beforeReply;
    }

    /** Every JSON array received, oldest first. */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public void close() throws Exception {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        new CrashLogSocketServer(args.length > 0 ? Integer.parseInt(args[0]) : 233).start();
        System.out.println("crash-log socket stub on 127.0.0.1");
        Thread.currentThread().join();
    }
}
