#!/usr/bin/env bash
# Takes what Maven leaves out of an Android build: the classes and resources of each AAR, then links the app's
# resources with Debian's aapt into R classes (the app's, the library modules' and each AAR's) and the resource
# apk that Robolectric loads.  Called by Maven (generate-sources) as: aar.sh <build dir> <aar dir> <project dir>
set -euo pipefail
out=$1; aars=$2; top=$3
framework=/usr/share/android-framework-res/framework-res.apk
classes=$out/classes; gen=$out/generated-sources/r; work=$out/aar
mkdir -p "$classes" "$gen" "$work" "$out/test-classes/com/android/tools"
# packages whose code uses an R of its own (they were library modules)
pkgs=com.jaltatec.library.ble:com.jaltatec.library.utils:com.jaltatec.library.view:org.hh.cameraremote:org.achartengine.chartdemo.demo
resargs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resargs+=(-S "$dir/res"); fi
    [ -n "$pkg" ] && pkgs=$pkgs:$pkg
done
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${resargs[@]}" "${assets[@]}" -I "$framework" --extra-packages "$pkgs" \
    -F "$out/resources.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.jaltatec.blesports
PROPS
