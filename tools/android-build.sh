#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): expands each AAR's classes.jar into target/classes and
# compiles the app's and the AARs' Android resources with Debian's aapt into target/resources.apk,
# with R classes for every package, and writes Robolectric's test_config.properties.
# Usage: android-build.sh <basedir> <target> <generated-sources dir>
set -eu
base=$1 target=$2 gen=$3
cd "$target"
rm -rf aar-res && mkdir -p aar-res classes "$gen"
res=() packages=pl.rendator
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  mkdir -p "aar-res/$name"
  unzip -q -o "$f" classes.jar 'res/*' AndroidManifest.xml -d "aar-res/$name" 2>/dev/null || true
  if [ -f "aar-res/$name/classes.jar" ]; then
    unzip -q -o "aar-res/$name/classes.jar" -d classes -x 'META-INF/*' module-info.class 2>/dev/null || true
  fi
  if [ -d "aar-res/$name/res" ]; then
    res+=(-S "aar-res/$name/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-res/$name/AndroidManifest.xml" | head -1)
  fi
done
# aapt and Debian's framework-res (API 29) know neither <id> tags nor android:lStar (API 31).
find aar-res -path '*/res/*' -name '*.xml' -exec sed -i \
  -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
  -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' {} +
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.apk -J "$gen" --extra-packages "$packages"
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=pl.rendator.rfbenchmarklite\n' \
  "$base/src/main/AndroidManifest.xml" "$target/resources.apk" > test-classes/com/android/tools/test_config.properties
