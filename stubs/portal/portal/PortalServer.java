// Stand-in for the comic and news portals' servers (mt./mp.comic-portal.example, mt./mp.news-portal.example),
// which can't be reached here. A small HTTP server on 127.0.0.1, and an HTTPS one behind a CONNECT tunnel
// with a key made for these hosts at start; runs and tests reach them through the JVM's http.proxyHost/
// http.proxyPort and https.proxyHost/https.proxyPort, so the app's Urls stay as they are. It serves the files
// of its data folder by path, answers the location and login POSTs from what was posted, 404 for anything
// else, and prints each request it answers.
package portal;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PortalServer implements HttpHandler {
    private final File data;
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private static SSLContext ssl;
    /** "METHOD url" of each request answered, and the form of each POST, for tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public PortalServer(File data) throws Exception {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        secure.createContext("/", this);
        secure.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            @Override
            public void run() {
                tunnel();
            }
        });
    }

    /** Points this JVM's http and https requests at the servers, trusting the key made for them. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public void stop() throws IOException {
        server.stop(0);
        secure.stop(0);
        tunnel.close();
    }

    /** A key and certificate for the portal hosts, made once with the JDK's keytool. */
    private static synchronized SSLContext ssl() throws Exception {
        if (ssl == null) {
            File store = File.createTempFile("portal", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "portal", "-alias",
                    "portal", "-keyalg", "EC", "-dname", "CN=portal", "-validity", "2", "-ext",
                    "SAN=dns:mp.comic-portal.example,dns:mt.comic-portal.example,dns:mp.news-portal.example,"
                            + "dns:mt.news-portal.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(store);
            keys.load(in, "portal".toCharArray());
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "portal".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        return ssl;
    }

    /** Answers each CONNECT with 200, then carries its bytes to and from the HTTPS server. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                int last = 0;
                while (last != 0x0d0a0d0a) { // the CONNECT head ends with a blank line
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    last = last << 8 | b;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                Socket server = new Socket("127.0.0.1", secure.getAddress().getPort());
                pipe(in, server.getOutputStream());
                pipe(server.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void pipe(final InputStream in, final OutputStream out) {
        daemon(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                int len;
                try {
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                } catch (IOException e) {
                    // the other side closed
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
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
        String url = exchange instanceof HttpsExchange
                ? "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI()
                : exchange.getRequestURI().toString();
        System.out.println("portal: " + exchange.getRequestMethod() + " " + url + " -> " + code);
        requests.add(exchange.getRequestMethod() + " " + url);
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
