#!/usr/bin/env bash
# Unpacks the aar dependencies and runs aapt over the app's and the libraries' resources (makes R); makes the stub
# server's TLS key.
set -euo pipefail
target=$1; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for apklib in "$target"/apklib/*.apklib; do
    dir="$target/apklib/$(basename "$apklib" .apklib | sed 's/-[0-9.]*$//')"
    [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && jar xf "$apklib" && rm -rf libs); }
    res+=(-S "$dir/res")
done
pkgs+=(com.viewpagerindicator)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$extra" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.telrevio
PROPS
# The stub server's TLS key, a self-signed certificate for 127.0.0.1 made on this machine (never committed): its key
# store, the certificate as PEM (for curl --cacert) and a trust store holding it alone (the tests' and the start's).
keys=$target/stub-server.p12; trust=$target/stub-trust.p12
if [ ! -f "$keys" ]; then
    rm -f "$trust"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1 \
        -storetype PKCS12 -keystore "$keys" -storepass stubserver
fi
if [ ! -f "$trust" ]; then
    keytool -exportcert -rfc -alias stub -keystore "$keys" -storepass stubserver -file "$target/stub-server.pem"
    keytool -importcert -noprompt -alias stub -file "$target/stub-server.pem" -storetype PKCS12 -keystore "$trust" \
        -storepass stubserver
fi
