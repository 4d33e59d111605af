#!/usr/bin/env bash
# Runs CMD with the stand-in API (server.py) listening on https://127.0.0.1:443, then stops it.
# Certificates, truststore and hosts file go to target/stub-api under the repo root.
# Usage: run.sh CMD [ARGS...]; exits with CMD's status.
set -uo pipefail
[[ $# -gt 0 ]] || { echo "usage: run.sh CMD [ARGS...]" >&2; exit 2; }
here=$(cd "$(dirname "$0")" && pwd)
certs=$(cd "$here/../.." && pwd)/target/stub-api
bash "$here/certs.sh" "$certs" || exit 1

python3 "$here/server.py" --port 443 --certs "$certs" &
server=$!
trap 'kill "$server" 2>/dev/null; wait "$server" 2>/dev/null' EXIT

for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 "$server" 2>/dev/null || { echo "stub API failed to start" >&2; exit 1; }
  sleep 0.1
done
(exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null || { echo "stub API not listening on 443" >&2; exit 1; }

"$@"
