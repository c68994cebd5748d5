#!/bin/sh
# Called by Maven in generate-sources: android-res.sh <build dir> <app package> <framework-res.apk> <extra R packages>
# 0. copies src/main/java and stubs/ to <build dir>/src less the files listed in compile-excludes.txt,
# 1. unpacks every AAR that maven-dependency-plugin copied to <build dir>/aars
#    (classes.jar + libs/*.jar go into <build dir>/classes, res/ stays per AAR),
# 2. runs aapt v1: R.java (into <build dir>/src) for the app, the extra packages and every AAR package
#    with resources, and a binary resources apk <build dir>/resources.ap_,
# 3. writes com/android/tools/test_config.properties for Robolectric.
set -eu
cd "$(dirname "$0")"; T=$(cd "$1" && pwd); PKG=$2; FW=$3; EXTRA=${4:-}
rm -rf "$T/aar" "$T/src"
cp -rp src/main/java "$T/src"
if [ -d stubs ]; then cp -rp stubs/. "$T/src/"; fi
if [ -f compile-excludes.txt ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' compile-excludes.txt | while read -r f; do
    if [ -n "$f" ]; then (cd "$T/src" && rm -rf $f); fi
  done
fi
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"
RES=""
for a in "$T"/aars/*.aar; do
  [ -f "$a" ] || continue
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'
  done
  # the old support library (needed by ARouter's bytecode) carries the same resources as androidx.core:
  # only its classes are used
  case "$a" in */com.android.support.*) continue ;; esac
  if [ -d "$d/res" ]; then
    # aapt v1 knows no <id name=".."/>, no android:lStar (framework-res is API 29) and refuses a
    # format on a framework attr inside declare-styleable
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|g' \
      -e '/<attr name="android:lStar"\/>/d' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' {} +
    RES="$RES -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    EXTRA="$EXTRA:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
EXTRA=${EXTRA#:}
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -I "$FW" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -J "$T/src" ${EXTRA:+--extra-packages $EXTRA} \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=$PKG
EOP
