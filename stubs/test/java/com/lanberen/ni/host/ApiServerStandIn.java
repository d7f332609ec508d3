// Stand-in for the app's API server, which can't be had here. GET /<list>?page=N answers page N
// (from 1) of the channels in <list>.json of its data folder, PAGE_SIZE at a time, each with a
// poster_url that points back at /poster/<id>.png, where it serves the folder's poster.png. A page
// past the end is [], an unknown list is 404. It listens on a free port of 127.0.0.1.
package com.lanberen.ni.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ApiServerStandIn {

    public static final int PAGE_SIZE = 12;

    private final HttpServer server;
    private final File dataDir;

    public ApiServerStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("poster/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, "poster.png").toPath()));
            return;
        }
        File list = new File(dataDir, path + ".json");
        String query = exchange.getRequestURI().getQuery();
        if (path.contains("/") || !list.isFile() || query == null || !query.startsWith("page=")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            int page = Integer.parseInt(query.substring("page=".length()));
            JSONArray channels = new JSONArray(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
            JSONArray answer = new JSONArray();
            for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(channels.length(), page * PAGE_SIZE); i++) {
                JSONObject channel = channels.getJSONObject(i);
                channel.put("poster_url", baseUrl() + "poster/" + channel.optString("live_tv_id") + ".png");
                answer.put(channel);
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (NumberFormatException | JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
