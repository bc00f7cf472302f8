/*
 * Holds one TCP socket and, once connected, runs itself as a thread that periodically sends a
 * KeepAliveRequest. sendRequest writes a request and reads its response while holding the object's
 * monitor, so keep-alives and caller requests never interleave on the stream. connect must succeed
 * before sendRequest. disconnect clears the flag the loop checks, closes the socket and nulls it
 * under the same monitor, and close also joins the thread.
 */
package com.belrario.crowd.internal;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class TcpConnection extends Thread implements AutoCloseable {
    private String host;
    private int port;
    private Socket androidSocket;
    private MessageCodec codec = new MessageCodec();
    private boolean connected = false;
    private int timeout;

    public TcpConnection(String host, int port, int timeout) {
        this.host = host;
        this.port = port;

        this.timeout = timeout;
    }

    public Response2 sendRequest(Request2 r) throws IOException, ProtocolException {
        // The flag is checked before locking, and the socket is checked again inside the lock
        // because disconnect nulls it under the same monitor.
        if (!connected) throw new IOException("Socket not connected");
        synchronized(this) {
            if (androidSocket == null || !androidSocket.isConnected()) throw new IOException("Socket not connected");
            codec.writeRequest(androidSocket.getOutputStream(), r);
            Response2 rsp = codec.readResponse(androidSocket.getInputStream());
            return rsp;
        }
    }

    @Override
    public void close() throws Exception {
        disconnect();

        join();
    }

    public boolean connect() throws UnknownHostException {
        try {
            androidSocket = new Socket();
    
            // The same timeout bounds both connecting and each blocking read.
            androidSocket.setSoTimeout(timeout);
    
            SocketAddress endpoint = new InetSocketAddress(host, port);
    
            androidSocket.connect(endpoint, timeout);

            connected = androidSocket.isConnected();
        } catch (IOException e) {
            return false;
        }

        // A Thread can be started only once, so this object supports a single successful connect.
        if (connected) start();

        return connected;
    }


    public void disconnect() {
        connected = false;

        interrupt();

        try {
            androidSocket.shutdownOutput();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            androidSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        connected = false;

        synchronized(this) {
            androidSocket = null;
        }
    }

    @Override
    public void run() {
        KeepAliveRequest req = new KeepAliveRequest();

        while (true) {
            if (!connected) return;

            try {
                // The interval is timeout/2+1, e.g. 501 for a timeout of 1000.
                if (TimingUtil.waitFor(timeout / 2 + 1 )) {
                    sendRequest(req);
                }
            } catch (IOException | ProtocolException e) {
                // Ignore errors for keep-alive messages
            }
        }
    }

    public void setPort(int port) {
        this.port = port;
    }
}
