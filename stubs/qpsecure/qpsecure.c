/*
 * qpsecure.c - a stand-in for the app's native library libQPSecure, the native half of
 * com.mimeVel.logic.LogicMsg. It implements every `native` method of LogicMsg and answers
 * through LogicMsg's static on...() callbacks. It is a client of the token server stand-in
 * stubs/server/TokenServer.java: the accounts and keys live there. Plain C (libc + pthread),
 * no other libraries; SHA-1, HMAC-SHA1 and TOTP are written out below.
 *
 * Connections: nType 0 = the token server (host from the environment variable QPSECURE_HOST
 * when set, else the name given to Run); nType 1 = a scan-login server named by a QR code
 * (connected as given). Each connection has a reader thread (attached to the JVM as a daemon)
 * that calls back into LogicMsg; only the type-0 connection gets answers.
 *
 * Wire format: one message per line, fields separated by TAB, UTF-8, '\n' at the end. Numbers
 * are decimal text, an empty string is an empty field (the field count stays the same), tabs and
 * newlines inside a string field are sent as spaces. Client -> server, and the server's answer:
 *   HELLO                                        -> TIME serverSeconds
 *          (-> onUpdateTime(serverTime, time(NULL) - serverTime))
 *   LOGIN account encPw platform type            -> LOGIN ok(1/0) dbid nick phone err
 *          (-> onServerLoginRequestRet; on success err = the security question, "" when none)
 *   SAFE bind dbid answer                        -> SAFE bind flag dbid   (flag 0 = right answer)
 *          (-> onCheckUserSafeGuardRet(bind, flag, dbid))
 *   BIND bind account pw phone dbid token        -> BINDRET bind flag dbid key err
 *          (-> onBindRequestRet(bind, flag, dbid, key, err))
 *   VERIFY bind account pw phone dbid code token -> VERIFYRET bind flag dbid err
 *          (-> onVerifyMessageRequestRet(bind, flag, dbid, err)) or BINDRET ... as above
 *   CHECKKEY dbid token                          -> CHECKKEY flag dbid
 *          (-> onCheckUserKeyRet(flag, dbid))
 *   INFO flag dbid version isCheckNew            -> INFO flag dbid serverTime newestVersion url
 *          (-> onGetServerInfoRet(flag, dbid, serverTime, newestVersion, url))
 *   SCAN platform lFlag dbid account token       (on the type-1 connection; no answer)
 *   LOG text                                     (no answer)
 *   VOICE bind dbid phone                        -> VOICE bind flag dbid
 *          (-> onPhoneGetVerifyCodeRet(bind, flag, dbid))
 *
 * Encrypt(pw) = lowercase hex SHA-1 of the UTF-8 bytes of pw.
 * GetTaken(key, dbid, timeDiff) = RFC 6238 TOTP: HMAC-SHA1 keyed with the UTF-8 bytes of key over
 * the 8-byte big-endian counter floor((time(NULL) - timeDiff) / 30), dynamic truncation, mod 10^6.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *            -o target/native/libQPSecure.so stubs/qpsecure/qpsecure.c -lpthread
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <time.h>
#include <unistd.h>

#define CONNECT_TIMEOUT_MS 5000

/* ------------------------------------------------------------------ SHA-1 / HMAC / TOTP */

typedef struct {
    uint32_t h[5];
    uint64_t len;       /* bytes hashed so far */
    uint8_t buf[64];
    size_t n;           /* bytes waiting in buf */
} sha1_ctx;

static uint32_t rol32(uint32_t x, int k) { return (x << k) | (x >> (32 - k)); }

