/*
 * Stand-in for libvs98core, the native half of com.vs98.vscore.NetUtils: LAN search and LAN
 * Wi-Fi setup of cameras, over UDP datagrams to the broadcast address it is given, at the port of
 * the "camera.server" system property (host:port, default 32108), where the camera stand-in
 * listens.
 *   search:     "VS98SEARCH"                 answered by "VS98HERE\0uid\0name\0type\0ip\0message"
 *   Wi-Fi set:  "VS98WIFI\0ssid\0password"   answered by "VS98WIFIOK\0uid"
 */
#include <jni.h>
#include <arpa/inet.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/select.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

static volatile int search_generation = 0;

static int camera_port(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "camera.server"));
    int port = 32108;
    if (value != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        const char *colon = strrchr(text, ':');
        if (colon != NULL) {
            port = atoi(colon + 1);
        }
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
    return port;
}

/* Sends a datagram to the address; returns the socket, or -1. */
static int send_to(JNIEnv *env, jstring address, const char *data, int size) {
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) {
        return -1;
    }
    int on = 1;
    setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &on, sizeof(on));
    struct sockaddr_in to;
    memset(&to, 0, sizeof(to));
    to.sin_family = AF_INET;
    to.sin_port = htons((unsigned short) camera_port(env));
    const char *text = (*env)->GetStringUTFChars(env, address, NULL);
    int ok = inet_pton(AF_INET, text, &to.sin_addr) == 1;
    (*env)->ReleaseStringUTFChars(env, address, text);
    if (!ok || sendto(fd, data, size, 0, (struct sockaddr *) &to, sizeof(to)) != size) {
        close(fd);
        return -1;
    }
    return fd;
}

static long long now_ms(void) {
    struct timeval now;
    gettimeofday(&now, NULL);
    return now.tv_sec * 1000LL + now.tv_usec / 1000;
}

/*
 * Waits up to 100 ms, and never past the deadline, for a datagram: its size, -2 when none came
 * yet, -1 once the deadline has passed.
 */
static int receive_until(int fd, char *buf, int size, long long deadline) {
    long long left = deadline - now_ms();
    if (left <= 0) {
        return -1;
    }
    if (left > 100) {
        left = 100;
    }
    fd_set set;
    FD_ZERO(&set);
    FD_SET(fd, &set);
    struct timeval wait = {(long) (left / 1000), (long) (left % 1000) * 1000};
    return select(fd + 1, &set, NULL, NULL, &wait) > 0 ? (int) recv(fd, buf, size - 1, 0) : -2;
}

JNIEXPORT void JNICALL Java_com_vs98_vscore_NetUtils_native_1init(JNIEnv *env, jclass clazz) {
}

/* Reports each camera that answers within the timeout: onEvent(uid, name, type, ip, message). */
JNIEXPORT jint JNICALL Java_com_vs98_vscore_NetUtils_lanSearchStart(JNIEnv *env, jclass clazz,
        jstring address, jint timeout, jobject callback) {
    int generation = ++search_generation;
    int fd = send_to(env, address, "VS98SEARCH", 10);
    if (fd < 0) {
        return -1;
    }
    jmethodID onEvent = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onEvent",
            "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)V");
    long long deadline = now_ms() + timeout;
    int found = 0;
    char buf[1024];
    while (generation == search_generation) {
        int n = receive_until(fd, buf, sizeof(buf), deadline);
        if (n == -1) {
            break;
        }
        if (n < 9 || memcmp(buf, "VS98HERE", 9) != 0) {
            continue;
        }
        buf[n] = 0;
        const char *field[5];
        const char *p = buf + 9;
        int i;
        for (i = 0; i < 5 && p < buf + n + 1; i++) {
            field[i] = p;
            p += strlen(p) + 1;
        }
        if (i < 5) {
            continue;
        }
        (*env)->CallVoidMethod(env, callback, onEvent, (*env)->NewStringUTF(env, field[0]),
                (*env)->NewStringUTF(env, field[1]), atoi(field[2]), (*env)->NewStringUTF(env, field[3]),
                (*env)->NewStringUTF(env, field[4]));
        found++;
    }
    close(fd);
    return found;
}

JNIEXPORT void JNICALL Java_com_vs98_vscore_NetUtils_lanSearchStop(JNIEnv *env, jclass clazz) {
    ++search_generation;
}

/* Sends the Wi-Fi name and password; 0 when a camera acknowledged within the timeout, else -1. */
JNIEXPORT jint JNICALL Java_com_vs98_vscore_NetUtils_lanSetWifiParam(JNIEnv *env, jclass clazz,
        jstring address, jint timeout, jstring ssid, jstring password) {
    char data[256];
    const char *s = (*env)->GetStringUTFChars(env, ssid, NULL);
    const char *p = (*env)->GetStringUTFChars(env, password, NULL);
    int size = snprintf(data, sizeof(data), "VS98WIFI%c%s%c%s", 0, s, 0, p);
    (*env)->ReleaseStringUTFChars(env, ssid, s);
    (*env)->ReleaseStringUTFChars(env, password, p);
    if (size >= (int) sizeof(data)) {
        return -1;
    }
    int fd = send_to(env, address, data, size);
    if (fd < 0) {
        return -1;
    }
    long long deadline = now_ms() + timeout;
    char buf[256];
    int result = -1;
    for (;;) {
        int n = receive_until(fd, buf, sizeof(buf), deadline);
        if (n == -1) {
            break;
        }
        if (n >= 10 && memcmp(buf, "VS98WIFIOK", 10) == 0) {
            result = 0;
            break;
        }
    }
    close(fd);
    return result;
}
