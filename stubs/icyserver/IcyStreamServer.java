// Stand-in for the radio stations' stream servers, which are outside servers: an endless ICY
// stream of silence on this machine, for runs and tests. Run: java -cp target/classes icyserver.IcyStreamServer [port] [title]
package icyserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers every path with audio bytes and, to a client that sends "Icy-MetaData: 1", a metadata
 * block every META_INTERVAL bytes that carries the current StreamTitle whenever it changes; a
 * null title sends a block without one.
 */
public class IcyStreamServer implements Closeable {
    private static final int META_INTERVAL = 1024;

    private final ServerSocket serverSocket;
    private final List<String> requestLines = new CopyOnWriteArrayList<>();
    private volatile String title;

    public IcyStreamServer(int port, String title) throws IOException {
        this.title = title;
        // Bound to loopback, so only this machine can connect, unlike the stations' servers.
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The first line of every request served so far, such as "GET /pontic HTTP/1.1". */
    public List<String> getRequestLines() {
        return requestLines;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> serve(socket));
                client.setDaemon(true);
                client.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            boolean icy = false;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                icy |= line.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
            }
            requestLines.add(requestLine);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Local stream\r\nicy-genre: Silence\r\n"
                    + (icy ? "icy-metaint: " + META_INTERVAL + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] audio = new byte[META_INTERVAL];
            String sent = null;
            while (!serverSocket.isClosed()) {
                out.write(audio);
                if (icy) {
                    String current = title;
                    out.write(Objects.equals(current, sent) ? new byte[1] : metadataBlock(current));
                    sent = current;
                }
                out.flush();
                // Paced by a fixed sleep, at most about 20 KB a second, not by an audio bitrate.
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static byte[] metadataBlock(String title) {
        byte[] text = (title == null ? "StreamUrl='';" : "StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new IcyStreamServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000, args.length > 1 ? args[1] : "Silence");
        Thread.currentThread().join();
    }
}
