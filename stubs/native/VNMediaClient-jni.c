/*
 * Plain stand-in for the vendor's native media SDK "VNMediaClient-jni" (written here, not the
 * vendor's code), built by the build into target/native. It implements the natives that
 * com.alvotro.MediaPlayer, MediaStreamer and MediaClient declare, so the players open and play:
 * - MediaPlayer: nativePlay keeps the URL (a media URL must carry its authorizationid, as the
 *   server asks) and a thread hands the player a test-pattern frame ten times a second through
 *   allocImageBuf and onNewVideoFrame, with metadata in the format ObjectsTracker parses (a box
 *   around the moving square, an oval, a filled polygon and a line); stop, pause, resume and jump
 *   act on that handle.
 * - MediaStreamer: the live and file streamers keep their handles; the live one takes frames of at
 *   least width * height * 3 / 2 bytes, the file one reads its file in chunks.
 * - MediaClient: keeps its server; getServerInfo answers it, every other call answers an
 *   AsynchResult with error -1, as this stand-in talks to no server.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FRAME_W 320
#define FRAME_H 240
#define SQUARE 40

static JavaVM *java_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    java_vm = vm;
    return JNI_VERSION_1_6;
}

static char *copy_string(JNIEnv *env, jstring text) {
    if (text == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return copy;
}

/* ------------------------------------------------------------------ MediaPlayer */

typedef struct {
    jobject player;
    char *url;
    pthread_t thread;
    pthread_mutex_t lock;
    volatile int running;
    volatile int paused;
    long position_ms;
    uint32_t tint;
} Player;

typedef struct {
    jbyte data[128];
    int length;
} Metadata;

static void put(Metadata *m, uint32_t value, int bytes) {
    for (int i = bytes - 1; i >= 0; i--) m->data[m->length++] = (jbyte)((value >> (8 * i)) & 0xff);
}

static void object(Metadata *m, int id, int type, uint32_t color, int line_width) {
    put(m, 0x01, 1); put(m, id, 2);
    put(m, 0x02, 1); put(m, type, 1);
    put(m, 0x07, 1); put(m, color, 4);
    put(m, 0x08, 1); put(m, line_width, 1);
}

static void shape(Metadata *m, int x, int y, int w, int h) {
    put(m, 0x03, 1); put(m, x, 2);
    put(m, 0x04, 1); put(m, y, 2);
    put(m, 0x06, 1); put(m, w, 2);
    put(m, 0x05, 1); put(m, h, 2);
}

/* The objects of one frame: box (1) around the square, oval (8), polygon (5), line (2), end. */
static void describe_frame(Metadata *m, int square_x, int square_y) {
    m->length = 0;
    object(m, 1, 1, 0xffff0000u, 3);
    shape(m, square_x + SQUARE / 2, square_y + SQUARE / 2, SQUARE + 8, SQUARE + 8);
    object(m, 2, 8, 0xffffff00u, 3);
    shape(m, 240, 50, 80, 40);
    object(m, 3, 5, 0xff00c000u, 1);
    put(m, 0x0B, 1); put(m, 3, 1);
    put(m, 20, 2); put(m, 220, 2); put(m, 100, 2); put(m, 220, 2); put(m, 60, 2); put(m, 170, 2);
    object(m, 4, 2, 0xff00ffffu, 2);
    put(m, 0x0B, 1); put(m, 2, 1);
    put(m, 10, 2); put(m, 10, 2); put(m, 310, 2); put(m, 10, 2);
    put(m, 0x7F, 1);
}

