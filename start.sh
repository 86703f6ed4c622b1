#!/bin/sh
# Starts the app: serves the config host's stand-in (stubs/portal) on loopback, then runs the
# launcher example under Robolectric against it.
set -e
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/portal >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false \
  -Dportal.config=http://127.0.0.1:8765/rc0prod/
