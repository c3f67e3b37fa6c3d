#!/usr/bin/env bash
# Runs CMD... beside a standalone HBase on localhost:2181. Unless something already listens there,
# starts the real HBase server (mvn exec:java@hbase) with fresh data dirs, logging to
# target/hbase.log, waits until it answers, runs CMD, stops the server it started and exits with
# CMD's status.
set -u
cd "$(dirname "$0")/.."

listening() {
    (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null
}

# Ready once ZooKeeper lists a master and a region server among its ephemeral nodes.
ready() {
    local dump
    dump=$( (exec 3<>/dev/tcp/127.0.0.1/2181 && printf dump >&3 && timeout 3 cat <&3) 2>/dev/null)
    [[ $dump == */hbase/master* && $dump == */hbase/rs/* ]]
}

pid=""
data=""
if ! listening; then
    data=$(mktemp -d "${TMPDIR:-/tmp}/hbase-data.XXXXXX")
    mkdir -p target
    mvn -B -q exec:java@hbase -Dhbase.data="$data" > target/hbase.log 2>&1 &
    pid=$!
    echo "starting HBase (pid $pid, log target/hbase.log)"
    for _ in $(seq 1 600); do
        if ready; then
            break
        fi
        if ! kill -0 "$pid" 2>/dev/null; then
            echo "HBase did not start; see target/hbase.log" >&2
            exit 1
        fi
        sleep 1
    done
    # The master is up before it has assigned hbase:meta; give it a moment.
    sleep 5
fi

"$@"
status=$?

if [ -n "$pid" ]; then
    kill "$pid" 2>/dev/null
    for _ in $(seq 1 30); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 1
    done
    kill -9 "$pid" 2>/dev/null
    wait "$pid" 2>/dev/null
    rm -rf "$data"
fi
exit $status
