// Stand-in for the music-recognition backend: serves every request the client sends, from a catalogue and in-memory state.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTP server for the client's backend protocol. It listens on the client's own setting,
 * FirstServerURL in /resource.properties, and serves the paths that the other URL settings there
 * name: hello, recognize, charts/..., users..., musicinfo/artist, musicinfo/trackinfo,
 * tourinfo/events, ads, facebook/status, selfupdate and images/{cover|artist|ad}/{id}.png.
 * Artists, albums, tracks, countries, stores, plays, tour events, ads and the latest version come
 * from stubs/host/backend/catalogue.txt (read from the project root); sessions, users, history,
 * play counts and usage are kept in memory. A POST carrying X-HTTP-Method-Override is taken as
 * the method it names.
 */
public class BackendServer {

    private static final String CATALOGUE = "stubs/host/backend/catalogue.txt";
    private static final String ATOM =
            "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:age=\"http://purl.org/atompub/age/1.0\">";
    /** The text that the fingerprint library writes for a recording. */
    private static final Pattern FINGERPRINT = Pattern.compile("FPX1 freq=(\\d+) silent=([01])");
    /** A fingerprint matches a track whose tone lies within this share of it. */
    private static final double TONE_TOLERANCE = 0.03;

    private final HttpServer server;
    private final String base;
    private final String basePath;
    /** Catalogue records by their first field; each record is the line split at '|'. */
    private final Map<String, List<String[]>> catalogue = new HashMap<>();
    /** Hello token: user id, country of the play counts. */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** SHA-1 of the IMSI: user id. */
    private final Map<String, String> users = new HashMap<>();
    /** User id: SHA-1 of the IMEI bound to it. */
    private final Map<String, String> devices = new HashMap<>();
    /** User id: matches as match id, track id, timestamp, longitude, latitude. */
    private final Map<String, List<String[]>> history = new HashMap<>();
    /** "country|track id": number of matches. */
    private final Map<String, Integer> plays = new HashMap<>();
    /** Usage reports as user id, track id, action, action details. */
    private final List<String[]> usage = new CopyOnWriteArrayList<>();
    private int matches;
    private int adsServed;

