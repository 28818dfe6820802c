/*
 * Stand-in for the todo server todo.service.example, which is not reachable from here: a loopback HTTP
 * server holding each account's todos and labels in memory. It serves every call of
 * app.network.api.TodoApiService under /interface/synchrodata/, gives server ids, keeps each row's content,
 * isFinished, labelName, doType (1 added, 2 changed, 3 deleted), isDeleted and modify time, and answers
 * {"result":1,"data":"<JSON text>"} or {"result":0,"errorMsg":...}. Send the app to it with the host setting,
 * -Dhost.todo.service.example=<url()>.
 */
package example.service.todo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TodoServer {

    private static final String ROOT = "/interface/synchrodata/";

    private final HttpServer server;
    private final Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
    private int nextId = 1;
    private long clock;

    public TodoServer() throws IOException {
        rows.put("todos", new ArrayList<>());
        rows.put("labels", new ArrayList<>());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            String data = answer(exchange.getRequestURI().getPath().substring(ROOT.length()), request(exchange));
            reply.addProperty("result", 1);
            reply.addProperty("data", data);
        } catch (RuntimeException e) {
            reply.addProperty("result", 0);
            reply.addProperty("errorMsg", e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The request's JSON body, or its form or query fields as a JSON object. */
    private static JsonObject request(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.startsWith("{")) {
            return JsonParser.parseString(body).getAsJsonObject();
        }
        JsonObject fields = new JsonObject();
        String text = body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body;
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] field = pair.split("=", 2);
            fields.addProperty(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length < 2 ? "" : URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    private String answer(String call, JsonObject request) {
        String account = request.has("account") ? request.get("account").getAsString() : "";
        if (account.isEmpty()) {
            throw new IllegalArgumentException("account is missing");
        }
        switch (call) {
            case "addtodo":
                return save("todos", account, request, 1).get("id").getAsString();
            case "addlabel":
                return save("labels", account, request, 1).toString();
            case "updatetodos":
                return save("todos", account, request.getAsJsonArray("todos"), 2);
            case "deletetodos":
                return save("todos", account, request.getAsJsonArray("todos"), 3);
            case "deletelabel":
                save("labels", account, request, 3);
                return save("todos", account, request.getAsJsonArray("todos"), 2);
            case "pushlabels":
                return save("labels", account, request.getAsJsonArray("labels"), 0);
            case "pushtodos":
                return save("todos", account, request.getAsJsonArray("todos"), 0);
            case "pulldata":
                long since = Long.parseLong(request.get("modifyTime").getAsString());
                JsonObject data = new JsonObject();
                for (Map.Entry<String, List<JsonObject>> kind : rows.entrySet()) {
                    JsonArray changed = new JsonArray();
                    for (JsonObject row : kind.getValue()) {
                        if (row.get("account").getAsString().equals(account) && row.get("modifyTime").getAsLong() > since) {
                            changed.add(row);
                        }
                    }
                    data.add(kind.getKey(), changed);
                }
                data.addProperty("pullTime", clock);
                return data.toString();
            default:
                throw new IllegalArgumentException("unknown call " + call);
        }
    }

    /**
     * Saves a batch, each item with the given doType or, when that is 0, its own; answers the rows that
     * still stand (with the cId each was sent with).
     */
    private String save(String kind, String account, JsonArray items, int doType) {
        JsonArray standing = new JsonArray();
        for (JsonElement item : items) {
            JsonObject row = save(kind, account, item.getAsJsonObject(),
                    doType != 0 ? doType : item.getAsJsonObject().get("doType").getAsInt());
            if (row.get("isDeleted").getAsInt() == 0) {
                standing.add(row);
            }
        }
        return standing.toString();
    }

    private JsonObject save(String kind, String account, JsonObject item, int doType) {
        JsonObject row = null;
        if (doType == 1) {
            row = new JsonObject();
            row.addProperty("id", nextId++);
            row.addProperty("account", account);
            rows.get(kind).add(row);
        } else {
            for (JsonObject stored : rows.get(kind)) {
                if (stored.get("account").getAsString().equals(account) && stored.get("id").getAsInt() == item.get("id").getAsInt()) {
                    row = stored;
                }
            }
            if (row == null) {
                throw new IllegalArgumentException("no such " + kind + " " + item.get("id"));
            }
        }
        for (String field : new String[]{"cId", "content", "isFinished", "labelName"}) {
            if (item.has(field)) {
                row.add(field, item.get(field));
            }
        }
        row.addProperty("doType", doType);
        row.addProperty("isDeleted", doType == 3 ? 1 : 0);
        row.addProperty("modifyTime", clock = Math.max(System.currentTimeMillis(), clock + 1));
        return row;
    }
}
