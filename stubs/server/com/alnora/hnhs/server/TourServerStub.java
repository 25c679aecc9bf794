/*
 * Every request goes through handle. The path without its leading slash picks the answer, and the
 * parameters come from the query string plus, for POST requests other than datewh, the form body;
 * datewh keeps the raw body as a launch report. Hit counting and answering run under the instance
 * lock, so the pool of daemon threads never reads or changes the in-memory users, favourites,
 * comments and reports at the same time. answer gives a content type and body, or null for a 404,
 * and send serves a Range of the form bytes=N- or bytes=N-M with a 206. Packages are read once
 * from the numbered type folders and keyed as "type,id".
 */
package com.alnora.hnhs.server;

import com.alnora.hnhs.happytour.utils.XMEnDecrypt;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's tour server, which cannot be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, started in-process on a free localhost port. It serves every URL that
 * ConnectServerObject, NetWorkTools, DefinitionAdv and the download classes build from the sample content folder
 * tourdata/ beside it (packages of a country (1), cities (0), scenes (2) and spots (3) in plain text, audio, images,
 * users, themes, seed comments) and keeps users, favourites, comments, visits and launch reports in memory.
 * Every answer is computed from the request and what it holds. Data files leave it in the XMEnDecrypt format.
 */
public class TourServerStub {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final int PAGE = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, File> imagesByMd5 = new HashMap<>();
    private final Map<String, String[]> users = new LinkedHashMap<>();
    private final List<String[]> themes;
    private final List<String[]> comments;
    private final Map<String, Map<String, Map<String, Object>>> favourites = new HashMap<>();
    private final List<String> visits = new ArrayList<>();
    private final List<String> launchReports = new ArrayList<>();
    private final List<String> spotErrors = new ArrayList<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private int collectIds;

    private static class Item {
        int type, id, score, parent;
        String name, thumb;
        double lat, lng;
        File dir;
    }

    public static TourServerStub start() throws IOException {
        return start(0);
    }

    /** Port 0 picks a free one; a given port lets a test bring the server back where the app points. */
    public static TourServerStub start(int port) throws IOException {
        return new TourServerStub(port);
    }

    private TourServerStub(int port) throws IOException {
        root = contentFolder();
        for (int type : new int[]{0, 1, 2, 3}) {
            File[] dirs = new File(root, "" + type).listFiles();
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                String x = read(new File(dirs[i], "index.xml"));
                Item it = new Item();
                it.type = type;
                it.id = Integer.parseInt(dirs[i].getName());
                it.dir = dirs[i];
                it.name = tag(x, type == 1 ? "province_name" : "name");
                it.thumb = tag(x, type == 3 ? "index" : "thumb");
                it.lat = num(tag(x, "latitude"));
                it.lng = num(tag(x, "longitude"));
                it.score = (int) num(tag(x, "scroe"));
                it.parent = (int) num(tag(x, "parent_id"));
                items.put(type + "," + it.id, it);
            }
        }
        for (File f : new File(root, "images").listFiles()) {
            imagesByMd5.put(md5(Files.readAllBytes(f.toPath())), f);
        }
        for (String[] u : lines("users.txt")) {
            users.put(u[2], u);
        }
        themes = lines("themes.txt");
        comments = lines("comments.txt");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tour-server-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** How many requests reached a path such as "tour/home"; "Range tour/down" counts those of tour/down that asked for a Range. */
    public synchronized int hits(String path) {
        return hits.containsKey(path) ? hits.get(path) : 0;
    }

    /** The highest "logintime" of the launch reports received, -1 before any. */
    public synchronized int launchCount() {
        int count = -1;
        for (String report : launchReports) {
            Matcher m = Pattern.compile("\"logintime\"\\s*:\\s*\"?(\\d+)").matcher(report);
            if (m.find()) {
                count = Math.max(count, Integer.parseInt(m.group(1)));
            }
        }
        return count;
    }

    /** The spot error reports received, each as its kind, a space and the spot's JSON. */
    public synchronized List<String> spotErrors() {
        return new ArrayList<>(spotErrors);
    }