static void *play_loop(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    (*java_vm)->AttachCurrentThread(java_vm, (void **)&env, NULL);
    jclass cls = (*env)->GetObjectClass(env, p->player);
    jmethodID alloc = (*env)->GetMethodID(env, cls, "allocImageBuf", "(II)[I");
    jmethodID on_frame = (*env)->GetMethodID(env, cls, "onNewVideoFrame", "([III[BII)V");
    jintArray image = (*env)->CallObjectMethod(env, p->player, alloc, FRAME_W, FRAME_H);
    jint *pixels = malloc(sizeof(jint) * FRAME_W * FRAME_H);
    Metadata metadata;
    while (p->running) {
        if (!p->paused) {
            pthread_mutex_lock(&p->lock);
            long position = p->position_ms;
            p->position_ms += 100;
            pthread_mutex_unlock(&p->lock);
            int square_x = (int)((position / 100 * 4) % (FRAME_W - SQUARE));
            int square_y = (FRAME_H - SQUARE) / 2;
            for (int y = 0; y < FRAME_H; y++) {
                for (int x = 0; x < FRAME_W; x++) {
                    int inside = x >= square_x && x < square_x + SQUARE && y >= square_y && y < square_y + SQUARE;
                    pixels[y * FRAME_W + x] = inside ? (jint)0xffffffffu
                            : (jint)(0xff000000u | (p->tint & 0x7f7f7fu) | ((uint32_t)(y * 96 / FRAME_H) << 8));
                }
            }
            (*env)->SetIntArrayRegion(env, image, 0, FRAME_W * FRAME_H, pixels);
            describe_frame(&metadata, square_x, square_y);
            jbyteArray meta = (*env)->NewByteArray(env, metadata.length);
            (*env)->SetByteArrayRegion(env, meta, 0, metadata.length, metadata.data);
            (*env)->CallVoidMethod(env, p->player, on_frame, image, FRAME_W, FRAME_H, meta,
                                   (jint)(position / 1000), (jint)(position % 1000 * 1000));
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, meta);
        }
        usleep(100 * 1000);
    }
    free(pixels);
    (*env)->DeleteLocalRef(env, image);
    (*java_vm)->DetachCurrentThread(java_vm);
    return NULL;
}

static void state_changed(JNIEnv *env, jobject thiz, int code, int error, const char *message) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, cls, "onStateChanged", "(IILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, method, code, error, (*env)->NewStringUTF(env, message));
}

