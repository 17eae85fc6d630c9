#!/usr/bin/env bash
# Build step: unpacks each AAR, puts its classes on the class path, compiles the app's
# resources with the AARs' by aapt, makes R for every package, and shows Robolectric the result.
set -euo pipefail
aars=$1 out=$2 gen=$3 classes=$4
main=src/main
res=() pkgs=(app.box.main com.dralerio.weappimpl com.lannevel.adx.sdk com.mdad.sdk.mduisdk)
mkdir -p "$gen" "$classes/com/android/tools"
for aar in "$aars"/*.aar; do
    d=${aar%.aar}/
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    for jar in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" || [ $? -eq 1 ]; }
    done
    if [ -d "$d"res ]; then
        res+=(-S "$d"res)
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
    fi
done
assets=()
[ -d $main/assets ] && assets=(-A $main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M $main/AndroidManifest.xml -S $main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=c.l.a\n' \
    "$out/resources.ap_" "$PWD/$main/AndroidManifest.xml" > "$classes/com/android/tools/test_config.properties"
