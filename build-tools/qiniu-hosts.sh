#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-test-resources). Qiniu's served SDK uploads over HTTPS to
# Qiniu's own hosts, which can't be had; the backend stand-in answers for them on 127.0.0.1:443. This makes, in
# target/qiniu/:
#   hosts       this machine's /etc/hosts plus Qiniu's zone-query and upload hosts on 127.0.0.1 (the test JVM's
#               -Djdk.net.hosts.file; other names resolve as the machine's hosts file says, or not at all)
#   server.p12  a self-signed key and certificate for *.qbox.me and *.qiniup.com (the stand-in's javax.net.ssl.keyStore)
#   trust.p12   that certificate alone (the test JVM's javax.net.ssl.trustStore)
set -euo pipefail
OUT=${1:?build dir}/qiniu; PASS=standin
mkdir -p "$OUT"
{ cat /etc/hosts 2>/dev/null || echo "127.0.0.1 localhost"; echo "127.0.0.1 uc.qbox.me upload.qiniup.com up.qiniup.com"; } > "$OUT/hosts"
[ -f "$OUT/trust.p12" ] && exit 0
rm -f "$OUT/server.p12" "$OUT/server.crt"
keytool -genkeypair -keystore "$OUT/server.p12" -storetype PKCS12 -storepass $PASS -alias qiniu -keyalg RSA -keysize 2048 \
  -validity 3650 -dname "CN=uc.qbox.me" -ext "SAN=dns:*.qbox.me,dns:*.qiniup.com" -noprompt 2>/dev/null
keytool -exportcert -keystore "$OUT/server.p12" -storepass $PASS -alias qiniu -file "$OUT/server.crt" 2>/dev/null
keytool -importcert -keystore "$OUT/trust.p12" -storetype PKCS12 -storepass $PASS -alias qiniu -file "$OUT/server.crt" -noprompt 2>/dev/null
