#!/usr/bin/env bash
# Called by Maven (generate-sources) in the build folder: unpacks the AARs that Maven copied to
# aars/, puts their classes in classes/, compiles the app's resources with theirs into R and
# app.ap_ with Debian's aapt, and tells Robolectric where they are.
# Arguments: project folder, framework-res.apk.
set -e
base=$1
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
for a in aars/*.aar; do
    n=$(basename "$a" .aar)
    if [ ! -d "aar/$n" ]; then
        mkdir -p "aar/$n"; unzip -q -o "$a" -d "aar/$n"
        if [ -f "aar/$n/classes.jar" ]; then unzip -q -o "aar/$n/classes.jar" -d classes -x 'META-INF/*'; fi
    fi
done
res=(); pkgs=''
for d in aar/*; do
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done
assets=(); if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "${pkgs#:}" "${assets[@]}" -I "$2" -J generated-sources/r -F app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.branelor.slideshowmaker.movie.movieslideshowmaker\n' \
    "$PWD/app.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
