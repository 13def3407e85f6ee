#!/bin/bash
# STAND-IN for the network switches (the real devices can't be had here): Debian's snmpsim serves
# the .snmprec data of each folder of stubs/snmp/ from its own loopback address, 127.0.0.1 for
# sw-core, 127.0.0.2 for sw-access-1, 127.0.0.3 for sw-access-2, all on the same UDP port.
# v1/v2c community "public"; v3 user "scanner", SHA "authpass123", AES "privpass123".
# Usage: stubs/snmp-devices.sh [port, 1161 by default]; the devices run until it is stopped.
cd "$(dirname "$0")/snmp"
PORT=${1:-1161}
CACHE=$(mktemp -d)
# A copy under /tmp stays readable once snmpsimd runs as nobody.
cp -r . "$CACHE/data"
chmod -R a+rwX "$CACHE"
USER_OPTS=()
if [ "$(id -u)" = 0 ]; then
  USER_OPTS=(--process-user=nobody --process-group=nogroup)
fi
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$CACHE"' EXIT
i=1
for device in sw-core sw-access-1 sw-access-2; do
  snmpsimd --data-dir="$CACHE/data/$device" --cache-dir="$CACHE/$device" \
    --agent-udpv4-endpoint=127.0.0.$i:$PORT \
    --v3-user=scanner --v3-auth-key=authpass123 --v3-auth-proto=SHA \
    --v3-priv-key=privpass123 --v3-priv-proto=AES \
    --logging-method=null "${USER_OPTS[@]}" &
  i=$((i + 1))
done
wait