    /** Changes a registered user's password, e.g. so that a stored login is rejected. */
    public synchronized void setPassword(String phone, String pw) {
        users.get(phone)[3] = pw;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if ("POST".equals(ex.getRequestMethod()) && !path.equals("datewh")) {
                p.putAll(params(body));
            }
            Object[] reply;
            synchronized (this) {
                hits.put(path, hits(path) + 1);
                if (ex.getRequestHeaders().containsKey("Range")) {
                    hits.put("Range " + path, hits("Range " + path) + 1);
                }
                reply = answer(path, p, body);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, (String) reply[0], reply[1] instanceof String
                        ? ((String) reply[1]).getBytes(StandardCharsets.UTF_8) : (byte[]) reply[1]);
            }
        } finally {
            ex.close();
        }
    }

    /** {content type, String or byte[] body}, or null for 404. */
    private Object[] answer(String path, Map<String, String> p, String body) throws IOException {
        Matcher head = Pattern.compile("tour/user/(\\d+)/head\\.jpg").matcher(path);
        if (head.matches()) {
            for (String[] u : users.values()) {
                if (u[0].equals(head.group(1))) {
                    return png(new File(root, "images/" + u[8] + ".png"));
                }
            }
            return null;
        }
        switch (path) {
            case "tour/home":
                return json(home(Integer.parseInt(p.get("month")), num(p.get("lat")), num(p.get("lng"))));
            case "tour/user/login":
                return json(login(p));
            case "tour/user/verify":
                String[] v = users.get(p.get("phone"));
                return json(status(v != null && v[7].equals(p.get("code")) ? "140" : "141"));
            case "tour/downinfo":
                return json(downInfo(p));
            case "tour/user/collect/add":
            case "tour/user/collect/remove":
            case "tour/user/collect/list":
                return json(collect(path.substring(path.lastIndexOf('/') + 1), p));
            case "tour/comment":
                return json(comments(p));
            case "tour/comment/add":
                return json(addComment(p));
            case "tour/spot/error":
                return json(spotError(p));
            case "tour/visit":
                boolean known = item(p) != null;
                if (known) {
                    visits.add(p.get("type") + "," + p.get("id") + "," + p.get("device"));
                }
                return json(status(known ? 210 : 211));
            case "tour/share":
                Item s = item(p);
                return s == null ? null : new Object[]{"text/html; charset=utf-8", "<html><head><title>" + s.name
                        + "</title></head><body><h1>" + s.name + "</h1><p>" + tag(read(new File(s.dir, "index.xml")),
                        new String[]{"city_sketch", "province_desc", "note", "desc"}[s.type]).replace("#*#", " ") + "</p></body></html>"};
            case "tour/image":
                return png(p.containsKey("md5") ? imagesByMd5.get(p.get("md5")) : new File(root, "images/" + p.get("id") + ".png"));
            case "tour/data":
                return data(p);
            case "tour/down":
                Item d = item(p);
                byte[] zip = d == null ? null : "2".equals(p.get("datatype")) ? audioZip(d) : dataZip(d);
                return zip == null ? null : new Object[]{"application/zip", zip};
            case "datewh":
                launchReports.add(body);
                return json(status(launchReports.size()));
            default:
                return null;
        }
    }

    private Map<String, Object> home(int month, double lat, double lng) {
        List<Item> cities = near(0, lat, lng), scenes = near(2, lat, lng);
        List<Object> top = new ArrayList<>(), scene = new ArrayList<>(), city = new ArrayList<>(),
                subject = new ArrayList<>(), routeline = new ArrayList<>();
        for (String[] t : themes) {
            if (!Arrays.asList(t[2].split(",")).contains("" + month)) {
                continue;
            }
            String[] ids = t[3].split(",");
            subject.add(map("id", Integer.parseInt(t[0]), "name", t[1], "thumb_file_md5", items.get("2," + ids[0]).thumb));
            for (String id : ids) {
                Item it = items.get("2," + id);
                Map<String, Object> banner = map("id", it.id, "type", 2, "name", it.name, "image", it.thumb);
                if (!top.contains(banner)) {
                    top.add(banner);
                }
            }
        }
        if (!cities.isEmpty()) {
            Item c = cities.get(0);
            scene.add(map("id", c.id, "type", 0, "name", c.name, "thumb_file_md5", c.thumb));
            for (Item it : scenes) {
                if (it.parent == c.id) {
                    routeline.addAll(routes(it));
                }
            }
        }
        for (Item it : scenes) {
            scene.add(map("id", it.id, "type", 2, "name", it.name, "thumb_file_md5", it.thumb));
        }
        for (Item it : cities) {
            city.add(map("id", it.id, "name", it.name, "thumb_file_md5", it.thumb));
        }
        return map("home", top, "scene", scene, "city", city, "subject", subject, "routeline", routeline);
    }

    /** Items of a type, nearest to the position first; without a fix (0, 0) the best scored first. */
    private List<Item> near(int type, double lat, double lng) {
        List<Item> list = new ArrayList<>();
        for (Item it : items.values()) {
            if (it.type == type) {
                list.add(it);
            }
        }
        boolean fix = lat != 0 || lng != 0;
        double k = Math.cos(Math.toRadians(lat));
        list.sort(Comparator.comparingDouble(it -> fix
                ? Math.pow(it.lat - lat, 2) + Math.pow((it.lng - lng) * k, 2) : -it.score));
        return list;
    }

    private List<Object> routes(Item scene) {
        List<Object> list = new ArrayList<>();
        File f = new File(scene.dir, "route.txt");
        Matcher m = Pattern.compile("<name>(.*?)</name>").matcher(f.exists() ? read(f) : "");
        while (m.find()) {
            list.add(map("id", scene.id * 100 + list.size() + 1, "name", m.group(1), "thumb_file_md5", scene.thumb));
        }
        return list;
    }

    private Map<String, Object> login(Map<String, String> p) {
        String[] u = users.get(p.get("name"));
        if (u == null || !u[1].equals(p.get("u_type"))) {
            return status("132");
        }
        if (!u[3].equals(p.get("pw"))) {
            return status("131");
        }
        return map("status", "130", "user_name", u[4], "user_address", u[5], "user_email", u[6], "country_code", u[7],
                "user_phone", u[2], "head", md5Of(u[8]), "user_id", u[0]);
    }

    private Object downInfo(Map<String, String> p) throws IOException {
        Item it = item(p);
        List<Object> list = new ArrayList<>();
        if (it == null) {
            return list;
        }
        Map<String, Object> o = pack(it);
        List<Object> sub = new ArrayList<>();
        for (Item s : items.values()) {
            if (it.type == 0 && s.type == 2 && s.parent == it.id) {
                sub.add(pack(s));
            }
        }
        o.put("sub", sub);
        list.add(o);
        return list;
    }

    private Map<String, Object> pack(Item it) throws IOException {
        byte[] audio = audioZip(it);
        return map("id", it.id, "type", it.type, "name", it.name, "datasize", dataZip(it).length,
                "audiosize", audio == null ? 0 : audio.length);
    }

    private Object collect(String action, Map<String, String> p) {
        String[] u = users.get(p.get("name"));
        if (u == null || !u[1].equals(p.get("u_type")) || !u[3].equals(p.get("pw"))) {
            return status("131");
        }
        Map<String, Map<String, Object>> mine = favourites.get(u[0]);
        if (mine == null) {
            favourites.put(u[0], mine = new LinkedHashMap<>());
        }
        if (action.equals("list")) {
            return new ArrayList<Object>(mine.values());
        }
        String key = p.get("type") + "," + p.get("id");
        if (action.equals("remove")) {
            mine.remove(key);
            return status(180);
        }
        Item it = item(p);
        if (it == null) {
            return status("133");
        }
        if (!mine.containsKey(key)) {
            mine.put(key, map("collect_id", ++collectIds, "complex_id", it.id, "object_type_id", it.type, "name", it.name,
                    "thumb_file_md5", it.thumb, "time", now()));
        }
        return mine.get(key);
    }

    private List<Object> comments(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        int page = Integer.parseInt(p.get("page")), skip = (page - 1) * PAGE;
        for (int i = comments.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            String[] c = comments.get(i);
            if (c[0].equals(p.get("type")) && c[1].equals(p.get("id")) && skip-- <= 0) {
                String[] u = userById(c[2]);
                list.add(map("comment_id", i + 1, "user_id", Integer.parseInt(c[2]), "user_name", u[4], "head", md5Of(u[8]),
                        "content", c[5], "score", Integer.parseInt(c[3]), "time", c[4]));
            }
        }
        return list;
    }

    /** 150 added (listed first from then on); 131 unknown user or password, 133 unknown item, 151 empty text. */
    private Map<String, Object> addComment(Map<String, String> p) {
        String[] u = users.get(p.get("name"));
        if (u == null || !u[1].equals(p.get("u_type")) || !u[3].equals(p.get("pw"))) {
            return status("131");
        }
        if (item(p) == null) {
            return status("133");
        }
        String content = p.get("content") == null ? "" : p.get("content").trim();
        if (content.isEmpty()) {
            return status("151");
        }
        comments.add(new String[]{p.get("type"), p.get("id"), u[0], "0", now(), content});
        return status("150");
    }

    /** 160 filed; 161 when the data is no JSON object of a known spot with a note. */
    private Map<String, Object> spotError(Map<String, String> p) {
        try {
            JsonObject o = JsonParser.parseString(p.get("data")).getAsJsonObject();
            if (items.containsKey("3," + o.get("id").getAsString()) && !o.get("othernote").getAsString().trim().isEmpty()) {
                spotErrors.add(p.get("kind") + " " + o);
                return status("160");
            }
        } catch (RuntimeException e) {
            // not a report
        }
        return status("161");
    }

    /** tour/data: datatype 99 the whole package as a zip, else the one file DataDownTool maps the datatype to. */
    private Object[] data(Map<String, String> p) throws IOException {
        Item it = item(p);
        if (it == null) {
            return null;
        }
        int datatype = Integer.parseInt(p.get("datatype"));
        if (datatype == 99) {
            return new Object[]{"application/zip", dataZip(it)};
        }
        String[][] names = {{"index.xml", "spot.xml", "guide.xml"}, {"index.xml", null, "guide.xml"},
                {"index.xml", "spot.xml", "guide.xml", "route.txt"}, {"index.xml", "1.txt", "guide.xml", "2.txt"}};
        String[] byType = names[it.type];
        File f = datatype >= 0 && datatype < byType.length && byType[datatype] != null ? new File(it.dir, byType[datatype]) : null;
        return f == null || !f.isFile() ? null : new Object[]{"application/octet-stream", encrypt(Files.readAllBytes(f.toPath()))};
    }

    /** The package's own data files as flat entries, each in the XMEnDecrypt format; fixed entry times keep it the same byte for byte. */
    private byte[] dataZip(Item it) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = it.dir.listFiles(File::isFile);
        Arrays.sort(files);
        for (File f : files) {
            zip(zip, f.getName(), encrypt(Files.readAllBytes(f.toPath())));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** The files of the package's audio/ folder as they are, or null when it has none. */
    private byte[] audioZip(Item it) throws IOException {
        File[] files = new File(it.dir, "audio").listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File f : files) {
            zip(zip, f.getName(), Files.readAllBytes(f.toPath()));
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static void zip(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }

    private static byte[] encrypt(byte[] plain) throws IOException {
        return readAll(XMEnDecrypt.XMDecrypt(new ByteArrayInputStream(plain)));
    }

    /** Sends the body, or from a "Range: bytes=N-[M]" request on only that part with 206. */
    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        int from = 0, to = data.length - 1;
        if (m != null && m.matches() && Integer.parseInt(m.group(1)) < data.length) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, data.length);
        }
        OutputStream out = ex.getResponseBody();
        out.write(data, from, to - from + 1);
        out.close();
    }

    private Item item(Map<String, String> p) {
        return items.get(p.get("type") + "," + p.get("id"));
    }

    private String[] userById(String id) {
        for (String[] u : users.values()) {
            if (u[0].equals(id)) {
                return u;
            }
        }
        return null;
    }

    private String md5Of(String imageId) {
        try {
            return md5(Files.readAllBytes(new File(root, "images/" + imageId + ".png").toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    private static Object[] png(File f) throws IOException {
        return f == null || !f.isFile() ? null : new Object[]{"image/png", Files.readAllBytes(f.toPath())};
    }

    private static Object[] json(Object o) {
        return new Object[]{"application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(o)};
    }

    private static Map<String, Object> status(Object status) {
        return map("status", status);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private List<String[]> lines(String name) {
        List<String[]> list = new ArrayList<>();
        for (String line : read(new File(root, name)).split("\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                list.add(line.trim().split("\\|"));
            }
        }
        return list;
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The content folder: the system property tourserver.content, else tourdata/ on the class path as a folder
     * (check.sh copies it there), else stubs/server/tourdata under the working directory or one of its parents
     * (Maven runs in the project root).
     */
    private static File contentFolder() {
        if (System.getProperty("tourserver.content") != null) {
            return new File(System.getProperty("tourserver.content"));
        }
        URL url = TourServerStub.class.getClassLoader().getResource("tourdata/users.txt");
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI()).getParentFile();
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/server/tourdata").isDirectory()) {
                return new File(d, "stubs/server/tourdata");
            }
        }
        throw new IllegalStateException("tour server content folder not found");
    }
}
