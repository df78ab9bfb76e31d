// Stands in for the shop's backend (not part of the app): a small replacement of the shop's REST
// server for tests and local runs. It serves /app/api/ on 127.0.0.1 (NanoHTTPD), keeps its data in
// memory (Data, seeded from stubs/server/seed.json) and answers the way the app's screens read.
// The endpoints live by area in Catalogue, Orders, People and Shops.
package com.obrefen.server;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ShopServer {

    private static final String BASE = "/app/api/";
    private static final Object LOCK = new Object();
    private static Http running;

    private ShopServer() {
    }

    /**
     * Starts the backend once, on daemon threads, and returns. When the port is already served (an
     * earlier start, e.g. from another Robolectric sandbox class loader), it returns quietly.
     */
    public static synchronized void start(int port) {
        if (running != null) return;
        Http server = new Http(port);
        try {
            Data.load();
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (BindException e) {
            return;
        } catch (Exception e) {
            throw new IllegalStateException("replacement backend did not start (it reads stubs/server/seed.json "
                    + "from the working directory, the project root)", e);
        }
        running = server;
    }

    /** Command-line start: -Dport=18080 (the default); runs until stopped. */
    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(System.getProperty("port", "18080"));
        start(port);
        if (running == null) throw new IllegalStateException("port " + port + " is already in use");
        System.out.println("Replacement backend on http://127.0.0.1:" + port + BASE
                + " (images in " + Data.uploads + ")");
        Thread.currentThread().join();
    }

    /** The HTTP side: NanoHTTPD on 127.0.0.1 only. */
    private static final class Http extends NanoHTTPD {

        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            return ShopServer.serve(session);
        }
    }

    private static Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (!uri.startsWith(BASE)) return json(Response.Status.NOT_FOUND, "{\"status\":\"false\"}");
        String path = uri.substring(BASE.length());
        try {
            if (path.startsWith("file/images/")) return image(path.substring("file/images/".length()));
            Req r = new Req(session, path);
            Object out;
            synchronized (LOCK) {
                out = Catalogue.handle(r);
                if (out == null) out = Orders.handle(r);
                if (out == null) out = People.handle(r);
                if (out == null) out = Shops.handle(r);
            }
            if (out == null) return json(Response.Status.NOT_FOUND, "{\"status\":\"false\"}");
            return json(Response.Status.OK, out.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return json(Response.Status.INTERNAL_ERROR, "{\"status\":\"false\"}");
        }
    }

    private static Response json(Response.Status status, String body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", body);
    }

    private static Response image(String name) throws IOException {
        File f = new File(Data.uploads, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such image");
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, png ? "image/png" : "image/jpeg",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    /** One request: the path after /app/api/ split in segments, the form fields and the file parts. */
    static final class Req {
        /** The first path segment: the endpoint's name. */
        final String name;
        private final String[] segs;
        private final String path;
        private final Map<String, String> params = new HashMap<String, String>();
        private final Map<String, String> files = new HashMap<String, String>();

        Req(IHTTPSession session, String path) throws IOException, ResponseException {
            this.path = path;
            segs = path.split("/", -1);
            name = segs[0];
            if (session.getMethod() == Method.POST) {
                // Parts carry no charset; the app's text is UTF-8 (NanoHTTPD would read ASCII).
                String type = session.getHeaders().get("content-type");
                if (type != null && !type.toLowerCase().contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=UTF-8");
                }
                session.parseBody(files);
            }
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                if (!e.getValue().isEmpty()) params.put(e.getKey(), e.getValue().get(0));
            }
        }

        /** Path segment i (0 = the name), "" when absent. */
        String seg(int i) {
            return i < segs.length ? segs[i] : "";
        }

        /** Everything after "name/", decoded (a search term may hold a "/"). */
        String rest() {
            int slash = path.indexOf('/');
            return slash < 0 ? "" : path.substring(slash + 1);
        }

        /** A text field, "" when absent. */
        String p(String key) {
            String v = files.containsKey(key) ? null : params.get(key);
            return v == null ? "" : v;
        }

        /**
         * The temporary files of one file field, in part order. NanoHTTPD 2.3.1 names the k-th file
         * part of a request (counting from 0 over all file fields) field + k, the first one field.
         */
        private List<String> fileKeys(String field) {
            TreeMap<Integer, String> found = new TreeMap<Integer, String>();
            for (String k : files.keySet()) {
                String suffix = k.startsWith(field) ? k.substring(field.length()) : "-";
                if (suffix.matches("\\d{0,4}")) found.put(suffix.isEmpty() ? 0 : Integer.parseInt(suffix), k);
            }
            return new ArrayList<String>(found.values());
        }

        /** Stores a single file part under a fresh name; null when the part is absent or empty. */
        String file(String field) throws IOException {
            List<String> keys = fileKeys(field);
            return keys.isEmpty() ? null : Data.saveUpload(files.get(keys.get(0)), params.get(keys.get(0)));
        }

        /** Stores every part of a repeated file field such as image[]. */
        List<String> fileList(String field) throws IOException {
            List<String> out = new ArrayList<String>();
            for (String k : fileKeys(field)) {
                String stored = Data.saveUpload(files.get(k), params.get(k));
                if (stored != null) out.add(stored);
            }
            return out;
        }
    }
}
