#!/usr/bin/env bash
# Unpacks the support-library AARs, links the resources with Debian's aapt into R classes,
# turns the .aidl files into Java, and tells Robolectric where the linked resources are.
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/generated-sources/aidl" "$out/test-classes/com/android/tools" "$out/aar-x"
res_args=(); pkgs=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/aar-x/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; fi
  if [ -f "$dir/classes.jar" ]; then (cd "$out/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' >/dev/null 2>&1 || true); fi
  for j in "$dir"/libs/*.jar; do if [ -f "$j" ]; then (cd "$out/classes" && unzip -q -o "$j" -x 'META-INF/*' >/dev/null 2>&1 || true); fi; done
  # amplitude's own screens (event explorer) are not used; old aapt can't read their layouts
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$name" != com.amplitude.android-sdk ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
if [ -d "$base/src/main/aidl" ]; then
  find "$base/src/main/aidl" -name 'I*.aidl' | while read -r f; do
    aidl --lang=java -I "$base/src/main/aidl" -o "$out/generated-sources/aidl" "$f"
  done
fi
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.cleanapps.master
PROPS
