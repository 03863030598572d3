// Stand-in for the online YouTube-to-MP3 conversion service, and the proxy the app's other web calls reach.
package conversion;

import mediastore.FolderMediaProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

/**
 * A small HTTP server on the loopback address that the app reaches as its proxy (http.proxyHost). A
 * request for /fetch/?format=JSON&amp;video=&lt;link&gt; is answered with {"title", "link"} when the link's video id
 * (YouTube's v= parameter, or the last part of a youtu.be link) names "&lt;id&gt;.mp3" in the folder, and
 * with {} otherwise; the link, /file/&lt;id&gt;.mp3, serves that file. HTTPS calls arrive as CONNECT
 * requests: their host is recorded in lastConnectHost and they are refused with 502.
 */
public class ConversionServer {
    private static final Logger LOG = Logger.getLogger("ConversionServer");
    public static volatile String lastConnectHost;

    private final File folder;
    private ServerSocket serverSocket;

    public ConversionServer(File folder) {
        this.folder = folder;
    }

    /**
     * Starts listening on an ephemeral port of the loopback address and returns that port.
     */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "conversion-request");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // Closed by stop().
                    }
                }
            }
        }, "conversion-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String host = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("host:")) host = line.substring(5).trim();
            }
            OutputStream out = s.getOutputStream();
            if (request.length < 2) return;
            if (request[0].equals("CONNECT")) {
                lastConnectHost = request[1].replaceFirst(":\\d+$", "");
                LOG.info("CONNECT " + request[1] + " refused");
                respond(out, "502 Bad Gateway", "text/plain", new byte[0]);
                return;
            }
            URI uri = URI.create(request[1]);
            if (host == null) host = uri.getHost();
            String path = String.valueOf(uri.getPath());
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/fetch")) {
                respond(out, "200 OK", "application/json", fetch(param(uri.getRawQuery(), "video"), host));
            } else if (path.startsWith("/file/") && file.getName().endsWith(".mp3") && file.isFile()) {
                respond(out, "200 OK", "audio/mpeg", Files.readAllBytes(file.toPath()));
            } else {
                respond(out, "404 Not Found", "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            LOG.warning("Request failed: " + e);
        }
    }

    /**
     * The conversion answer for a video link.
     */
    private byte[] fetch(String link, String host) {
        String id = null;
        try {
            URI video = URI.create(String.valueOf(link).trim());
            String path = String.valueOf(video.getPath());
            id = String.valueOf(video.getHost()).endsWith("youtu.be") ? path.substring(path.lastIndexOf('/') + 1)
                    : param(video.getRawQuery(), "v");
        } catch (IllegalArgumentException e) {
            // Not a link: no video.
        }
        File file = new File(folder, id + ".mp3");
        String json = "{}";
        if (id != null && !id.isEmpty() && file.isFile()) {
            String title = FolderMediaProvider.describe(file).getAsString("title");
            json = "{\"title\": \"" + title.replace("\\", "\\\\").replace("\"", "\\\"") + "\", \"link\": \"http://"
                    + host + "/file/" + id + ".mp3\"}";
        }
        LOG.info("fetch " + link + " -> " + json);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
