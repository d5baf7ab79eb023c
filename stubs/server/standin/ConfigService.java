/*
 * Stand-in for the configuration service: GET /config?customer=CODE answers that customer's
 * configuration JSON, or 404 for a code it doesn't know.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

class ConfigService {
    private final HttpServer server;

    ConfigService(int port, JsonObject data) throws IOException {
        JsonObject customers = data.getAsJsonObject("customers");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String customer = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("customer=")) customer = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
            byte[] body = customers.has(customer) ? customers.get(customer).toString().getBytes(StandardCharsets.UTF_8)
                    : "{\"error\":\"unknown customer\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(customers.has(customer) ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
