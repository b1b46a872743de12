#!/usr/bin/env bash
# Builds MobiViewer, starts the stand-in server (stubs/) and opens the MIDlet in MicroEmulator's
# window. Needs a display: on a machine without one, run it under Xvfb (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.classpath
java stubs/StubServer.java 8089 stubs/content.xml target/j2meError.log &
server=$!
trap 'kill $server' EXIT
java -cp "$(cat target/emulator.classpath)" org.microemu.app.Main target/mobiviewer.jar
