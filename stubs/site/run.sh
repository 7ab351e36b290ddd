#!/usr/bin/env bash
# Builds and runs the local site stand-in in the foreground on https://127.0.0.1:443 (run as root).
# Extra arguments go to the JVM before the class name, e.g. -Dsite.log=true or -Dsite.port=8443.
set -euo pipefail
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
cd "$ROOT"
rm -rf target/site/classes
mkdir -p target/site/classes
javac -encoding UTF-8 --release 17 -d target/site/classes stubs/site/*.java
bash stubs/site/certs.sh "$ROOT"
exec java -Djava.awt.headless=true -Dsite.root="$ROOT" "$@" -cp target/site/classes site.SiteServer
