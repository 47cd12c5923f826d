// Stand-in for the app's backend: the local HTTP server that answers the app's API calls.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Serves {host}/api/android/8.7/METHOD on 127.0.0.1 (README "Server protocol"): form-encoded POST
 * or GET, the PHPSESSID cookie as the session, one JSON envelope per answer. In a test:
 * {@code StandInServer s = StandInServer.start(0); String host = s.baseUrl(); … s.stop();}.
 * From the command line: {@code java -cp … standin.server.StandInServer [port]}.
 */
public final class StandInServer {
    public static final String API_PREFIX = "/api/android/";
    public static final String COOKIE = "PHPSESSID";
    /**
     * /blings/: the personalised video's page, in place of the video service's renderer. setData
     * shows the scene and a button per product; a product, "close" and the video's end (after 10 s)
     * each post a message.
     */
    static final String BLINGS_PAGE = """
            <html><body><p id="scene"></p><div id="products"></div><button onclick="post({action: 'close'})">close</button>
            <script>
            function post(m) { window.postMessage(m, '*'); }
            function setData(data, scene) {
              document.getElementById('scene').textContent = scene;
              for (var id in data.products) {
                var b = document.createElement('button');
                b.textContent = id;
                b.onclick = function(id) { return function() { post({action: 'product', product: id}); }; }(id);
                document.getElementById('products').appendChild(b);
              }
              setTimeout(function() { post({action: 'end'}); }, 10000);
            }
            </script></body></html>
            """;

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Registry registry;

    private StandInServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        this.registry = new Registry(state);
        for (Api api : findApis()) {
            registry.family(api.getClass().getSimpleName());
            api.register(registry);
        }
        this.executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at the given port; 0 picks a free port (see port()). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer server = new StandInServer(http, new State());
        http.start();
        log("listening on " + server.baseUrl() + " with " + server.registry.handlers.size() + " methods");
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to save as the app's environment setting (QA_FILE/env). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public java.util.Set<String> methods() {
        return new TreeSet<>(registry.handlers.keySet());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) {
            System.setProperty(Data.DIR_PROPERTY, args[1]);
        }
        StandInServer server = start(port);
        log("methods: " + server.methods());
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // as sent: a saved host ending in "/" gives "//api/android/…", which java.net.URI would read as a host
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/{2,}", "/");
            String query = q < 0 ? null : raw.substring(q + 1);
            if (path.startsWith("/media/")) {
                Media.serve(ex, path.substring("/media/".length()));
                return;
            }
            if (path.startsWith("/blings/")) {
                send(ex, 200, "text/html; charset=utf-8", BLINGS_PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith(PaymentPages.PREFIX)) {
                PaymentPages.serve(ex, state, path, query);
                return;
            }
            if (!path.startsWith(API_PREFIX)) {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String rest = path.substring(API_PREFIX.length());
            while (rest.endsWith("/")) {
                rest = rest.substring(0, rest.length() - 1);
            }
            String method = rest.substring(rest.lastIndexOf('/') + 1);

            List<String[]> pairs = new ArrayList<>(Request.parseForm(query));
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    pairs.addAll(Request.parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }

            String sid = cookie(ex, COOKIE);
            if (sid == null || sid.isEmpty()) {
                sid = state.newToken();
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = "http://" + (host == null ? "127.0.0.1:" + port() : host);

            Answer answer;
            Registry.Handler handler = registry.handlers.get(method);
            synchronized (state) {
                Session session = state.session(sid);
                session.lastSeen = state.now();
                Request request = new Request(method, ex.getRequestMethod(), session, state, origin, pairs);
                log(ex.getRequestMethod() + " " + method + " sid=" + sid.substring(0, Math.min(8, sid.length()))
                        + (session.userId == null ? "" : " user=" + session.userId) + " " + shorten(request.flat));
                state.calls.add(method);
                if (handler == null) {
                    log("UNSERVED METHOD " + method);
                    answer = Answer.error(Texts.ERROR_UNKNOWN_METHOD, "", request.t("server_error_unknown_method", method), null);
                } else {
                    try {
                        answer = handler.handle(request);
                    } catch (Answer.Failure f) {
                        answer = f.answer;
                    } catch (RuntimeException e) {
                        e.printStackTrace(System.out);
                        answer = Answer.error(500, "", request.t("server_error_general"), null);
                    }
                }
                log("  -> " + method + (answer.status ? " ok" : " error " + answer.error.get("error_id") + " " + answer.error.get("content")));
            }
            send(ex, 200, "application/json; charset=utf-8", Json.GSON.toJson(answer.envelope()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace(System.out);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) {
                    return p.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static String shorten(Map<String, String> flat) {
        String s = flat.toString();
        return s.length() > 400 ? s.substring(0, 400) + "…}" : s;
    }

    /** Every class of this package that implements Api, from class folders and jars alike. */
    private static List<Api> findApis() {
        String pkg = StandInServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/');
        ClassLoader loader = StandInServer.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(dir);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        String n = f.getName();
                        if (n.endsWith(".class") && !n.contains("$")) {
                            names.add(pkg + "." + n.substring(0, n.length() - 6));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(dir + "/") && n.endsWith(".class") && !n.contains("$") && n.indexOf('/', dir.length() + 1) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("stand-in server: cannot list the API classes", e);
        }
        List<Api> apis = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name, true, loader);
                if (Api.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    apis.add((Api) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in server: cannot create " + name, e);
            }
        }
        if (apis.isEmpty()) {
            throw new IllegalStateException("stand-in server: no API classes found in " + pkg);
        }
        return apis;
    }
}
