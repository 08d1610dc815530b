#!/usr/bin/env bash
# Starts the stand-in server from stubs/ and runs the example game against it under Robolectric.
# Usage: bash example/run.sh [port]   (default 8765; the server listens on 127.0.0.1 only)
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8765}
mvn -B -q test-compile
java -cp target/test-classes standin.StandInServer "$port" example-secret &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do (echo > /dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.1; done
sleep 1; kill -0 "$server"   # our server must still be up (the port may have been taken)
mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false -Dexample.server=http://127.0.0.1:"$port" \
    | grep -E '^\[example\]|cloud peer|Tests run:|FAIL|ERROR' 