    private BackendServer() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = BackendServer.class.getResourceAsStream("/resource.properties")) {
            settings.load(in);
        }
        URI uri = URI.create(settings.getProperty("FirstServerURL"));
        base = uri.toString();
        basePath = uri.getPath();
        for (String line : Files.readAllLines(Paths.get(CATALOGUE), UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\\|", -1);
                catalogue.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
        for (String[] p : rows("plays")) {
            plays.put(p[1] + "|" + p[2], Integer.parseInt(p[3]));
        }
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(basePath, this::handle);
        server.start();
    }

    /**
     * Starts a server on the configured address.
     *
     * @return the running server
     * @throws IOException if the catalogue cannot be read or the port is taken
     */
    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    /**
     * Stops the server and frees its port.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * @param sim the SIM's id as the client sends it, the SHA-1 of its subscriber id
     * @return the track ids of the matches in the history of the SIM's user, oldest first
     */
    public List<String> history(String sim) {
        List<String> tracks = new ArrayList<>();
        for (String[] m : history.getOrDefault(users.get(sim), List.of())) {
            tracks.add(m[1]);
        }
        return tracks;
    }

    /**
     * @return the usage reports received so far, each as user id, track id, action and action details
     */
    public List<String[]> usage() {
        return usage;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath().substring(basePath.length());
        int status = 200;
        Object reply;
        try {
            reply = route(method != null ? method : exchange.getRequestMethod(), path,
                    query(uri.getRawQuery()), new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            if (reply == null) {
                status = 404;
                reply = "<error>No such resource: " + esc(path) + "</error>";
            }
        } catch (Exception e) {
            status = 500;
            reply = "<error>" + esc(e.toString()) + "</error>";
        }
        byte[] out = reply instanceof String
                ? ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(UTF_8) : (byte[]) reply;
        exchange.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/xml; charset=UTF-8"
                : path.startsWith("images/") ? "image/png" : "application/octet-stream");
        // -1 sends "Content-Length: 0", which the self-update check reads as "no update".
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * @return an XML document as String, a byte[] body, or null for an unknown resource
     */
    private Object route(String method, String path, Map<String, String> query, String body) throws Exception {
        String[] p = path.split("/");
        switch (p[0]) {
        case "hello":
            return hello(body);
        case "recognize":
            return recognize(body);
        case "charts":
            if (p.length == 2 && p[1].equals("countries")) {
                return countries();
            } else if (p.length >= 3 && p[1].equals("stores")) {
                return stores(p[2]);
            } else if (p.length == 6 && p[1].equals("mcc")) {
                return chart(p[2], Integer.parseInt(p[5]));
            }
            return null;
        case "users":
            return user(method, p, query, body);
        case "musicinfo":
            return p.length != 2 ? null : p[1].equals("artist") ? artistInfo(query.get("id"))
                    : p[1].equals("trackinfo") ? trackInfo(query) : null;
        case "tourinfo":
            return tour(query);
        case "ads":
            return ad(query.get("location"));
        case "facebook":
            return facebook(query.get("mcc"));
        case "selfupdate":
            return selfUpdate(query);
        case "images":
            return image(p);
        default:
            return null;
        }
    }

    private String hello(String body) {
        String mcc = attr(body, "sim", "mcc");
        String cmcc = attr(body, "network", "cmcc");
        String token = UUID.randomUUID().toString();
        String user = users.computeIfAbsent(attr(body, "sim", "id"), k -> "u" + (users.size() + 1));
        history.putIfAbsent(user, new ArrayList<>());
        // Play counts go to the country the phone is in, as the chart screen asks for it.
        sessions.put(token, new String[] {user, cmcc != null && cmcc.matches("\\d+") ? cmcc : mcc});
        return el("serviceHello", el("authorized", null, "token", token, "href", base + "recognize")
                + el("stores", storeList(mcc, attr(body, "sim", "mnc"), null)));
    }

    private String recognize(String body) throws Exception {
        String[] session = sessions.get(attr(body, "recognitionRequest", "token"));
        if (session == null) {
            return el("recognitionResponse", el("error", null, "id", "40102", "description",
                    "The hello token is not known."));
        }
        String fingerprint = text(body, "fingerprint");
        byte[] data = Base64.getMimeDecoder().decode(
                fingerprint != null ? fingerprint : Objects.toString(text(body, "clip"), ""));
        String[] match = null;
        boolean silent;
        if (fingerprint != null) {
            Matcher m = FINGERPRINT.matcher(new String(data, ISO_8859_1));
            boolean read = m.find();
            silent = data.length == 0 || read && m.group(2).equals("1");
            double best = TONE_TOLERANCE;
            for (String[] t : rows("track")) {
                double tone = Double.parseDouble(t[6]);
                double off = read && !silent ? Math.abs(Integer.parseInt(m.group(1)) - tone) / tone : 1;
                if (off <= best) {
                    best = off;
                    match = t;
                }
            }
        } else {
            // The clip is "#!AMR\n" and the recorded file; the audio is what follows the header.
            int from = new String(data, ISO_8859_1).startsWith("#!AMR\n") ? 6 : 0;
            silent = data.length == from;
            String sha1 = HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, from, data.length)));
            match = silent ? null : find("track", 7, sha1);
        }
        if (match == null) {
            return el("recognitionResponse", silent
                    ? el("silent", null) + el("message", "Only silence was heard.", "id", "2002")
                    : el("nomatch", null, "provider", "backend") + el("message", "No match was found.", "id", "2001"));
        }
        String id = "m" + ++matches;
        String time = zulu(0);
        history.get(session[0]).add(new String[] {id, match[1], time,
                attr(body, "location", "long"), attr(body, "location", "lat")});
        plays.merge(session[1] + "|" + match[1], 1, Integer::sum);
        return el("recognitionResponse", el("match", null, "provider", "backend", "branding", "backend")
                + item(match, id, time, ""));
    }

    private String countries() {
        StringBuilder b = feed("Countries", "countries", 86400);
        for (String[] c : rows("country")) {
            b.append(el("entry", el("title", c[1]) + el("id", c[1]) + el("summary", esc(c[2]))));
        }
        return b.append("</feed>").toString();
    }

    /** Every operator of the MCC with the MNCs it serves and its stores. */
    private String stores(String mcc) {
        StringBuilder operators = new StringBuilder();
        Set<String> seen = new LinkedHashSet<>();
        for (String[] s : rows("store")) {
            if (s[1].equals(mcc) && seen.add(s[2])) {
                StringBuilder mncs = new StringBuilder();
                for (String mnc : s[3].split(",")) {
                    mncs.append(el("entry", null, "mnc", mnc));
                }
                operators.append(el("operator", el("parameters", mncs.toString())
                        + el("stores", storeList(mcc, null, s[2])), "name", s[2]));
            }
        }
        String[] country = find("country", 1, mcc);
        StringBuilder b = feed("Stores", "stores-" + mcc, 86400);
        if (country != null) {
            b.append(el("entry", el("title", mcc) + el("id", mcc) + el("summary", esc(country[2]))
                    + el("operators", operators.toString())));
        }
        return b.append("</feed>").toString();
    }

    /** The stores of an MCC, of one operator, or of every operator serving the MNC. */
    private String storeList(String mcc, String mnc, String operator) {
        StringBuilder b = new StringBuilder();
        for (String[] s : rows("store")) {
            if (s[1].equals(mcc) && (operator != null ? s[2].equals(operator)
                    : Arrays.asList(s[3].split(",")).contains(mnc))) {
                b.append(s[4].equals("web") ? el("web", esc(s[6]), "name", s[5], "href", base + s[7], "extras", s[8])
                        : el("intent", null, "name", s[5], "uri", s[7], "extras", s[8]));
            }
        }
        return b.toString();
    }

    /** Tracks ranked by their matches in the country, or in all countries for ALL. */
    private String chart(String code, int size) {
        String[] country = find("country", 1, code);
        String name = country != null ? country[2] : code;
        List<String[]> top = new ArrayList<>();
        for (String[] t : rows("track")) {
            if (count(code, t[1]) > 0) {
                top.add(t);
            }
        }
        if (top.isEmpty()) {
            return el("entry", el("title", esc(name))
                    + el("category", null, "label", "No tracks have been identified in " + name + " yet."));
        }
        top.sort(Comparator.comparingInt((String[] t) -> -count(code, t[1])).thenComparing(t -> t[1]));
        StringBuilder b = feed("Top " + size + " - " + name, "chart-" + code + "-" + size, 60);
        for (int i = 0; i < top.size() && i < size; i++) {
            String[] t = top.get(i);
            b.append(el("entry", el("title", esc(t[4])) + el("id", "chart-" + code + "-" + (i + 1))
                    + item(t, t[1], zulu(0), el("rank", "" + (i + 1)))));
        }
        return b.append("</feed>").toString();
    }

    private int count(String country, String track) {
        int n = 0;
        for (Map.Entry<String, Integer> e : plays.entrySet()) {
            if (e.getKey().equals(country + "|" + track)
                    || country.equalsIgnoreCase("ALL") && e.getKey().endsWith("|" + track)) {
                n += e.getValue();
            }
        }
        return n;
    }

    /** users?sim=, users/{uid} (PUT), users/{uid}/history[/{matchId}] (GET, DELETE), users/{uid}/usage (POST). */
    private String user(String method, String[] p, Map<String, String> query, String body) {
        if (p.length == 1) {
            return el("user", null, "id", Objects.toString(users.get(query.get("sim")), ""));
        }
        List<String[]> list = history.get(p[1]);
        if (list == null) {
            return null;
        } else if (p.length == 2 && method.equals("PUT")) {
            devices.put(p[1], query.get("device"));
            return el("user", null, "id", p[1], "device", devices.get(p[1]));
        } else if (p.length == 3 && p[2].equals("usage") && method.equals("POST")) {
            usage.add(new String[] {p[1], text(body, "trackid"), text(body, "action"), text(body, "action_details")});
            return el("usage", null, "reports", "" + usage.size());
        } else if (p.length >= 3 && p[2].equals("history") && method.equals("GET")) {
            StringBuilder b = feed("History", "history-" + p[1], 0);
            for (String[] m : list) {
                String[] t = find("track", 1, m[1]);
                b.append(el("entry", el("title", esc(t[4])) + el("id", m[0])
                        + item(t, m[0], m[2], m[3] == null ? "" : el("location", null, "long", m[3], "lat", m[4]))));
            }
            return b.append("</feed>").toString();
        } else if (p.length >= 3 && p[2].equals("history") && method.equals("DELETE")) {
            list.removeIf(m -> p.length == 3 || m[0].equals(p[3]));
            return el("history", null, "matches", "" + list.size());
        }
        return null;
    }

    /** The artist of a track, with its top tracks and discography. */
    private String artistInfo(String trackId) {
        String[] track = find("track", 1, trackId);
        if (track == null) {
            return null;
        }
        String[] artist = find("artist", 1, find("album", 1, track[2])[2]);
        List<String[]> tracks = new ArrayList<>();
        StringBuilder discography = new StringBuilder();
        for (String[] al : rows("album")) {
            if (al[2].equals(artist[1])) {
                StringBuilder list = new StringBuilder(cover(al[1]));
                for (String[] t : rows("track")) {
                    if (t[2].equals(al[1])) {
                        tracks.add(t);
                        list.append(el("track", esc(t[4]), "id", t[1], "trackNo", t[3]));
                    }
                }
                discography.append(el("album", list.toString(), "id", al[1], "name", al[3], "label", al[4], "year", al[5]));
            }
        }
        tracks.sort(Comparator.comparingInt(t -> -count("ALL", t[1])));
        StringBuilder top = new StringBuilder();
        for (String[] t : tracks) {
            top.append(item(t, t[1], zulu(0), ""));
        }
        return el("musicinfo", el("artist", null, "name", artist[2]) + el("biography", esc(artist[3]))
                + el("artistimage", null, "id", artist[1], "size", "160", "type", "image/png",
                        "href", base + "images/artist/" + artist[1] + ".png")
                + el("toptracks", top.toString()) + el("discography", discography.toString()));
    }

    /** The track named by artist, album and track title. */
    private String trackInfo(Map<String, String> query) {
        for (String[] t : rows("track")) {
            String[] album = find("album", 1, t[2]);
            if (t[4].equalsIgnoreCase(query.get("track")) && album[3].equalsIgnoreCase(query.get("album"))
                    && find("artist", 1, album[2])[2].equalsIgnoreCase(query.get("artist"))) {
                return el("musicinfo", item(t, t[1], zulu(0), ""));
            }
        }
        return null;
    }

    /** The artist's events from today until searchUntil (Y-M-D); an event's date is today plus its day offset. */
    private String tour(Map<String, String> query) {
        String[] until = Objects.toString(query.get("searchUntil"), "9999-12-31").split("-");
        LocalDate last = LocalDate.of(Integer.parseInt(until[0]), Integer.parseInt(until[1]), Integer.parseInt(until[2]));
        StringBuilder b = new StringBuilder();
        for (String[] e : rows("event")) {
            String artist = find("artist", 1, e[1])[2];
            LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(Long.parseLong(e[2]));
            if (artist.equalsIgnoreCase(query.get("artist")) && !day.isAfter(last)) {
                b.append(el("event", el("artists", el("artist", esc(artist))) + el("event_date", day.toString())
                        + el("event_time", e[3]) + el("venue_name", esc(e[4])) + el("venue_city", esc(e[5]))
                        + el("venue_country", esc(e[6])) + el("venue_lat", e[7]) + el("venue_lon", e[8])
                        + el("tourInfoProvider", "1") + el("ticket_status", e[9]) + el("ticket_link", base + e[10])));
            }
        }
        return el("events", b.toString());
    }

    /** The ads of a placement in turn; none gives a document without an ad. */
    private String ad(String location) {
        List<String[]> ads = new ArrayList<>();
        for (String[] a : rows("ad")) {
            if (a[1].equals(location)) {
                ads.add(a);
            }
        }
        if (ads.isEmpty()) {
            return el("noad", null);
        }
        String[] a = ads.get(adsServed++ % ads.size());
        return el("ad", el("imageUrl", base + "images/ad/" + a[2] + ".png") + el("clickUrl", base + a[3]));
    }

    private String facebook(String mcc) {
        String[] country = find("country", 1, mcc);
        boolean allowed = country != null && country[3].equals("1");
        return el("facebook", el("allowed", "" + allowed) + el("url", allowed ? base + "like/" : ""));
    }

    /**
     * An update is offered to an older revision; a critical one only below the catalogue's
     * oldest supported version. No update is an empty body.
     */
    private byte[] selfUpdate(Map<String, String> query) throws IOException, InterruptedException {
        String[] version = rows("version").get(0);
        String revision = query.get("revision");
        boolean offered = compare(revision, version[1]) < 0
                && (!"true".equals(query.get("critical")) || compare(revision, version[2]) < 0);
        return offered ? updatePackage(version) : new byte[0];
    }

    /** The update: a package of the catalogue's name and latest version, made by aapt as the build makes the app's. */
    private static byte[] updatePackage(String[] version) throws IOException, InterruptedException {
        Path dir = Files.createTempDirectory("update");
        Path manifest = Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + version[3]
                + "\" android:versionName=\"" + version[1] + "\"/>");
        Path apk = dir.resolve("update.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString()).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt could not make the update package");
        }
        byte[] bytes = Files.readAllBytes(apk);
        Files.delete(apk);
        Files.delete(manifest);
        Files.delete(dir);
        return bytes;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** images/{cover|artist|ad}/{id}.png: a solid PNG in a colour derived from the id. */
    private byte[] image(String[] p) throws IOException {
        if (p.length != 3 || !p[2].endsWith(".png")) {
            return null;
        }
        String id = p[2].substring(0, p[2].length() - 4);
        String[] known = p[1].equals("cover") ? find("album", 1, id) : p[1].equals("artist") ? find("artist", 1, id)
                : p[1].equals("ad") ? find("ad", 2, id) : null;
        if (known == null) {
            return null;
        }
        int w = p[1].equals("ad") ? 320 : p[1].equals("artist") ? 160 : 120;
        int h = p[1].equals("ad") ? 50 : 120;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, java.awt.Color.HSBtoRGB((id.hashCode() & 0xff) / 256f, 0.6f, 0.8f));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The item element the client's parsers read: track, artist, album and cover art, then extra. */
    private String item(String[] t, String id, String time, String extra) {
        String[] album = find("album", 1, t[2]);
        String[] artist = find("artist", 1, album[2]);
        return el("item", el("track", esc(t[4]), "id", t[1], "publicid", t[1], "trackNo", t[3], "spotify", "sp" + t[1],
                "pnid", "pn" + t[1], "isrc", t[5], "rating", "" + Math.min(5, count("ALL", t[1])))
                + el("artist", esc(artist[2]), "id", artist[1])
                + el("album", esc(album[3]), "id", album[1], "label", album[4], "year", album[5])
                + cover(album[1]) + extra, "id", id, "timestamp", time);
    }

    private String cover(String albumId) {
        return el("coverart", null, "id", albumId, "size", "120", "type", "image/png",
                "href", base + "images/cover/" + albumId + ".png");
    }

    private StringBuilder feed(String title, String id, int expiresInSeconds) {
        return new StringBuilder(ATOM).append(el("title", esc(title))).append(el("id", id))
                .append(el("updated", zulu(0))).append(el("age:expires", zulu(expiresInSeconds)));
    }

    private List<String[]> rows(String type) {
        return catalogue.getOrDefault(type, List.of());
    }

    private String[] find(String type, int column, String value) {
        for (String[] r : rows(type)) {
            if (r.length > column && r[column].equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** An element with attributes as name, value pairs; content is markup, null for an empty element. */
    private static String el(String name, String content, String... attributes) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            b.append(' ').append(attributes[i]).append("=\"").append(esc(attributes[i + 1])).append('"');
        }
        return content == null ? b.append("/>").toString()
                : b.append('>').append(content).append("</").append(name).append('>').toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An attribute of the first such element of a request body, which the client does not escape. */
    private static String attr(String xml, String element, String name) {
        Matcher m = Pattern.compile("<" + element + "\\s[^>]*?\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String text(String xml, String element) {
        Matcher m = Pattern.compile("<" + element + "(\\s[^>]*)?>([^<]*)</" + element + ">").matcher(xml);
        return m.find() ? m.group(2) : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return q;
    }

    private static String zulu(long secondsFromNow) {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).plusSeconds(secondsFromNow).toString();
    }
}
