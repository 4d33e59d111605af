#!/usr/bin/env bash
# Makes, once, what the stand-in API (server.py) and a JVM client need to talk TLS on the app's hosts:
#   DIR/server.crt, DIR/server.key  self-signed certificate whose SAN lists every API host
#   DIR/truststore.jks              that certificate, store password "changeit"
#   DIR/hosts                       each host -> 127.0.0.1 (for java -Djdk.net.hosts.file=DIR/hosts)
# Usage: certs.sh DIR
set -euo pipefail
dir=${1:?usage: certs.sh DIR}
hosts=(api.example api.portal.example api.rosterapp.example calendar-api.example shiftplanner.example
       events.example api.shiftplanner.example paycalc.example staging.example images.example)

if [[ -f $dir/server.crt && -f $dir/server.key && -f $dir/truststore.jks && -f $dir/hosts ]]; then
  exit 0
fi
mkdir -p "$dir"
rm -f "$dir/truststore.jks"

san=$(printf 'DNS:%s,' "${hosts[@]}")
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api.example" \
  -addext "subjectAltName=${san}DNS:localhost,IP:127.0.0.1" \
  -keyout "$dir/server.key" -out "$dir/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias stub-api -file "$dir/server.crt" \
  -keystore "$dir/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
printf '127.0.0.1 %s\n' "${hosts[@]}" > "$dir/hosts"
