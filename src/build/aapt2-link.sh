#!/usr/bin/env bash
# Compiles and links the Android resources with Debian's aapt2:
#   every AAR's res/ (target/aar/*.aar) + src/main/res  ->  target/aapt2/resources.ap_ (the resource apk Robolectric loads)
#   R.java for the app package, for il.co.calrivia and the other packages the code imports R from,
#   and for every AAR's package                          ->  target/generated-sources/r
# usage: aapt2-link.sh <basedir> <builddir>
set -euo pipefail
BASE=$1; OUT=$2; MIN_SDK=23; TARGET_SDK=35
APP_PKG=il.co.calrivia.mcdonalds
OWN_PKGS=il.co.calrivia:com.renvavan.appratingsdk_android:com.renvavan.googlepayandroid
AAPT2=${AAPT2:-/usr/lib/android-sdk/build-tools/debian/aapt2}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
W=$OUT/aapt2; GEN=$OUT/generated-sources/r
mkdir -p "$W/lib" "$W/flat"
# stand-in "android" package with the API 30-35 symbols API 29 lacks, at their API 35 ids (gen-android-extra.py)
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$W/android-extra-manifest.xml"
"$AAPT2" compile --dir "$BASE/src/build/android-extra-res" -o "$W/android-extra.flata"
"$AAPT2" link --manifest "$W/android-extra-manifest.xml" -o "$W/android-extra.apk" "$W/android-extra.flata"
pkgs=(); overlays=()
for aar in $(ls "$OUT"/aar/*.aar | sort); do
  n=$(basename "$aar" .aar); d=$W/lib/$n
  if [ ! -e "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qq -o "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    if grep -rqs '<macro' "$d/res"; then python3 "$BASE/src/build/expand-macros.py" "$d/res"; fi
    touch "$d/.done"
  fi
  [ -d "$d/res" ] || continue
  [ -n "$(find "$d/res" -type f -print -quit)" ] || continue
  flat=$W/flat/$n.flata
  if [ ! -e "$flat" ] || [ "$d/.done" -nt "$flat" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$flat"
  fi
  overlays+=(-R "$flat")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# the app's own res last: later overlays win
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$W/flat/app.flata"
overlays+=(-R "$W/flat/app.flata")
extra=$( (printf '%s\n' "${pkgs[@]}"; echo "$OWN_PKGS" | tr : '\n') | grep -vx "$APP_PKG" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
# the app's assets (src/main/assets: fonts/...) go into the resource apk, where Robolectric's AssetManager reads them
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
"$AAPT2" link -I "$FW" -I "$W/android-extra.apk" \
  --manifest "$BASE/src/main/AndroidManifest.xml" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  --auto-add-overlay "${overlays[@]}" "${assets[@]}" \
  --java "$GEN" --extra-packages "$extra" \
  --output-text-symbols "$W/R.txt" \
  -o "$W/resources.ap_"
# Robolectric's build-system config (read from the test class path as com/android/tools/test_config.properties)
mkdir -p "$OUT/test-config/com/android/tools"
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$W/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
PROPS
echo "aapt2: linked ${#pkgs[@]} library packages -> $W/resources.ap_"
python3 "$BASE/src/build/pin-ids.py" "$BASE" "$W/R.txt" --check
