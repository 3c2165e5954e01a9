#!/bin/bash
# Called by Maven (antrun, generate-sources) after maven-dependency-plugin copied every AAR to
# target/aar-files/ (test-scope androidx.test AARs to target/aar-files-test/).
#  1. unzip the AARs to target/aars/<g.a-v>/; their classes.jar (+ libs/*.jar) into target/classes
#     (test ones into target/test-classes): javac, kotlinc and surefire all see target/classes
#  2. merged AndroidManifest (merge-manifest.py) and one merged res dir (merge-res.py) for old aapt
#  3. aapt: app R.java + R.txt + binary resource APK target/app.ap_; gen-r.py: library R classes
#  4. com/android/tools/test_config.properties in target/test-classes: Robolectric 4.18.1 reads
#     android_merged_manifest, android_resource_apk, android_custom_package from it
# Re-run from scratch after a dependency change: mvn clean (the unzip step is stamped).
set -euo pipefail
BASE=${1:?basedir}
T=${2:-$BASE/target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# unzip AARs (copied by maven-dependency-plugin) once
stamp=$T/aars/.classes-unpacked
if [ ! -f "$stamp" ]; then
  rm -rf "$T/aars" "$T/aars-test"; mkdir -p "$T/aars" "$T/aars-test"
  for f in "$T"/aar-files/*.aar; do unzip -qo "$f" -d "$T/aars/$(basename "$f" .aar)"; done
  for f in "$T"/aar-files-test/*.aar; do [ -f "$f" ] && unzip -qo "$f" -d "$T/aars-test/$(basename "$f" .aar)"; done
  for d in "$T"/aars/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF'; done
  done
  for d in "$T"/aars-test/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/MANIFEST.MF'
  done
  touch "$stamp"
fi

# AAR res dirs in priority order (material, appcompat, then the rest)
RES=()
for d in "$T"/aars/com.google.android.material.* "$T"/aars/androidx.appcompat.* "$T"/aars/*; do
  d=${d%/}
  [[ " ${RES[*]} " == *" $d/res "* ]] && continue
  [ -d "$d/res" ] && RES+=("$d/res")
done

# merged manifest (library activities/services/providers/meta-data, e.g. Firebase's component registrars)
python3 "$BASE/tools/merge-manifest.py" "$BASE/src/main/AndroidManifest.xml" "$T/merged-manifest/AndroidManifest.xml" "${RES[@]%/res}" "$T"/aars/*
MANIFEST=$T/merged-manifest/AndroidManifest.xml

# one merged res dir that old aapt accepts (see merge-res.py)
# names of the resources the API-29 framework-res.apk knows (android:type/name)
aapt dump resources "$FW" | grep 'spec resource' | awk '{print $4}' | sed 's/:$//' | grep -v '\^' | sort -u > "$T/fw-resources.txt"
python3 "$BASE/tools/merge-res.py" "$T/merged-res" "$T/fw-resources.txt" "$BASE/src/main/res" "${RES[@]}"

mkdir -p "$T/merged-assets"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/merged-assets/"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -S "$T/merged-res" \
  -A "$T/merged-assets" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  --output-text-symbols "$T" \
  -F "$T/app.ap_"
# library R classes (only their own R.txt symbols, app's values), like AGP
python3 "$BASE/tools/gen-r.py" "$T/R.txt" "$T/generated-sources/r" "$BASE/src/main/java" "${RES[@]%/res}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
PROPS
