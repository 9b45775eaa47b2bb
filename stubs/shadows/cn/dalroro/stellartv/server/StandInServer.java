/*
 * Stand-in for the app's own servers, which can't be had (test class path; RunApp starts it with
 * -Dserver). It listens on 127.0.0.1 at the ports of the host settings (net.apiUrl, net.h5Url,
 * dot.host, huskar.host) and the log host's 8765, each port answering every path. Answers are
 * computed from what was sent and what it keeps in its folder: feedback, dots, log zips, images
 * and short links (a shared page it keeps a link for is answered with a plain page naming it);
 * the update check and the hot patch come from the release and patch files it is given
 * (properties: versionCode, versionName, changelog, apk, optional silence, forceUpdate and fileMd5
 * (else the apk's own) / versionCode, patchVersion, type, zip; paths beside the file). Sign-in is
 * a plain stand-in with one account: an SMS code is logged (and kept in sms.log), not sent. A
 * missing field is an error in the envelope the client reads.
 */
package cn.dalroro.stellartv.server;

import cn.dalroro.stellartv.shadows.ShadowJniMakeUrl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class StandInServer {

    /** The salt NetworkPatchLoader signs a patch request with. */
    private static final String PATCH_SIGN_SALT = "YOUR_SIGN_SALT";

    private static final List<HttpServer> servers = new ArrayList<>();
    private static final Random random = new Random();
    private static File dir;
    private static Properties release;
    private static File releaseDir;
    private static Properties patch;
    private static File patchDir;

    /** The one account: its phone, tokens, and the codes sent and not yet used (codeToken to phone and code). */
    private static String phone;
    private static String accessToken;
    private static String refreshToken;
    private static final Map<String, String[]> codes = new HashMap<>();

    /** A missing field, a wrong code or token: answered as the envelope's error with its msg. */
    private static class Refused extends Exception {
        final int error;

        Refused(int error, String msg) {
            super(msg);
            this.error = error;
        }
    }

    /** Starts listening; keeps what it is sent in dir. releaseFile and patchFile may be null. */
    public static synchronized void start(File dir, String releaseFile, String patchFile) throws IOException {
        // Only the account, tokens and codes are reset here; the files kept in dir stay, so
        // short-link ids, feedback and dot counts carry on from earlier runs.
        StandInServer.dir = dir;
        dir.mkdirs();
        release = load(releaseFile);
        releaseDir = releaseFile == null ? null : new File(releaseFile).getAbsoluteFile().getParentFile();
        patch = load(patchFile);
        patchDir = patchFile == null ? null : new File(patchFile).getAbsoluteFile().getParentFile();
        phone = null;
        accessToken = null;
        refreshToken = null;
        codes.clear();
        Set<Integer> ports = new LinkedHashSet<>();
        for (String host : new String[]{apiUrl(), System.getProperty("net.h5Url", "http://127.0.0.1:18092"),
                System.getProperty("dot.host", "http://127.0.0.1:18090"),
                System.getProperty("huskar.host", "http://127.0.0.1:18092"), "http://127.0.0.1:8765"}) {
            ports.add(URI.create(host).getPort());
        }
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
            servers.add(server);
        }
        System.out.println("server: listening on 127.0.0.1 " + ports + ", keeping what it is sent in " + dir);
    }

    public static void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private static Properties load(String file) throws IOException {
        if (file == null) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    private static String apiUrl() {
        return System.getProperty("net.apiUrl", "http://127.0.0.1:18091");
    }

    /**
     * Synchronized, so requests on all the ports are served one at a time and the static account,
     * token and code state needs no other locking.
     */
    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parse(exchange, fields, files);
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange, path, fields, files);
        } catch (Refused e) {
            answer = path.startsWith("/api/log") || path.equals("/japi/conf")
                    ? new JSONObject().fluentPut("code", e.error).fluentPut("msg", e.getMessage())
                    : envelope(e.error, e.getMessage(), null);
        } catch (RuntimeException e) {
            answer = envelope(500, String.valueOf(e), null);
        }
        if (answer instanceof File) {
            File file = (File) answer;
            status = file.isFile() ? 200 : 404;
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            send(exchange, status, body);
        } else if (answer instanceof String) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(exchange, 200, ((String) answer).getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof URI) {
            exchange.getResponseHeaders().set("Location", answer.toString());
            exchange.sendResponseHeaders(302, -1);
        } else if (answer == null) {
            send(exchange, 404, JSON.toJSONBytes(envelope(404, "no such API: " + path, null)));
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, JSON.toJSONBytes(answer));
        }
        System.out.println("server: " + exchange.getRequestMethod() + " " + path + " -> "
                + (answer instanceof JSONObject ? answer : answer == null ? "404" : answer.toString()));
        exchange.close();
    }

    private static Object answer(HttpExchange exchange, String path, Map<String, String> p, Map<String, byte[]> files) throws Refused, IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        switch (path) {
            case "/v1/venus/release/android/checkUpdateV2022":
                return envelope(0, "", checkUpdate(p));
            case "/v1/home/getOnlineVersionForApp": {
                JSONObject detail = new JSONObject().fluentPut("qqShareUrl", System.getProperty("net.h5Url", "http://127.0.0.1:18092"))
                        .fluentPut("huaweiUpdate", release == null ? "0" : "2");
                return envelope(0, "", new JSONObject().fluentPut("enable", release == null ? "0" : "1")
                        .fluentPut("onlineVersion", release == null ? "" : release.getProperty("versionName"))
                        .fluentPut("details", release == null ? "" : release.getProperty("changelog"))
                        .fluentPut("detail", detail.toJSONString()));
            }
            case "/v1/feedback/addForPlayer":
                need(p, "type", "reason", "content", "did");
                return envelope(0, "", "" + keep("feedback.jsonl", JSON.toJSONString(new TreeMap<>(p))));
            case "/dot/upload": {
                need(p, "m", "v");
                int count = 0;
                for (Object dot : JSON.parseArray(p.get("m"))) {
                    count = keep("dots.jsonl", String.valueOf(dot));
                }
                return envelope(0, "", count);
            }
            case "/japi/conf":
                need(p, "deviceId", "appKey");
                signed(exchange);
                File logSwitch = new File(dir, "log-switch");
                return new JSONObject().fluentPut("code", 0).fluentPut("data", new JSONObject()
                        .fluentPut("logSwitch", logSwitch.isFile() ? new String(Files.readAllBytes(logSwitch.toPath())).trim() : "0")
                        .fluentPut("clientIp", exchange.getRemoteAddress().getAddress().getHostAddress()));
            case "/api/log":
            case "/api/log/attach": {
                need(p, "deviceId", "fileMd5");
                String uuid = path.endsWith("attach") ? need(p, "logUUID") : need(p, "uuid");
                signed(exchange);
                byte[] file = files.get("file");
                if (file == null) {
                    throw new Refused(1001, "file missing");
                }
                if (!md5(file).equalsIgnoreCase(p.get("fileMd5"))) {
                    throw new Refused(1002, "fileMd5 does not match the file");
                }
                File logs = new File(dir, "logs");
                logs.mkdirs();
                Files.write(new File(logs, uuid + (path.endsWith("attach") ? "-attach-" : "-") + p.get("file")).toPath(), file);
                return new JSONObject().fluentPut("code", 0).fluentPut("data", String.valueOf(file.length));
            }
            case "/venus/android/patch":
                return envelope(0, "", new JSONObject().fluentPut("androidPatch", patchInfo(p).toJSONString()));
            case "/v1/share/shortUrl": {
                String id = Integer.toString(keep("short-links.txt", need(p, "url")));
                return envelope(0, "", apiUrl() + "/s/" + id);
            }
            case "/upload/image": {
                byte[] image = files.get("file");
                if (image == null) {
                    throw new Refused(1, "file missing");
                }
                String name = md5(image) + p.get("file").replaceAll("^[^.]*", "");
                File images = new File(dir, "images");
                images.mkdirs();
                Files.write(new File(images, name).toPath(), image);
                return envelope(0, "", new JSONObject().fluentPut("url", apiUrl() + "/images/" + name));
            }
            case "/v2/passport/phoneLogin/sendCaptcha":
                return sendCode(p);
            case "/v1/passport/phoneLogin/login": {
                String signingIn = useCode(p);
                // Only one account exists here: the first phone to sign in after start becomes it
                // and gets isReg 1, and any later sign-in with a different number is refused with
                // error 1407010003.
                boolean registered = phone == null;
                if (!registered && !phone.equals(signingIn)) {
                    throw new Refused(1407010003, "该手机号未注册");
                }
                phone = signingIn;
                return envelope(0, "", tokens(registered));
            }
            case "/v1/passport/refreshToken":
                if (refreshToken == null || !refreshToken.equals(need(p, "refreshToken"))) {
                    throw new Refused(1407010004, "refreshToken无效");
                }
                return envelope(0, "", tokens(false));
            case "/v1/passport/revokeToken":
                if (refreshToken != null && refreshToken.equals(need(p, "refreshToken"))) {
                    accessToken = null;
                    refreshToken = null;
                }
                return envelope(0, "", "ok");
            case "/v1/usercenter/userInfo":
                signedIn(token);
                String[] number = phone.split(" ");
                // The profile is fixed apart from the phone: uid is always 1, and the nickname
                // ends with the last four digits of the part after the area code, so "86
                // 5550001234" gives a nickname ending in 1234.
                return envelope(0, "", new JSONObject().fluentPut("uid", "1").fluentPut("phone", phone)
                        .fluentPut("nickname", "用户" + number[1].substring(Math.max(0, number[1].length() - 4)))
                        .fluentPut("avatar", "").fluentPut("sex", "0"));
            case "/v2/usercenter/bindPhone/sendCaptcha":
            case "/v2/usercenter/changePhone/sendOldCaptcha":
            case "/v2/usercenter/changePhone/sendNewCaptcha":
                signedIn(token);
                return sendCode(p);
            case "/v1/usercenter/bindPhone/bind":
            case "/v1/usercenter/changePhone/verifyNewCaptcha":
            case "/v1/usercenter/changePhone/verifyOldCaptcha": {
                signedIn(token);
                String verified = useCode(p);
                if (path.endsWith("Old")) {
                    if (!verified.equals(phone)) {
                        throw new Refused(1407010005, "不是账号的手机号");
                    }
                } else {
                    phone = verified;
                }
                return envelope(0, "", "ok");
            }
            default:
                if (path.startsWith("/s/")) {
                    List<String> links = Files.readAllLines(new File(dir, "short-links.txt").toPath());
                    int id = Integer.parseInt(path.substring(3));
                    return id >= 1 && id <= links.size() ? URI.create(links.get(id - 1)) : null;
                }
                File shortLinks = new File(dir, "short-links.txt");
                String url = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + exchange.getRequestURI();
                if (shortLinks.isFile() && Files.readAllLines(shortLinks.toPath()).contains(url)) {
                    return "<html><body>" + url + "</body></html>";
                }
                if (path.startsWith("/images/")) {
                    return new File(new File(dir, "images"), new File(path).getName());
                }
                if (path.startsWith("/release/") && release != null) {
                    return new File(releaseDir, release.getProperty("apk"));
                }
                if (path.startsWith("/patch/") && patch != null) {
                    return new File(patchDir, patch.getProperty("zip"));
                }
                return null;
        }
    }

    private static JSONObject checkUpdate(Map<String, String> p) throws Refused, IOException {
        int callerVersion = Integer.parseInt(need(p, "versionCode"));
        need(p, "packageName");
        JSONObject update = new JSONObject().fluentPut("update", false).fluentPut("forceUpdate", false);
        if (release == null || Integer.parseInt(release.getProperty("versionCode")) <= callerVersion) {
            return update;
        }
        File apk = new File(releaseDir, release.getProperty("apk"));
        return update.fluentPut("update", true).fluentPut("silence", release.getProperty("silence", "0"))
                .fluentPut("forceUpdate", Boolean.parseBoolean(release.getProperty("forceUpdate")))
                .fluentPut("versionName", release.getProperty("versionName"))
                .fluentPut("versionCode", release.getProperty("versionCode"))
                .fluentPut("changelog", release.getProperty("changelog"))
                .fluentPut("fileUrl", apiUrl() + "/release/" + apk.getName())
                .fluentPut("fileMd5", release.containsKey("fileMd5") ? release.getProperty("fileMd5") : md5(Files.readAllBytes(apk.toPath())));
    }

    /** The androidPatch answer, itself an envelope: the patch for the caller's version, or none (withdrawn). */
    private static JSONObject patchInfo(Map<String, String> p) throws IOException {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> sb.append(k).append(v));
        if (sign == null || !sign.equalsIgnoreCase(md5((sb + PATCH_SIGN_SALT).getBytes(StandardCharsets.UTF_8)))) {
            return envelope(1001, "sign error", null).fluentPut("error", "1001");
        }
        if (patch == null) {
            return envelope(0, "", new JSONObject().fluentPut("status", 1)).fluentPut("error", "0");
        }
        if (!patch.getProperty("versionCode").equals(p.get("versionCode"))) {
            return envelope(1000, "version not match", null).fluentPut("error", "1000");
        }
        File zip = new File(patchDir, patch.getProperty("zip"));
        return envelope(0, "", new JSONObject().fluentPut("status", 0)
                .fluentPut("patchVersion", Integer.parseInt(patch.getProperty("patchVersion")))
                .fluentPut("type", Integer.parseInt(patch.getProperty("type", "0")))
                .fluentPut("fileUrl", System.getProperty("huskar.host", "http://127.0.0.1:18092") + "/patch/" + zip.getName())
                .fluentPut("md5", md5(Files.readAllBytes(zip.toPath())))).fluentPut("error", "0");
    }

    /** Makes a code for the phone sent, logs it (the SMS it stands for) and answers its codeToken. */
    private static JSONObject sendCode(Map<String, String> p) throws Refused, IOException {
        String number = need(p, "areaCode") + " " + need(p, "phone");
        String code = String.format("%06d", random.nextInt(1_000_000));
        String codeToken = UUID.randomUUID().toString();
        // Codes never expire here and any number may wait at once; a code is removed only when
        // useCode accepts it, so a wrong code can be tried again.
        codes.put(codeToken, new String[]{number, code});
        String sms = "SMS code for " + number + ": " + code;
        System.out.println("server: " + sms);
        keep("sms.log", sms);
        return envelope(0, "", new JSONObject().fluentPut("codeToken", codeToken));
    }

    /** Checks the code sent against the one made for that codeToken and phone; returns the phone. */
    private static String useCode(Map<String, String> p) throws Refused {
        String number = need(p, "areaCode") + " " + need(p, "phone");
        String[] sent = codes.get(need(p, "codeToken"));
        if (sent == null || !sent[0].equals(number) || !sent[1].equals(need(p, "phoneCaptcha"))) {
            throw new Refused(1407010002, "验证码错误");
        }
        codes.remove(p.get("codeToken"));
        return number;
    }

    /**
     * Each sign-in or refresh replaces both tokens, so only the newest session works; refreshTime
     * is set two hours ahead, but nothing here checks an access token's age.
     */
    private static JSONObject tokens(boolean registered) {
        accessToken = UUID.randomUUID().toString().replace("-", "");
        refreshToken = UUID.randomUUID().toString().replace("-", "");
        return new JSONObject().fluentPut("accessToken", accessToken).fluentPut("refreshToken", refreshToken)
                .fluentPut("refreshTime", String.valueOf(System.currentTimeMillis() + 2 * 3600_000L))
                .fluentPut("isReg", registered ? "1" : "0");
    }

    private static void signedIn(String token) throws Refused {
        if (accessToken == null || !accessToken.equals(token)) {
            throw new Refused(1407000401, "未登录");
        }
    }

    /**
     * The auth header must be the signature the URL signer makes of the path ("api/log?"), the query
     * with the aid and time headers, and no form pairs (the log host's fields come as multipart
     * parts, which the client leaves out of it).
     */
    private static void signed(HttpExchange exchange) throws Refused {
        TreeMap<String, String> query = new TreeMap<>();
        decode(exchange.getRequestURI().getRawQuery(), query);
        query.put("aid", exchange.getRequestHeaders().getFirst("aid"));
        query.put("time", exchange.getRequestHeaders().getFirst("time"));
        String auth = new ShadowJniMakeUrl().nativeNewmakeUrl(exchange.getRequestURI().getPath().substring(1) + "?",
                query.keySet().toArray(new String[0]), query.values().toArray(new String[0]), null, null);
        if (!auth.equals(exchange.getRequestHeaders().getFirst("auth"))) {
            throw new Refused(1001, "sign error");
        }
    }

    private static String need(Map<String, String> p, String... names) throws Refused {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                throw new Refused(1, "缺少参数 " + name);
            }
        }
        return p.get(names[0]);
    }

    private static JSONObject envelope(int error, String msg, Object data) {
        return new JSONObject().fluentPut("error", error).fluentPut("msg", msg).fluentPut("data", data);
    }

    /** Appends a line to a file in the folder; returns the number of lines it now holds. */
    private static int keep(String name, String line) throws Refused, IOException {
        File file = new File(dir, name);
        try (FileWriter out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
            out.write(line.replace("\n", " ") + "\n");
        } catch (IOException e) {
            throw new Refused(500, "保存失败");
        }
        return Files.readAllLines(file.toPath()).size();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query and form fields into fields; multipart file parts into files, their file names into fields. */
    private static void parse(HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
        decode(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), fields);
        } else if (type.startsWith("multipart/")) {
            byte[] boundary = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] all = new byte[body.length + 2];
            all[0] = '\r';
            all[1] = '\n';
            System.arraycopy(body, 0, all, 2, body.length);
            int at = indexOf(all, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2;
                int next = indexOf(all, boundary, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
                String headers = new String(all, start, Math.max(0, headerEnd - 4 - start), StandardCharsets.UTF_8);
                String name = headers.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=\"")) {
                    fields.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                    byte[] content = new byte[next - headerEnd];
                    System.arraycopy(all, headerEnd, content, 0, content.length);
                    files.put(name, content);
                } else {
                    fields.put(name, new String(all, headerEnd, next - headerEnd, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }
    }

    private static void decode(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
