#!/bin/bash
# Builds the stand-ins for the native libraries the app loads (System.loadLibrary) into
# target/native (or $1), for the JVM that runs the tests: give it -Djava.library.path=<that dir>.
# Needs gcc and a JDK's jni.h; builds for the machine's own architecture (x86_64 or arm64).
set -e
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
OUT="${1:-$HERE/../../target/native}"
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
mkdir -p "$OUT"
for c in "$HERE"/*.c; do
    name="$(basename "$c" .c)"
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$name.so" "$c"
done
echo "native stand-ins in $OUT"
