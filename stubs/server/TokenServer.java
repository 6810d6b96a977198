/*
 * TokenServer - a plain stand-in for the platform's token server, for the phone-token app (whose
 * native library stand-in stubs/qpsecure/qpsecure.c is its client) and for the app's tests.
 * Plain Java 17, no dependencies. Alone: `java stubs/server/TokenServer.java [port] [dataFile]`
 * from the repo root (port 8666 on 127.0.0.1, data file stubs/server/accounts.tsv by default);
 * tests start it in-process with TokenServer.start(port, dataFile) (port 0 = any free port, see port()).
 * SMS and voice codes are printed ("SMS to 13812345678: 123456") and kept for latestCode().
 *
 * Wire format: one message per line, fields separated by TAB, UTF-8, '\n' at the end. Numbers are
 * decimal text, an empty string is an empty field (the field count stays). Client -> server answer:
 *   HELLO                                        -> TIME serverSeconds
 *   LOGIN account encPw platform type            -> LOGIN ok(1/0) dbid nick phone err
 *          (ok: err = the security question or ""; encPw = lowercase hex SHA-1 of the password)
 *   SAFE bind dbid answer                        -> SAFE bind flag dbid   (0 right, 1 wrong;
 *          bind 0 and right: an SMS code goes to the account's phone)
 *   BIND bind account pw phone dbid token        -> BINDRET bind flag dbid key err
 *          (bind 1: SMS code to phone, flag 2; bind 0: flag 3 + question if token is right, else 1)
 *   VERIFY bind account pw phone dbid code token -> VERIFYRET bind 1 dbid err (wrong code)
 *          or BINDRET 1 0 dbid newKey "" (bound) or BINDRET 0 0 dbid "" "" (unbound)
 *   CHECKKEY dbid token                          -> CHECKKEY flag dbid    (1 = token fits the key)
 *   INFO flag dbid version isCheckNew            -> INFO flag dbid serverTime newestVersion url
 *   SCAN platform lFlag dbid account token       (no answer; approved logins are kept)
 *   LOG text                                     (no answer; kept)
 *   VOICE bind dbid phone                        -> VOICE bind 0 dbid     (a code by "voice call")
 * Tokens are RFC 6238 TOTP: HMAC-SHA1 keyed with the UTF-8 key over the 8-byte big-endian
 * floor(seconds / 30), dynamic truncation, mod 10^6, at the server's time; the step before the
 * current one is accepted too.
 *
 * Data file (UTF-8, tab separated, '#' lines and blank lines ignored):
 *   version <newest> <downloadUrl>
 *   clock <seconds>          the server's clock runs that many seconds ahead of the machine's
 *   <dbid> <account> <password> <nickname> <phone> <question> <answer>   (phone, question may be "")
 */
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TokenServer {
    static final class Account {
        final int dbid; final String name, password, nick, question, answer; String phone;
        Account(String[] f) {
            dbid = Integer.parseInt(f[0].trim()); name = f[1]; password = f[2]; nick = f[3];
            phone = f[4]; question = f[5]; answer = f[6];
        }
    }

    private final ServerSocket server;
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<Integer, Account> byId = new HashMap<>();
    private final Map<Integer, String> keys = new HashMap<>();
    private final Map<Integer, Integer> codes = new HashMap<>();
    private final Map<Integer, String> pendingPhone = new HashMap<>();
    private final List<String> approved = new ArrayList<>(), log = new ArrayList<>();
    private final Set<Socket> clients = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int newest;
    private String url = "";
    private long clock;
    private String latestCode;

    private TokenServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Path.of(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = Arrays.copyOf(line.split("\t", -1), 7);
            for (int i = 0; i < f.length; i++) if (f[i] == null) f[i] = "";
            if (f[0].equals("version")) { newest = Integer.parseInt(f[1].trim()); url = f[2]; }
            else if (f[0].equals("clock")) clock = Long.parseLong(f[1].trim());
            else { Account a = new Account(f); byName.put(a.name, a); byId.put(a.dbid, a); }
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Binds 127.0.0.1:port (0 = any free port), starts a daemon accept thread, returns at once. */
    public static TokenServer start(int port, String dataFile) throws IOException {
        TokenServer s = new TokenServer(port, dataFile);
        daemon(s::acceptLoop, "TokenServer-accept");
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8666;
        String file = args.length > 1 ? args[1] : "stubs/server/accounts.tsv";
        TokenServer s = start(port, file);
        System.out.println("Token server on 127.0.0.1:" + s.port() + " (data " + file
                + ", clock +" + s.clockOffset() + " s)");
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    public int port() { return server.getLocalPort(); }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        dropClients();
    }

    /** Closes every client connection (to test a lost connection); the server keeps accepting. */
    public void dropClients() {
        List<Socket> all;
        synchronized (this) { all = new ArrayList<>(clients); clients.clear(); }
        for (Socket c : all) try { c.close(); } catch (IOException ignored) { }
    }

    public synchronized String latestCode() { return latestCode; }
    public synchronized void holdKey(int dbid, String key) { keys.put(dbid, key); }
    public synchronized boolean holdsKey(int dbid) { return keys.containsKey(dbid); }
    public synchronized List<String> approvedLogins() { return new ArrayList<>(approved); }
    public synchronized List<String> log() { return new ArrayList<>(log); }
    public synchronized void setNewestVersion(int v) { newest = v; }
    public long clockOffset() { return clock; }
    private long now() { return System.currentTimeMillis() / 1000 + clock; }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                c.setTcpNoDelay(true);
                synchronized (this) { clients.add(c); }
                daemon(() -> serve(c), "TokenServer-client");
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void serve(Socket c) {
        try (c; BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
                if (line.isEmpty()) continue;
                String reply;
                try { reply = handle(line.split("\t", -1)); }
                catch (RuntimeException e) { System.out.println("Bad line " + line + ": " + e); continue; }
                if (reply != null) { out.write(reply + "\n"); out.flush(); }
            }
        } catch (IOException ignored) {
            // the client went away or dropClients()/stop() closed it
        } finally {
            synchronized (this) { clients.remove(c); }
        }
    }

    private static String line(Object... fields) {
        StringBuilder b = new StringBuilder();
        for (Object f : fields) {
            if (b.length() > 0) b.append('\t');
            b.append(String.valueOf(f).replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
        }
        return b.toString();
    }

    private synchronized String handle(String[] raw) {
        String[] f = Arrays.copyOf(raw, Math.max(raw.length, 8));
        for (int i = 0; i < f.length; i++) if (f[i] == null) f[i] = "";
        switch (f[0]) {
            case "HELLO": return line("TIME", now());
            case "LOGIN": {
                Account a = byName.get(f[1]);
                if (a == null) return line("LOGIN", 0, 0, "", "", "帐号不存在");
                if (!encrypt(a.password).equalsIgnoreCase(f[2])) return line("LOGIN", 0, 0, "", "", "密码错误");
                return line("LOGIN", 1, a.dbid, a.nick, a.phone, a.question);
            }
            case "SAFE": {
                int bind = num(f[1]), dbid = num(f[2]);
                Account a = byId.get(dbid);
                int flag = a != null && a.answer.equals(f[3]) ? 0 : 1;
                if (bind == 0 && flag == 0) newCode(dbid, "SMS to " + a.phone);
                return line("SAFE", bind, flag, dbid);
            }
            case "BIND": {
                int bind = num(f[1]), dbid = num(f[5]), token = num(f[6]);
                if (bind == 1) {
                    pendingPhone.put(dbid, f[4]);
                    newCode(dbid, "SMS to " + f[4]);
                    return line("BINDRET", 1, 2, dbid, "", "");
                }
                Account a = byId.get(dbid);
                if (tokenFits(dbid, token)) return line("BINDRET", 0, 3, dbid, "", a == null ? "" : a.question);
                return line("BINDRET", 0, 1, dbid, "", "动态密码错误");
            }
            case "VERIFY": {
                int bind = num(f[1]), dbid = num(f[5]), code = num(f[6]);
                Integer want = codes.get(dbid);
                if (want == null || want != code) return line("VERIFYRET", bind, 1, dbid, "验证码错误");
                if (bind == 1) {
                    StringBuilder key = new StringBuilder();
                    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
                    for (int i = 0; i < 20; i++) key.append(alphabet.charAt(random.nextInt(alphabet.length())));
                    keys.put(dbid, key.toString());
                    Account a = byId.get(dbid);
                    String phone = pendingPhone.remove(dbid);
                    if (a != null && phone != null) a.phone = phone;
                    return line("BINDRET", 1, 0, dbid, key, "");
                }
                keys.remove(dbid);
                return line("BINDRET", 0, 0, dbid, "", "");
            }
            case "CHECKKEY": {
                int dbid = num(f[1]);
                return line("CHECKKEY", tokenFits(dbid, num(f[2])) ? 1 : 0, dbid);
            }
            case "INFO": return line("INFO", num(f[1]), num(f[2]), now(), newest, url);
            case "SCAN": {
                int dbid = num(f[3]);
                if (tokenFits(dbid, num(f[5]))) {
                    approved.add(f[2] + "," + f[4]);
                    System.out.println("Scan login approved: flag=" + f[2] + " account=" + f[4]);
                } else {
                    System.out.println("Scan login refused: flag=" + f[2] + " account=" + f[4]);
                }
                return null;
            }
            case "LOG":
                log.add(f[1]);
                System.out.println("Log: " + f[1]);
                return null;
            case "VOICE": {
                int bind = num(f[1]), dbid = num(f[2]);
                Account a = byId.get(dbid);
                String phone = !f[3].isEmpty() || a == null ? f[3] : a.phone;
                newCode(dbid, "Voice call to " + phone);
                return line("VOICE", bind, 0, dbid);
            }
            default:
                System.out.println("Unknown message: " + String.join(" ", raw));
                return null;
        }
    }

    private static int num(String s) {
        try { return (int) Long.parseLong(s.trim()); } catch (NumberFormatException e) { return Integer.MIN_VALUE; }
    }

    private void newCode(int dbid, String what) {
        int code = 100000 + random.nextInt(900000);
        codes.put(dbid, code);
        latestCode = Integer.toString(code);
        System.out.println(what + ": " + code);
    }

    private boolean tokenFits(int dbid, int token) {
        String key = keys.get(dbid);
        long t = now();
        return key != null && (totp(key, t) == token || totp(key, t - 30) == token);
    }

    /** Lowercase hex SHA-1 of the UTF-8 bytes, as the library's Encrypt. */
    public static String encrypt(String pw) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(pw.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    /** RFC 6238 TOTP of the UTF-8 key at the given seconds, as the library's GetTaken. */
    public static long totp(String key, long seconds) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(k.length > 0 ? k : new byte[1], "HmacSHA1")); // "" = one zero byte in HMAC
            byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(Math.floorDiv(seconds, 30)).array());
            int o = h[19] & 0x0f;
            int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
            return bin % 1_000_000;
        } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }
}
