// Stand-in for the photo web API (Flickr's REST kind) that GeneralMethod calls, on this machine.
// It serves the JPEGs of one folder: flickr.photos.search pages through them by name, perPage a
// page, flickr.photos.getSizes answers each one's original, and /photos/<name> serves the files,
// which are the thumbnails too. Nothing is canned: add a photo to the folder and the answers change.
package photoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PhotoServer {
    private final File folder;
    private final int perPage;
    private final HttpServer server;

    /** Starts serving folder on a free loopback port. */
    public PhotoServer(File folder, int perPage) throws IOException {
        this.folder = folder;
        this.perPage = perPage;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/services/rest/", this::rest);
        server.createContext("/photos/", this::photo);
        server.start();
    }

    /** The API's base address, for GeneralMethod.urlApi. */
    public String restUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/services/rest/";
    }

    public void stop() {
        server.stop(0);
    }

    private File[] photos() {
        File[] photos = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        Arrays.sort(photos);
        return photos;
    }

    private void rest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/";
        File[] photos = photos();
        String answer = "{\"stat\":\"fail\",\"code\":1,\"message\":\"Not found\"}";
        if ("flickr.photos.search".equals(query.get("method"))) {
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            StringBuilder list = new StringBuilder();
            // Unlike Flickr, which rejects an invalid api_key and matches text against photos,
            // this search ignores both parameters and pages through every JPEG in the folder,
            // sorted by file name.
            for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(photos.length, page * perPage); i++) {
                list.append(list.length() > 0 ? "," : "").append("{\"id\":\"").append(id(photos[i]))
                        .append("\",\"url_q\":\"").append(base).append(photos[i].getName()).append("\"}");
            }
            answer = "{\"photos\":{\"page\":" + page + ",\"pages\":" + Math.max(1, (photos.length + perPage - 1) / perPage)
                    + ",\"perpage\":" + perPage + ",\"total\":" + photos.length + ",\"photo\":[" + list + "]},\"stat\":\"ok\"}";
        } else if ("flickr.photos.getSizes".equals(query.get("method"))) {
            for (File photo : photos) {
                if (id(photo).equals(query.get("photo_id"))) {
                    // Only two sizes come back, Square and Original, and both point to the same
                    // file; Flickr's getSizes lists several sizes, each at its own dimensions.
                    answer = "{\"sizes\":{\"size\":[" + size("Square", base + photo.getName()) + ","
                            + size("Original", base + photo.getName()) + "]},\"stat\":\"ok\"}";
                }
            }
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String id(File photo) {
        return photo.getName().substring(0, photo.getName().length() - ".jpg".length());
    }

    private static String size(String label, String source) {
        return "{\"label\":\"" + label + "\",\"source\":\"" + source + "\"}";
    }

    private void photo(HttpExchange exchange) throws IOException {
        File photo = new File(folder, exchange.getRequestURI().getPath().substring("/photos/".length()));
        if (photo.getParentFile().equals(folder) && photo.isFile()) {
            send(exchange, 200, Files.readAllBytes(photo.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
