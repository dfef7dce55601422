#!/usr/bin/env bash
# Does for the build what Maven can't: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (their classes into target/classes, those of test-only AARs into target/test-classes), runs aapt over the app's and the AARs' resources
# to make R and target/app.ap_, and tells Robolectric where those resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
pkgs=com.zalvilor.highplayer
for aar in "$t"/aar/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  rm -rf "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    # exit code 11: the jar has no META-INF to leave out
    unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$t/classes" || [ $? -eq 11 ]
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go to target/test-classes
for aar in "$t"/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] && continue
  d="$t/aar-x/$(basename "$aar" .aar)"
  rm -rf "$d"
  unzip -q -o "$aar" classes.jar -d "$d"
  unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$t/test-classes" || [ $? -eq 11 ]
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_" --extra-packages "$pkgs"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zalvilor.videoplayer.you.media
PROPS
