/*
 * Stand-in for the app's server, written for this project (not the real server).
 * An HTTP server on 127.0.0.1 that answers the routes of the app's ApiInterface from an in-memory
 * Store, and serves the placeholder pictures it names (truck PNGs, province SVG maps, profile photos).
 * Run: java -Dport=8080 stubserver.StubServer   (tests: StubServer.start(0), then port(), fail(), stop()).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import javax.imageio.ImageIO;

public final class StubServer {

    /** A route: (form fields, bearer token or null, base URL) -> JSON body. */
    private interface Route {
        Map<String, Object> answer(Map<String, String> form, String token, String base);
    }

    private final Store store = new Store();
    private final Map<String, Route> posts = new HashMap<>();
    private final Map<String, Route> gets = new HashMap<>();
    private final Map<String, byte[]> truckImages = new HashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private HttpServer http;

    private StubServer() {
        gets.put("get_turkey_city_list", (f, t, b) -> store.cityList());
        gets.put("get_truck_list", (f, t, b) -> store.truckList(b));
        gets.put("get_count_of_loader_provider", (f, t, b) -> store.countTotal());
        gets.put("logout", (f, t, b) -> store.logout(t));
        posts.put("total_loader_provider_city", (f, t, b) -> store.totalOfCity(f, b));
        posts.put("validate_user", (f, t, b) -> store.validateUser(f));
        posts.put("registerphone", (f, t, b) -> store.registerPhone(f));
        posts.put("resendotp", (f, t, b) -> store.resendOtp(f));
        posts.put("verifyuser", (f, t, b) -> store.verifyUser(f));
        posts.put("signup", (f, t, b) -> store.signup(f));
        posts.put("login", (f, t, b) -> store.login(f, b));
        posts.put("edit_profile", store::editProfile);
        posts.put("reset_password", (f, t, b) -> store.resetPassword(f));
        posts.put("forgotPassword", (f, t, b) -> store.forgotPassword(f));
        posts.put("plan_renew", (f, t, b) -> store.renewPlan(f));
        posts.put("provider_place_ad", (f, t, b) -> store.placeAd(f, t));
        posts.put("get_provider_ad_listing", (f, t, b) -> store.adListing(f, t));
        posts.put("edit_place_ad", (f, t, b) -> store.editAd(f));
        posts.put("delete_place_ad", (f, t, b) -> store.deleteAd(f));
        posts.put("search_provider", (f, t, b) -> store.searchProvider(f, t));
        posts.put("search_loader", store::searchLoader);
        posts.put("account_trucklist_info", (f, t, b) -> store.truckListInfo(f));
    }

    // ---- API for tests and main ---------------------------------------------------------------

    /** Starts a server on 127.0.0.1 at this port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every SMS sent, as {phone, text}. */
    public List<String[]> sentSms() {
        return store.sentSms();
    }

    /** Every mail sent, as {to, subject, body}. */
    public List<String[]> sentMail() {
        return store.sentMail();
    }

    /** Makes these routes answer HTTP 500 with no JSON body, as a broken server would; none: all answer again. */
    public void fail(String... routes) {
        failing.clear();
        failing.addAll(Arrays.asList(routes));
    }

    /** The state, for changes no route can make (e.g. {@link Store#setPlanExpiry}). */
    public Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.parseInt(System.getProperty("port", "8080")));
        System.out.println("Stand-in server listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            if (path.startsWith("img/")) {
                image(ex, path.substring(4));
                return;
            }
            Route route = ("GET".equals(method) ? gets : "POST".equals(method) ? posts : Map.<String, Route>of()).get(path);
            if (route == null) {
                boolean known = gets.containsKey(path) || posts.containsKey(path);
                send(ex, known ? 405 : 404, "application/json; charset=utf-8",
                        Json.write(Store.err(known ? "405" : "404", known ? "Method not allowed" : "No such route")));
                return;
            }
            if (failing.contains(path)) {
                send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error");
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? null : auth.replaceFirst("(?i)^Bearer\\s*", "").trim();
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(ex, 200, "application/json; charset=utf-8", Json.write(route.answer(form, token, base)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Json.write(Store.err("500", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        if (body.isEmpty()) return m;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- pictures -----------------------------------------------------------------------------

    /** img/truck/{id}.png, img/city/{id}.svg, img/user/{id}/{version}. */
    private void image(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        if (p.length == 2 && p[0].equals("truck") && p[1].endsWith(".png")) {
            String id = p[1].substring(0, p[1].length() - 4);
            for (String[] t : Store.TRUCKS) {
                if (t[0].equals(id)) {
                    byte[] png;
                    synchronized (truckImages) {
                        png = truckImages.computeIfAbsent(id, k -> truckPng(Color.decode(t[3])));
                    }
                    send(ex, 200, "image/png", png);
                    return;
                }
            }
        } else if (p.length == 2 && p[0].equals("city") && p[1].endsWith(".svg")) {
            String id = p[1].substring(0, p[1].length() - 4);
            if (id.matches("[0-9]{1,2}") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= Store.PROVINCES.length) {
                send(ex, 200, "image/svg+xml; charset=utf-8", citySvg(Integer.parseInt(id)));
                return;
            }
        } else if (p.length == 3 && p[0].equals("user")) {
            Object[] img = store.userImage(p[1]);
            if (img != null) {
                send(ex, 200, (String) img[1], (byte[]) img[0]);
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", "no such picture");
    }

    /** A plain truck shape (box, cab, two wheels) in the type's colour. */
    private static byte[] truckPng(Color colour) {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour);
        g.fillRect(10, 20, 95, 55);
        g.fillRoundRect(108, 40, 42, 35, 10, 10);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(25, 65, 26, 26);
        g.fillOval(115, 65, 26, 26);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A plain province card: one rounded shape with the province's name and plate code. */
    private static String citySvg(int id) {
        String name = Store.PROVINCES[id - 1];
        Function<String, String> esc = s -> s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"240\" viewBox=\"0 0 400 240\">\n"
                + "  <rect x=\"10\" y=\"10\" width=\"380\" height=\"220\" rx=\"30\" fill=\"#cfe3c8\" stroke=\"#3b6e2f\" stroke-width=\"4\"/>\n"
                + "  <text x=\"200\" y=\"120\" font-size=\"36\" text-anchor=\"middle\" fill=\"#1d3a16\">" + esc.apply(name) + "</text>\n"
                + "  <text x=\"200\" y=\"170\" font-size=\"24\" text-anchor=\"middle\" fill=\"#1d3a16\">TR-"
                + String.format("%02d", id) + "</text>\n"
                + "</svg>\n";
    }
}
