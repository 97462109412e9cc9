#!/usr/bin/env bash
# Builds the stand-in native libraries of stubs/native for this machine's JVM into <builddir>/native.
set -euo pipefail
out="${1:-target}/native"
mkdir -p "$out"
home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  case "$(basename "$c")" in rtmp-jni.c) libs=-lrtmp ;; *) libs= ;; esac
  gcc -shared -fPIC -O2 -I"$home/include" -I"$home/include/linux" -o "$out/lib$(basename "$c" .c).so" "$c" $libs
done