static void sha1_block(sha1_ctx *c, const uint8_t *p)
{
    uint32_t w[80], a, b, d, e, f, k, t, cc;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 |
               (uint32_t)p[4 * i + 2] << 8 | (uint32_t)p[4 * i + 3];
    for (i = 16; i < 80; i++)
        w[i] = rol32(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3]; e = c->h[4];
    for (i = 0; i < 80; i++) {
        if (i < 20)      { f = (b & cc) | (~b & d);           k = 0x5A827999; }
        else if (i < 40) { f = b ^ cc ^ d;                    k = 0x6ED9EBA1; }
        else if (i < 60) { f = (b & cc) | (b & d) | (cc & d); k = 0x8F1BBCDC; }
        else             { f = b ^ cc ^ d;                    k = 0xCA62C1D6; }
        t = rol32(a, 5) + f + e + k + w[i];
        e = d; d = cc; cc = rol32(b, 30); b = a; a = t;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d; c->h[4] += e;
}

static void sha1_init(sha1_ctx *c)
{
    c->h[0] = 0x67452301; c->h[1] = 0xEFCDAB89; c->h[2] = 0x98BADCFE;
    c->h[3] = 0x10325476; c->h[4] = 0xC3D2E1F0;
    c->len = 0; c->n = 0;
}

static void sha1_update(sha1_ctx *c, const uint8_t *p, size_t n)
{
    c->len += n;
    while (n > 0) {
        size_t take = 64 - c->n;
        if (take > n) take = n;
        memcpy(c->buf + c->n, p, take);
        c->n += take; p += take; n -= take;
        if (c->n == 64) { sha1_block(c, c->buf); c->n = 0; }
    }
}

static void sha1_final(sha1_ctx *c, uint8_t out[20])
{
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenb[8];
    int i;
    sha1_update(c, &pad, 1);
    while (c->n != 56) sha1_update(c, &zero, 1);
    for (i = 0; i < 8; i++) lenb[i] = (uint8_t)(bits >> (56 - 8 * i));
    sha1_update(c, lenb, 8);
    for (i = 0; i < 20; i++) out[i] = (uint8_t)(c->h[i / 4] >> (24 - 8 * (i % 4)));
}

static void sha1(const uint8_t *p, size_t n, uint8_t out[20])
{
    sha1_ctx c;
    sha1_init(&c);
    sha1_update(&c, p, n);
    sha1_final(&c, out);
}

static void hmac_sha1(const uint8_t *key, size_t klen, const uint8_t *msg, size_t mlen,
                      uint8_t out[20])
{
    uint8_t k[64], ipad[64], opad[64], inner[20];
    sha1_ctx c;
    int i;
    memset(k, 0, sizeof k);
    if (klen > 64) sha1(key, klen, k); else memcpy(k, key, klen);
    for (i = 0; i < 64; i++) { ipad[i] = k[i] ^ 0x36; opad[i] = k[i] ^ 0x5c; }
    sha1_init(&c); sha1_update(&c, ipad, 64); sha1_update(&c, msg, mlen); sha1_final(&c, inner);
    sha1_init(&c); sha1_update(&c, opad, 64); sha1_update(&c, inner, 20); sha1_final(&c, out);
}

static long totp(const char *key, long long seconds)
{
    long long counter = seconds >= 0 ? seconds / 30 : -((-seconds + 29) / 30);
    uint8_t msg[8], mac[20];
    uint32_t bin;
    int i, off;
    for (i = 0; i < 8; i++) msg[i] = (uint8_t)((uint64_t)counter >> (56 - 8 * i));
    hmac_sha1((const uint8_t *)key, strlen(key), msg, 8, mac);
    off = mac[19] & 0x0f;
    bin = ((uint32_t)(mac[off] & 0x7f) << 24) | ((uint32_t)mac[off + 1] << 16) |
          ((uint32_t)mac[off + 2] << 8) | (uint32_t)mac[off + 3];
    return (long)(bin % 1000000u);
}

/* ------------------------------------------------------------------ JNI state */

static JavaVM *g_vm;
static jclass g_cls;            /* global ref to LogicMsg (from the first native call) */
static jclass g_string_cls;     /* global ref to java.lang.String */
static jmethodID g_getBytes;    /* String.getBytes(String) */
static jmethodID g_newString;   /* String(byte[], String) */
static jstring g_utf8;          /* global ref to "UTF-8" */

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* The two connections. fd is only ever closed by its reader thread; Stop() and a replacing
 * Run only shut it down and bump gen, so a reader never touches a reused fd number. */
struct conn { int fd; int up; unsigned gen; };
static struct conn g_conn[2] = { { -1, 0, 0 }, { -1, 0, 0 } };

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass s;
    jstring u;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    s = (*env)->FindClass(env, "java/lang/String");
    if (s == NULL) return JNI_ERR;
    g_string_cls = (jclass)(*env)->NewGlobalRef(env, s);
    g_getBytes = (*env)->GetMethodID(env, s, "getBytes", "(Ljava/lang/String;)[B");
    g_newString = (*env)->GetMethodID(env, s, "<init>", "([BLjava/lang/String;)V");
    u = (*env)->NewStringUTF(env, "UTF-8");
    if (g_getBytes == NULL || g_newString == NULL || u == NULL) return JNI_ERR;
    g_utf8 = (jstring)(*env)->NewGlobalRef(env, u);
    (*env)->DeleteLocalRef(env, u);
    (*env)->DeleteLocalRef(env, s);
    return JNI_VERSION_1_6;
}

