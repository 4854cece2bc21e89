/*
 * Stand-in for the app's own backend, which is not available.
 *
 * It answers exactly the calls of com.obsarix.designrescollection.net.HttpRequest.AppService:
 * each call is a form POST to /<call name> (fileUpload is multipart) with the field names
 * AppService declares, and every answer is a BaseEntity-shaped JSON object: result 1 done,
 * 0 refused with err_msg, 99 when user_token is not the one of the user's latest login
 * (-1 from getquestionbyclass/getquestionbyorder: past the 5th question of a course not bought).
 * All state lives in memory, seeded from the class-path resource /stubserver/seed.json.
 * GET serves the about and download pages, uploaded avatars and the questions' pictures and audio.
 * An SMS code is not sent back to the app: it goes to the phone (here printed, and read by sentCode),
 * and register, checkMobile and bindMobile take it in check_code.
 *
 * Seed users, password 123456 for all (the app sends its MD5): 13800138000 is ready (area, bank
 * and phone: login status 1); 13800138001 has no bank (2); student number 20160004 has no phone
 * (3); 13800138002 has no area (4). No seeded user has paid.
 *
 * Run: java -cp <classes>:nanohttpd-2.3.1.jar:gson.jar stubserver.StubServer [port]  (default 18080)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import fi.iki.elonen.NanoHTTPD;

/**
 * Runs a local HTTP server whose handler turns each POST into a flat map of first parameter
 * values, plus the text of uploaded parts, and hands it to call. call answers the five calls that
 * need no login directly; for the rest it looks up the user by user_id and checks user_token
 * before dispatching. The constructor reads the seed, and index walks each bank tree to fill
 * nodes, questions and subs and to set the parent links and depth that bank, bankOf and subjectOf
 * rely on. All user, order and SMS state sits in one instance, and both call and file are
 * synchronized on it.
 */
public class StubServer {

    private static Http http;

