#!/bin/bash
# Stand-in TLS setup for the app's servers: makes the self-signed key of the stub server (stubs/server/StubServer.java)
# for every host name in stubs/server/hosts, and a trust store holding its certificate for the JVM
# (-Djavax.net.ssl.trustStore). Usage: make-keystore.sh TARGET_DIR. Does nothing when both files exist.
set -euo pipefail
dir="${1:?usage: make-keystore.sh TARGET_DIR}"
mkdir -p "$dir"
keystore="$dir/stub-keystore.jks"
truststore="$dir/stub-truststore.jks"
[ -f "$keystore" ] && [ -f "$truststore" ] && exit 0
rm -f "$keystore" "$truststore" "$dir/stub.cer"
hosts="services.example qa-services.example dev-services.example demo-services.example whitelabelservices.example
images.example api.example probe.example feeds.example streams.example ads.example localhost"
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -keystore "$keystore" -storetype JKS \
  -storepass changeit -keypass changeit -dname CN=services.example -ext "SAN=${san%,}" -validity 3650
keytool -exportcert -alias stub -keystore "$keystore" -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -keystore "$truststore" -storetype JKS -storepass changeit
rm -f "$dir/stub.cer"