/* Keep LogicMsg's class: under Robolectric it lives in a sandbox class loader that FindClass on a
 * native thread would not search. Taken from the first call; replaced should another class come. */
static void remember_class(JNIEnv *env, jclass cls)
{
    jobject old = NULL;
    if (cls == NULL) return;
    pthread_mutex_lock(&g_lock);
    if (g_cls == NULL || !(*env)->IsSameObject(env, g_cls, cls)) {
        old = g_cls;
        g_cls = (jclass)(*env)->NewGlobalRef(env, cls);
    }
    pthread_mutex_unlock(&g_lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

static void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Calls LogicMsg.name(sig) with args; no lock is held while Java runs. */
static void callback(JNIEnv *env, const char *name, const char *sig, const jvalue *args)
{
    jclass cls;
    jmethodID m;
    pthread_mutex_lock(&g_lock);
    cls = g_cls ? (jclass)(*env)->NewLocalRef(env, g_cls) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (cls == NULL) {
        fprintf(stderr, "QPSecure: no LogicMsg class for %s\n", name);
        return;
    }
    m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) {
        clear_exception(env);
        fprintf(stderr, "QPSecure: LogicMsg.%s%s not found\n", name, sig);
    } else {
        (*env)->CallStaticVoidMethodA(env, cls, m, args);
        clear_exception(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void on_connect(JNIEnv *env, int ok, int type)
{
    jvalue a[2];
    a[0].z = ok ? JNI_TRUE : JNI_FALSE;
    a[1].i = type;
    callback(env, "onConnect", "(ZI)V", a);
}

/* Java string -> malloc'ed real UTF-8 (never NULL; "" for null). */
static char *jstr_utf8(JNIEnv *env, jstring s)
{
    jbyteArray arr;
    jsize n;
    char *p;
    if (s == NULL) return strdup("");
    arr = (jbyteArray)(*env)->CallObjectMethod(env, s, g_getBytes, g_utf8);
    if ((*env)->ExceptionCheck(env) || arr == NULL) {
        clear_exception(env);
        return strdup("");
    }
    n = (*env)->GetArrayLength(env, arr);
    p = malloc((size_t)n + 1);
    if (p == NULL) { (*env)->DeleteLocalRef(env, arr); return strdup(""); }
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *)p);
    p[n] = '\0';
    (*env)->DeleteLocalRef(env, arr);
    return p;
}

/* UTF-8 -> Java string (invalid bytes become U+FFFD). */
static jstring utf8_jstr(JNIEnv *env, const char *s)
{
    jsize n = (jsize)strlen(s);
    jbyteArray arr = (*env)->NewByteArray(env, n);
    jstring r;
    if (arr == NULL) { clear_exception(env); return NULL; }
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)s);
    r = (jstring)(*env)->NewObject(env, g_string_cls, g_newString, arr, g_utf8);
    if ((*env)->ExceptionCheck(env)) { clear_exception(env); r = NULL; }
    (*env)->DeleteLocalRef(env, arr);
    return r;
}

