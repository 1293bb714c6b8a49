#!/bin/bash
# Starts the app here: the web-service replacement from stubs/ on loopback, then the launcher
# activity under Robolectric (src/test/java/com/elvanix/rkgroup/StartApp.java), which prints the
# screen's texts and writes screenshots to target/.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8085}
mvn -q test-compile
java -cp target/classes stubs.WebService "$PORT" stubs/webservice-data.txt &
SERVICE=$!
trap 'kill $SERVICE' EXIT
mvn -q surefire:test -Dtest=StartApp -Drkgroup.soap.address="http://127.0.0.1:$PORT/webservice.asmx"
