#!/usr/bin/env bash
# Builds the MIDlet JAR and opens it in MicroEmulator's window, through its MIDlet class loader.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
export ALSA_CONFIG_PATH="$PWD/stubs/asound.conf"
exec java -cp "target/farter-stubs.jar:stubs:$(cat target/classpath.txt)" org.microemu.app.Main "$@" target/farter.jar
