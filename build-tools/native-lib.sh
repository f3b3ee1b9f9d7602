#!/usr/bin/env bash
# Builds the native-lib stand-in (stubs/native/native-lib.c) for the host with gcc, x86 or Arm alike:
# target/native/libnative-lib.so, found by System.loadLibrary("native-lib") through surefire's
# -Djava.library.path. Runs in generate-sources (exec-maven-plugin); rebuilds only when the source changed.
# usage: native-lib.sh BASEDIR BUILD_DIR JAVA_HOME
set -euo pipefail
base=$1 build=$2 java_home=$3
src=$base/stubs/native/native-lib.c
out=$build/native/libnative-lib.so
command -v gcc >/dev/null || { echo "gcc missing: apt-get install -y gcc" >&2; exit 1; }
if [ -f "$out" ] && [ "$out" -nt "$src" ]; then exit 0; fi
mkdir -p "$build/native"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" -o "$out" "$src"
