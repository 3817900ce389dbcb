#!/usr/bin/env bash
# Runs a command with the backend stand-in (stubs/Backend.java) up, then stops the stand-in:
#   stubs/run.sh mvn test
# Makes the stand-in's self-signed certificate for the https hosts first (stub.p12, its key, and
# trust.p12, the trust store that pom.xml gives the app's JVM); neither is committed.
set -u
cd "$(dirname "$0")/.."
if [ ! -f stubs/trust.p12 ]; then
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=sales-backend.example \
    -ext SAN=dns:sales-backend.example,dns:billing-host.example,dns:billing-api.example,dns:sales.example,dns:stock-server.example \
    -keystore stubs/stub.p12 -storetype PKCS12 -storepass stubpass 2>/dev/null &&
  keytool -exportcert -alias backend -keystore stubs/stub.p12 -storepass stubpass -file stubs/backend.cer 2>/dev/null &&
  keytool -importcert -noprompt -alias backend -file stubs/backend.cer -keystore stubs/trust.p12 -storetype PKCS12 \
    -storepass stubpass 2>/dev/null && rm stubs/backend.cer || exit 1
fi
java stubs/Backend.java stubs/stub.p12 stubpass > stubs/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
for _ in $(seq 150); do
  grep -q "stand-in up" stubs/backend.log && break
  kill -0 $backend 2>/dev/null || { cat stubs/backend.log; exit 1; }
  sleep 0.2
done
"$@"
