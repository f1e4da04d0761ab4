#!/bin/bash
# Starts and stops the stand-in for the app's servers (stubs/server/server.py; see its top comment).
#   bash stubs/server/run.sh start     start in the background (if not running), wait until it answers
#   bash stubs/server/run.sh stop      stop it and take the literal IPs off the loopback device; also
#                                      stop the servers of the test forks (fork/bin/java) and their namespaces
#   bash stubs/server/run.sh restart | status
# Needs ports 80/443 (root) and, for the literal IPs the code names (stubs/server/ips),
# `ip addr add IP/32 dev lo`; where that can't be done it says so and stops (exit 1), so that no run
# calls the real address.
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
OUT="${STUB_OUT:-$ROOT/target/stub-server}"
PIDFILE="$OUT/server.pid"
LOG="$OUT/server.log"
IPS=$(sed 's/#.*//' "$HERE/ips" | tr -s ' \t' '\n' | grep -v '^$')

answers() {
    python3 - <<'PY' 2>/dev/null
import urllib.request, sys
try:
    r = urllib.request.urlopen('http://127.0.0.1:80/__stub__/ping', timeout=2).read()
    sys.exit(0 if r == b'pong' else 1)
except Exception:
    sys.exit(1)
PY
}

running() {
    [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null
}

add_ips() {
    for ip in $IPS; do
        ip -o addr show dev lo | grep -q " $ip/" && continue
        if ! ip addr add "$ip/32" dev lo 2>/dev/null; then
            echo "stub server: cannot put $ip on the loopback device (ip addr add $ip/32 dev lo failed);" \
                 "not starting, a run would call the real $ip" >&2
            return 1
        fi
    done
}

del_ips() {
    for ip in $IPS; do
        ip -o addr show dev lo | grep -q " $ip/" && ip addr del "$ip/32" dev lo 2>/dev/null
    done
}

start() {
    mkdir -p "$OUT"
    add_ips || return 1
    if answers; then
        echo "stub server: already answering"
        return 0
    fi
    rm -f "$PIDFILE"
    # its own session, so that it outlives the test JVM or shell that started it; it writes its pid
    setsid nohup python3 "$HERE/server.py" >>"$LOG" 2>&1 </dev/null &
    for _ in $(seq 1 300); do
        if answers; then
            echo "stub server: answering (pid $(cat "$PIDFILE"), log $LOG)"
            return 0
        fi
        [ -f "$PIDFILE" ] && ! running && break
        sleep 0.2
    done
    echo "stub server: did not start; last lines of $LOG:" >&2
    tail -20 "$LOG" >&2
    return 1
}

stop() {
    if running; then
        pid=$(cat "$PIDFILE")
        kill "$pid"
        for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
        echo "stub server: stopped"
    else
        echo "stub server: not running (from $PIDFILE)"
    fi
    rm -f "$PIDFILE"
    del_ips
    for f in "$OUT"/fork*/server.pid; do
        [ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null && rm -f "$f"
    done
    for ns in $(ip netns list | grep -o "^alrovia-$(printf '%s' "$ROOT" | cksum | cut -d' ' -f1)-[0-9]*"); do
        ip netns del "$ns"
    done
}

case "$1" in
    start) start ;;
    stop) stop ;;
    restart) stop; start ;;
    status) if answers; then echo "stub server: answering"; else echo "stub server: not answering"; exit 1; fi ;;
    *) echo "usage: $0 start|stop|restart|status" >&2; exit 2 ;;
esac
