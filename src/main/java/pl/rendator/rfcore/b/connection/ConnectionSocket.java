/*
 * Wraps one TCP client connection: connect resolves the host, builds a socket, lets subclasses
 * adjust it through onSocketCreated, applies 10-second connect and read timeouts, and caches the
 * socket's streams. The stream getters return null until connect has succeeded, so callers must
 * check its result first. close releases whatever connect managed to create.
 */
package pl.rendator.rfcore.b.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import pl.rendator.rfcore.logging.Logs;

public class ConnectionSocket {
    public static final String TAG = ConnectionSocket.class.getSimpleName();

    private final String host;

    private final int port;
    private final boolean connected;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String remoteAddress;
    private Socket socket;

    public ConnectionSocket(String host, int port) {
        this.connected = false;
        this.host = host;
        this.port = port;
    }

    /**
     * Called after socket creation and before connection
     */
    protected void onSocketCreated(Socket socket) throws SocketException {
    }

    /**
     * Returns false instead of throwing on any failure, including an unresolved host: getAddress
     * is then null, and the NullPointerException on the next call is caught as well.
     */
    public boolean connect() {
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            remoteAddress = socketAddress.getAddress().getHostAddress();

            socket = new Socket();
            // The hook runs before the options below are set, so any TCP_NODELAY or read-timeout
            // value it sets is overwritten by the next two lines.
            onSocketCreated(socket);

            socket.setTcpNoDelay(false);
            // A read that waits 10000 ms without data throws SocketTimeoutException to whoever
            // reads from the cached input stream.
            socket.setSoTimeout(10000);
            socket.connect(socketAddress, 10000);

            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            return true;
        }
        catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Closes the streams before the socket and null-checks each one, so it also works after a
     * failed or skipped connect; close errors are only logged at debug level.
     */
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (IOException ex) {
                Logs.debug(TAG, "Error closing input stream", ex);
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (IOException ex) {
                Logs.debug(TAG, "Error closing output stream", ex);
            }
        }

        if (socket != null) {
            try {
                socket.close();
            }
            catch (IOException ex) {
                Logs.debug(TAG, "Error closing socket", ex);
            }
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