/* ------------------------------------------------------------------ outgoing lines */

typedef struct { char *p; size_t n, cap; } buf_t;

static void buf_put(buf_t *b, const char *s, size_t n)
{
    if (b->n + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 128;
        char *q;
        while (cap < b->n + n + 1) cap *= 2;
        q = realloc(b->p, cap);
        if (q == NULL) return;
        b->p = q; b->cap = cap;
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = '\0';
}

static void msg_begin(buf_t *b, const char *cmd)
{
    b->p = NULL; b->n = b->cap = 0;
    buf_put(b, cmd, strlen(cmd));
}

static void add_str(buf_t *b, const char *s)
{
    size_t start;
    buf_put(b, "\t", 1);
    start = b->n;
    buf_put(b, s, strlen(s));
    for (; b->p && start < b->n; start++)
        if (b->p[start] == '\t' || b->p[start] == '\n' || b->p[start] == '\r') b->p[start] = ' ';
}

static void add_jstr(JNIEnv *env, buf_t *b, jstring s)
{
    char *u = jstr_utf8(env, s);
    add_str(b, u);
    free(u);
}

static void add_num(buf_t *b, long long v)
{
    char t[32];
    snprintf(t, sizeof t, "%lld", v);
    add_str(b, t);
}

static int send_all(int fd, const char *p, size_t n)
{
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        p += w; n -= (size_t)w;
    }
    return 0;
}

/* Sends the line on connection `type` and frees it; dropped silently when not connected. */
static void msg_send(int type, buf_t *b)
{
    buf_put(b, "\n", 1);
    if (b->p == NULL) return;
    pthread_mutex_lock(&g_lock);
    if (g_conn[type].up && g_conn[type].fd >= 0) send_all(g_conn[type].fd, b->p, b->n);
    pthread_mutex_unlock(&g_lock);
    free(b->p);
    b->p = NULL;
}

/* ------------------------------------------------------------------ incoming lines */

#define MAXF 12

static void handle_line(JNIEnv *env, char *line)
{
    char *f[MAXF];
    int nf = 0, i;
    jvalue a[5];
    const char *cmd;
    f[nf++] = line;
    for (i = 0; line[i]; i++)
        if (line[i] == '\t' && nf < MAXF) { line[i] = '\0'; f[nf++] = line + i + 1; }
#define S(k) ((k) < nf ? f[k] : "")
#define N(k) strtoll(S(k), NULL, 10)
#define J(k) utf8_jstr(env, S(k))
    cmd = f[0];
    if (strcmp(cmd, "TIME") == 0) {
        a[0].j = (jlong)N(1);
        a[1].j = (jlong)time(NULL) - a[0].j;
        callback(env, "onUpdateTime", "(JJ)V", a);
    } else if (strcmp(cmd, "LOGIN") == 0) {
        a[0].z = N(1) != 0 ? JNI_TRUE : JNI_FALSE;
        a[1].i = (jint)N(2);
        a[2].l = J(3); a[3].l = J(4); a[4].l = J(5);
        callback(env, "onServerLoginRequestRet",
                 "(ZILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", a);
    } else if (strcmp(cmd, "SAFE") == 0) {
        a[0].b = (jbyte)N(1); a[1].b = (jbyte)N(2); a[2].i = (jint)N(3);
        callback(env, "onCheckUserSafeGuardRet", "(BBI)V", a);
    } else if (strcmp(cmd, "BINDRET") == 0) {
        a[0].b = (jbyte)N(1); a[1].b = (jbyte)N(2); a[2].i = (jint)N(3);
        a[3].l = J(4); a[4].l = J(5);
        callback(env, "onBindRequestRet", "(BBILjava/lang/String;Ljava/lang/String;)V", a);
    } else if (strcmp(cmd, "VERIFYRET") == 0) {
        a[0].b = (jbyte)N(1); a[1].b = (jbyte)N(2); a[2].i = (jint)N(3); a[3].l = J(4);
        callback(env, "onVerifyMessageRequestRet", "(BBILjava/lang/String;)V", a);
    } else if (strcmp(cmd, "CHECKKEY") == 0) {
        a[0].b = (jbyte)N(1); a[1].i = (jint)N(2);
        callback(env, "onCheckUserKeyRet", "(BI)V", a);
    } else if (strcmp(cmd, "INFO") == 0) {
        a[0].b = (jbyte)N(1); a[1].i = (jint)N(2); a[2].j = (jlong)N(3);
        a[3].i = (jint)N(4); a[4].l = J(5);
        callback(env, "onGetServerInfoRet", "(BIJILjava/lang/String;)V", a);
    } else if (strcmp(cmd, "VOICE") == 0) {
        a[0].b = (jbyte)N(1); a[1].b = (jbyte)N(2); a[2].i = (jint)N(3);
        callback(env, "onPhoneGetVerifyCodeRet", "(BBI)V", a);
    }
#undef S
#undef N
#undef J
}

