#!/bin/sh
# The start: builds the MIDlet, starts the portal stand-in on this machine and the MIDlet in
# MicroEmulator's phone window, pointed at it. PORT sets the stand-in's port (default 8080).
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
URL=http://127.0.0.1:$PORT/vboynostream/index.jsp
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
# the emulator's window takes a MIDlet class's attributes only from a JAD without the jar's lines
printf 'MIDlet-Name: VGirl\nMIDlet-Version: 1.0.14\nMIDlet-Vendor: VGirl\nPortal-URL: %s\n' "$URL" > target/start.jad
java -cp "$CP" portal.PortalServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -cp "$CP" org.microemu.app.Main --appclassloader system game.VGirlMIDlet --propertiesjad "$PWD/target/start.jad"
