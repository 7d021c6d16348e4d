/*
 * Stand-in for the console library conlogj. On the program's own platform that library reads
 * the screen of a console; here the console is one /bin/sh child process: the lines it prints
 * (output and errors merged) are the screen lines, and the commands go to its input.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <langinfo.h>
#include <locale.h>
#include <poll.h>
#include <signal.h>
#include <stdio.h>
#include <string.h>
#include <sys/file.h>
#include <sys/wait.h>
#include <unistd.h>

/** the console process, 0 when it is not running */
static pid_t console = 0;
/** the console's input and output, -1 when closed */
static int consoleIn = -1;
static int consoleOut = -1;
/** console output not handed on yet */
static char pending[4096];
static int pendingLength = 0;
/** pipe whose byte ends a wait for a screen line */
static int wake[2];
/** lock file held by this instance, -1 when none */
static int lockFd = -1;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
   if (pipe2(wake, O_CLOEXEC) == -1)
      return (JNI_ERR);
   return (JNI_VERSION_1_6);
}

/**
 * Returns 1 when another process holds the lock of appId, else 0, keeping the lock.
 */
JNIEXPORT jint JNICALL Java_Conlog_IsInstanceRunning(JNIEnv *env, jobject obj, jstring appId)
{
   char path[512];
   const char *id;
   int fd;

   if (lockFd != -1)
      return (0);
   id = (*env)->GetStringUTFChars(env, appId, NULL);
   snprintf(path, sizeof(path), "/tmp/%s.lock", id);
   (*env)->ReleaseStringUTFChars(env, appId, id);

   fd = open(path, O_RDWR | O_CREAT | O_CLOEXEC, 0666);
   if (fd == -1)
      return (0);
   if (flock(fd, LOCK_EX | LOCK_NB) == -1) {
      close(fd);
      return (1);
   }
   lockFd = fd;
   return (0);
}

JNIEXPORT jint JNICALL Java_Conlog_GetOSCodePage(JNIEnv *env, jobject obj)
{
   locale_t locale = newlocale(LC_CTYPE_MASK, "", (locale_t)0);
   int utf8 = locale != (locale_t)0 && strcmp(nl_langinfo_l(CODESET, locale), "UTF-8") == 0;

   if (locale != (locale_t)0)
      freelocale(locale);
   return (utf8 ? 65001 : 20127);
}

/**
 * true starts the console when it is not running; false ends it.
 */
JNIEXPORT void JNICALL Java_Conlog_SetClientActive(JNIEnv *env, jobject obj, jboolean active)
{
   int in[2], out[2];

   if (active && console == 0) {
      if (pipe2(in, O_CLOEXEC) == -1 || pipe2(out, O_CLOEXEC) == -1)
         return;
      console = fork();
      if (console == 0) {
         dup2(in[0], 0);
         dup2(out[1], 1);
         dup2(out[1], 2);
         execl("/bin/sh", "sh", (char *)NULL);
         _exit(127);
      }
      close(in[0]);
      close(out[1]);
      consoleIn = in[1];
      consoleOut = out[0];
      pendingLength = 0;
   }
   else if (!active && console != 0) {
      close(consoleIn);
      if (consoleOut != -1)
         close(consoleOut);
      consoleIn = consoleOut = -1;
      kill(console, SIGTERM);
      waitpid(console, NULL, 0);
      console = 0;
   }
}

/**
 * Writes the command to the console as one line. The lone byte 8 clears the pending input,
 * and the console keeps none, so it writes nothing. Returns 1 when written, else 0.
 */
JNIEXPORT jint JNICALL Java_Conlog_SendCommand(JNIEnv *env, jobject obj, jbyteArray cmdBytes, jint len)
{
   jbyte *bytes;
   int sent = 1;

   bytes = (*env)->GetByteArrayElements(env, cmdBytes, NULL);
   if (!(len == 1 && bytes[0] == 8))
      sent = consoleIn != -1 && write(consoleIn, bytes, len) == len && write(consoleIn, "\n", 1) == 1;
   (*env)->ReleaseByteArrayElements(env, cmdBytes, bytes, JNI_ABORT);
   return (sent);
}

/**
 * Waits for the next screen line and copies it, without its newline, into lineData, with a NUL
 * after it when there is room; a longer line goes on in the next call. Returns 1 on a line, 0
 * when woken. After the console has ended it waits only for the wake.
 */
JNIEXPORT jint JNICALL Java_Conlog_GetNextScreenLine(JNIEnv *env, jobject obj, jbyteArray lineData)
{
   jsize size = (*env)->GetArrayLength(env, lineData);
   struct pollfd fds[2];
   jbyte nul = 0;
   char *end, wakeByte;
   int length, count;

   for (;;) {
      end = memchr(pending, '\n', pendingLength);
      if (end != NULL || pendingLength >= size || (pendingLength > 0 && consoleOut == -1)) {
         length = end != NULL ? end - pending : pendingLength;
         if (length > size)
            length = size;
         (*env)->SetByteArrayRegion(env, lineData, 0, length, (jbyte *)pending);
         if (length < size)
            (*env)->SetByteArrayRegion(env, lineData, length, 1, &nul);
         // a line that is handed on whole leaves its newline too
         if (pending + length == end)
            length++;
         pendingLength -= length;
         memmove(pending, pending + length, pendingLength);
         return (1);
      }
      fds[0].fd = wake[0];
      fds[0].events = POLLIN;
      fds[1].fd = consoleOut;
      fds[1].events = POLLIN;
      if (poll(fds, 2, -1) == -1)
         continue;
      if (fds[0].revents & POLLIN) {
         if (read(wake[0], &wakeByte, 1) == 1)
            return (0);
      }
      else if (fds[1].revents) {
         count = read(consoleOut, pending + pendingLength, sizeof(pending) - pendingLength);
         if (count > 0)
            pendingLength += count;
         else {
            close(consoleOut);
            consoleOut = -1;
         }
      }
   }
}

JNIEXPORT void JNICALL Java_Conlog_WakeWaitForConsoleScreenEvent(JNIEnv *env, jobject obj)
{
   if (write(wake[1], "w", 1) == -1)
      perror("conlogj");
}