struct reader_arg { int type; int fd; unsigned gen; };

static void *reader_main(void *p)
{
    struct reader_arg a = *(struct reader_arg *)p;
    JNIEnv *env = NULL;
    char *line = NULL, tmp[4096];
    size_t n = 0, cap = 0;
    int report = 0;
    free(p);
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) env = NULL;
    for (;;) {
        ssize_t r = recv(a.fd, tmp, sizeof tmp, 0);
        char *nl;
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) break;
        if (a.type != 0) continue;          /* the scan-login connection only waits for EOF */
        if (n + (size_t)r + 1 > cap) {
            size_t nc = cap ? cap : 8192;
            char *q;
            while (nc < n + (size_t)r + 1) nc *= 2;
            q = realloc(line, nc);
            if (q == NULL) break;
            line = q; cap = nc;
        }
        memcpy(line + n, tmp, (size_t)r);
        n += (size_t)r;
        while ((nl = memchr(line, '\n', n)) != NULL) {
            size_t len = (size_t)(nl - line);
            *nl = '\0';
            if (len > 0 && line[len - 1] == '\r') line[len - 1] = '\0';
            if (env != NULL && line[0] != '\0' &&
                (*env)->PushLocalFrame(env, 16) == 0) {
                handle_line(env, line);
                (*env)->PopLocalFrame(env, NULL);
            }
            n -= len + 1;
            memmove(line, nl + 1, n);
        }
    }
    free(line);
    pthread_mutex_lock(&g_lock);
    if (g_conn[a.type].gen == a.gen) {      /* the server went away; not Stop() */
        g_conn[a.type].up = 0;
        g_conn[a.type].fd = -1;
        report = a.type == 0;
    }
    pthread_mutex_unlock(&g_lock);
    close(a.fd);
    if (env != NULL) {
        if (report) on_connect(env, 0, 0);
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    return NULL;
}

static int start_reader(int type, int fd, unsigned gen)
{
    pthread_t t;
    pthread_attr_t attr;
    int rc;
    struct reader_arg *a = malloc(sizeof *a);
    if (a == NULL) return -1;
    a->type = type; a->fd = fd; a->gen = gen;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    rc = pthread_create(&t, &attr, reader_main, a);
    pthread_attr_destroy(&attr);
    if (rc != 0) { free(a); return -1; }
    return 0;
}

/* ------------------------------------------------------------------ connecting */

