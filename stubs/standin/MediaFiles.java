/*
 * Stand-in for the media hosts (video streams, audio files, artwork): GET /media/{name} answers the
 * bytes of stubs/data/media/{name} with a content type from its extension (404 when there is no
 * such file). Under Robolectric the platform's MediaPlayer does not decode, so the tests let it
 * play exactly the media this service has (see StandIns).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;

public final class MediaFiles {

    public static final String BASE_PATH = "/media/";

    private final StandInServer server;
    private final File mediaDir = new File("stubs/data/media");

    private MediaFiles(StandInServer server) {
        this.server = server;
    }

    /** Adds the media host to server. */
    public static MediaFiles register(StandInServer server) {
        MediaFiles media = new MediaFiles(server);
        server.route(BASE_PATH, media::handle);
        return media;
    }

    /** The URL of the media file name on this server. */
    public String url(String name) {
        return server.getBaseUrl() + BASE_PATH + name;
    }

    /** True when url names a media file this server has. */
    public boolean has(String url) {
        return url != null && url.startsWith(server.getBaseUrl() + BASE_PATH) && file(URI.create(url).getPath()) != null;
    }

    private File file(String path) {
        File file = new File(mediaDir, path.substring(BASE_PATH.length()));
        return file.isFile() && file.getParentFile().equals(mediaDir) ? file : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = file(exchange.getRequestURI().getPath());
        if (file == null) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream");
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
