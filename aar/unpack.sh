#!/bin/bash
# Unpacks each AAR in $1/aars: classes.jar and libs/*.jar into $1/classes; res/ kept for aapt.
# Writes $1/aapt-res (the res folder of each library with resources) and $1/aapt-packages (their packages, for
# --extra-packages).
set -e
target=$1
mkdir -p "$target/classes"
: > "$target/aapt-res"
: > "$target/aapt-packages"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || true
    done
    # The old support library (AndPermission's) clashes with appcompat's resources: classes only.
    case "$name" in com.android.support.*) continue;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know <id name="x"/>.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        echo "$dir/res" >> "$target/aapt-res"
        sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/aapt-packages"
    fi
done
