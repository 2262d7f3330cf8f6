package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the radar tile server, on 127.0.0.1.
 * GET /authorize/token?user=&password= gives {"access_token", "expires_in"} or 401;
 * GET /api/v1/capabilities (Authorization: Bearer token) lists image 2 with the last six quarter
 * hours; GET /api/v1/image/tile/{z}/{x}/{y}/{time}/{id} draws a PNG, 400 for an unknown time or
 * image, 401 without a valid token; GET /nws/{z}/{x}/{y}/{yyyyMMddHHmm}.png draws a PNG for a
 * five-minute time of the last two hours, else 400.
 * Run: RadarTileServer USER PASSWORD [PORT].
 */
public class RadarTileServer {
    public static final int IMAGE_ID = 2;
    private static final long QUARTER = 15 * 60 * 1000L;
    private final HttpServer server;
    private final String user;
    private final String password;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    public volatile long tokenLifetimeSeconds = 3600;

    public RadarTileServer(String user, String password, int port) throws IOException {
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes every issued token invalid. */
    public void revokeTokens() {
        tokens.clear();
    }

    /** The times offered, oldest first, in the capabilities' format. */
    public static List<String> times() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long last = System.currentTimeMillis() / QUARTER * QUARTER;
        List<String> times = new ArrayList<>();
        for (int i = 5; i >= 0; i--) {
            times.add(format.format(new Date(last - i * QUARTER)));
        }
        return times;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        try {
            if (path.equals("/authorize/token")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                if (!user.equals(query.get("user")) || !password.equals(query.get("password"))) {
                    send(exchange, 401, "{\"error\":\"invalid credentials\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, System.currentTimeMillis() + tokenLifetimeSeconds * 1000);
                send(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":" + tokenLifetimeSeconds + ",\"token_type\":\"bearer\"}");
            } else if (path.startsWith("/nws/") && parts.length == 6 && nwsTimeOk(parts[5].replace(".png", ""))) {
                sendTile(exchange, parts[2] + parts[3] + parts[4] + parts[5]);
            } else if (path.startsWith("/nws/")) {
                send(exchange, 400, "no data");
            } else if (!authorized(exchange)) {
                send(exchange, 401, "{\"error\":\"unauthorized\"}");
            } else if (path.equals("/api/v1/capabilities")) {
                List<String> times = times();
                send(exchange, 200, "{\"images\":[{\"id\":" + IMAGE_ID + ",\"title\":\"Radar\",\"times\":{\"available\":[\""
                        + String.join("\",\"", times) + "\"],\"current\":" + (times.size() - 1) + ",\"updated\":\"" + times.get(times.size() - 1)
                        + "\"},\"extent\":{\"minLat\":-60,\"maxLat\":75,\"minLon\":-180,\"maxLon\":180,\"minZoom\":1,\"maxZoom\":10}}]}");
            } else if (path.startsWith("/api/v1/image/tile/") && parts.length == 10
                    && parts[9].equals(String.valueOf(IMAGE_ID)) && times().contains(parts[8])) {
                sendTile(exchange, parts[5] + parts[6] + parts[7] + parts[8]);
            } else {
                send(exchange, 400, "no data");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e));
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Long expiry = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private static boolean nwsTimeOk(String key) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long time = format.parse(key).getTime();
            return time % 300000 == 0 && System.currentTimeMillis() - time < 2 * 3600000L;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** A 256 px tile: translucent rain cells placed from the tile and time. */
    private static void sendTile(HttpExchange exchange, String seed) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        Random random = new Random(seed.hashCode());
        for (int i = 0; i < 3; i++) {
            int x = random.nextInt(200), y = random.nextInt(200), r = 30 + random.nextInt(50);
            g.setColor(new Color(0, 170, 60, 170));
            g.fillOval(x - r, y - r, 2 * r, 2 * r);
            g.setColor(new Color(240, 200, 0, 200));
            g.fillOval(x - r / 3, y - r / 3, 2 * r / 3, 2 * r / 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, out.toByteArray());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new ConcurrentHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        RadarTileServer server = new RadarTileServer(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 8322);
        System.out.println("Radar tile server on 127.0.0.1:" + server.getPort());
    }
}
