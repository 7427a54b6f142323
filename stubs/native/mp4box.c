/* Stand-in for the MP4Box JNI library (libmp4box) that com.zalvabex.mp4box.mp4terminal loads.
 * run() takes the MP4Box arguments MP4Convert sends (-new dst -add video:fps=F -add audio:delay=D
 * -tmp dir) and carries them out with ffmpeg, muxing the inputs into dst without re-encoding.
 * It returns when ffmpeg has finished and reports nothing, as MP4Box's entry point did. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT void JNICALL Java_com_zalvabex_mp4box_mp4terminal_run(JNIEnv *env, jobject self, jstring param)
{
	const char *s = (*env)->GetStringUTFChars(env, param, NULL);
	char *line = strdup(s), *argv[64], *dst = NULL, *tok, *opt, *save;
	char opts[16][32];
	int argc = 0, n = 0;
	(*env)->ReleaseStringUTFChars(env, param, s);
	argv[argc++] = "ffmpeg";
	argv[argc++] = "-v";
	argv[argc++] = "error";
	argv[argc++] = "-y";
	for (tok = strtok_r(line, " ", &save); tok; tok = strtok_r(NULL, " ", &save)) {
		if (!strcmp(tok, "-new")) {
			dst = strtok_r(NULL, " ", &save);
		} else if (!strcmp(tok, "-tmp")) {
			strtok_r(NULL, " ", &save);
		} else if (!strcmp(tok, "-add") && (tok = strtok_r(NULL, " ", &save)) && argc < 56 && n < 16) {
			/* file:fps=F sets the raw stream's frame rate, file:delay=D its start in ms */
			if ((opt = strchr(tok, ':'))) {
				*opt++ = 0;
				if (!strncmp(opt, "fps=", 4)) {
					argv[argc++] = "-framerate";
					argv[argc++] = opt + 4;
				} else if (!strncmp(opt, "delay=", 6)) {
					snprintf(opts[n], sizeof opts[n], "%g", atof(opt + 6) / 1000);
					argv[argc++] = "-itsoffset";
					argv[argc++] = opts[n++];
				}
			}
			argv[argc++] = "-i";
			argv[argc++] = tok;
		}
	}
	if (dst) {
		pid_t pid;
		argv[argc++] = "-c";
		argv[argc++] = "copy";
		argv[argc++] = dst;
		argv[argc] = NULL;
		pid = fork();
		if (pid == 0) {
			execvp("ffmpeg", argv);
			_exit(127);
		}
		if (pid > 0)
			waitpid(pid, NULL, 0);
	}
	free(line);
}
