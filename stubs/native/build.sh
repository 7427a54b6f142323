#!/usr/bin/env bash
# Builds the stand-in JNI libraries into the folder given ($1), which the JVM's java.library.path names.
set -e
out=${1:?output folder}
mkdir -p "$out"
# libmp4box: mp4terminal.run carries out MP4Box command lines through ffmpeg.
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(ls -d /usr/lib/jvm/java-17-openjdk-*/include | head -1)")
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libmp4box.so" "$(dirname "$0")/mp4box.c"
