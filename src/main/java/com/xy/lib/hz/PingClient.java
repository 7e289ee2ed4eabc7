/*
 * Measures round-trip time to a TCP server. run() loops on its own thread: while connected it
 * sends a line, reads any reply, reports the elapsed milliseconds to the listener and sleeps 5
 * seconds. When it is not connected, or the server has closed, it sleeps 5 seconds and reconnects.
 * The loop stops once closeSelf clears the volatile flag or the reply is QuitClient, and the
 * socket and streams are closed afterwards.
 */
package com.xy.lib.hz;

import com.xy.lib.common.CloseUtils;
import com.xy.lib.common.LogUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class PingClient implements Runnable{

    public interface pingClientListener{
        void onPingBack(int delay);
    }

    private long delay;
    private long time_send;
    private int rcvLen;
    private String rcvMsg;

    private String TAG = getClass().getSimpleName();

    private String serverIP = "203.0.113.10";
    private int serverPort = 22221;
    private pingClientListener listener;
    private volatile boolean isRun = true;
    private PrintWriter pw;
    private DataInputStream dis;
    private InputStream is;
    private Socket socket = null;
    byte[] buff = new byte[4096];
    public PingClient(pingClientListener listener,final String serverIP) {
        this.listener = listener;
        this.serverIP = serverIP;
        this.isRun = true;
    }
    public void closeSelf(){
        this.isRun = false;
    }
    public void send() {
        // The time is stamped before writing, so the reported delay includes the write and flush.
        // The class name is the ping payload.
        time_send = System.currentTimeMillis();
        if(this.pw != null) {
            pw.println(TAG);
            pw.flush();
        }else{
            connect();
        }
    }
    @Override
    public void run() {
        connect();
        while (isRun) {
            // Socket.isConnected stays true after the peer closes, so a lost server is found
            // through the read result below and not here.
            if(socket != null && socket.isConnected()) {
                send();
                try {
                    rcvLen = dis.read(buff);
                    // read returns -1 when the server closes the stream. That branch waits,
                    // reconnects and skips the pause further down.
                    if (rcvLen > 0) {
                        rcvMsg = new String(buff, 0, rcvLen, "utf-8");
                        // A ping sent at 10000 ms and answered at 10040 ms reports 40.
                        delay = System.currentTimeMillis() - time_send;
                        if(listener != null){
                            listener.onPingBack((int) delay);
                        }
                        if(rcvMsg.equals("QuitClient")){
                            isRun = false;
                        }
                    }else{
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connect();
                        continue;
                    }
                } catch (IOException e) {
                    // A read that passes the 5 second timeout arrives here as
                    // SocketTimeoutException. The connection is kept, and the next pass sends a
                    // new ping.
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connect();
            }
        }

        // Cleanup runs on the run thread after the loop. closeSelf closes nothing itself and takes
        // effect at the next flag check, which may come after a 5 second sleep.
        try {
            if(pw != null) {
                pw.close();
            }
            if(dis != null) {
                dis.close();
            }
            if(is != null) {
                is.close();
            }
            if(socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void connect(){
        try {
            // Each attempt reports -1 before connecting, so listeners can read -1 as not connected
            // until a ping comes back.
            delay = -1;
            if(listener != null){
                listener.onPingBack((int) delay);
            }
            LogUtils.e(TAG,"Connect--------------"+serverIP);
            // The previous socket, with its streams, is closed and dropped first; after a failed
            // attempt there is none, so the loop tries again.
            CloseUtils.closeIO(socket);
            socket = null;
            socket = new Socket(serverIP, serverPort);
            // The 5 second read timeout keeps run from blocking forever on a silent server.
            socket.setSoTimeout(5000);
            pw = new PrintWriter(socket.getOutputStream(), true);
            is = socket.getInputStream();
            dis = new DataInputStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AssertionError e){
            e.printStackTrace();
        }
    }

    public boolean isRun() {
        return isRun;
    }
}
