// Stand-in for the comic and news portals' servers (mt./mp.comic-portal.example, mt./mp.news-portal.example),
// which can't be reached here. A small HTTP server on 127.0.0.1; runs and tests reach it through the JVM's
// http.proxyHost/http.proxyPort, so the app's Urls stay as they are. It serves the files of its data folder
// by path, answers the location and login POSTs from what was posted, 404 for anything else, and prints
// each request it answers.
package portal;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalServer implements HttpHandler {
    private final File data;
    private final HttpServer server;
    /** "METHOD path" of each request answered, and the form of each POST, for tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public PortalServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Points this JVM's http requests at the server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            posts.add(form);
            Map<String, Object> answer = new HashMap<String, Object>();
            if (path.endsWith("/api/mp/app.location.get.ashx")) {
                answer.put("success", isNumber(form.get("longitude")) && isNumber(form.get("latitude")));
            } else if (path.endsWith("/api/oauth.login.ashx")) {
                boolean success = given(form, "openid") && given(form, "unionid") && given(form, "type");
                answer.put("success", success);
                if (success) {
                    answer.put("url", form.get("redirect_uri"));
                }
            }
            if (!answer.isEmpty()) {
                body = new Gson().toJson(answer).getBytes("UTF-8");
            }
        } else {
            File file = new File(data, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        int code = body == null ? 404 : 200;
        System.out.println("portal: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        requests.add(exchange.getRequestMethod() + " " + path);
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean given(Map<String, String> form, String key) {
        return form.get(key) != null && !form.get(key).isEmpty();
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
