#!/usr/bin/env bash
# Prepares what the Android Gradle plugin would: copies the sources that the build compiles,
# unpacks the AARs that Maven copied to target/aars (classes onto the class path, res/ to aapt),
# merges the assets, and links the resources with Debian's aapt into target/app.ap_ and the R
# classes the first commit lacks. Run by Maven in generate-sources, from the project's root.
set -euo pipefail
T=target
CAP=node_modules/@capacitor/android/capacitor/src/main
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# The first commit's sources, less those on the out-of-build list (see README).
rm -rf "$T/main-java" && mkdir -p "$T/main-java"
tar -C src/main/java --exclude-from=build/out-of-build.txt -cf - . | tar -C "$T/main-java" -xf -

rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/assets"
res=(-S src/main/res -S "$CAP/res")
packages=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt v1 knows <item type="id"> only, not aapt2's <id name="..."/>.
    find "$dir/res" -path '*values*' -name '*.xml' \
      -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# R classes that the first commit holds (androidx.coordinatorlayout) are not generated again.
extra=$(printf '%s\n' "${packages[@]}" za.co.rallalia.plugins.gallevo.miwayzendriveplugin \
  | grep -vx 'androidx.coordinatorlayout' | sort -u | paste -sd:)

cp -r src/main/assets/. "$CAP/assets/." "$T/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" -A "$T/assets" -J "$T/generated-sources/r" \
  --custom-package com.getcapacitor.android --extra-packages "$extra" -F "$T/app.ap_"
