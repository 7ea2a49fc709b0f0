/*
 * Stand-in for the app's own server (the address Global decodes from its hidden key, which is not
 * decoded here). A small loopback HTTP server for runs and tests: it answers the app's POST
 * endpoints from stubs/host/data/data.json and serves the placeholder images under
 * stubs/host/data/files/.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints (all POST, form encoded): ads/&lt;package&gt;, lsr_cal, lsr_pal, lsr_frm, stkr_pkg,
 * stkr_pkg_frm under /api/. Files: GET /api/&lt;path&gt; and GET /media/&lt;path&gt;.
 */
public class AppServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final File filesDir;

    private AppServer(File dataDir) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()),
                StandardCharsets.UTF_8));
        filesDir = new File(dataDir, "files").getCanonicalFile();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "app-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/media/", exchange -> serveFile(exchange, "/media/"));
        server.setExecutor(executor);
    }

    /**
     * Starts a server on a free port of 127.0.0.1. The data folder is the system property
     * "stubs.data", else stubs/host/data under the working directory (the project root).
     */
    public static AppServer start() {
        try {
            AppServer appServer = new AppServer(new File(System.getProperty("stubs.data", "stubs/host/data")));
            appServer.server.start();
            return appServer;
        } catch (Exception e) {
            throw new IllegalStateException("app server did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            serveFile(exchange, "/api/");
            return;
        }
        try {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            JSONObject reply = answer(name.startsWith("ads/") ? "ads" : name, readForm(exchange));
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The reply of one endpoint, or null when there is no such endpoint.
     */
    private JSONObject answer(String endpoint, Map<String, String> form) throws Exception {
        String[] needed;
        switch (endpoint) {
            case "ads": case "stkr_pkg": needed = new String[]{"app_package"}; break;
            case "lsr_cal": needed = new String[]{"frame_type"}; break;
            case "lsr_pal": needed = new String[]{"applist_category_id", "frame_type"}; break;
            case "lsr_frm": needed = new String[]{"package_id"}; break;
            case "stkr_pkg_frm": needed = new String[]{"sticker_package"}; break;
            default: return null;
        }
        for (String field : needed) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty()) {
                return new JSONObject().put("success", 0).put("msg", field + " is required");
            }
        }
        JSONObject reply = new JSONObject().put("success", 1);
        switch (endpoint) {
            case "ads":
                return reply.put("result", data.getJSONObject("ads")).put("app_list", data.getJSONArray("apps"));
            case "lsr_cal":
                JSONArray categories = select("categories", form, -1, "frame_type");
                if (categories.length() == 0) {
                    // A frame type with no categories is refused with a message.
                    return new JSONObject().put("success", 0).put("msg", "No categories found");
                }
                return reply.put("category_applist", categories);
            case "lsr_pal":
                return reply.put("package_list", select("packages", form, -1, "frame_type", "category_id"));
            case "lsr_frm":
                return reply.put("frame_list", select("frames", form, -1, "package_id"));
            case "stkr_pkg":
                return reply.put("sticker_folder_path", data.getString("sticker_folder_path"))
                        .put("result", data.getJSONArray("sticker_packs"));
            default:
                int limit = -1;
                try {
                    limit = Integer.parseInt(form.getOrDefault("tot_sticker", "").trim());
                } catch (NumberFormatException ignored) {
                    // No count given: all stickers of the pack.
                }
                return reply.put("result", select("stickers", form, limit, "sticker_package"));
        }
    }

    /**
     * Entries of a data array whose fields equal the posted ones. A posted field may be named
     * differently from the data field: applist_category_id is matched to category_id.
     */
    private JSONArray select(String array, Map<String, String> form, int limit, String... fields) throws Exception {
        JSONArray all = data.getJSONArray(array);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length() && (limit < 0 || out.length() < limit); i++) {
            JSONObject item = all.getJSONObject(i);
            boolean matches = true;
            for (String field : fields) {
                String posted = form.get("category_id".equals(field) ? "applist_category_id" : field);
                matches &= posted.trim().equals(String.valueOf(item.opt(field)));
            }
            if (matches) {
                out.put(item);
            }
        }
        return out;
    }

    /**
     * Form fields of the body (application/x-www-form-urlencoded) and of the query string.
     */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Serves files/&lt;path after prefix&gt; as a PNG; a path leaving the files folder, or no such
     * file, is a 404.
     */
    private void serveFile(HttpExchange exchange, String prefix) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(filesDir, path).getCanonicalFile();
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod()) || !file.isFile()
                || !file.getPath().startsWith(filesDir.getPath() + File.separator)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