JNIEXPORT jlong JNICALL Java_com_alvotro_MediaPlayer_nativePlay(JNIEnv *env, jobject thiz, jstring url) {
    char *text = copy_string(env, url);
    if (text == NULL || strstr(text, "authorizationid=") == NULL) {
        state_changed(env, thiz, -1, 401, "The media URL carries no authorizationid");
        free(text);
        return 0;
    }
    Player *p = calloc(1, sizeof(Player));
    p->player = (*env)->NewGlobalRef(env, thiz);
    p->url = text;
    p->running = 1;
    for (const char *c = text; *c; c++) p->tint = p->tint * 31 + (unsigned char)*c;
    pthread_mutex_init(&p->lock, NULL);
    pthread_create(&p->thread, NULL, play_loop, p);
    state_changed(env, thiz, 1, 0, text);
    return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_alvotro_MediaPlayer_nativeStop(JNIEnv *env, jobject thiz, jlong id) {
    Player *p = (Player *)(intptr_t)id;
    p->running = 0;
    pthread_join(p->thread, NULL);
    (*env)->DeleteGlobalRef(env, p->player);
    pthread_mutex_destroy(&p->lock);
    free(p->url);
    free(p);
}

JNIEXPORT void JNICALL Java_com_alvotro_MediaPlayer_nativePause(JNIEnv *env, jobject thiz, jlong id) {
    ((Player *)(intptr_t)id)->paused = 1;
}

JNIEXPORT void JNICALL Java_com_alvotro_MediaPlayer_nativeResume(JNIEnv *env, jobject thiz, jlong id, jint last_pts) {
    ((Player *)(intptr_t)id)->paused = 0;
}

/* Moves the media position by timeOffset seconds, not before the start. */
JNIEXPORT void JNICALL Java_com_alvotro_MediaPlayer_nativeJump(JNIEnv *env, jobject thiz, jlong id, jint offset) {
    Player *p = (Player *)(intptr_t)id;
    pthread_mutex_lock(&p->lock);
    p->position_ms += (long)offset * 1000;
    if (p->position_ms < 0) p->position_ms = 0;
    pthread_mutex_unlock(&p->lock);
}

/* ------------------------------------------------------------------ MediaStreamer */

typedef struct {
    char *url;
    int width, height;
    long frames;
} LiveStreamer;

typedef struct {
    char *url;
    FILE *file;
    int posted;
    long sent;
} FileStreamer;

JNIEXPORT jlong JNICALL Java_com_alvotro_MediaStreamer_nativeLiveStreamerInit(JNIEnv *env, jobject thiz, jstring url, jint width, jint height) {
    if (url == NULL || (*env)->GetStringUTFLength(env, url) == 0 || width <= 0 || height <= 0) return 0;
    LiveStreamer *s = calloc(1, sizeof(LiveStreamer));
    s->url = copy_string(env, url);
    s->width = width;
    s->height = height;
    return (jlong)(intptr_t)s;
}

/* 0 when the frame was sent; -1 without a frame, -2 when it is smaller than a YUV 4:2:0 frame. */
JNIEXPORT jint JNICALL Java_com_alvotro_MediaStreamer_nativeLiveStreamerSendVideo(JNIEnv *env, jobject thiz, jlong id, jbyteArray img,
                                                                                 jfloat lat, jfloat lon, jfloat alt) {
    LiveStreamer *s = (LiveStreamer *)(intptr_t)id;
    if (img == NULL) return -1;
    if ((*env)->GetArrayLength(env, img) < s->width * s->height * 3 / 2) return -2;
    s->frames++;
    return 0;
}

JNIEXPORT void JNICALL Java_com_alvotro_MediaStreamer_nativeLiveStreamerDestroy(JNIEnv *env, jobject thiz, jlong id) {
    LiveStreamer *s = (LiveStreamer *)(intptr_t)id;
    free(s->url);
    free(s);
}

JNIEXPORT jlong JNICALL Java_com_alvotro_MediaStreamer_nativeFileStreamerInit(JNIEnv *env, jobject thiz, jstring url, jstring path,
                                                                             jobject params, jboolean encoded, jint duration) {
    char *file_path = copy_string(env, path);
    FILE *file = file_path != NULL ? fopen(file_path, "rb") : NULL;
    free(file_path);
    if (file == NULL) return 0;
    FileStreamer *s = calloc(1, sizeof(FileStreamer));
    s->url = copy_string(env, url);
    s->file = file;
    return (jlong)(intptr_t)s;
}

JNIEXPORT jint JNICALL Java_com_alvotro_MediaStreamer_nativeFileStreamerPostInit(JNIEnv *env, jobject thiz, jlong id, jstring url, jboolean encoded) {
    FileStreamer *s = (FileStreamer *)(intptr_t)id;
    if (url != NULL) {
        free(s->url);
        s->url = copy_string(env, url);
    }
    s->posted = 1;
    return 0;
}

/* The bytes of the file sent by this call, 0 at its end, -3 before postInit. */
JNIEXPORT jint JNICALL Java_com_alvotro_MediaStreamer_nativeFileStreamerSendVideo(JNIEnv *env, jobject thiz, jlong id, jobject last_pos, jobject progress) {
    FileStreamer *s = (FileStreamer *)(intptr_t)id;
    if (!s->posted) return -3;
    char chunk[64 * 1024];
    size_t read = fread(chunk, 1, sizeof chunk, s->file);
    s->sent += (long)read;
    return (jint)read;
}

JNIEXPORT void JNICALL Java_com_alvotro_MediaStreamer_nativeFileStreamerDestroy(JNIEnv *env, jobject thiz, jlong id) {
    FileStreamer *s = (FileStreamer *)(intptr_t)id;
    fclose(s->file);
    free(s->url);
    free(s);
}

/* ------------------------------------------------------------------ MediaClient */

typedef struct {
    char *host;
    int port;
    int https;
    long timeout;
} Client;

static jobject result(JNIEnv *env, int error, const char *message, jobject value) {
    jclass cls = (*env)->FindClass(env, "com/alvotro/AsynchResult");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;Ljava/lang/Object;)V");
    return (*env)->NewObject(env, cls, init, error, (*env)->NewStringUTF(env, message), value);
}

