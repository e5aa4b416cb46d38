#!/usr/bin/env bash
# Stand-in for the product's Parse server: starts (or with "stop", stops) PostgreSQL and parse-server on 127.0.0.1.
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DATA="$DIR/.data"
PGDATA="$DATA/pg"
PGRUN="$DATA/run"
PGPORT="${PGPORT:-5433}"
DB=parse
PIDFILE="$DATA/server.pid"
LOG="$DATA/server.log"
HEALTH=http://127.0.0.1:1337/parse/health

pgbin() {
  local d
  d="$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)"
  [ -n "$d" ] && echo "$d/$1"
}

as_pg() { runuser -u postgres -- "$@"; }

stop_all() {
  if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    kill "$(cat "$PIDFILE")"
    for _ in $(seq 1 50); do kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break; sleep 0.1; done
    echo "parse-server stopped (PID $(cat "$PIDFILE"))"
  fi
  rm -f "$PIDFILE"
  if [ -f "$PGDATA/postmaster.pid" ] && [ -n "$(pgbin pg_ctl)" ]; then
    as_pg "$(pgbin pg_ctl)" -D "$PGDATA" -m fast -w stop || true
  fi
}

if [ "${1:-}" = "stop" ]; then
  stop_all
  exit 0
fi

# 1. PostgreSQL from Debian
if [ -z "$(pgbin initdb)" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
command -v curl >/dev/null || { apt-get update; DEBIAN_FRONTEND=noninteractive apt-get install -y curl; }

# 2. Private cluster in .data/pg, listening on 127.0.0.1 only
mkdir -p "$DATA" "$PGRUN" "$DIR/mail"
chown postgres: "$DATA" "$PGRUN"
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  as_pg "$(pgbin initdb)" -D "$PGDATA" -U postgres --auth=trust -E UTF8 >/dev/null
fi
if ! as_pg "$(pgbin pg_ctl)" -D "$PGDATA" status >/dev/null 2>&1; then
  as_pg "$(pgbin pg_ctl)" -D "$PGDATA" -w -l "$DATA/postgres.log" \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $PGRUN" start
fi
if ! as_pg "$(pgbin psql)" -h 127.0.0.1 -p "$PGPORT" -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = '$DB'" | grep -q 1; then
  as_pg "$(pgbin createdb)" -h 127.0.0.1 -p "$PGPORT" -U postgres "$DB"
fi

# 3. node_modules
cd "$DIR"
if [ ! -d node_modules ]; then
  if [ -f package-lock.json ]; then npm ci --no-audit --no-fund; else npm install --no-audit --no-fund; fi
fi

# 4. parse-server in the background
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
  echo "parse-server already running, PID $(cat "$PIDFILE")"
  exit 0
fi
DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/$DB" nohup node "$DIR/server.js" >"$LOG" 2>&1 &
echo $! > "$PIDFILE"

for _ in $(seq 1 120); do
  if curl -fsS "$HEALTH" >/dev/null 2>&1; then
    echo "parse-server running at http://127.0.0.1:1337/parse/ PID $(cat "$PIDFILE")"
    exit 0
  fi
  if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "parse-server exited; log:" >&2; cat "$LOG" >&2; rm -f "$PIDFILE"; exit 1
  fi
  sleep 0.5
done
echo "parse-server did not answer $HEALTH; log in $LOG" >&2
exit 1
