#!/bin/bash
# The start: builds the mod and the stand-in host, then runs the host's launcher on a game folder
# (default ./run); it reads one command a line from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q install -DskipTests
mvn -B -q -f hats dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "hats/target/classes:$(cat hats/target/classpath.txt)" host.HostLauncher "${1:-run}"
