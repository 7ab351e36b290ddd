#!/usr/bin/env bash
# Makes, in <project root>/target/site/ (root = $1, else the current directory), what the local site
# stand-in and the JVMs that talk to it need; idempotent, nothing here is a secret:
#   site.p12   key store of the server: a self-signed certificate for every host name below
#   site.pem   that certificate (for curl --cacert)
#   trust.p12  trust store holding it   (-Djavax.net.ssl.trustStore=..., password below)
#   hosts      every host name -> 127.0.0.1   (-Djdk.net.hosts.file=...)
set -euo pipefail
ROOT="$(cd "${1:-.}" && pwd)"
OUT="$ROOT/target/site"
PASS=changeit
HOSTS=(pikabu.ru www.pikabu.ru m.pikabu.ru cs.pikabu.ru play.google.com)
mkdir -p "$OUT"
SAN="$(printf 'dns:%s,' "${HOSTS[@]}")"
SAN="${SAN%,}"
if [ ! -f "$OUT/site.p12" ] || [ ! -f "$OUT/trust.p12" ] || [ "$(cat "$OUT/san.txt" 2>/dev/null)" != "$SAN" ]; then
  rm -f "$OUT/site.p12" "$OUT/trust.p12" "$OUT/site.pem"
  keytool -genkeypair -noprompt -alias site -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=pikabu.ru, O=Local site stand-in" -ext "SAN=$SAN" \
    -keystore "$OUT/site.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" >/dev/null
  keytool -exportcert -rfc -alias site -keystore "$OUT/site.p12" -storepass "$PASS" -file "$OUT/site.pem" >/dev/null
  keytool -importcert -noprompt -alias site -file "$OUT/site.pem" \
    -keystore "$OUT/trust.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null
  echo "$SAN" > "$OUT/san.txt"
fi
# With jdk.net.hosts.file set, the JVM resolves names from this file only, so localhost is listed too.
{ echo "127.0.0.1 localhost"; for h in "${HOSTS[@]}"; do echo "127.0.0.1 $h"; done; } > "$OUT/hosts"
echo "certs.sh: $OUT/{site.p12,trust.p12,site.pem,hosts} ready"
