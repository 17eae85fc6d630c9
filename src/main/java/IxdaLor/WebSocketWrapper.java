/*
 * Delegates every WebSocket call to the wrapped socket and tracks open state locally. The flag
 * starts true and turns false after close or cancel, whatever close returns, so isOpen does not
 * reflect closes started by the server.
 */
package IxdaLor;

import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

public class WebSocketWrapper implements WebSocket {
    private boolean open;
    private WebSocket socket;

    public WebSocketWrapper(WebSocket socket) {
        this.socket = socket;
        open = true;
    }
    @Override
    public Request request() {
        return socket.request();
    }

    @Override
    public long queueSize() {
        return socket.queueSize();
    }

    @Override
    public boolean send(String text) {
        return socket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public boolean close(int code, String reason) {
        boolean isClosed = socket.close(code, reason);
        open = false;
        return isClosed;
    }

    @Override
    public void cancel() {
        socket.cancel();
        open = false;
    }


    public boolean isOpen() {
        return open;
    }
}
