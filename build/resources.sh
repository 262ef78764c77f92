#!/bin/bash
# Unpacks every AAR the build depends on (classes into target/classes, resources beside them)
# and runs aapt once: the resource APK for Robolectric and the R classes of the app and each AAR.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(); PKGS=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    # unzip exits 11 when a jar has no META-INF to leave out
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -q -o "$j" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $T/assets
aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
