// Stand-in for the vendor's update server: GET /api/v1/updatecheck?model=M answers
// {"ver":"<newest version of M>"} from stubs/updates.properties ("camera.updates"), "0" for a
// model it does not know. It listens on loopback only; start() makes it the JVM's HTTP proxy
// (the standard http.proxyHost and http.proxyPort settings), so the app's requests to the update
// host reach it.
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import camera.CameraServer;

public class UpdateServer {
    private final HttpServer server;

    private UpdateServer(final Properties versions) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        server.createContext("/api/v1/updatecheck", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String model = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : (query == null ? "" : query).split("&")) {
                    if (pair.startsWith("model=")) {
                        model = URLDecoder.decode(pair.substring(6), "UTF-8");
                    }
                }
                byte[] body = ("{\"ver\":\"" + versions.getProperty(model, "0") + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public static UpdateServer start() throws IOException {
        UpdateServer update = new UpdateServer(CameraServer.load("camera.updates", "stubs/updates.properties"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(update.server.getAddress().getPort()));
        return update;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
