/*
 * Stand-in for the company's servers, which can't be had here: the PHP "drive" API (php-*.example),
 * the auth and drive web services (prod.example, host-*.example), the picture host (static-*.example),
 * the map and POI host (map-cdn.example, map.cdn.example) and the tile hosts (osm1..4.tiles.example).
 * Plain JDK HTTP server: https on 127.0.0.1:443 with the self-signed stubs/standin/keystore.jks, http
 * on 127.0.0.1:80. The app's host names stay as they are; the JVM is pointed here with
 * -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/standin/keystore.jks.
 * Its data lives in memory (see Drive), loaded from stubs/standin/seed.json; the listings, companies,
 * GIS, routing, leads and other web services of the eu.sytanor clients are in Listings, with
 * stubs/standin/listings.json. Map files come from
 * stubs/standin/maps/. The folder is read relative to the working dir, or from -Dstandin.dir.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class StandInServer {

    static final File DIR = new File(System.getProperty("standin.dir", "stubs/standin"));
    static final File MAPS = new File(DIR, "maps");
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static final Pattern TILE = Pattern.compile("/osm_tiles/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final Pattern PHOTO = Pattern.compile("/photo/(\\d+)_(\\d+)\\.jpg");

    private static volatile Drive drive;
    private static volatile Listings listings;
    private static boolean started;
    private static byte[] tile;

    private StandInServer() {
    }

    /** Starts both listeners once per JVM, with the seed data loaded. Later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        reset();
        // Threads inherit the daemon flag of the thread that creates them, so the listeners are
        // started from a daemon thread and never keep the JVM alive on their own.
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                for (HttpServer server : new HttpServer[]{https, http}) {
                    server.createContext("/", StandInServer::handle);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "standin");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-in server could not listen on 127.0.0.1:443/:80", failure[0]);
        }
        started = true;
    }

    /** Drops everything stored since the start and loads the seed data again. */
    public static synchronized void reset() {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(DIR, "seed.json")), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            drive = new Drive(seed);
            listings = new Listings(seed, drive);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the app sent to /drive/userstatistics and /drive/mobileevents, oldest first ("_kind": the path). */
    public static JsonArray statistics() {
        synchronized (drive) {
            return drive.statistics.deepCopy();
        }
    }

    /** The locations the app sent to /drive/tracking, oldest first ("_user": the sender's idUser). */
    public static JsonArray locations() {
        synchronized (drive) {
            return drive.locations.deepCopy();
        }
    }

    /** The dispatcher's part, which the app does not do: gives the user a new order, a copy of the given one. Returns its id. */
    public static int dispatch(int idOrder, int idUser) {
        return drive.dispatch(idOrder, idUser);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server: https://127.0.0.1:443 and http://127.0.0.1:80, data from " + DIR);
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(DIR, "keystore.jks"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        CurrentTls tls = new CurrentTls(kmf.getKeyManagers());
        tls.current();
        return new SSLContext(tls, null, "TLS") {
        };
    }

    /**
     * TLS from whichever security provider stands first when a connection comes. Robolectric puts
     * Conscrypt first before each test (and the app's clients then use it); the JDK's own TLS
     * server fails its handshakes, or its classes fail to initialize, once Conscrypt stands
     * before it. Making an engine at once initializes the chosen provider's classes.
     */
    private static final class CurrentTls extends SSLContextSpi {
        private final KeyManager[] keys;
        private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

        CurrentTls(KeyManager[] keys) {
            this.keys = keys;
        }

        SSLContext current() {
            try {
                SSLContext first = SSLContext.getInstance("TLS");
                return contexts.computeIfAbsent(first.getProvider().getName(), name -> {
                    try {
                        first.init(keys, null, null);
                        first.createSSLEngine();
                        return first;
                    } catch (KeyManagementException e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return current().getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return current().getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return current().createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return current().createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return current().getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return current().getClientSessionContext();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            if (req.host.matches("osm\\d\\.tiles\\.example")) {
                reply = tile(req.path);
            } else if (req.host.startsWith("static-")) {
                Matcher m = PHOTO.matcher(req.path);
                reply = m.matches() ? drive.photo(m.group(1) + "-" + m.group(2)) : null;
            } else if (req.host.equals("map-cdn.example") || req.host.equals("map.cdn.example")) {
                reply = mapHost(req.path);
            } else {
                reply = drive.handle(req);
                if (reply == null) {
                    reply = listings.handle(req, exchange.getRequestURI().getRawQuery());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.envelope(500, 500, String.valueOf(e), JsonNull.INSTANCE);
        }
        if (reply == null) {
            reply = Reply.envelope(404, 404, "Not found", JsonNull.INSTANCE);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The tile hosts: one plain land-coloured 256 px tile for every tile of the world. */
    private static Reply tile(String path) {
        Matcher m = TILE.matcher(path);
        if (!m.matches()) {
            return null;
        }
        int zoom = Integer.parseInt(m.group(1));
        long size = 1L << Math.min(zoom, 30);
        if (zoom > 18 || Long.parseLong(m.group(2)) >= size || Long.parseLong(m.group(3)) >= size) {
            return null;
        }
        synchronized (StandInServer.class) {
            if (tile == null) {
                tile = image("png", new Color(0xF2EFE9), 256);
            }
        }
        return new Reply(200, "image/png", tile);
    }

    /** The map host: map list, POI check, and the files of stubs/standin/maps/. */
    private static Reply mapHost(String path) throws IOException {
        File poi = new File(MAPS, "poi.db.zip");
        if (path.equals("/index.php")) {
            JsonArray maps = new JsonArray();
            File[] files = MAPS.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    if (f.isFile() && !f.equals(poi) && !f.isHidden()) {
                        JsonObject map = new JsonObject();
                        map.addProperty("name", f.getName());
                        map.addProperty("size", Math.round(f.length() / 10485.76) / 100f);
                        maps.add(map);
                    }
                }
            }
            return Reply.code(1, "OK", maps);
        }
        if (path.equals("/poi/check.php")) {
            if (!poi.isFile()) {
                return null;
            }
            JsonObject check = new JsonObject();
            check.addProperty("dbCreationTime", Drive.date(poi.lastModified() / 1000));
            JsonArray data = new JsonArray();
            data.add(check);
            return Reply.code(1, "OK", data);
        }
        String name = URLDecoder.decode(path.substring(1), "UTF-8");
        File file = path.equals("/poi/poi.db.zip") ? poi : new File(MAPS, name);
        if (file != poi && name.contains("/") || !file.isFile()) {
            return null;
        }
        return new Reply(200, "application/zip", Files.readAllBytes(file.toPath()));
    }

    /** A plain one-colour square picture, standing in for photos and tiles. */
    static byte[] image(String format, Color color, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** One request: host without port, path without a trailing slash, the whole body. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final byte[] body;
        private final HttpExchange exchange;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String p = exchange.getRequestURI().getPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or an empty one when it is no JSON object. */
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** Fields of an application/x-www-form-urlencoded body. */
        Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return fields;
        }

        /** Parts of a multipart body, text values by name and the file's bytes under "". */
        Map<String, Object> multipart() {
            String type = String.valueOf(header("Content-Type"));
            int b = type.indexOf("boundary=");
            String delimiter = "--" + (b < 0 ? "*****" : type.substring(b + 9).replace("\"", "").trim());
            // ISO-8859-1 maps each byte to one char, so the file part's bytes survive the split.
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            Map<String, Object> parts = new LinkedHashMap<>();
            for (String segment : raw.split(Pattern.quote(delimiter))) {
                // The close delimiter ("--" after the boundary) ends the parts; what follows is ignored.
                if (segment.startsWith("--")) {
                    break;
                }
                int split = segment.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : segment.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                String content = segment.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (segment.substring(0, split).contains("filename=")) {
                    parts.put("", bytes);
                } else {
                    parts.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
            return parts;
        }
    }

    /** One answer: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** {"result":{"code":..,"message":..,"timestamp":..,"data":..}} */
        static Reply envelope(int status, int code, String message, JsonElement data) {
            JsonObject result = new JsonObject();
            result.addProperty("code", code);
            result.addProperty("message", message);
            result.addProperty("timestamp", Drive.now());
            result.add("data", data);
            JsonObject root = new JsonObject();
            root.add("result", result);
            return new Reply(status, "application/json; charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply code(int code, String message, JsonElement data) {
            return envelope(200, code, message, data);
        }
    }
}
