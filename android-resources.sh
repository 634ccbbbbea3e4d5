#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes on the class path, then builds the R
# classes and the resource APK with Debian's aapt, and tells Robolectric where they are.
set -eu
cd "$(dirname "$0")"
top=$PWD
classes=target/classes
gen=target/generated-sources/r
mkdir -p "$gen" "$classes/com/android/tools"
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
cat > "$classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=selletor.mydeviceinfo
PROPERTIES
