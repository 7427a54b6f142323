#!/usr/bin/env bash
# Builds the stand-in JNI libraries into the folder given ($1), which the JVM's java.library.path names.
set -e
out=${1:?output folder}
mkdir -p "$out"
