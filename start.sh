#!/bin/bash
# The start: builds the mod and the stand-in host, then runs the host's launcher on a game folder
# (default ./run); it reads one command a line from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q install -DskipTests
mvn -B -q -f 001_hats dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "001_hats/target/classes:$(cat 001_hats/target/classpath.txt)" host.HostLauncher "${1:-run}"
