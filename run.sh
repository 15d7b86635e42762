#!/usr/bin/env bash
# Builds the MIDlet JAR and opens it in MicroEmulator's window, through its MIDlet class loader.
# Every phone started here shares one emulated Bluetooth air: BlueCove's EmuServer on
# localhost:$BLUECOVE_EMU_PORT (8090 unless set), started when none is running.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
cp="target/farter-stubs.jar:stubs:$(cat target/classpath.txt)"
port="${BLUECOVE_EMU_PORT:-8090}"
if ! (exec 3<>"/dev/tcp/localhost/$port") 2>/dev/null; then
    nohup java -cp "$cp" -Djava.rmi.server.hostname=localhost com.intel.bluetooth.emu.EmuServer --port "$port" > target/emuserver.log 2>&1 &
    for i in $(seq 50); do (exec 3<>"/dev/tcp/localhost/$port") 2>/dev/null && break; sleep 0.2; done
fi
export ALSA_CONFIG_PATH="$PWD/stubs/asound.conf"
exec java -cp "$cp" -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost \
    -Dbluecove.emu.rmiRegistryPort="$port" org.microemu.app.Main "$@" target/farter.jar
