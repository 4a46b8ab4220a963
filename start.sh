#!/usr/bin/env bash
# The start (see README): runs example/Start.java, the stand-in server and client with the mod, in the
# game directory run/. Usage: ./start.sh [USERNAME PASSWORD]; WITH_OPTIONAL_MODS=1 ./start.sh ... adds
# the LuckPerms and PacketEvents stand-ins to the class path.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cp="$here/target/gravisauth-1.0.0.jar:$(cat "$here/target/classpath.txt")"
if [ -n "${WITH_OPTIONAL_MODS:-}" ]; then
    cp="$cp:$here/stubs/luckperms/target/luckperms-1.0.jar:$here/stubs/packetevents/target/packetevents-1.0.jar"
fi
mkdir -p "$here/run"
exec java -javaagent:"$here/stubs/host/target/host-1.0.jar" -Dstubs.gameDir="$here/run" -cp "$cp" \
    "$here/example/Start.java" "$@"
