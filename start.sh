#!/bin/bash
# Start command: builds, then runs the app under Robolectric against the stub server and acts as the user.
# Usage: ./start.sh "tap:<text>" "type:<text>" back "wait:<seconds>" background foreground ...
# After each action it prints the texts on screen and saves app/target/start/NN.png.
cd "$(dirname "$0")"
export START_ACTIONS="$(printf '%s\n' "$@")"
log=/tmp/belrovex-start.log
rm -rf app/target/start
mvn -B test -Dtest=StartDriver -Dsurefire.failIfNoSpecifiedTests=false > "$log" 2>&1
rc=$?
cat app/target/start/screens.txt 2>/dev/null
[ $rc = 0 ] || { grep -E '^\[ERROR\]|Exception' "$log" | head -20; echo "start failed (exit $rc); full log: $log"; }
exit $rc
