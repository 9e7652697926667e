#!/bin/sh
# Starts the two test SNMP agents (Debian's snmpd) in the background and waits until they answer:
#   snmpd-cisco.conf  on 127.0.0.1:161
#   snmpd-other.conf  on 127.0.0.1:1161 and 127.0.0.2:161
# Needs root (port 161) and `apt-get install snmpd`. An agent of this script that already
# answers is left running. State (pid files, logs, persistent data) goes to $SNMPD_STATE_DIR.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
STATE=${SNMPD_STATE_DIR:-/tmp/netutils-snmpd}
mkdir -p "$STATE"

answers() { # host:port
    if command -v snmpget >/dev/null 2>&1; then
        snmpget -v2c -c public -t 1 -r 0 "$1" .1.3.6.1.2.1.1.2.0 >/dev/null 2>&1
    else # without the snmp tools: the agent has bound its UDP port
        port=$(printf '%04X' "${1#*:}")
        grep -q "^ *[0-9]*: 0100007F:$port " /proc/net/udp
    fi
}

# The package's own agent listens on 127.0.0.1:161 after installation: stop that service.
if ! [ -f "$STATE/cisco.pid" ] && command -v service >/dev/null 2>&1; then
    service snmpd stop >/dev/null 2>&1 || true
fi

start() { # name address-to-check
    if [ -f "$STATE/$1.pid" ] && kill -0 "$(cat "$STATE/$1.pid")" 2>/dev/null && answers "$2"; then
        return 0
    fi
    mkdir -p "$STATE/$1"
    SNMP_PERSISTENT_DIR="$STATE/$1" /usr/sbin/snmpd -C -c "$HERE/snmpd-$1.conf" -I -smux \
        -p "$STATE/$1.pid" -Lf "$STATE/$1.log"
    i=0
    until answers "$2"; do
        i=$((i + 1))
        if [ $i -ge 20 ]; then
            echo "snmpd ($1) does not answer on $2, see $STATE/$1.log" >&2
            exit 1
        fi
        sleep 0.5
    done
}

start cisco 127.0.0.1:161
start other 127.0.0.1:1161
echo "snmpd answers on 127.0.0.1:161, 127.0.0.1:1161 and 127.0.0.2:161"