static int connect_timeout(int fd, const struct sockaddr *sa, socklen_t len)
{
    int flags = fcntl(fd, F_GETFL, 0), err = 0;
    socklen_t el = sizeof err;
    struct pollfd pf;
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    if (connect(fd, sa, len) != 0) {
        if (errno != EINPROGRESS) return -1;
        pf.fd = fd; pf.events = POLLOUT; pf.revents = 0;
        if (poll(&pf, 1, CONNECT_TIMEOUT_MS) != 1) return -1;
        if (getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) != 0 || err != 0) return -1;
    }
    fcntl(fd, F_SETFL, flags);
    return 0;
}

static int tcp_connect(const char *host, int port)
{
    struct addrinfo hints, *res = NULL, *ai;
    char ps[16];
    int fd = -1, one = 1;
    if (host == NULL || host[0] == '\0' || port <= 0 || port > 65535) return -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(ps, sizeof ps, "%d", port);
    if (getaddrinfo(host, ps, &hints, &res) != 0) return -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect_timeout(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd >= 0) setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    return fd;
}

static void send_hello(void)
{
    buf_t b;
    msg_begin(&b, "HELLO");
    msg_send(0, &b);
}

/* ------------------------------------------------------------------ natives */

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_mimeVel_logic_LogicMsg_##name

NATIVE(jint, Run)(JNIEnv *env, jclass cls, jstring jip, jint port, jint type)
{
    char *ip;
    const char *host;
    int fd, up;
    unsigned gen;
    remember_class(env, cls);
    if (type != 0 && type != 1) { on_connect(env, 0, type); return -1; }
    ip = jstr_utf8(env, jip);
    host = ip;
    if (type == 0) {
        const char *h = getenv("QPSECURE_HOST");
        if (h != NULL && h[0] != '\0') host = h;
        pthread_mutex_lock(&g_lock);
        up = g_conn[0].up;
        pthread_mutex_unlock(&g_lock);
        if (up) {                               /* already connected: just ask the time again */
            free(ip);
            send_hello();
            on_connect(env, 1, 0);
            return 0;
        }
    }
    fd = tcp_connect(host, port);
    free(ip);
    if (fd < 0) { on_connect(env, 0, type); return -1; }
    pthread_mutex_lock(&g_lock);
    if (type == 0 && g_conn[0].up) {            /* another Run won the race */
        pthread_mutex_unlock(&g_lock);
        close(fd);
        send_hello();
        on_connect(env, 1, 0);
        return 0;
    }
    if (g_conn[type].fd >= 0) shutdown(g_conn[type].fd, SHUT_RDWR);  /* a new QR code */
    g_conn[type].fd = fd;
    g_conn[type].up = 1;
    gen = ++g_conn[type].gen;
    pthread_mutex_unlock(&g_lock);
    if (start_reader(type, fd, gen) != 0) {
        pthread_mutex_lock(&g_lock);
        if (g_conn[type].gen == gen) { g_conn[type].fd = -1; g_conn[type].up = 0; g_conn[type].gen++; }
        pthread_mutex_unlock(&g_lock);
        close(fd);
        on_connect(env, 0, type);
        return -1;
    }
    if (type == 0) send_hello();
    on_connect(env, 1, type);                   /* type 1: Java calls ScanCodeLogin from here */
    return 0;
}

NATIVE(void, Stop)(JNIEnv *env, jclass cls)
{
    int i;
    remember_class(env, cls);
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < 2; i++) {
        /* shutdown wakes the reader, which closes the fd and, seeing the new gen, reports nothing */
        if (g_conn[i].fd >= 0) shutdown(g_conn[i].fd, SHUT_RDWR);
        g_conn[i].fd = -1;
        g_conn[i].up = 0;
        g_conn[i].gen++;
    }
    pthread_mutex_unlock(&g_lock);
}

