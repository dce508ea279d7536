#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aars (app) and target/test-aars (tests), puts their classes on the class paths, and links
# the resources with aapt2 into target/resources.ap_ and the R classes of the app and its libraries.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk
target=$PWD/target
rm -rf "$target/aar" "$target/aapt" "$target/generated-sources/r"
mkdir -p "$target/aapt" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # $1: folder of AARs, $2: where their classes go
    for aar in "$1"/*.aar; do
        dir=$target/aar/$(basename "$aar" .aar)
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$target/aapt/$(basename "$dir").zip"
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
packages=()
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

aapt2 compile --dir src/main/res -o "$target/aapt-app.zip"
libraries=()
for zip in "$target"/aapt/*.zip; do libraries+=(-R "$zip"); done
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
    --java "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --auto-add-overlay --warn-manifest-validation "${libraries[@]}" -R "$target/aapt-app.zip"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.brasalix.statussaverforwhatsapp
PROPERTIES
