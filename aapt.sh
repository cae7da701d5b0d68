#!/bin/bash
# Unpacks each AAR dependency, puts its classes into target/classes and builds R for the app and each library package
# (the resource APK also holds src/main/assets).
set -e
cd "$(dirname "$0")"
out=target/generated-sources/r
mkdir -p $out target/classes
args=(); pkgs=()
for a in target/aars/*.aar; do
  d=target/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../../$a" && if [ -f classes.jar ]; then (cd ../../classes && jar xf "../aar/$(basename "$d")/classes.jar"); fi)
  fi
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# R packages the app's own code imports (one res/ tree; aapt writes the same ids into each R)
pkgs+=(com.gartetor com.elnoren.study.contacts com.elnoren.study.account com.elnoren.reader com.selnevio.recordereditor
  com.elnoren.libhtmleditor com.elnoren.videoplayer net.drarara.pay.lib com.elnoren.reminder com.elnoren.email
  com.elnoren.library com.elnoren.libspeechrecognizer com.elnoren.scan com.elnoren.libdetailview)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $out -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.elnoren.mobile\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
