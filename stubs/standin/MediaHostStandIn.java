package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN for the media host, which cannot be had here. It serves the files under stubs/media laid
 * out as the host lays them out (<bookId>/Image/<name>.png, <bookId>/Audio/<name>.mp3,
 * <bookId>/Video/<file>.mp4), plain placeholders, and answers 404 for anything else.
 */
public class MediaHostStandIn {
    private final HttpServer server;
    private final Path root;

    private MediaHostStandIn(HttpServer server, Path root) {
        this.server = server;
        this.root = root;
    }

    /** Starts on a free port of 127.0.0.1, serving the folder root under /app/. */
    public static MediaHostStandIn start(String root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        MediaHostStandIn host = new MediaHostStandIn(server, Paths.get(root).toAbsolutePath().normalize());
        server.createContext("/app/", host::handle);
        server.start();
        return host;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Path file = root.resolve(ex.getRequestURI().getPath().substring("/app/".length())).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4";
        byte[] body = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
