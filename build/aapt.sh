#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes go on the class paths) and runs
# aapt once over the app's res and every AAR's res: R classes, resources.ap_ and Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
gen=$t/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/aar/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# raldavik/android/Manifest.java is committed: aapt's copy would be a second one
rm -f "$gen/raldavik/android/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=raldavik.android
PROPS