static jobject no_server(JNIEnv *env) {
    return result(env, -1, "The media SDK stand-in talks to no server", NULL);
}

JNIEXPORT jlong JNICALL Java_com_alvotro_MediaClient_nativeInit(JNIEnv *env, jobject thiz, jstring host, jshort port, jboolean https, jlong timeout) {
    Client *c = calloc(1, sizeof(Client));
    c->host = copy_string(env, host);
    c->port = (unsigned short)port;
    c->https = https;
    c->timeout = timeout;
    return (jlong)(intptr_t)c;
}

JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetServerInfo(JNIEnv *env, jobject thiz, jlong handle) {
    Client *c = (Client *)(intptr_t)handle;
    jclass map_class = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, map_class, (*env)->GetMethodID(env, map_class, "<init>", "()V"));
    jmethodID put_method = (*env)->GetMethodID(env, map_class, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    char port[16];
    snprintf(port, sizeof port, "%d", c->port);
    const char *entries[][2] = {{"host", c->host ? c->host : ""}, {"port", port}, {"https", c->https ? "true" : "false"}};
    for (int i = 0; i < 3; i++) {
        (*env)->CallObjectMethod(env, map, put_method, (*env)->NewStringUTF(env, entries[i][0]), (*env)->NewStringUTF(env, entries[i][1]));
    }
    return result(env, 0, "", map);
}

JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeLogin(JNIEnv *env, jobject thiz, jlong h, jstring user, jstring password) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetRoles(JNIEnv *env, jobject thiz, jlong h) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetSets(JNIEnv *env, jobject thiz, jlong h, jint role) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetObjects(JNIEnv *env, jobject thiz, jlong h, jint set) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetEvents(JNIEnv *env, jobject thiz, jlong h, jint count, jint obj, jstring filter) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetSnapshot(JNIEnv *env, jobject thiz, jlong h, jint obj, jlong ts, jint stream, jboolean meta) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetMediaURL(JNIEnv *env, jobject thiz, jlong h, jint video, jint audio, jlong start, jlong end,
                                                                        jstring codec, jstring resolution, jint analytics) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeAddObject(JNIEnv *env, jobject thiz, jlong h, jstring hwid, jstring name) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativePerformPTZCommand(JNIEnv *env, jobject thiz, jlong h, jint obj, jstring mode, jstring cmd) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetGEO(JNIEnv *env, jobject thiz, jlong h, jintArray ids) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetAnnouncements(JNIEnv *env, jobject thiz, jlong h, jint count) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeGetAnnounceRoleUserList(JNIEnv *env, jobject thiz, jlong h) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeMarkAnnounceEventAsRead(JNIEnv *env, jobject thiz, jlong h, jstring data) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeAnnounceEventToRole(JNIEnv *env, jobject thiz, jlong h, jstring data) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeAnnounceEventToUsers(JNIEnv *env, jobject thiz, jlong h, jstring data) { return no_server(env); }
JNIEXPORT jobject JNICALL Java_com_alvotro_MediaClient_nativeSubmitAction(JNIEnv *env, jobject thiz, jlong h, jstring data) { return no_server(env); }

JNIEXPORT jlong JNICALL Java_com_alvotro_MediaClient_nativeDestroy(JNIEnv *env, jobject thiz, jlong h) {
    Client *c = (Client *)(intptr_t)h;
    free(c->host);
    free(c);
    return 0;
}
