/*
 * SSLSocketFactory decorator that forces a fixed list of enabled protocols on every socket its
 * delegate creates. Each createSocket overload passes its arguments straight to the delegate and
 * runs the result through wrapSocket. The cipher suite queries are forwarded unchanged.
 * HttpRequester installs it on older platform levels.
 */
package device.identity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Shared by every socket. setEnabledProtocols throws IllegalArgumentException for an entry the
     * socket does not support, so the list must suit the platform.
     */
    private static final String[] protocols = new String[]{(String) Strings.decode(16777217, 0, 0L, "", new byte[]{})};
    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    private Socket wrapSocket(Socket socket) {
        // Plain sockets pass through untouched; only SSL sockets get the protocol list.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return wrapSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Layered variant that wraps an already connected socket s; with autoClose true, closing
        // the returned socket also closes s.
        return wrapSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

}
