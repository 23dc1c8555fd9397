#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (main AARs into target/classes, test-only ones into target/test-classes), and runs Debian's
# aapt to make R for the app, for com.dalnorix.library.uygur and for each AAR with resources,
# linking them into target/resources.ap_ for Robolectric (com/android/tools/test_config.properties).
# Usage: build/android.sh <framework-res.apk>   (run by Maven in generate-sources)
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
work=$target/aar/unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=com.dalnorix.library.uygur
for aar in "$target"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; fi
  if [ -f "$target/aar/main/$name.aar" ]; then classes=$target/classes; else classes=$target/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$classes" || [ $? -eq 11 ]; }
  done
  if [ -f "$target/aar/main/$name.aar" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$pkg
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$packages" \
  -I "$framework" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valsarex.kanku
PROPS
