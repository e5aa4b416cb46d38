#!/usr/bin/env bash
# Starts the local stand-ins on 127.0.0.1: the Parse server (stubs/parse-server), the speed-test
# servers and video pages (stubs/testservers, which stop when the process PARENT_PID, by default
# the caller of this script, ends), then stores the test targets and config on the Parse server.
set -euo pipefail
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
bash "$here/parse-server/start.sh"
command -v ffmpeg >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq ffmpeg >/dev/null; }
nohup node "$here/testservers/servers.js" --parent-pid "${PARENT_PID:-$PPID}" > "$here/testservers/servers.log" 2>&1 &
for _ in $(seq 1 100); do
  (exec 3<>/dev/tcp/127.0.0.1/18083) 2>/dev/null && break
  sleep 0.2
done
node "$here/testservers/seed.js"
