/*
 * Replacement of the app's JNI library libffmpegcmd (FFmpeg's command line as a library), which
 * cannot be had. It runs the system's ffmpeg program (/usr/bin/ffmpeg, Debian) as a child
 * process with the argv FFmpegUtils passes, reads the child's stderr for "Duration:" (total)
 * and "time=" (current output time) and reports them through FFmpegUtils.onCutMusicCallBack,
 * reports a failed run with the pair (-1000, -1000), and returns ffmpeg's exit status.
 * stopFFmpegRun(1) stops the running ffmpeg (SIGTERM), stopFFmpegRun(0) clears that request.
 * The child's stdin and stdout are /dev/null; its stderr is kept only to print on failure.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

#define FFMPEG_PATH "/usr/bin/ffmpeg"
#define ERROR_FRAME (-1000)

extern char **environ;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int stop_requested = 0;
static pid_t running_pid = 0;

/* "HH:MM:SS.xx" at s -> milliseconds, or -1 when s holds no time (e.g. "N/A"). */
static int parse_time(const char *s) {
    int h, m;
    double sec;
    if (sscanf(s, "%d:%d:%lf", &h, &m, &sec) != 3) {
        return -1;
    }
    return (int) ((h * 3600 + m * 60) * 1000 + sec * 1000 + 0.5);
}

static void report(JNIEnv *env, jobject thiz, jmethodID cb, int time_ms, int total_ms) {
    if (cb != NULL) {
        (*env)->CallIntMethod(env, thiz, cb, time_ms, total_ms);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
    }
}

JNIEXPORT jint JNICALL
Java_com_syvivel_ffmpeg_FFmpegUtils_playMyMedia(JNIEnv *env, jobject thiz, jint argc, jobjectArray argv) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID cb = (*env)->GetMethodID(env, cls, "onCutMusicCallBack", "(II)I");
    if (cb == NULL) {
        (*env)->ExceptionClear(env);
    }

    char **args = calloc((size_t) argc + 1, sizeof(char *));
    for (int i = 0; i < argc; i++) {
        jstring js = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
        const char *s = js == NULL ? "" : (*env)->GetStringUTFChars(env, js, NULL);
        args[i] = strdup(s);
        if (js != NULL) {
            (*env)->ReleaseStringUTFChars(env, js, s);
            (*env)->DeleteLocalRef(env, js);
        }
    }

    int fds[2];
    if (pipe2(fds, O_CLOEXEC) != 0) {
        for (int i = 0; i < argc; i++) free(args[i]);
        free(args);
        report(env, thiz, cb, ERROR_FRAME, ERROR_FRAME);
        return -1;
    }
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    posix_spawn_file_actions_adddup2(&actions, fds[1], 2);

    pid_t pid;
    pthread_mutex_lock(&lock);
    int rc = posix_spawn(&pid, FFMPEG_PATH, &actions, NULL, args, environ);
    if (rc == 0) {
        running_pid = pid;
        if (stop_requested) {
            kill(pid, SIGTERM);
        }
    }
    pthread_mutex_unlock(&lock);
    posix_spawn_file_actions_destroy(&actions);
    close(fds[1]);
    for (int i = 0; i < argc; i++) free(args[i]);
    free(args);
    if (rc != 0) {
        close(fds[0]);
        fprintf(stderr, "ffmpegcmd: cannot run %s: %s\n", FFMPEG_PATH, strerror(rc));
        report(env, thiz, cb, ERROR_FRAME, ERROR_FRAME);
        return -1;
    }

    /* Lines end in '\n', the progress line in '\r'. The last bytes are kept for a failure log. */
    char line[4096];
    size_t len = 0;
    char tail[1024];
    size_t tail_len = 0;
    int total = 0;
    char buf[4096];
    for (;;) {
        ssize_t n = read(fds[0], buf, sizeof(buf));
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0) break;
        for (ssize_t i = 0; i < n; i++) {
            char c = buf[i];
            if (tail_len == sizeof(tail)) {
                memmove(tail, tail + sizeof(tail) / 2, sizeof(tail) / 2);
                tail_len = sizeof(tail) / 2;
            }
            tail[tail_len++] = c;
            if (c != '\n' && c != '\r') {
                if (len < sizeof(line) - 1) line[len++] = c;
                continue;
            }
            line[len] = 0;
            len = 0;
            char *p = strstr(line, "Duration: ");
            if (p != NULL) {
                int d = parse_time(p + 10);
                if (d > total) total = d;
            }
            p = strstr(line, "time=");
            if (p != NULL && strstr(line, "bitrate=") != NULL) {
                int t = parse_time(p + 5);
                if (t >= 0) report(env, thiz, cb, t, total);
            }
        }
    }
    close(fds[0]);

    int status = 0;
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
    }
    pthread_mutex_lock(&lock);
    running_pid = 0;
    int stopped = stop_requested;
    pthread_mutex_unlock(&lock);

    int code = WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
    if (code != 0 && !stopped) {
        fprintf(stderr, "ffmpegcmd: ffmpeg exited with %d:\n%.*s\n", code, (int) tail_len, tail);
        report(env, thiz, cb, ERROR_FRAME, ERROR_FRAME);
    }
    return code;
}

JNIEXPORT jint JNICALL
Java_com_syvivel_ffmpeg_FFmpegUtils_stopFFmpegRun(JNIEnv *env, jobject thiz, jint type) {
    pthread_mutex_lock(&lock);
    stop_requested = type == 1;
    if (stop_requested && running_pid > 0) {
        kill(running_pid, SIGTERM);
    }
    pthread_mutex_unlock(&lock);
    return 0;
}
