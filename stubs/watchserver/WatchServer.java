/*
 * Stand-in for the WatchServer: a JDK HttpServer on 127.0.0.1 that answers
 * /WatchServer/watch.sp?<userData|pdData|warnData>&mac=<MAC> from a JSON data file keyed by MAC,
 * read on each request. A known MAC and kind get {"status":"OK","result":<that part of the
 * record>}; anything else gets {"status":"NOT_FOUND"}.
 */
package watchserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

public class WatchServer {
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public WatchServer(Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/WatchServer/watch.sp", exchange -> {
            String[] query = String.valueOf(exchange.getRequestURI().getQuery()).split("&mac=", 2);
            JsonElement record = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject()
                    .get(query.length == 2 ? query[1] : "");
            JsonElement part = record == null ? null : record.getAsJsonObject().get(query[0]);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", part == null ? "NOT_FOUND" : "OK");
            answer.add("result", part);
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests.incrementAndGet();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many requests it has answered. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }
}
