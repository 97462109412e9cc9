#!/bin/bash
# Starts or stops the backend stand-ins of stubs/server on 127.0.0.1 (see README.md there):
# PostgreSQL (a throwaway cluster under $RUN), parse-server with the cloud code, the side routes
# and socket.io (node index.js), mosquitto (MQTT over TLS) and nginx-rtmp.
# Needs the Debian packages: postgresql mosquitto nginx-light libnginx-mod-rtmp (and nodejs npm).
# Usage: services.sh start|stop
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
RUN="${STUB_RUN:-/tmp/lollipop-stubs}"
export PARSE_PORT="${PARSE_PORT:-1337}" SOCKET_PORT="${SOCKET_PORT:-3000}" RTMP_PORT="${RTMP_PORT:-1935}"
MQTT_PORT="${MQTT_PORT:-1883}" PG_PORT="${PG_PORT:-5433}"
export DATABASE_URI="postgres://postgres@127.0.0.1:$PG_PORT/lollipop" UPLOAD_DIR="$RUN/uploads" PARSE_SERVER_LOGS_FOLDER="$RUN/logs"
PG_BIN="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)"
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

wait_for() { # name command...
  local name="$1"; shift
  for _ in $(seq 1 60); do "$@" >/dev/null 2>&1 && return 0; sleep 0.5; done
  echo "services.sh: $name did not come up" >&2; return 1
}
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

start() {
  mkdir -p "$RUN/uploads"
  if [ ! -d "$RUN/pg" ]; then
    mkdir -p "$RUN/pg"; [ "$(id -u)" = 0 ] && chown postgres "$RUN/pg" "$RUN"
    as_pg "$PG_BIN/initdb" -D "$RUN/pg" -U postgres -A trust >/dev/null
  fi
  as_pg "$PG_BIN/pg_ctl" -D "$RUN/pg" -l "$RUN/pg.log" -w \
    -o "-p $PG_PORT -k $RUN -c listen_addresses=127.0.0.1" start >/dev/null
  as_pg "$PG_BIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -tAc "select 1 from pg_database where datname='lollipop'" | grep -q 1 \
    || as_pg "$PG_BIN/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres lollipop

  [ -d "$DIR/node_modules" ] || (cd "$DIR" && npm ci --no-audit --no-fund >/dev/null)
  (cd "$DIR"; nohup node index.js >"$RUN/node.log" 2>&1 & echo $! >"$RUN/node.pid")
  wait_for parse-server curl -sf "http://127.0.0.1:$PARSE_PORT/parse/health"
  wait_for socket.io curl -sf "http://127.0.0.1:$SOCKET_PORT/socket.io/?EIO=4&transport=polling"
  kill -0 "$(cat "$RUN/node.pid")" || { echo "services.sh: node exited, see $RUN/node.log" >&2; exit 1; }

  sed -e "s|DIR|$DIR|g" -e "s|MQTT_PORT|$MQTT_PORT|" "$DIR/mosquitto.conf" >"$RUN/mosquitto.conf"
  mosquitto -c "$RUN/mosquitto.conf" >"$RUN/mosquitto.log" 2>&1 & echo $! >"$RUN/mosquitto.pid"
  wait_for mosquitto port_open "$MQTT_PORT"

  sed -e "s|RUN|$RUN|g" -e "s|RTMP_PORT|$RTMP_PORT|" "$DIR/nginx.conf" >"$RUN/nginx.conf"
  nginx -c "$RUN/nginx.conf" -p "$RUN" -e "$RUN/nginx-error.log"
  wait_for nginx-rtmp port_open "$RTMP_PORT"
  echo "stand-ins up: parse http://127.0.0.1:$PARSE_PORT/parse/ socket.io :$SOCKET_PORT mqtt(tls) :$MQTT_PORT rtmp :$RTMP_PORT"
}

stop() {
  for p in node mosquitto; do
    [ -f "$RUN/$p.pid" ] && kill "$(cat "$RUN/$p.pid")" 2>/dev/null || true; rm -f "$RUN/$p.pid"
  done
  [ -f "$RUN/nginx.pid" ] && nginx -c "$RUN/nginx.conf" -p "$RUN" -e "$RUN/nginx-error.log" -s stop 2>/dev/null || true
  [ -d "$RUN/pg" ] && as_pg "$PG_BIN/pg_ctl" -D "$RUN/pg" -m fast -w stop >/dev/null 2>&1 || true
  echo "stand-ins stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
