#!/usr/bin/env bash
# The start command: starts the local servers of stubs/, then the app under Robolectric, where the
# host of src/test/java/pl/rendator/rfbenchmarklite/Host.java calls the BridgeModule methods named
# as arguments, in order, printing each answer and every event sent to JS.
#   bash tools/start.sh initializeSdk startPerformanceTest getLatestTestSummary
# Phone options (-D...): operator (MCC+MNC), operatorName, connection (wifi, mobile or none),
# latitude, longitude. A method taking a flag is written name:value, e.g. acceptEula:true.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
PARENT_PID=$$ bash stubs/start-servers.sh >/dev/null
calls=()
options=()
for arg in "$@"; do
  case "$arg" in
    -D*) options+=("$arg") ;;
    *) calls+=("$arg") ;;
  esac
done
mvn -q test -Dtest=Host -Dcalls="${calls[*]}" "${options[@]}" 2>&1 | grep -E '(call|answer|rejected|event): |ERROR'
