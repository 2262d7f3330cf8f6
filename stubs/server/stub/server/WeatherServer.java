package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the weather server, on 127.0.0.1. GET /weather/{location}/{request} answers the file
 * {data folder}/{location}/{request}.json (request: current, forecast, nowcasting), 404 when there
 * is none. Run: WeatherServer DATA_FOLDER [PORT].
 */
public class WeatherServer {
    private final HttpServer server;
    private final File dataDir;

    public WeatherServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/weather/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File file = path.length == 4 ? new File(new File(dataDir, path[2]), path[3] + ".json") : null;
        boolean found = file != null && file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "{\"error\":\"not found\"}".getBytes();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8321);
        System.out.println("Weather server on 127.0.0.1:" + server.getPort() + ", data " + args[0]);
    }
}
