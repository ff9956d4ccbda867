#!/bin/bash
# Compiles src/main/res with the AARs' res (listed by ../aar/unpack.sh): R.java for the app and each
# library package, and the resources .ap_ that Robolectric loads (test_config.properties).
set -e
top=$(cd "$1" && pwd)
target=$2
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
args=(-S "$top/src/main/res")
while read -r dir; do args+=(-S "$dir"); done < "$top/aar/target/aapt-res"
[ -d "$top/src/main/assets" ] && args+=(-A "$top/src/main/assets")
packages=$(sort -u "$top/aar/target/aapt-packages" | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$gen" -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<END
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.dalvonix.guangliyongjing
END
