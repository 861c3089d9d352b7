#!/bin/bash
# generate-sources step, after maven-dependency-plugin copied every AAR to target/aars/:
#  1. each AAR's classes.jar (+ libs/*.jar) -> target/classes, so kotlinc, javac and surefire see it
#  2. aapt (Debian, v10): R.java for the app, its library package (com.sysarel.zhongtian), the IM
#     stand-in's package (io.rong.imkit) and every AAR package + the binary resource apk
#  3. com/android/tools/test_config.properties, read by Robolectric in binary-resources mode
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target M=$PWD/src/main/AndroidManifest.xml
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=() P=(com.sysarel.zhongtian io.rong.imkit)
for a in "$T"/aars/*.aar; do
  d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(pkg "$d/AndroidManifest.xml")")
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -M "$M" -S src/main/res "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the app's own Manifest class (its permission names) is hand-written in src/main/java
find "$T/generated-sources/r" -name Manifest.java -delete
printf '%s\n' "android_merged_manifest=$M" "android_resource_apk=$T/resources.ap_" \
  "android_custom_package=$(pkg "$M")" > "$T/test-classes/com/android/tools/test_config.properties"
