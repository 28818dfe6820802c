/*
 * Stand-in for the storage server at storage.example (not reachable from here): a loopback HTTP
 * server that keeps each puid's folders and files in memory and serves the cloud-disk paths the
 * app's jobs use. Other paths answer 404.
 */
package example.storage;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public class StorageServer {

    /** A folder or file; the root folder's id is the empty string. */
    static class Res {
        String residstr;
        String name;
        boolean isfile;
        long size;
        transient String parent;
        transient String crc;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Map<String, Res>> disks = new HashMap<>();
    private int lastId;

    public StorageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the host setting, e.g. http://127.0.0.1:40123 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] file = null;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/form-data")) {
            file = multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
        }
        Map<String, Res> disk = disks.computeIfAbsent(p.get("puid"), k -> new LinkedHashMap<>());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", true);
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/api/token/uservalid":
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply.put("_token", token);
                break;
            case "/api/newfld":
                reply.put("data", add(disk, p.get("name"), p.getOrDefault("pntid", ""), null));
                break;
            case "/api/getDirs":
            case "/api/getDirAndFiles":
            case "/api/searchByName":
                List<Res> found = new ArrayList<>();
                for (Res res : disk.values()) {
                    boolean listed = res.parent.equals(p.getOrDefault("fldid", ""))
                            && (!res.isfile || path.equals("/api/getDirAndFiles"));
                    if (p.containsKey("kw") ? res.name.contains(p.get("kw")) : listed) {
                        found.add(res);
                    }
                }
                int size = Integer.parseInt(p.getOrDefault("size", "100"));
                int from = Math.min(found.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size);
                reply.put("data", found.subList(from, Math.min(found.size(), from + size)));
                break;
            case "/api/rename":
                Res renamed = disk.get(p.get("resid"));
                if (renamed == null) {
                    reply.put("result", false);
                    reply.put("msg", "no such resource");
                } else {
                    renamed.name = p.get("name");
                    reply.put("data", renamed);
                }
                break;
            case "/api/move":
                List<Res> moved = new ArrayList<>();
                for (String id : p.getOrDefault("resids", "").split(",")) {
                    if (disk.containsKey(id)) {
                        disk.get(id).parent = p.getOrDefault("fldid", "");
                        moved.add(disk.get(id));
                    }
                }
                reply.put("data", moved);
                break;
            case "/api/delete":
                Set<String> gone = new HashSet<>(List.of(p.getOrDefault("resids", "").split(",")));
                gone.retainAll(disk.keySet());
                boolean more = true;
                while (more) {
                    more = false;
                    for (Res res : disk.values()) {
                        more |= gone.contains(res.parent) && gone.add(res.residstr);
                    }
                }
                disk.keySet().removeAll(gone);
                reply.put("msg", "deleted " + gone.size());
                break;
            case "/upload/uploadfile":
                if (file == null) {
                    reply.put("result", false);
                    reply.put("msg", "no file");
                } else {
                    Res res = add(disk, p.get("file"), p.getOrDefault("fldid", ""), file);
                    reply.put("data", res);
                }
                break;
            case "/api/crcstatus":
                reply.put("exist", disk.values().stream().anyMatch(res -> res.crc != null && res.crc.equalsIgnoreCase(p.get("crc"))));
                break;
            default:
                send(exchange, 404, "not found");
                return;
        }
        send(exchange, 200, gson.toJson(reply));
    }

    private Res add(Map<String, Res> disk, String name, String parent, byte[] content) {
        Res res = new Res();
        res.residstr = String.valueOf(++lastId);
        res.name = name;
        res.parent = parent;
        if (content != null) {
            CRC32 crc = new CRC32();
            crc.update(content);
            res.isfile = true;
            res.size = content.length;
            res.crc = Long.toHexString(crc.getValue());
        }
        disk.put(res.residstr, res);
        return res;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Puts the text parts into fields; a part with a filename puts that name under its field name
     * and is returned as the file's bytes.
     */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> fields) {
        byte[] file = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = head.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                fields.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                file = content;
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
