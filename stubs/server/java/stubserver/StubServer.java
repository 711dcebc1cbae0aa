// StubServer: a small in-memory stand-in for the app's backend (http://server.example/frontend.php/...,
// the photo hosts files.example / images.example / app-server.example and the article host app.example),
// used by the tests and by the start command. It is not the original backend: it was written from the
// app's requests (api/API.java) and from the JSON keys its screens read.
//
// Data lives in memory, seeded at each start from the classpath file stubserver/seed.json. Every reply
// is computed from the stored data and the request: logins are checked against the stored users, lists
// are filtered by user and paged with page/size (a page past the end gives an empty "array"), adds and
// changes are stored, ids are assigned and link later requests, assessment scores are summed from the
// stored answers, and uploaded files are stored and served back under /uploads/ on every host.
//
// The app's host names resolve nowhere, so start() binds 127.0.0.1 on a free port and points the JVM's
// http.proxyHost/http.proxyPort at it; requests then arrive in proxy form (absolute URI) and are
// dispatched on the path alone.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    private static final String SEED = "/stubserver/seed.json";
    private static final String API = "/frontend.php/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter LOOSE_DAY = DateTimeFormatter.ofPattern("y-M-d");
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Pattern DAYS_AGO = Pattern.compile("DAYS_AGO:(\\d+)(.*)");

    private final HttpServer http;
    private final ExecutorService pool;

    // table name -> rows, as loaded from the seed and changed by requests
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    // path ("/uploads/...") -> stored file
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    // mobile -> verification code made by Mobile/index (no SMS is sent)
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final SecureRandom random = new SecureRandom();

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts a freshly seeded server on 127.0.0.1 (free port) and routes the JVM's HTTP proxy to it. */
    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        final StubServer server = new StubServer(http, pool);
        try {
            server.loadSeed();
        } catch (JSONException e) {
            throw new IOException("bad seed " + SEED, e);
        }
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Stops the server and clears the proxy properties that start() set. */
    public void stop() {
        String mine = String.valueOf(port());
        http.stop(0);
        pool.shutdownNow();
        if (mine.equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The code Mobile/index made for this mobile (what the SMS would carry), or null. */
    public synchronized String verificationCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    // ------------------------------------------------------------------------------------------
    // seed

    private void loadSeed() throws IOException, JSONException {
        InputStream in = StubServer.class.getResourceAsStream(SEED);
        if (in == null) throw new IOException("missing classpath resource " + SEED);
        JSONObject seed;
        try {
            seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        LocalDate today = LocalDate.now();
        Iterator<String> names = seed.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray rows = seed.optJSONArray(name);
            if (rows == null) continue;
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null) list.add((JSONObject) relativeDates(row, today));
            }
            tables.put(name, list);
        }
        for (JSONObject img : table("images")) {
            files.put(img.optString("path"), new StoredFile("image/png",
                    png(toInt(img.optString("width"), 32), toInt(img.optString("height"), 32),
                            Integer.parseInt(img.optString("rgb", "888888"), 16))));
        }
    }

    /** Copies a seed value, turning "DAYS_AGO:n[ HH:mm:ss]" strings into dates n days before today. */
    private static Object relativeDates(Object v, LocalDate today) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject src = (JSONObject) v, out = new JSONObject();
            Iterator<String> keys = src.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                out.put(k, relativeDates(src.get(k), today));
            }
            return out;
        }
        if (v instanceof JSONArray) {
            JSONArray src = (JSONArray) v, out = new JSONArray();
            for (int i = 0; i < src.length(); i++) out.put(relativeDates(src.get(i), today));
            return out;
        }
        if (v instanceof String) {
            Matcher m = DAYS_AGO.matcher((String) v);
            if (m.matches()) return today.minusDays(Long.parseLong(m.group(1))).format(DAY) + m.group(2);
        }
        return v;
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
            }
            Map<String, String> p = new HashMap<String, String>();
            Map<String, Part> parts = new HashMap<String, Part>();
            parseQuery(uri.getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && ctype != null) {
                String lower = ctype.toLowerCase();
                if (lower.startsWith("multipart/form-data")) {
                    parseMultipart(body, ctype, p, parts);
                } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
                }
            }
            synchronized (this) {
                reply = route(uri.getPath(), host == null ? "" : host.toLowerCase(), p, parts);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, "{\"re\":\"error\"}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String path, String host, Map<String, String> p, Map<String, Part> parts) throws JSONException {
        if (path == null) path = "/";
        if (path.startsWith("/uploads/")) {
            StoredFile f = files.get(path);
            return f == null ? Reply.text(404, "text/plain; charset=utf-8", "not found: " + path)
                    : new Reply(200, f.contentType, f.data);
        }
        if (!path.startsWith(API)) return Reply.json(404, "{\"re\":\"fail\",\"msg\":\"unknown path\"}");
        String action = path.substring(API.length());
        if (action.equals("News/infoNews") && host.equals("app.example")) return newsPage(p.get("newid"));
        JSONObject r;
        switch (action) {
            // account
            case "Login/Login": r = login(p); break;
            case "Mobile/index": r = sendCode(p); break;
            case "Login/changePassword": r = resetPassword(p); break;
            case "My/changePassword": r = changePassword(p); break;
            case "My/showMy": r = showMy(p); break;
            case "My/changeMy": r = changeMy(p); break;
            case "My/showMyDoctor": r = showMyDoctor(p); break;
            case "DocSign/infoPatient": r = infoPatient(p); break;
            // home tab: notices, reminders, articles, Q&A
            case "Index/showNotice": r = showNotice(p); break;
            case "Index/changeNotice": r = changeNotice(p); break;
            case "Index/showMessage": r = showMessage(p); break;
            case "News/showNews": r = showNews(p); break;
            case "News/infoNews": r = infoNews(p); break;
            case "Qa/showQa2": r = showQa2(p); break;
            case "Qa/addQa2": r = addQa2(p); break;
            // drug records
            case "DocDrugs/showDrugsrecord": r = showDrugsrecord(p); break;
            case "Drugs/infoDrugs": r = infoDrugs(p); break;
            case "Drugs/changeDrugs": r = changeDrugs(p, true, false, null); break;
            case "Drugs/changeDrugs1": r = changeDrugs(p, false, false, null); break;
            case "Drugs/uploadVideoDrinkMode": r = changeDrugs(p, true, true, parts.get("test")); break;
            // reactions, close contacts, assessments
            case "React/showReact": r = showReact(p); break;
            case "React/addReact": r = reactTypes(); break;
            case "React/doaddReact": r = doaddReact(p); break;
            case "React/infoReact": r = infoReact(p); break;
            case "Knit/showKnit": r = showKnit(p); break;
            case "Knit/showSymptom": r = showSymptom(); break;
            case "Knit/addKnit": r = addKnit(p); break;
            case "Knit/infoKnit": r = infoKnit(p); break;
            case "Assess/showAssess1": r = showAssess1(p); break;
            case "Assess/addAssess": r = addAssess(p); break;
            case "Assess/endAssess": r = endAssess(p); break;
            // visits, drug plan and catalogue, sputum tests
            case "Visit/showVisit": r = showVisit(p); break;
            case "Visit/showCommunity": r = showCommunity(); break;
            case "Visit/showDrugs": r = showDrugs(); break;
            case "Visit/Drugs2": r = drugs2(p); break;
            case "DocSign/TakingMedicineType": r = takingMedicineType(p); break;
            case "DocSign/SpecialMedication": r = specialMedication(p); break;
            case "DocSign/TakingMedicineTypeSave": r = takingMedicineTypeSave(p); break;
            case "DocSign/SpecialMedicationSave": r = specialMedicationSave(p); break;
            case "DocVisit/doaddVisit": r = doaddVisit(p, p.get("patid"), true); break;
            case "Visit/doaddVisit": r = doaddVisit(p, p.get("userid"), false); break;
            case "Visit/infoVisit": r = infoVisit(p); break;
            case "DocVisit/doupdateVisit": r = doupdateVisit(p, true); break;
            case "Visit/doupdateVisit": r = doupdateVisit(p, false); break;
            case "Visit/updateDrugs": r = updateDrugs(p); break;
            case "Visit/doupdateDrugs": r = doupdateDrugs(p); break;
            case "Visit/uploadImage": r = uploadVisitImage(p, parts.get("image")); break;
            case "Sputum/doaddSputum": r = doaddSputum(p); break;
            case "Sputum/infoSputum": r = infoSputum(p); break;
            case "Sputum/updateSputum": r = updateSputum(p); break;
            case "Sputum/uploadImage": r = uploadSputumImage(p, p.get("num"), parts.get("image")); break;
            case "Sputum/uploadImage1": r = uploadSputumImage(p, "1", parts.get("image")); break;
            case "Sputum/uploadImage2": r = uploadSputumImage(p, "2", parts.get("image")); break;
            default: return Reply.json(404, "{\"re\":\"fail\",\"msg\":\"unknown path\"}");
        }
        return Reply.json(200, r.toString());
    }

    // ------------------------------------------------------------------------------------------
    // account: Login, verification code, passwords, profile, doctor, condition record

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u = findBy("users", "user_loginname", p.get("loginname"));
        if (u == null || isEmpty(p.get("password")) || !u.optString("password").equals(p.get("password"))) return re("fail");
        JSONObject user = pick(u, "user_id", "user_loginname", "user_username", "user_sex", "user_address", "user_email", "user_age");
        user.put("user_phone", u.optString("user_iphone"));
        return re("succ").put("user", user);
    }

    private JSONObject sendCode(Map<String, String> p) throws JSONException {
        String mobile = trim(p.get("mobile"));
        if (findBy("users", "user_iphone", mobile) == null) return re("fail");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new Code(code, System.currentTimeMillis()));
        System.out.println("StubServer: verification code for " + mobile + " is " + code);
        return re("succ");
    }

    /** Forgotten password: iphone + string (the code from Mobile/index) + password. */
    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        String mobile = trim(p.get("iphone"));
        Code c = codes.get(mobile);
        JSONObject u = findBy("users", "user_iphone", mobile);
        if (u == null || c == null || isEmpty(p.get("password"))) return re("fail");
        if (System.currentTimeMillis() - c.made > CODE_LIFETIME_MS) {
            codes.remove(mobile);
            return re("fail");
        }
        if (!c.code.equals(trim(p.get("string")))) return re("fail");
        codes.remove(mobile);
        u.put("password", p.get("password"));
        return re("succ");
    }

    private JSONObject changePassword(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        if (u == null || isEmpty(p.get("newpassword"))) return re("fail");
        if (!u.optString("password").equals(p.get("password"))) return re("password");
        u.put("password", p.get("newpassword"));
        return re("succ");
    }

    private JSONObject showMy(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        if (u == null) return re("fail");
        return new JSONObject().put("array", pick(u, "user_id", "user_loginname", "user_username", "user_sex", "user_age",
                "user_zid", "user_email", "user_iphone", "user_address", "user_jf"));
    }

    private JSONObject changeMy(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        String age = trim(p.get("age")), sex = trim(p.get("sex")), iphone = trim(p.get("iphone")), address = trim(p.get("address"));
        if (u == null || isEmpty(age) || isEmpty(iphone) || isEmpty(address) || !(sex.equals("男") || sex.equals("女"))) {
            return re("fail");
        }
        for (JSONObject other : table("users")) {
            if (other != u && iphone.equals(other.optString("user_iphone"))) return re("iphone");
        }
        u.put("user_age", age).put("user_sex", sex).put("user_iphone", iphone).put("user_address", address);
        if (p.containsKey("zid")) u.put("user_zid", trim(p.get("zid")));
        if (p.containsKey("email")) u.put("user_email", trim(p.get("email")));
        return re("succ");
    }

    private JSONObject showMyDoctor(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        if (u == null) return re("fail");
        JSONObject doc = findBy("doctors", "doc_id", u.optString("doc_id"));
        if (doc == null) doc = new JSONObject();
        JSONObject com = findBy("communities", "com_id", doc.optString("com_id"));
        return new JSONObject().put("array", new JSONObject()
                .put("pat_docname", doc.optString("doc_name"))
                .put("pat_comname", com == null ? "" : com.optString("com_name"))
                .put("pat_dociphone", doc.optString("doc_iphone"))
                .put("doctor", pick(doc, "doc_id", "doc_name", "doc_iphone", "doc_shownum")));
    }

    private JSONObject infoPatient(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("patid"));
        if (u == null) return re("fail");
        return new JSONObject().put("array", pick(u, "pat_complcontent", "pat_smears", "pat_culture", "pat_starttime",
                "pat_plan", "pat_drugs", "pat_endtime", "pat_endcontent", "pat_live"));
    }

    // ------------------------------------------------------------------------------------------
    // notices, reminders, articles, Q&A

    private JSONObject showNotice(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = rowsOf("notices", "not_userid", p.get("userid"));
        sortNewest(rows, "not_pubtime", "not_id");
        return page(rows, p, "not_id", "not_userid", "not_title", "not_type", "not_state", "not_itid", "not_pubtime");
    }

    private JSONObject changeNotice(Map<String, String> p) throws JSONException {
        JSONObject n = findBy("notices", "not_id", p.get("notid"));
        if (n == null) return re("fail");
        n.put("not_state", "2");
        return re("succ");
    }

    /** date "1": today's reminders; "0": the earlier ones (history); anything else: all. */
    private JSONObject showMessage(Map<String, String> p) throws JSONException {
        String today = LocalDate.now().format(DAY);
        String date = trim(p.get("date"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject m : rowsOf("messages", "mes_userid", p.get("userid"))) {
            String day = dayKey(m.optString("mes_pubtime"));
            if (date.equals("1") && !day.equals(today)) continue;
            if (date.equals("0") && day.compareTo(today) >= 0) continue;
            rows.add(m);
        }
        sortNewest(rows, "mes_pubtime", "mes_id");
        return page(rows, p, "mes_id", "mes_userid", "mes_content", "mes_type", "mes_oneid", "mes_pubtime");
    }

    private JSONObject showNews(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = rowsOf("news", "new_type", trim(p.get("type")));
        sortNewest(rows, "new_pubtime", "new_id");
        return page(rows, p, "new_id", "new_image", "new_title", "new_content", "new_pubtime", "new_type");
    }

    private JSONObject infoNews(Map<String, String> p) throws JSONException {
        JSONObject n = findBy("news", "new_id", p.get("newid"));
        if (n == null) return re("fail");
        return new JSONObject().put("array", pick(n, "new_id", "new_image", "new_title", "new_content", "new_pubtime", "new_type"));
    }

    /** The page WebActivity opens: http://app.example/frontend.php/News/infoNews?newid=... */
    private Reply newsPage(String newid) {
        JSONObject n = findBy("news", "new_id", newid);
        if (n == null) {
            return Reply.text(404, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>404</title></head><body><p>文章不存在</p></body></html>");
        }
        String title = html(n.optString("new_title"));
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1>\n<p class=\"time\">" + html(n.optString("new_pubtime")) + "</p>\n"
                + "<div class=\"content\">" + n.optString("new_content") + "</div>\n</body></html>\n");
    }

    private JSONObject showQa2(Map<String, String> p) throws JSONException {
        JSONObject thread = findBy("qathreads", "qa_userid", p.get("userid"));
        JSONArray arr = new JSONArray();
        if (thread == null) return new JSONObject().put("qaid", "0").put("array", arr);
        List<JSONObject> msgs = rowsOf("qamessages", "qaid", thread.optString("qaid"));
        Collections.sort(msgs, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = a.optString("qa_pubtime").compareTo(b.optString("qa_pubtime"));
                return c != 0 ? c : Long.compare(num(a.optString("qa_id")), num(b.optString("qa_id")));
            }
        });
        for (JSONObject m : msgs) {
            JSONObject author = "1".equals(m.optString("qa_root")) ? user(m.optString("qa_authorid"))
                    : findBy("doctors", "doc_id", m.optString("qa_authorid"));
            String name = author == null ? "" : author.optString(author.has("doc_name") ? "doc_name" : "user_username");
            arr.put(pick(m, "qa_content", "qa_root", "qa_pubtime").put("qa_username", name));
        }
        return new JSONObject().put("qaid", thread.optString("qaid")).put("array", arr);
    }

    private JSONObject addQa2(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        String content = trim(p.get("content"));
        if (u == null || content.isEmpty()) return re("fail");
        // The user's own thread; "0" (no thread yet) or another user's id opens/creates the user's one.
        JSONObject thread = findBy("qathreads", "qa_userid", u.optString("user_id"));
        if (thread == null) {
            thread = new JSONObject().put("qaid", nextId("qathreads", "qaid")).put("qa_userid", u.optString("user_id"))
                    .put("qa_docid", u.optString("doc_id"));
            table("qathreads").add(thread);
        }
        table("qamessages").add(new JSONObject().put("qa_id", nextId("qamessages", "qa_id"))
                .put("qaid", thread.optString("qaid")).put("qa_root", "1").put("qa_authorid", u.optString("user_id"))
                .put("qa_content", content).put("qa_pubtime", now()));
        return re("succ").put("qaid", thread.optString("qaid"));
    }

    // ------------------------------------------------------------------------------------------
    // drug records (intake records)

    private JSONObject showDrugsrecord(Map<String, String> p) throws JSONException {
        String day = dayKey(trim(p.get("time")));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : rowsOf("drugrecords", "drurec_userid", p.get("patid"))) {
            if (dayKey(r.optString("drurec_time")).equals(day)) rows.add(r);
        }
        sortBySlot(rows);
        return page(rows, p, "drurec_id", "drurec_time", "drurec_type", "drurec_state");
    }

    private JSONObject infoDrugs(Map<String, String> p) throws JSONException {
        JSONObject r = findBy("drugrecords", "drurec_id", p.get("drurecid"));
        if (r == null) return re("fail");
        JSONArray planned = new JSONArray();
        for (String id : ids(r.optString("drurec_drugs"))) {
            JSONObject d = findBy("drugs", "dru_id", id);
            if (d != null) planned.put(pick(d, "dru_id", "dru_name", "dru_ab"));
        }
        JSONArray taken = new JSONArray();
        for (String id : ids(r.optString("drurec_drugsed"))) taken.put(id);
        return new JSONObject()
                .put("drinkmode", drinkMode(r))
                .put("isFirstDrug", earlierRecords(r, false).isEmpty() ? 1 : 0)
                .put("array", pick(r, "drurec_id", "drurec_time", "drurec_type", "drurec_state", "drurec_all"))
                .put("array1", taken)
                .put("array2", planned);
    }

    /** The record's own mode when it was made under one, else the patient's current drink_mode. */
    private int drinkMode(JSONObject record) {
        String m = record.optString("drinkmode");
        if (m.isEmpty()) {
            JSONObject u = user(record.optString("drurec_userid"));
            m = u == null ? "0" : u.optString("drink_mode", "0");
        }
        return "1".equals(m) ? 1 : 0;
    }

    /** Same patient, same day, earlier slot; onlyUntaken keeps those still in state "1". */
    private List<JSONObject> earlierRecords(JSONObject r, boolean onlyUntaken) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String day = dayKey(r.optString("drurec_time"));
        for (JSONObject o : rowsOf("drugrecords", "drurec_userid", r.optString("drurec_userid"))) {
            if (o == r || !dayKey(o.optString("drurec_time")).equals(day)) continue;
            if (o.optString("drurec_type").compareTo(r.optString("drurec_type")) >= 0) continue;
            if (onlyUntaken && !"1".equals(o.optString("drurec_state"))) continue;
            out.add(o);
        }
        return out;
    }

    /**
     * Drugs/changeDrugs (checkEarlier), Drugs/changeDrugs1 (no check) and Drugs/uploadVideoDrinkMode
     * (videoCall: the file part "test" is required and stored): stores the ticked drugs and marks the
     * record taken, storing the app's own "all" (every drug of the record ticked): state "2" for
     * all "1", "3" for "0".
     */
    private JSONObject changeDrugs(Map<String, String> p, boolean checkEarlier, boolean videoCall, Part video) throws JSONException {
        JSONObject r = findBy("drugrecords", "drurec_id", p.get("drurecid"));
        if (r == null) return re("fail");
        List<String> planned = ids(r.optString("drurec_drugs"));
        List<String> ticked = ids(p.get("drugsed"));
        if (ticked.isEmpty() || !planned.containsAll(ticked)) return re("fail");
        if (videoCall && (video == null || video.data.length == 0)) return re("fail");
        if (checkEarlier && !earlierRecords(r, true).isEmpty()) return re("no");
        boolean all = "1".equals(p.get("all"));
        r.put("drurec_drugsed", join(ticked)).put("drurec_all", all ? "1" : "0").put("drurec_state", all ? "2" : "3");
        JSONObject out = re("succ");
        if (videoCall) {
            String path = "/uploads/video/" + r.optString("drurec_id") + ".mp4";
            files.put(path, new StoredFile(mediaType(video.contentType, "video/mp4"), video.data));
            r.put("drurec_video", path);
            out.put("path", path);
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------
    // adverse reactions

    private JSONObject showReact(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : rowsOf("reactions", "rearec_userid", p.get("userid"))) rows.add(reactionView(r));
        sortNewest(rows, "rearec_time", "rearec_id");
        return page(rows, p, "rearec_id", "rearec_type", "rearec_time");
    }

    private JSONObject reactionView(JSONObject r) throws JSONException {
        JSONObject type = findBy("reacttypes", "rea_id", r.optString("rearec_typeid"));
        return pick(r, "rearec_id", "rearec_content", "rearec_time", "rearec_typeid")
                .put("rearec_type", type == null ? "" : type.optString("rea_content"));
    }

    private JSONObject reactTypes() throws JSONException {
        return list(table("reacttypes"), "rea_id", "rea_content");
    }

    private JSONObject doaddReact(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        String time = trim(p.get("time"));
        if (u == null || findBy("reacttypes", "rea_id", p.get("typeid")) == null || time.isEmpty()) return re("fail");
        String id = nextId("reactions", "rearec_id");
        table("reactions").add(new JSONObject().put("rearec_id", id).put("rearec_userid", u.optString("user_id"))
                .put("rearec_typeid", trim(p.get("typeid"))).put("rearec_content", nz(p.get("content"))).put("rearec_time", time));
        return re("succ").put("rearecid", id);
    }

    private JSONObject infoReact(Map<String, String> p) throws JSONException {
        JSONObject r = findBy("reactions", "rearec_id", p.get("rearecid"));
        if (r == null) return re("fail");
        return new JSONObject().put("array", reactionView(r));
    }

    // ------------------------------------------------------------------------------------------
    // close contacts

    private static final String[] KNIT_KEYS = {"kni_id", "kni_username", "kni_sex", "kni_age", "kni_close", "kni_zhong",
            "kni_symptom", "kni_symid", "kni_smears", "kni_x", "kni_remark", "kni_time", "kni_check"};

    private JSONObject showKnit(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = rowsOf("knits", "kni_userid", p.get("userid"));
        sortNewest(rows, "kni_id", "kni_id");
        return page(rows, p, KNIT_KEYS);
    }

    private JSONObject showSymptom() throws JSONException {
        return list(table("symptoms"), "sym_id", "sym_content");
    }

    private JSONObject addKnit(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        String username = trim(p.get("username")), sex = trim(p.get("sex")), age = trim(p.get("age")), close = trim(p.get("close"));
        if (u == null || username.isEmpty() || sex.isEmpty() || age.isEmpty() || close.isEmpty()) return re("fail");
        String symid = trim(p.get("symid"));
        JSONObject sym = findBy("symptoms", "sym_id", symid);
        String id = nextId("knits", "kni_id");
        table("knits").add(new JSONObject().put("kni_id", id).put("kni_userid", u.optString("user_id"))
                .put("kni_username", username).put("kni_sex", sex).put("kni_age", age).put("kni_close", close)
                .put("kni_zhong", code(p.get("zhong"), "是", "否", null))
                .put("kni_symid", sym == null ? "" : symid)
                .put("kni_symptom", sym == null ? trim(p.get("symptom")) : sym.optString("sym_content"))
                .put("kni_smears", code(p.get("smears"), "阳性", "阴性", "未查"))
                .put("kni_x", code(p.get("x"), "正常", "异常", "未查"))
                .put("kni_remark", nz(p.get("remark"))).put("kni_time", trim(p.get("time")))
                .put("kni_check", code(p.get("check"), "是", "否", null)));
        return re("succ").put("kniid", id);
    }

    private JSONObject infoKnit(Map<String, String> p) throws JSONException {
        JSONObject k = findBy("knits", "kni_id", p.get("kniid"));
        if (k == null) return re("fail");
        return new JSONObject().put("array", pick(k, KNIT_KEYS));
    }

    // ------------------------------------------------------------------------------------------
    // self-assessments: one question per page; a session (uasid) per run; score from stored answers

    private List<JSONObject> questions(String type) {
        List<JSONObject> qs = rowsOf("questions", "ass_type", type);
        Collections.sort(qs, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(num(a.optString("ass_order")), num(b.optString("ass_order")));
                return c != 0 ? c : Long.compare(num(a.optString("ass_id")), num(b.optString("ass_id")));
            }
        });
        return qs;
    }

    private JSONObject showAssess1(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        String type = trim(p.get("type"));
        int pageNo = Math.max(1, toInt(p.get("page"), 1));
        if (u == null) return new JSONObject().put("uasid", "").put("array", new JSONArray());
        JSONObject session = null;
        if (pageNo == 1) {
            session = new JSONObject().put("uasid", nextId("assessments", "uasid")).put("uas_userid", u.optString("user_id"))
                    .put("uas_type", type).put("answers", new JSONObject()).put("score", "").put("content", "")
                    .put("uas_time", now());
            table("assessments").add(session);
        } else {
            for (JSONObject s : table("assessments")) {
                if (s.optString("uas_userid").equals(u.optString("user_id")) && s.optString("uas_type").equals(type)) session = s;
            }
        }
        JSONArray arr = new JSONArray();
        List<JSONObject> qs = questions(type);
        if (pageNo <= qs.size()) {
            arr.put(pick(qs.get(pageNo - 1), "ass_id", "ass_content", "ass_answer1", "ass_answer2", "ass_answer3", "ass_answer4",
                    "ass_score1", "ass_score2", "ass_score3", "ass_score4"));
        }
        return new JSONObject().put("uasid", session == null ? "" : session.optString("uasid")).put("array", arr);
    }

    private JSONObject addAssess(Map<String, String> p) throws JSONException {
        JSONObject s = findBy("assessments", "uasid", p.get("uasid"));
        if (s == null) return re("fail");
        JSONObject q = findBy("questions", "ass_id", p.get("assid"));
        String answer = trim(p.get("answer"));
        if (q == null || !q.optString("ass_type").equals(s.optString("uas_type")) || !answer.matches("[1-4]")) return re("fail");
        s.getJSONObject("answers").put(q.optString("ass_id"), answer);
        return re("succ");
    }

    /**
     * Score = round(sum of the stored answers' ass_scoreN x 100 / the highest possible sum), i.e. the
     * Zung standard score (raw x 1.25 for 20 items of 1..4); unanswered questions count 0. The text is
     * the seeded band of the session's type that holds the score.
     */
    private JSONObject endAssess(Map<String, String> p) throws JSONException {
        JSONObject s = findBy("assessments", "uasid", p.get("uasid"));
        if (s == null) return re("fail");
        String type = s.optString("uas_type");
        JSONObject answers = s.getJSONObject("answers");
        long raw = 0, max = 0;
        for (JSONObject q : questions(type)) {
            long best = 0;
            for (int i = 1; i <= 4; i++) best = Math.max(best, num(q.optString("ass_score" + i)));
            max += best;
            String a = answers.optString(q.optString("ass_id"));
            if (!a.isEmpty()) raw += num(q.optString("ass_score" + a));
        }
        long score = max == 0 ? 0 : Math.round(raw * 100.0 / max);
        String content = "";
        for (JSONObject band : rowsOf("assessresults", "type", type)) {
            if (score >= num(band.optString("min")) && score <= num(band.optString("max"))) content = band.optString("content");
        }
        s.put("score", String.valueOf(score)).put("content", content);
        return re("succ").put("score", String.valueOf(score)).put("content", content).put("uasid", s.optString("uasid"));
    }

    // ------------------------------------------------------------------------------------------
    // visits, drug plan, catalogue, sputum tests

    private JSONObject showVisit(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject v : visitsOf(p.get("userid"))) rows.add(visitView(v));
        return page(rows, p, "vis_id", "vis_comname", "vis_time");
    }

    /** The user's visits, newest visit date first (then newest id). */
    private List<JSONObject> visitsOf(String userid) {
        List<JSONObject> rows = rowsOf("visits", "vis_userid", userid);
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = dayKey(b.optString("vis_time")).compareTo(dayKey(a.optString("vis_time")));
                return c != 0 ? c : Long.compare(num(b.optString("vis_id")), num(a.optString("vis_id")));
            }
        });
        return rows;
    }

    private JSONObject lastVisit(String userid) {
        List<JSONObject> rows = visitsOf(userid);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private JSONObject visitView(JSONObject v) throws JSONException {
        JSONObject com = findBy("communities", "com_id", v.optString("vis_comid"));
        JSONObject spu = findBy("sputums", "spurec_id", v.optString("vis_spuid"));
        List<JSONObject> photos = new ArrayList<JSONObject>();
        JSONArray ph = v.optJSONArray("photos");
        for (int i = 0; ph != null && i < ph.length(); i++) photos.add(ph.getJSONObject(i));
        Collections.sort(photos, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(num(a.optString("num")), num(b.optString("num")));
            }
        });
        StringBuilder fu = new StringBuilder();
        for (JSONObject photo : photos) {
            if (photo.optString("path").isEmpty()) continue;
            if (fu.length() > 0) fu.append(',');
            fu.append(photo.optString("path"));
        }
        return pick(v, "vis_id", "vis_comid", "vis_time", "vis_spuid", "vis_live", "vis_ctx", "vis_liver", "vis_firsttime",
                "vis_drugs1", "vis_drugs2", "vis_drugs3", "vis_drugs4", "vis_special_drugid", "vis_special_drink",
                "vis_drink_mode", "vis_special_drinktime")
                .put("vis_comname", com == null ? "" : com.optString("com_name"))
                .put("vis_sputum", spu != null ? sputumResult(spu) : v.optString("vis_sputum", "0"))
                .put("vis_fu", fu.toString());
    }

    private JSONObject showCommunity() throws JSONException {
        return list(table("communities"), "com_id", "com_name");
    }

    private JSONObject showDrugs() throws JSONException {
        return list(table("drugs"), "dru_id", "dru_name", "dru_ab", "dru_specialdrugs", "dru_emptystomachs", "dru_conflictdrugs");
    }

    /** The drugs of the user's last visit: pat_drugs11/12/13 by early hour and array1 = [hour, ids...]. */
    private JSONObject drugs2(Map<String, String> p) throws JSONException {
        JSONObject v = user(p.get("userid")) == null ? null : lastVisit(p.get("userid"));
        JSONObject out = v == null ? slotArrays("", "", "", "", "") : visitSlotArrays(v);
        String hour = v == null ? "" : v.optString("vis_firsttime");
        String early = v == null ? "" : v.optString("vis_drugs1");
        out.put("pat_drugs11", hour.equals("05") ? early : "");
        out.put("pat_drugs12", hour.equals("06") ? early : "");
        out.put("pat_drugs13", hour.equals("07") ? early : "");
        return out;
    }

    private JSONObject visitSlotArrays(JSONObject v) throws JSONException {
        return slotArrays(v.optString("vis_firsttime"), v.optString("vis_drugs1"), v.optString("vis_drugs2"),
                v.optString("vis_drugs3"), v.optString("vis_drugs4"));
    }

    /** array1 is empty or the hour followed by at least one id (the screens split it at the first comma). */
    private static JSONObject slotArrays(String hour, String d1, String d2, String d3, String d4) throws JSONException {
        JSONArray a1 = new JSONArray();
        List<String> early = ids(d1);
        if (!hour.isEmpty() && !early.isEmpty()) {
            a1.put(hour);
            for (String id : early) a1.put(id);
        }
        return new JSONObject().put("array1", a1).put("array2", new JSONArray(ids(d2)))
                .put("array3", new JSONArray(ids(d3))).put("array4", new JSONArray(ids(d4)));
    }

    private JSONObject takingMedicineType(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("patid"));
        if (u == null) return re("fail");
        return new JSONObject().put("array", pick(u, "drink_mode"));
    }

    private JSONObject specialMedication(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("patid"));
        if (u == null) return re("fail");
        return new JSONObject().put("array", pick(u, "special_drink", "special_drinktime"));
    }

    private JSONObject takingMedicineTypeSave(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("patid"));
        String mode = trim(p.get("drink_mode"));
        if (u == null || !mode.matches("-1|0|1")) return re("fail");
        if (!mode.equals("-1")) u.put("drink_mode", mode);
        return re("succ");
    }

    private JSONObject specialMedicationSave(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("patid"));
        String flag = trim(p.get("special_drink"));
        String days = specialDays(p.get("special_drinktime"));
        if (u == null || !flag.matches("-1|0|1") || days == null) return re("fail");
        if (flag.equals("0")) u.put("special_drink", "0").put("special_drinktime", "");
        if (flag.equals("1")) u.put("special_drink", "1").put("special_drinktime", days);
        return re("succ");
    }

    /** Weekday numbers 1..7, at most two, as a sorted comma list; null when malformed. */
    private static String specialDays(String raw) {
        Set<Long> days = new TreeSet<Long>();
        for (String d : ids(raw)) {
            if (!d.matches("[1-7]")) return null;
            days.add(Long.parseLong(d));
        }
        if (days.size() > 2) return null;
        StringBuilder sb = new StringBuilder();
        for (Long d : days) sb.append(sb.length() > 0 ? "," : "").append(d);
        return sb.toString();
    }

    /** DocVisit/doaddVisit (full) and Visit/doaddVisit (older, no settings). Replies the new visid. */
    private JSONObject doaddVisit(Map<String, String> p, String userid, boolean withSettings) throws JSONException {
        JSONObject u = user(userid);
        String time = trim(p.get("time"));
        if (u == null || findBy("communities", "com_id", p.get("comid")) == null || parseDay(time) == null) return re("fail");
        String spuid = trim(p.get("spuid"));
        JSONObject spu = findBy("sputums", "spurec_id", spuid);
        if (!spuid.isEmpty() && (spu == null || !spu.optString("spurec_userid").equals(u.optString("user_id")))) return re("fail");
        String[] plan = plan(p.get("firstTime"), p.get("drugs1"));
        if (plan == null || !knownDrugs(p.get("drugs2")) || !knownDrugs(p.get("drugs3")) || !knownDrugs(p.get("drugs4"))
                || !knownDrugs(p.get("special_drugid"))) {
            return re("fail");
        }
        String sputum = spu != null ? sputumResult(spu) : code(p.get("sputum"), "阳性", "阴性", "未查");
        String id = nextId("visits", "vis_id");
        JSONObject v = new JSONObject().put("vis_id", id).put("vis_userid", u.optString("user_id"))
                .put("vis_comid", trim(p.get("comid"))).put("vis_time", time).put("vis_spuid", spu == null ? "" : spuid)
                .put("vis_sputum", sputum.matches("[012]") ? sputum : "0")
                .put("vis_live", "1".equals(trim(p.get("live"))) ? "1" : "2")
                .put("vis_ctx", code(p.get("ctx"), "正常", "异常", "未查"))
                .put("vis_liver", code(p.get("liver"), "正常", "异常", "未查"))
                .put("vis_firsttime", plan[1].isEmpty() ? "" : plan[0]).put("vis_drugs1", plan[1])
                .put("vis_drugs2", join(ids(p.get("drugs2")))).put("vis_drugs3", join(ids(p.get("drugs3"))))
                .put("vis_drugs4", join(ids(p.get("drugs4"))))
                .put("vis_special_drugid", join(new ArrayList<String>(new LinkedHashSet<String>(ids(p.get("special_drugid"))))))
                .put("photos", new JSONArray());
        String flag = withSettings ? trim(p.get("special_drink")) : "-1";
        String mode = withSettings ? trim(p.get("drink_mode")) : "-1";
        String days = specialDays(withSettings ? p.get("special_drinktime") : "");
        if (days == null) return re("fail");
        // "-1" (not chosen on the screen) takes the patient's current setting.
        v.put("vis_drink_mode", mode.matches("[01]") ? mode : u.optString("drink_mode", "0"));
        if (flag.matches("[01]")) {
            v.put("vis_special_drink", flag).put("vis_special_drinktime", flag.equals("1") ? days : "");
        } else {
            v.put("vis_special_drink", u.optString("special_drink", "0")).put("vis_special_drinktime", u.optString("special_drinktime"));
        }
        table("visits").add(v);
        return re("succ").put("visid", id);
    }

    /**
     * Normalises an early-slot choice: firstTime "05"/"06"/"07"/"" and drugs1 either bare ids or
     * "<hour>,<ids>" (the Drugs2 form, brackets and quotes tolerated). Returns {hour, ids} or null.
     */
    private String[] plan(String firstTime, String drugs1) {
        String hour = trim(firstTime);
        List<String> early = ids(drugs1);
        if (!early.isEmpty() && early.get(0).matches("0[567]")) {
            if (hour.isEmpty()) hour = early.get(0);
            if (early.get(0).equals(hour)) early = early.subList(1, early.size());
        }
        if (!hour.matches("|0[567]")) return null;
        if (!early.isEmpty() && hour.isEmpty()) return null;
        if (!knownDrugs(join(early))) return null;
        return new String[]{hour, join(early)};
    }

    private boolean knownDrugs(String list) {
        for (String id : ids(list)) if (findBy("drugs", "dru_id", id) == null) return false;
        return true;
    }

    private JSONObject infoVisit(Map<String, String> p) throws JSONException {
        JSONObject v = findBy("visits", "vis_id", p.get("visid"));
        if (v == null) return re("fail");
        return new JSONObject().put("array", visitView(v));
    }

    /** DocVisit/doupdateVisit (with drink mode and special days) and Visit/doupdateVisit (ctx, liver, live). */
    private JSONObject doupdateVisit(Map<String, String> p, boolean withSettings) throws JSONException {
        JSONObject v = findBy("visits", "vis_id", p.get("visid"));
        if (v == null) return re("fail");
        String flag = withSettings ? trim(p.get("special_drink")) : "-1";
        String mode = withSettings ? trim(p.get("drink_mode")) : "-1";
        String days = specialDays(withSettings ? p.get("special_drinktime") : "");
        String live = trim(p.get("live"));
        if (days == null || !(live.isEmpty() || live.matches("[12]"))) return re("fail");
        if (p.containsKey("ctx")) v.put("vis_ctx", code(p.get("ctx"), "正常", "异常", "未查"));
        if (p.containsKey("liver")) v.put("vis_liver", code(p.get("liver"), "正常", "异常", "未查"));
        if (!live.isEmpty()) v.put("vis_live", live);
        if (mode.matches("[01]")) v.put("vis_drink_mode", mode);
        if (flag.matches("[01]")) v.put("vis_special_drink", flag).put("vis_special_drinktime", flag.equals("1") ? days : "");
        // The latest visit carries the patient's current settings.
        JSONObject u = user(v.optString("vis_userid"));
        if (u != null && lastVisit(u.optString("user_id")) == v) {
            if (mode.matches("[01]")) u.put("drink_mode", mode);
            if (flag.matches("[01]")) u.put("special_drink", flag).put("special_drinktime", flag.equals("1") ? days : "");
        }
        return re("succ");
    }

    private JSONObject updateDrugs(Map<String, String> p) throws JSONException {
        JSONObject v = findBy("visits", "vis_id", p.get("visid"));
        if (v == null) return slotArrays("", "", "", "", "").put("re", "fail");
        return visitSlotArrays(v);
    }

    private JSONObject doupdateDrugs(Map<String, String> p) throws JSONException {
        JSONObject v = findBy("visits", "vis_id", p.get("visid"));
        String[] plan = plan(p.get("firstTime"), p.get("drugs1"));
        if (v == null || plan == null || !knownDrugs(p.get("drugs2")) || !knownDrugs(p.get("drugs3")) || !knownDrugs(p.get("drugs4"))) {
            return re("fail");
        }
        v.put("vis_firsttime", plan[1].isEmpty() ? "" : plan[0]).put("vis_drugs1", plan[1])
                .put("vis_drugs2", join(ids(p.get("drugs2")))).put("vis_drugs3", join(ids(p.get("drugs3"))))
                .put("vis_drugs4", join(ids(p.get("drugs4"))));
        return re("succ");
    }

    /** Visit/uploadImage: the photo of slot num (0..8) of a visit; its path joins vis_fu. */
    private JSONObject uploadVisitImage(Map<String, String> p, Part image) throws JSONException {
        JSONObject v = findBy("visits", "vis_id", p.get("visid"));
        String n = trim(p.get("num"));
        if (v == null || !n.matches("[0-8]") || image == null || image.data.length == 0) return re("fail");
        String path = "/uploads/visit/" + v.optString("vis_id") + "_" + n + extension(image);
        files.put(path, new StoredFile(mediaType(image.contentType, "image/png"), image.data));
        JSONArray old = v.optJSONArray("photos"), photos = new JSONArray();
        for (int i = 0; old != null && i < old.length(); i++) {
            if (!n.equals(old.getJSONObject(i).optString("num"))) photos.put(old.getJSONObject(i));
        }
        photos.put(new JSONObject().put("num", n).put("path", path));
        v.put("photos", photos);
        return re("succ").put("path", path);
    }

    /** Overall result: "1" if smear or culture is positive, else "2" if either is negative, else "0". */
    private static String sputumResult(JSONObject s) {
        String a = s.optString("spurec_type"), b = s.optString("spurec_type2");
        if (a.equals("1") || b.equals("1")) return "1";
        if (a.equals("2") || b.equals("2")) return "2";
        return "0";
    }

    private JSONObject doaddSputum(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        String time = trim(p.get("time"));
        String t1 = trim(p.get("type")), t2 = trim(p.get("type2"));
        if (t1.isEmpty()) t1 = "0";
        if (t2.isEmpty()) t2 = "0";
        if (u == null || parseDay(time) == null || !t1.matches("[012]") || !t2.matches("[012]")) return re("fail");
        String id = nextId("sputums", "spurec_id");
        JSONObject s = new JSONObject().put("spurec_id", id).put("spurec_userid", u.optString("user_id")).put("spurec_time", time)
                .put("spurec_type", t1).put("spurec_type2", t2).put("spurec_remark", nz(p.get("remark")))
                .put("spurec_remark2", nz(p.get("remark2"))).put("spurec_fu1", "").put("spurec_fu2", "");
        table("sputums").add(s);
        return re("succ").put("spurecid", id).put("sputum", sputumResult(s));
    }

    private JSONObject infoSputum(Map<String, String> p) throws JSONException {
        JSONObject s = findBy("sputums", "spurec_id", p.get("spurecid"));
        if (s == null) return re("fail");
        return new JSONObject().put("array", pick(s, "spurec_id", "spurec_time", "spurec_type", "spurec_type2",
                "spurec_remark", "spurec_remark2", "spurec_fu1", "spurec_fu2").put("sputum", sputumResult(s)));
    }

    /** Links a (new) sputum record to a visit; the visit's result follows the record. */
    private JSONObject updateSputum(Map<String, String> p) throws JSONException {
        JSONObject v = findBy("visits", "vis_id", p.get("visid"));
        JSONObject s = findBy("sputums", "spurec_id", p.get("spuid"));
        if (v == null || s == null || !s.optString("spurec_userid").equals(v.optString("vis_userid"))) return re("fail");
        v.put("vis_spuid", s.optString("spurec_id")).put("vis_sputum", sputumResult(s));
        return re("succ").put("sputum", sputumResult(s));
    }

    /** Sputum/uploadImage (num "1" smear, "2" culture), uploadImage1 (smear), uploadImage2 (culture). */
    private JSONObject uploadSputumImage(Map<String, String> p, String num, Part image) throws JSONException {
        JSONObject s = findBy("sputums", "spurec_id", p.get("spurecid"));
        String n = trim(num);
        if (s == null || !n.matches("[12]") || image == null || image.data.length == 0) return re("fail");
        String path = "/uploads/sputum/" + s.optString("spurec_id") + "_" + n + extension(image);
        files.put(path, new StoredFile(mediaType(image.contentType, "image/png"), image.data));
        s.put("spurec_fu" + n, path);
        return re("succ").put("path", path);
    }

    // ------------------------------------------------------------------------------------------
    // table helpers

    private List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JSONObject>();
            tables.put(name, t);
        }
        return t;
    }

    private JSONObject findBy(String table, String key, String value) {
        if (value == null) return null;
        String v = value.trim();
        if (v.isEmpty()) return null;
        for (JSONObject row : table(table)) if (v.equals(row.optString(key))) return row;
        return null;
    }

    private JSONObject user(String id) {
        return findBy("users", "user_id", id);
    }

    private List<JSONObject> rowsOf(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String v = trim(value);
        if (v.isEmpty()) return out;
        for (JSONObject row : table(table)) if (v.equals(row.optString(key))) out.add(row);
        return out;
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (JSONObject row : table(table)) max = Math.max(max, num(row.optString(key)));
        return String.valueOf(max + 1);
    }

    /** {"array": rows of the requested page} with page (1-based, default 1) and size (default 20). */
    private static JSONObject page(List<JSONObject> rows, Map<String, String> p, String... keys) throws JSONException {
        int pageNo = Math.max(1, toInt(p.get("page"), 1));
        int size = toInt(p.get("size"), 20);
        if (size <= 0) size = 20;
        JSONArray arr = new JSONArray();
        long from = (long) (pageNo - 1) * size;
        for (long i = from; i < rows.size() && i < from + size; i++) arr.put(pick(rows.get((int) i), keys));
        return new JSONObject().put("array", arr);
    }

    private static JSONObject list(List<JSONObject> rows, String... keys) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject row : rows) arr.put(pick(row, keys));
        return new JSONObject().put("array", arr);
    }

    /** A copy of the given keys as strings ("" when absent: the app shows JSON null as "null"). */
    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            Object v = src.opt(k);
            out.put(k, v == null || v == JSONObject.NULL ? "" : String.valueOf(v));
        }
        return out;
    }

    private static void sortNewest(List<JSONObject> rows, final String timeKey, final String idKey) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = timeKey.equals(idKey) ? 0 : stampKey(b.optString(timeKey)).compareTo(stampKey(a.optString(timeKey)));
                return c != 0 ? c : Long.compare(num(b.optString(idKey)), num(a.optString(idKey)));
            }
        });
    }

    private static void sortBySlot(List<JSONObject> rows) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = a.optString("drurec_type").compareTo(b.optString("drurec_type"));
                return c != 0 ? c : Long.compare(num(a.optString("drurec_id")), num(b.optString("drurec_id")));
            }
        });
    }

    private static JSONObject re(String value) throws JSONException {
        return new JSONObject().put("re", value);
    }

    // ------------------------------------------------------------------------------------------
    // value helpers

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static long num(String s) {
        try {
            return Long.parseLong(trim(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Splits a comma list of ids, tolerating brackets, quotes and blanks: ["3","7"] / 3,7, -> [3, 7]. */
    private static List<String> ids(String list) {
        List<String> out = new ArrayList<String>();
        if (list == null) return out;
        for (String s : list.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
    }

    /** "1"/"2"/"0" codes; the screens sometimes send the label text instead of the code. */
    private static String code(String raw, String one, String two, String zero) {
        String v = trim(raw);
        if (v.equals(one)) return "1";
        if (v.equals(two)) return "2";
        if (zero != null && v.equals(zero)) return "0";
        return v;
    }

    private static LocalDate parseDay(String s) {
        String v = trim(s);
        if (v.length() > 10 && v.charAt(10) == ' ') v = v.substring(0, 10);
        try {
            return LocalDate.parse(v, LOOSE_DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** yyyy-MM-dd of a (possibly unpadded) date, for comparing; "" when unparsable. */
    private static String dayKey(String s) {
        LocalDate d = parseDay(s);
        return d == null ? "" : d.format(DAY);
    }

    private static String stampKey(String s) {
        String v = trim(s);
        String day = dayKey(v);
        int sp = v.indexOf(' ');
        return day.isEmpty() ? v : day + (sp > 0 ? v.substring(sp) : "");
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String mediaType(String partType, String dflt) {
        String t = trim(partType);
        if (t.indexOf(';') >= 0) t = t.substring(0, t.indexOf(';')).trim();
        return t.isEmpty() || t.equals("application/octet-stream") ? dflt : t;
    }

    private static String extension(Part part) {
        String t = mediaType(part.contentType, "image/png");
        if (t.equals("image/jpeg")) return ".jpg";
        if (t.equals("image/gif")) return ".gif";
        if (t.equals("image/webp")) return ".webp";
        return ".png";
    }

    // ------------------------------------------------------------------------------------------
    // request parsing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** GET query: the app does not URL-encode values, so only %XX escapes are decoded ('+' stays '+'). */
    private static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(percentDecode(k), percentDecode(v));
        }
    }

    private static String percentDecode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseForm(String body, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^;\"\\s]+)");

    /** multipart/form-data: text parts go into the params, file parts (with a filename) into parts. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Part> parts) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        String boundary = bm.group(1) != null ? bm.group(1) : bm.group(2);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int he = indexOf(body, headEnd, pos);
            if (he < 0) break;
            String headers = new String(body, pos, he - pos, StandardCharsets.UTF_8);
            int start = he + headEnd.length;
            int end = indexOf(body, next, start);
            if (end < 0) break;
            byte[] data = new byte[end - start];
            System.arraycopy(body, start, data, 0, data.length);
            String disposition = "", type = "";
            for (String line : headers.split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String name = line.substring(0, c).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) disposition = line.substring(c + 1).trim();
                if (name.equalsIgnoreCase("Content-Type")) type = line.substring(c + 1).trim();
            }
            Matcher nm = PART_NAME.matcher(disposition);
            if (nm.find()) {
                Matcher fm = PART_FILENAME.matcher(disposition);
                if (fm.find()) {
                    parts.put(nm.group(1), new Part(type, data));
                } else {
                    Charset cs = StandardCharsets.UTF_8;
                    Matcher cm = CHARSET.matcher(type);
                    if (cm.find()) {
                        try {
                            cs = Charset.forName(cm.group(1));
                        } catch (RuntimeException ignored) {
                            // unknown charset names (the app passes odd ones): keep UTF-8
                        }
                    }
                    params.put(nm.group(1), new String(data, cs));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------
    // seeded images: a plain RGB PNG with a lighter diagonal band, written without AWT

    private static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean band = Math.abs(x - y * w / Math.max(1, h)) < Math.max(2, w / 10);
                    int c = band ? 0xffffff : rgb;
                    raw.write((c >> 16) & 0xff);
                    raw.write((c >> 8) & 0xff);
                    raw.write(c & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream dz = new DeflaterOutputStream(z);
            dz.write(raw.toByteArray());
            dz.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }

    // ------------------------------------------------------------------------------------------
    // small value types

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, String json) {
            return text(status, "application/json; charset=utf-8", json);
        }

        static Reply text(int status, String contentType, String text) {
            return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Part {
        final String contentType;
        final byte[] data;

        Part(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class Code {
        final String code;
        final long made;

        Code(String code, long made) {
            this.code = code;
            this.made = made;
        }
    }
}