NATIVE(jstring, Encrypt)(JNIEnv *env, jclass cls, jstring src)
{
    static const char hex[] = "0123456789abcdef";
    uint8_t d[20];
    char out[41];
    char *u;
    int i;
    remember_class(env, cls);
    u = jstr_utf8(env, src);
    sha1((const uint8_t *)u, strlen(u), d);
    free(u);
    for (i = 0; i < 20; i++) { out[2 * i] = hex[d[i] >> 4]; out[2 * i + 1] = hex[d[i] & 15]; }
    out[40] = '\0';
    return (*env)->NewStringUTF(env, out);
}

NATIVE(jlong, GetTaken)(JNIEnv *env, jclass cls, jstring key, jlong dbid, jint timeDiff)
{
    char *u;
    long code;
    remember_class(env, cls);
    u = jstr_utf8(env, key);
    code = totp(u, (long long)time(NULL) - (long long)timeDiff);
    free(u);
    return (jlong)code;
}

NATIVE(void, LoginToServer)(JNIEnv *env, jclass cls, jstring account, jstring pw,
                            jint platform, jint type)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "LOGIN");
    add_jstr(env, &b, account);
    add_jstr(env, &b, pw);
    add_num(&b, platform);
    add_num(&b, type);
    msg_send(0, &b);
}

NATIVE(void, CheckUserSafeGuard)(JNIEnv *env, jclass cls, jbyte bind, jint dbid, jstring answer)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "SAFE");
    add_num(&b, bind);
    add_num(&b, dbid);
    add_jstr(env, &b, answer);
    msg_send(0, &b);
}

NATIVE(void, BingdingRequest)(JNIEnv *env, jclass cls, jbyte bind, jstring account, jstring pw,
                              jstring phone, jint dbid, jint token)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "BIND");
    add_num(&b, bind);
    add_jstr(env, &b, account);
    add_jstr(env, &b, pw);
    add_jstr(env, &b, phone);
    add_num(&b, dbid);
    add_num(&b, token);
    msg_send(0, &b);
}

NATIVE(void, VerifyMessage)(JNIEnv *env, jclass cls, jbyte bind, jstring account, jstring pw,
                            jstring phone, jint dbid, jint code, jint token)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "VERIFY");
    add_num(&b, bind);
    add_jstr(env, &b, account);
    add_jstr(env, &b, pw);
    add_jstr(env, &b, phone);
    add_num(&b, dbid);
    add_num(&b, code);
    add_num(&b, token);
    msg_send(0, &b);
}

NATIVE(void, CheckUserKey)(JNIEnv *env, jclass cls, jint dbid, jint token)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "CHECKKEY");
    add_num(&b, dbid);
    add_num(&b, token);
    msg_send(0, &b);
}

NATIVE(void, GetServerInfo)(JNIEnv *env, jclass cls, jbyte flag, jint dbid, jint version,
                            jbyte isCheckNew)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "INFO");
    add_num(&b, flag);
    add_num(&b, dbid);
    add_num(&b, version);
    add_num(&b, isCheckNew);
    msg_send(0, &b);
}

NATIVE(void, ScanCodeLogin)(JNIEnv *env, jclass cls, jint platform, jlong lFlag, jlong dbid,
                            jstring account, jint token)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "SCAN");
    add_num(&b, platform);
    add_num(&b, (long long)lFlag);
    add_num(&b, (long long)dbid);
    add_jstr(env, &b, account);
    add_num(&b, token);
    msg_send(1, &b);
}

NATIVE(void, PhoneWriteLogToServer)(JNIEnv *env, jclass cls, jstring text)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "LOG");
    add_jstr(env, &b, text);
    msg_send(0, &b);
}

NATIVE(void, PhoneGetVerifyCode)(JNIEnv *env, jclass cls, jbyte bind, jint dbid, jstring phone)
{
    buf_t b;
    remember_class(env, cls);
    msg_begin(&b, "VOICE");
    add_num(&b, bind);
    add_num(&b, dbid);
    add_jstr(env, &b, phone);
    msg_send(0, &b);
}