    /** Starts a fresh server (state re-read from the seed) on 127.0.0.1:port. */
    public static synchronized void start(int port) throws IOException {
        stop();
        Http h = new Http(port, new StubServer(port));
        h.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        http = h;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop();
            http = null;
        }
    }

    /** The SMS side: the last code sent to this phone, as its owner reads it in the message; null if none. */
    public static synchronized String sentCode(String phone) {
        return http == null ? null : http.server.smsCodeOf(phone);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stand-in backend on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    /** HTTP side: POST /<call> runs the call, GET returns a served file. */
    private static class Http extends NanoHTTPD {
        private final StubServer server;

        Http(int port, StubServer server) {
            super("127.0.0.1", port);
            this.server = server;
        }

        @Override
        public Response serve(IHTTPSession session) {
            String name = session.getUri().substring(1);
            try {
                if (Method.POST.equals(session.getMethod())) {
                    Map<String, String> files = new HashMap<>();
                    session.parseBody(files);
                    Map<String, String> p = new HashMap<>();
                    for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                        p.put(e.getKey(), e.getValue().get(0));
                    }
                    // multipart parts that carry a content type arrive as temporary files
                    for (Map.Entry<String, String> f : files.entrySet()) {
                        p.put(f.getKey(), new String(Files.readAllBytes(Paths.get(f.getValue())), StandardCharsets.UTF_8));
                    }
                    Map<String, Object> answer = server.call(name, p);
                    if (answer != null) {
                        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8",
                                server.gson.toJson(answer));
                    }
                } else {
                    byte[] body = server.file(name);
                    if (body != null) {
                        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                                : name.endsWith(".wav") ? "audio/wav"
                                : name.endsWith(".png") ? "image/png" : "image/jpeg";
                        return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(body), body.length);
                    }
                }
            } catch (IOException | ResponseException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
    }

    // ---------------------------------------------------------------- seed and state

    static class Seed {
        JsonObject app;
        Map<String, String> pages;
        List<Area> areas;
        List<Group> groups;
        List<Node> banks;
        List<Guide> guides;
        List<Msg> messages;
        List<User> users;
    }

    static class Area {
        String area_id, area_name;
        List<Area> cities;
    }

    /** A category of question banks in the bank picker. */
    static class Group {
        String id, name, is_hot;
        List<String> banks;
    }

    /** Bank (depth 1), subject (2), chapter (3) or section (4, holds the questions). */
    static class Node {
        String id, name, is_exam, exam_time, money;
        List<Node> children = new ArrayList<>();
        List<Q> questions = new ArrayList<>();
        transient Node parent;
        transient int depth;
    }

    /** A question, or a sub-question in subs (sub-questions without options use the shared ones). */
    static class Q {
        String id, type, title, title_url, answer, analyze, voice_type, voice_url;
        List<String> options;
        List<Q> subs;
        transient Q parent;
        transient Node section;
    }

    static class Guide {
        String id, title, resource, date, info;
        List<Guide> children;
    }

    static class Msg {
        String id, title, info, date;
    }

    static class Test {
        String branch_id, time, used_time, result;
    }

    static class User {
        String user_id, user_mobile, student_no, password, user_nick, logo_url, area_id, branch_id,
                user_address, user_code, openid, user_token;
        String user_level = "1";
        Map<String, String> answers = new HashMap<>();   // question id or sub-question id -> letters
        Map<String, String> notes = new LinkedHashMap<>();
        Set<String> wrong = new LinkedHashSet<>(), favs = new LinkedHashSet<>(), read = new HashSet<>(),
                bought = new HashSet<>();
        List<String> keywords = new ArrayList<>();
        List<Test> tests = new ArrayList<>();
    }

    static class Order {
        String order_num, user_id, branch_id, order_type, section_name, pay_money, date_create, date_expiry;
        List<String> classes = new ArrayList<>();
        boolean paid;
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String base;
    private final Seed seed;
    private final Map<String, Node> nodes = new HashMap<>();
    private final Map<String, Q> questions = new HashMap<>();
    private final Map<String, Q> subs = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>(), feedbacks = new ArrayList<>();
    private final Random random = new Random();
    private int lastUserId, seq;

    StubServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, Seed.class);
        }
        for (Node bank : seed.banks) {
            index(bank, null, 1);
        }
        for (User u : seed.users) {
            users.put(u.user_id, u);
            lastUserId = Math.max(lastUserId, Integer.parseInt(u.user_id));
        }
    }

    private void index(Node n, Node parent, int depth) {
        n.parent = parent;
        n.depth = depth;
        nodes.put(n.id, n);
        for (Q q : n.questions) {
            q.section = n;
            questions.put(q.id, q);
            if (q.subs != null) {
                for (Q s : q.subs) {
                    s.parent = q;
                    subs.put(s.id, s);
                }
            }
        }
        for (Node c : n.children) {
            index(c, n, depth + 1);
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Map<String, Object> call(String name, Map<String, String> p) {
        switch (name) {
            case "login": return login(p);
            case "register": return register(p);
            case "getSmsCode": return smsCode(p);
            case "checkMobile": return checkMobile(p);
            case "getAppUpdateInfo": return appInfo();
        }
        User u = users.get(p.get("user_id"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (u.user_token == null || !u.user_token.equals(p.get("user_token"))) {
            return m("result", 99, "err_msg", "您的账号已在另一个地点登录");
        }
        switch (name) {
            case "retPwd": return retPwd(u, p);
            case "bindMobile": return bindMobile(u, p);
            case "getAreaList": return areaList(p);
            case "bindArea": return bindArea(u, p);
            case "getBranchList": return branchList();
            case "searchBranch": return searchBranch(p);
            case "setBranch": return setBranch(u, p);
            case "getPersionInfo": return personInfo(u);
            case "setPersionInfo": return setPersonInfo(u, p);
            case "fileUpload": return fileUpload(u, p);
            case "aboutUs": return m("result", 1, "url", base + "about.html");
            case "getBranchInfo": return branchInfo(u, p);
            case "getsubjectclass": return subjectClass(u, p);
            case "getquestionlist": return questionList(u, p);
            case "initexam": return initExam(u, p);
            case "getquestionbyclass": return questionByClass(u, p);
            case "getquestionbyorder": return questionByOrder(u, p);
            case "sendanswer": return sendAnswer(u, p);
            case "lookclassinfo": return classResult(u, p.get("class_id"));
            case "overtest": return overTest(u, p);
            case "gettestlist": return testList(u, p);
            case "setcollection": return setCollection(u, p);
            case "getremarkinfo": return remarkInfo(u, p);
            case "setremarkinfo": return setRemarkInfo(u, p);
            case "getquestionanalyze": return questionAnalyze(u, p);
            case "seterrorinfo": return errorInfo(u, p);
            case "feedback": return feedback(u, p);
            case "getuserclasslist": return userClassList(u, p);
            case "getremarklist": return remarkList(u, p);
            case "getremarkall": return remarkAll(u, p);
            case "getsearchlist": return searchList(u);
            case "searchquestion": return searchQuestion(u, p);
            case "getMsgList": return msgList(u, p);
            case "setMsgRead": return setMsgRead(u, p);
            case "getGuideList": return m("result", 1, "guide_list", guides(seed.guides, 1));
            case "getGuideInfo": return guideInfo(p);
            case "getUserLevelList": return courseList(u, p);
            case "getAliPayInfo": return pay(u, p, false);
            case "getWXPayInfo": return pay(u, p, true);
            case "zfbNotifyServer":
            case "wxNotifyServer": return payNotify(u, p);
            case "getOrderlist": return orderList(u);
            default: return null;
        }
    }

    /** The served files: about and download pages, uploaded avatars, question pictures and audio. */
    synchronized byte[] file(String name) throws IOException {
        if (seed.pages.containsKey(name)) {
            return seed.pages.get(name).getBytes(StandardCharsets.UTF_8);
        }
        if (images.containsKey(name)) {
            return images.get(name);
        }
        if (name.startsWith("img/") && name.endsWith(".png")) {
            try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/question.png")) {
                return in.readAllBytes();
            }
        }
        if (name.startsWith("media/") && name.endsWith(".wav")) {
            return tone();
        }
        return null;
    }

    // ---------------------------------------------------------------- account

    private Map<String, Object> login(Map<String, String> p) {
        String type = p.get("login_type");
        User u;
        if ("2".equals(type) || "3".equals(type)) {
            // QQ / WeChat: userinfo is the Base64 of the platform's user JSON
            JsonObject info;
            try {
                info = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(p.get("userinfo")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail("登录失败");
            }
            if (str(info, "openid") == null) {
                return fail("登录失败");
            }
            final String openid = type + ":" + str(info, "openid");
            u = find(x -> openid.equals(x.openid));
            if (u == null) {
                u = newUser();
                u.openid = openid;
                u.user_nick = str(info, "nick") != null ? str(info, "nick") : str(info, "nickname");
                u.logo_url = str(info, "logo_path") != null ? str(info, "logo_path") : str(info, "headimgurl");
            }
        } else {
            final String name = p.get("username");
            final boolean student = "2".equals(p.get("code_type"));
            u = find(x -> name != null && name.equals(student ? x.student_no : x.user_mobile));
            if (u == null) {
                return fail("用户不存在");
            }
            if (u.password == null || !u.password.equalsIgnoreCase(p.get("password"))) {
                return fail("密码错误");
            }
        }
        u.user_token = UUID.randomUUID().toString().replace("-", "");
        return loginRsp(u);
    }

    private Map<String, Object> register(Map<String, String> p) {
        final String phone = p.get("user_mobile");
        if (empty(phone) || empty(p.get("password"))) {
            return fail("请输入手机号和密码");
        }
        if (find(x -> phone.equals(x.user_mobile)) != null) {
            return fail("该手机号已注册");
        }
        if (!codeSent(phone, p)) {
            return fail("验证码错误");
        }
        User u = newUser();
        u.user_mobile = phone;
        u.password = p.get("password");
        u.user_token = UUID.randomUUID().toString().replace("-", "");
        return m("result", 1, "user_info", userInfo(u));
    }

    private Map<String, Object> smsCode(Map<String, String> p) {
        String phone = p.get("user_mobile");
        if (empty(phone)) {
            return fail("请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone.trim(), code);
        System.out.println("SMS to " + phone.trim() + ": " + code);
        return ok();
    }

    synchronized String smsCodeOf(String phone) {
        return smsCodes.get(phone);
    }

    /** Whether check_code is the code last sent to this phone; a matching code is used up. */
    private boolean codeSent(String phone, Map<String, String> p) {
        String code = p.get("check_code");
        if (code == null || !code.equals(smsCodes.get(phone.trim()))) {
            return false;
        }
        smsCodes.remove(phone.trim());
        return true;
    }

    private Map<String, Object> checkMobile(Map<String, String> p) {
        final String phone = p.get("user_mobile");
        User u = find(x -> phone != null && phone.trim().equals(x.user_mobile));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!codeSent(phone, p)) {
            return fail("验证码错误");
        }
        if (u.user_token == null) {
            u.user_token = UUID.randomUUID().toString().replace("-", "");
        }
        return m("result", 1, "user_info", userInfo(u));
    }

    private Map<String, Object> retPwd(User u, Map<String, String> p) {
        if (empty(p.get("password"))) {
            return fail("请输入新密码");
        }
        u.password = p.get("password");
        return ok();
    }

    private Map<String, Object> bindMobile(final User u, Map<String, String> p) {
        final String phone = p.get("user_mobile");
        if (empty(phone)) {
            return fail("请输入手机号");
        }
        if (find(x -> x != u && phone.equals(x.user_mobile)) != null) {
            return fail("该手机号已被其他账号绑定");
        }
        if (!codeSent(phone, p)) {
            return fail("验证码错误");
        }
        u.user_mobile = phone;
        return loginRsp(u);
    }

    private Map<String, Object> areaList(Map<String, String> p) {
        String id = p.get("area_id");
        List<Area> list = seed.areas;
        if (!"0".equals(id)) {
            list = null;
            for (Area a : seed.areas) {
                if (a.area_id.equals(id)) {
                    list = a.cities;
                }
            }
            if (list == null) {
                return fail("地区不存在");
            }
        }
        List<Object> out = new ArrayList<>();
        for (Area a : list) {
            out.add(m("area_id", a.area_id, "area_name", a.area_name));
        }
        return m("result", 1, "area_list", out);
    }

    private Map<String, Object> bindArea(User u, Map<String, String> p) {
        if (city(p.get("area_id")) == null) {
            return fail("请选择城市");
        }
        u.area_id = p.get("area_id");
        return loginRsp(u);
    }

    private Map<String, Object> branchList() {
        List<Object> out = new ArrayList<>();
        for (Group g : seed.groups) {
            List<Object> banks = new ArrayList<>();
            for (String id : g.banks) {
                banks.add(m("branch_id", id, "branch_name", nodes.get(id).name, "is_hot", "N", "is_last_node", "1"));
            }
            out.add(m("branch_id", g.id, "branch_name", g.name, "is_hot", g.is_hot, "is_last_node", "2", "sub_list", banks));
        }
        return m("result", 1, "branch_list", out);
    }

    private Map<String, Object> searchBranch(Map<String, String> p) {
        String[] words = String.valueOf(p.get("words")).trim().split("\\s+");
        List<Object> out = new ArrayList<>();
        for (Node b : seed.banks) {
            boolean all = true;
            for (String w : words) {
                all &= b.name.contains(w);
            }
            if (all) {
                out.add(m("branch_id", b.id, "branch_name", b.name));
            }
        }
        return m("result", 1, "branch_list", out);
    }

    private Map<String, Object> setBranch(User u, Map<String, String> p) {
        Node b = nodes.get(String.valueOf(p.get("branch_id")));
        if (b == null || b.depth != 1) {
            return fail("题库不存在");
        }
        u.branch_id = b.id;
        return loginRsp(u);
    }

    private Map<String, Object> personInfo(User u) {
        Area[] c = city(u.area_id);
        return m("result", 1, "user_nick", u.user_nick, "user_area", c == null ? "" : c[0].area_name + "-" + c[1].area_name,
                "user_address", u.user_address, "user_code", u.user_code, "user_area_id", u.area_id);
    }

    private Map<String, Object> setPersonInfo(User u, Map<String, String> p) {
        if (!empty(p.get("area_id"))) {
            if (city(p.get("area_id")) == null) {
                return fail("请选择城市");
            }
            u.area_id = p.get("area_id");
        }
        u.user_nick = p.get("user_nick");
        u.user_address = p.get("user_address");
        u.user_code = p.get("user_code");
        return ok();
    }

    private Map<String, Object> fileUpload(User u, Map<String, String> p) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(String.valueOf(p.get("avatar")));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return fail("头像上传失败");
        }
        String name = "avatar/" + u.user_id + "-" + (++seq) + "." + (empty(p.get("pic_type")) ? "jpg" : p.get("pic_type"));
        images.put(name, image);
        u.logo_url = base + name;
        return m("result", 1, "logo_url", u.logo_url);
    }

    private Map<String, Object> appInfo() {
        Map<String, Object> r = m("result", 1);
        for (Map.Entry<String, JsonElement> e : seed.app.entrySet()) {
            String value = e.getValue().getAsString();
            r.put(e.getKey(), value.startsWith("/") ? url(value) : e.getValue());
        }
        return r;
    }

    private Map<String, Object> loginRsp(User u) {
        String status = u.area_id == null ? "4" : u.branch_id == null ? "2" : u.user_mobile == null ? "3" : "1";
        Map<String, Object> r = m("result", 1, "status", status, "user_info", userInfo(u));
        if (u.branch_id != null) {
            r.put("branch_info", branchInfo(u, nodes.get(u.branch_id)));
        }
        return r;
    }

    private Map<String, Object> userInfo(User u) {
        return m("user_id", u.user_id, "user_token", u.user_token, "user_level", u.user_level, "user_nick", u.user_nick,
                "user_mobile", u.user_mobile, "logo_url", u.logo_url);
    }

    private User newUser() {
        User u = new User();
        u.user_id = String.valueOf(++lastUserId);
        u.student_no = String.format("2016%04d", lastUserId);
        users.put(u.user_id, u);
        return u;
    }

    // ---------------------------------------------------------------- banks, subjects, sections

    private Map<String, Object> branchInfo(User u, Map<String, String> p) {
        Node b = bank(p.get("branch_id"), u);
        return b == null ? fail("题库不存在") : m("result", 1, "branch_info", branchInfo(u, b));
    }

    /** The user's counts in a bank: answered, right, notes, favourites, minutes in mock exams. */
    private Map<String, Object> branchInfo(User u, Node bank) {
        List<Q> qs = under(bank.id);
        int[] c = counts(u, qs);
        int notes = 0, favs = 0, minutes = 0;
        for (Q q : qs) {
            notes += u.notes.containsKey(q.id) ? 1 : 0;
            favs += u.favs.contains(q.id) ? 1 : 0;
        }
        for (Test t : u.tests) {
            minutes += bank.id.equals(t.branch_id) ? number(t.used_time, 0) : 0;
        }
        return m("branch_id", bank.id, "branch_name", bank.name, "answer_num", c[1] + "", "right_num", c[2] + "",
                "mark_num", notes + "", "collection_num", favs + "", "branch_time", minutes + "");
    }

    /** "0": the bank's subjects; a subject id: its chapters. */
    private Map<String, Object> subjectClass(User u, Map<String, String> p) {
        Node parent = "0".equals(p.get("class_id")) ? bank(p.get("branch_id"), u) : nodes.get(String.valueOf(p.get("class_id")));
        if (parent == null) {
            return fail("科目不存在");
        }
        List<Object> out = new ArrayList<>();
        for (Node c : parent.children) {
            Node subject = subjectOf(c);
            boolean exam = !"N".equals(subject.is_exam);
            out.add(m("class_id", c.id, "class_name", c.name, "is_last_child", c.depth >= 3 ? "1" : "0",
                    "is_buy", u.bought.contains(subject.id) ? "1" : "0", "is_exam", subject.is_exam,
                    "exam_time", exam && !under(c.id).isEmpty() ? subject.exam_time : "0"));
        }
        return m("result", 1, "class_list", out);
    }

    /** A chapter's sections with the user's question / answered / wrong counts. */
    private Map<String, Object> questionList(User u, Map<String, String> p) {
        Node parent = nodes.get(String.valueOf(p.get("class_id")));
        if (parent == null) {
            return fail("章节不存在");
        }
        List<Object> out = new ArrayList<>();
        for (Node s : parent.children) {
            int[] c = counts(u, under(s.id));
            out.add(m("section_id", s.id, "section_name", s.name, "question_num", c[0] + "", "answer_num", c[1] + "",
                    "err_num", (c[1] - c[2]) + ""));
        }
        return m("result", 1, "class_list", out);
    }

    // ---------------------------------------------------------------- practice and exam

    /** Clears the user's answers below a section or subject, to practise or sit the paper again. */
    private Map<String, Object> initExam(User u, Map<String, String> p) {
        if (!nodes.containsKey(String.valueOf(p.get("class_id")))) {
            return fail("试卷不存在");
        }
        for (Q q : under(p.get("class_id"))) {
            u.answers.remove(q.id);
            if (q.subs != null) {
                for (Q s : q.subs) {
                    u.answers.remove(s.id);
                }
            }
        }
        return ok();
    }

    /**
     * The questions of a list kind: 1/2/7 the section or exam paper class_id, 3/4 wrong questions of
     * the bank / of class_id, 5/6 favourites of the bank / of class_id.
     */
    private List<Q> list(final User u, String type, String branchId, String classId) {
        List<Q> qs;
        if ("3".equals(type) || "5".equals(type)) {
            Node b = bank(branchId, u);
            qs = b == null ? new ArrayList<Q>() : under(b.id);
        } else {
            qs = under(classId);
        }
        if ("3".equals(type) || "4".equals(type)) {
            qs.removeIf(q -> !u.wrong.contains(q.id));
        } else if ("5".equals(type) || "6".equals(type)) {
            qs.removeIf(q -> !u.favs.contains(q.id));
        }
        return qs;
    }

    /** First question of a list kind: from the start, or (type 2) the first one not answered. */
    private Map<String, Object> questionByClass(User u, Map<String, String> p) {
        String type = p.get("type");
        List<Q> qs = list(u, type, p.get("branch_id"), p.get("class_id"));
        if (qs.isEmpty()) {
            return fail("没有题目");
        }
        int position = 1;
        if ("2".equals(type)) {
            for (int i = qs.size() - 1; i >= 0; i--) {
                position = answered(u, qs.get(i)) ? position : i + 1;
            }
        }
        return page(u, qs, position, "7".equals(type));
    }

    /** The question at a position of a list kind (type 2 here is the exam paper). */
    private Map<String, Object> questionByOrder(User u, Map<String, String> p) {
        String type = p.get("type");
        List<Q> qs = list(u, type, p.get("branch_id"), p.get("class_id"));
        int position = number(p.get("order"), 0);
        if (position < 1 || position > qs.size()) {
            return fail("没有该题目");
        }
        return page(u, qs, position, "2".equals(type));
    }

    private Map<String, Object> page(User u, List<Q> qs, int position, boolean exam) {
        Q q = qs.get(position - 1);
        if (position > 5 && !u.bought.contains(subjectOf(q.section).id)) {
            // the practice screen shows its purchase dialog on -1; the exam screen only knows 0
            return m("result", exam ? 0 : -1, "err_msg", "购买后才能继续答题");
        }
        int right = 0, wrong = 0;
        for (Q x : qs) {
            if (answered(u, x)) {
                if (right(u, x)) {
                    right++;
                } else {
                    wrong++;
                }
            }
        }
        return m("result", 1, "order_num", position, "all_num", qs.size(),
                "pre_order", position > 1 ? String.valueOf(position - 1) : null,
                "next_order", position < qs.size() ? String.valueOf(position + 1) : null,
                "error_num", wrong, "right_num", right, "question_type", q.type, "question_info", questionInfo(u, q));
    }

    private Map<String, Object> questionInfo(User u, Q q) {
        Map<String, Object> info = m("question_id", q.id, "title", q.title, "title_url", url(q.title_url),
                "answer", answerOf(q), "user_answer", q.subs == null ? u.answers.get(q.id) : null,
                "is_collection", u.favs.contains(q.id) ? "1" : "2");
        if (q.options != null) {
            info.put("questions", items(q.options));
        }
        if (q.subs != null) {
            List<Object> list = new ArrayList<>();
            for (Q s : q.subs) {
                list.add(m("sub_id", s.id, "sub_title", s.title, "title_url", url(s.title_url),
                        "sub_questions", items(s.options != null ? s.options : q.options),
                        "sub_answer", s.answer, "user_answer", u.answers.get(s.id)));
            }
            info.put("sublist", list);
        }
        return info;
    }

    /** Options as the app's QuestionItem: keys A..G, each {"info": text}. */
    private static Map<String, Object> items(List<String> options) {
        Map<String, Object> items = new LinkedHashMap<>();
        for (int i = 0; i < options.size(); i++) {
            items.put(String.valueOf((char) ('A' + i)), m("info", options.get(i)));
        }
        return items;
    }

    /** Records each (sub-)answer; a question answered wrong joins the wrong list, a right answer leaves it. */
    private Map<String, Object> sendAnswer(User u, Map<String, String> p) {
        JsonObject a;
        try {
            a = JsonParser.parseString(String.valueOf(p.get("answer_info"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("答案格式错误");
        }
        Q q = null;
        if (a.has("subanswers")) {
            for (JsonElement e : a.getAsJsonArray("subanswers")) {
                Q s = subs.get(str(e.getAsJsonObject(), "sub_id"));
                String answer = str(e.getAsJsonObject(), "sub_answer");
                if (s == null || empty(answer)) {
                    return fail("您还未答题");
                }
                u.answers.put(s.id, answer);
                q = s.parent;
            }
        } else {
            q = questions.get(str(a, "question_id"));
            if (q != null && !empty(str(a, "answer"))) {
                u.answers.put(q.id, str(a, "answer"));
            }
        }
        if (q == null || !answered(u, q)) {
            return fail("您还未答题");
        }
        if (right(u, q)) {
            u.wrong.remove(q.id);
        } else {
            u.wrong.add(q.id);
        }
        return ok();
    }

    /** Totals and score of the questions below a section or exam subject. */
    private Map<String, Object> classResult(User u, String classId) {
        if (!nodes.containsKey(String.valueOf(classId))) {
            return fail("章节不存在");
        }
        int[] c = counts(u, under(classId));
        return m("result", 1, "score", (c[0] == 0 ? 0 : c[2] * 100 / c[0]) + "", "all_num", c[0] + "",
                "answered_num", c[1] + "", "error_num", (c[1] - c[2]) + "", "right_num", c[2] + "");
    }

    /** Hands in the paper: scores it and stores a history row. */
    private Map<String, Object> overTest(User u, Map<String, String> p) {
        Map<String, Object> r = classResult(u, p.get("class_id"));
        if (!r.get("result").equals(1)) {
            return r;
        }
        Test t = new Test();
        t.branch_id = bankOf(nodes.get(p.get("class_id"))).id;
        t.time = now("yyyy-MM-dd HH:mm");
        t.used_time = empty(p.get("used_time")) ? "0" : p.get("used_time");
        t.result = (String) r.get("score");
        u.tests.add(t);
        return r;
    }

    private Map<String, Object> testList(User u, Map<String, String> p) {
        Node b = bank(p.get("branch_id"), u);
        List<Object> out = new ArrayList<>();
        for (Test t : u.tests) {
            if (b != null && b.id.equals(t.branch_id)) {
                out.add(0, m("time", t.time, "used_time", t.used_time, "result", t.result));
            }
        }
        return m("result", 1, "test_list", out);
    }

    // ---------------------------------------------------------------- favourites, notes, analysis, reports

    private Map<String, Object> setCollection(User u, Map<String, String> p) {
        String id = p.get("question_id");
        if (!questions.containsKey(String.valueOf(id))) {
            return fail("题目不存在");
        }
        if ("1".equals(p.get("type"))) {
            u.favs.add(id);
        } else if ("2".equals(p.get("type"))) {
            u.favs.remove(id);
        } else {
            return fail("操作类型错误");
        }
        return ok();
    }

    private Map<String, Object> remarkInfo(User u, Map<String, String> p) {
        if (!questions.containsKey(String.valueOf(p.get("question_id")))) {
            return fail("题目不存在");
        }
        return m("result", 1, "info", u.notes.get(p.get("question_id")));
    }

    /** type 1 new, 2 edit, 3 delete. */
    private Map<String, Object> setRemarkInfo(User u, Map<String, String> p) {
        String id = p.get("question_id"), type = p.get("type");
        if (!questions.containsKey(String.valueOf(id))) {
            return fail("题目不存在");
        }
        if ("3".equals(type)) {
            u.notes.remove(id);
        } else if ("1".equals(type) || "2".equals(type)) {
            if (empty(p.get("info"))) {
                return fail("笔记内容不能为空");
            }
            u.notes.put(id, p.get("info"));
        } else {
            return fail("操作类型错误");
        }
        return ok();
    }

    /**
     * The question with its analysis and media, the user's answer and note (in "mark" and "info"),
     * and how often all users answered it (mark_num), wrong and right.
     */
    private Map<String, Object> questionAnalyze(User u, Map<String, String> p) {
        Q q = questions.get(String.valueOf(p.get("question_id")));
        if (q == null) {
            return fail("题目不存在");
        }
        int answered = 0, wrong = 0;
        for (User x : users.values()) {
            if (answered(x, q)) {
                answered++;
                wrong += right(x, q) ? 0 : 1;
            }
        }
        String note = u.notes.get(q.id);
        return m("result", 1, "info", note, "mark", note, "mark_num", answered + "", "error_num", wrong + "",
                "right_num", (answered - wrong) + "", "question_type", q.type, "question_info", questionInfo(u, q),
                "analyze", q.analyze, "voice_type", q.voice_type, "voice_url", url(q.voice_url));
    }

    private Map<String, Object> errorInfo(User u, Map<String, String> p) {
        if (!questions.containsKey(String.valueOf(p.get("question_id")))) {
            return fail("题目不存在");
        }
        reports.add(m("user_id", u.user_id, "question_id", p.get("question_id"), "question_title", p.get("question_title"),
                "error_type", p.get("error_type"), "content", p.get("content"), "email", p.get("email"),
                "time", now("yyyy-MM-dd HH:mm")));
        return ok();
    }

    private Map<String, Object> feedback(User u, Map<String, String> p) {
        if (empty(p.get("content"))) {
            return fail("反馈内容不能为空");
        }
        feedbacks.add(m("user_id", u.user_id, "content", p.get("content"), "email", p.get("email"),
                "time", now("yyyy-MM-dd HH:mm")));
        return ok();
    }

    /** type 1 wrong, 2 favourites: the chapters of the bank holding them, with counts. */
    private Map<String, Object> userClassList(User u, Map<String, String> p) {
        Set<String> set = "1".equals(p.get("type")) ? u.wrong : "2".equals(p.get("type")) ? u.favs : null;
        Node b = bank(p.get("branch_id"), u);
        if (set == null || b == null) {
            return fail("参数错误");
        }
        List<Object> out = new ArrayList<>();
        int total = 0;
        for (Node subject : b.children) {
            for (Node chapter : subject.children) {
                int all = 0, finished = 0;
                for (Q q : under(chapter.id)) {
                    if (set.contains(q.id)) {
                        all++;
                        finished += answered(u, q) ? 1 : 0;
                    }
                }
                if (all > 0) {
                    out.add(m("class_id", chapter.id, "class_name", chapter.name, "finished_num", finished + "",
                            "all_num", all + ""));
                    total += all;
                }
            }
        }
        return m("result", 1, "class_list", out, "all_num", total + "");
    }

    private Map<String, Object> remarkList(User u, Map<String, String> p) {
        Node b = bank(p.get("branch_id"), u);
        List<Object> out = new ArrayList<>();
        for (Q q : b == null ? new ArrayList<Q>() : under(b.id)) {
            if (u.notes.containsKey(q.id)) {
                out.add(remark(u, q));
            }
        }
        return m("result", 1, "remark_list", out);
    }

    private Map<String, Object> remarkAll(User u, Map<String, String> p) {
        Q q = questions.get(String.valueOf(p.get("question_id")));
        return q == null ? fail("题目不存在") : m("result", 1, "remark_info", remark(u, q));
    }

    private Map<String, Object> remark(User u, Q q) {
        return m("question_id", q.id, "question_title", titleOf(q), "question_answer", answerOf(q),
                "question_description", q.analyze, "remark", u.notes.get(q.id));
    }

    // ---------------------------------------------------------------- search, messages, guides

    private Map<String, Object> searchList(User u) {
        List<Object> out = new ArrayList<>();
        for (String k : u.keywords) {
            out.add(m("keyword", k));
        }
        return m("result", 1, "keyword_list", out);
    }

    /** Questions of the user's bank whose text holds the keyword, page (from 0) by page; the keyword is remembered. */
    private Map<String, Object> searchQuestion(User u, Map<String, String> p) {
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
        if (keyword.isEmpty()) {
            return fail("请输入关键字");
        }
        u.keywords.remove(keyword);
        u.keywords.add(0, keyword);
        if (u.keywords.size() > 10) {
            u.keywords.remove(10);
        }
        List<Q> found = new ArrayList<>();
        for (Q q : under(u.branch_id)) {
            if (titleOf(q).contains(keyword) || (q.title != null && q.title.contains(keyword))) {
                found.add(q);
            }
        }
        int size = number(p.get("page_size"), 20), from = number(p.get("page"), 0) * size;
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(from, 0); i < found.size() && i < from + size; i++) {
            out.add(m("question_id", found.get(i).id, "question_title", titleOf(found.get(i))));
        }
        return m("result", 1, "question_list", out);
    }

    /** Messages page by page, the first page being 1, with the user's read flag. */
    private Map<String, Object> msgList(User u, Map<String, String> p) {
        int size = number(p.get("page_size"), 20), from = (number(p.get("page"), 1) - 1) * size;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < seed.messages.size() && i < from + size; i++) {
            Msg msg = seed.messages.get(i);
            out.add(m("notice_id", msg.id, "notice_title", msg.title, "notice_info", msg.info, "notice_date", msg.date,
                    "is_read", u.read.contains(msg.id) ? "1" : "0"));
        }
        return m("result", 1, "notice_list", out);
    }

    private Map<String, Object> setMsgRead(User u, Map<String, String> p) {
        for (Msg msg : seed.messages) {
            if (msg.id.equals(p.get("msg_id"))) {
                u.read.add(msg.id);
                return ok();
            }
        }
        return fail("消息不存在");
    }

    private List<Object> guides(List<Guide> list, int level) {
        List<Object> out = new ArrayList<>();
        for (Guide g : list) {
            out.add(m("guide_id", g.id, "guide_title", g.title, "node_type", level + "",
                    "is_last_node", g.children == null ? "1" : "2",
                    "sub_list", g.children == null ? null : guides(g.children, level + 1)));
        }
        return out;
    }

    private Map<String, Object> guideInfo(Map<String, String> p) {
        List<Guide> todo = new ArrayList<>(seed.guides);
        while (!todo.isEmpty()) {
            Guide g = todo.remove(0);
            if (g.id.equals(p.get("guide_id"))) {
                return m("result", 1, "guide_id", g.id, "guide_title", g.title, "guide_resource", g.resource,
                        "guide_date", g.date, "guide_info", g.info);
            }
            if (g.children != null) {
                todo.addAll(g.children);
            }
        }
        return fail("内容不存在");
    }

    // ---------------------------------------------------------------- prices and orders

    /** The bank's all-subject price and the subjects the user has not bought, with prices. */
    private Map<String, Object> courseList(User u, Map<String, String> p) {
        Node b = bank(p.get("branch_id"), u);
        if (b == null) {
            return fail("题库不存在");
        }
        List<Object> out = new ArrayList<>();
        for (Node s : b.children) {
            if (!u.bought.contains(s.id)) {
                out.add(m("class_id", s.id, "class_name", s.name, "class_money", s.money));
            }
        }
        return m("result", 1, "all_money", b.money, "buy_list", out);
    }

    /** An unpaid order: pay_type 1 all subjects of the bank, 2 the subjects listed in section_id. */
    private Map<String, Object> pay(User u, Map<String, String> p, boolean wx) {
        Node b = bank(p.get("branch_id"), u);
        if (b == null) {
            return fail("题库不存在");
        }
        boolean all = "1".equals(p.get("pay_type"));
        List<Node> courses = new ArrayList<>(all ? b.children : Collections.<Node>emptyList());
        if (!all) {
            for (String id : String.valueOf(p.get("section_id")).split(",")) {
                Node s = nodes.get(id.trim());
                if (s == null || s.parent != b) {
                    return fail("课程不存在");
                }
                courses.add(s);
            }
        }
        Order o = new Order();
        int money = all ? number(b.money, 0) : 0;
        StringBuilder names = new StringBuilder();
        for (Node s : courses) {
            o.classes.add(s.id);
            money += all ? 0 : number(s.money, 0);
            names.append(names.length() == 0 ? "" : "、").append(s.name);
        }
        o.order_num = now("yyyyMMddHHmmss") + String.format("%04d", ++seq);
        o.user_id = u.user_id;
        o.branch_id = b.id;
        o.order_type = all ? "payall" : "paypart";
        o.section_name = all ? "全部科目" : names.toString();
        o.pay_money = money + "";
        o.date_create = now("yyyy-MM-dd HH:mm");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        o.date_expiry = new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime());
        orders.add(o);
        if (!wx) {
            return m("result", 1, "orderNo", o.order_num,
                    "pay_str", "out_trade_no=" + o.order_num + "&subject=" + b.name + "&total_amount=" + money);
        }
        String nonce = Long.toHexString(random.nextLong()), time = String.valueOf(System.currentTimeMillis() / 1000);
        return m("result", 1, "orderNo", o.order_num, "pay_params", m("partnerid", "stubserver", "prepayid", "wx" + o.order_num,
                "noncestr", nonce, "timestamp", time, "sign", md5(o.order_num + nonce + time)));
    }

    /** The payment of an order is reported: it is paid, its courses open and the level rises. */
    private Map<String, Object> payNotify(User u, Map<String, String> p) {
        for (Order o : orders) {
            if (o.order_num.equals(p.get("order_no")) && o.user_id.equals(u.user_id)) {
                o.paid = true;
                u.bought.addAll(o.classes);
                boolean all = true;
                for (Node s : nodes.get(o.branch_id).children) {
                    all &= u.bought.contains(s.id);
                }
                u.user_level = all ? "3" : "2";
                return m("result", 1, "user_info", userInfo(u));
            }
        }
        return fail("订单不存在");
    }

    private Map<String, Object> orderList(User u) {
        List<Object> out = new ArrayList<>();
        for (Order o : orders) {
            if (o.paid && o.user_id.equals(u.user_id)) {
                out.add(0, m("order_num", o.order_num, "order_type", o.order_type, "branch_name", nodes.get(o.branch_id).name,
                        "section_name", o.section_name, "date_expiry", o.date_expiry, "pay_money", o.pay_money,
                        "date_create", o.date_create));
            }
        }
        return m("result", 1, "order_list", out);
    }

    // ---------------------------------------------------------------- helpers

    private List<Q> under(String id) {
        List<Q> out = new ArrayList<>();
        Node n = id == null ? null : nodes.get(id);
        if (n != null) {
            collect(n, out);
        }
        return out;
    }

    private static void collect(Node n, List<Q> out) {
        out.addAll(n.questions);
        for (Node c : n.children) {
            collect(c, out);
        }
    }

    /** The bank of that id, or the user's own bank when the id is "0", empty or unknown. */
    private Node bank(String id, User u) {
        Node n = id == null ? null : nodes.get(id);
        if (n == null || n.depth != 1) {
            n = u.branch_id == null ? null : nodes.get(u.branch_id);
        }
        return n;
    }

    private static Node bankOf(Node n) {
        while (n.depth > 1) {
            n = n.parent;
        }
        return n;
    }

    private static Node subjectOf(Node n) {
        while (n.depth > 2) {
            n = n.parent;
        }
        return n;
    }

    /** [province, city] of a city id, or null. */
    private Area[] city(String id) {
        for (Area a : seed.areas) {
            for (Area c : a.cities) {
                if (c.area_id.equals(id)) {
                    return new Area[]{a, c};
                }
            }
        }
        return null;
    }

    private User find(Predicate<User> test) {
        for (User u : users.values()) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    private static boolean answered(User u, Q q) {
        if (q.subs == null) {
            return u.answers.containsKey(q.id);
        }
        for (Q s : q.subs) {
            if (!u.answers.containsKey(s.id)) {
                return false;
            }
        }
        return true;
    }

    private static boolean right(User u, Q q) {
        if (q.subs == null) {
            return sameLetters(u.answers.get(q.id), q.answer);
        }
        for (Q s : q.subs) {
            if (!sameLetters(u.answers.get(s.id), s.answer)) {
                return false;
            }
        }
        return true;
    }

    /** Answers compare as sets of letters: "CA" is right for "AC". */
    private static boolean sameLetters(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        char[] x = a.toCharArray(), y = b.toCharArray();
        Arrays.sort(x);
        Arrays.sort(y);
        return Arrays.equals(x, y);
    }

    /** {questions, answered, right}. */
    private static int[] counts(User u, List<Q> qs) {
        int[] c = {qs.size(), 0, 0};
        for (Q q : qs) {
            if (answered(u, q)) {
                c[1]++;
                c[2] += right(u, q) ? 1 : 0;
            }
        }
        return c;
    }

    private static String answerOf(Q q) {
        if (q.subs == null) {
            return q.answer;
        }
        StringBuilder sb = new StringBuilder();
        for (Q s : q.subs) {
            sb.append(sb.length() == 0 ? "" : ",").append(s.answer);
        }
        return sb.toString();
    }

    /** The title, or for shared-option questions (whose title is only a label) the sub-questions. */
    private static String titleOf(Q q) {
        if (q.subs == null || q.options == null) {
            return q.title;
        }
        StringBuilder sb = new StringBuilder();
        for (Q s : q.subs) {
            sb.append(sb.length() == 0 ? "" : "；").append(s.title);
        }
        return sb.toString();
    }

    private String url(String path) {
        return path == null ? null : base + path.substring(1);
    }

    private static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok() {
        return m("result", 1);
    }

    private static Map<String, Object> fail(String message) {
        return m("result", 0, "err_msg", message);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new java.util.Date());
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Audio for the analyses: one second of a 440 Hz tone, 8 kHz 8-bit mono WAV. */
    private static byte[] tone() {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
        for (int i = 0; i < rate; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return b.array();
    }
}
