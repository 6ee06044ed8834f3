#!/usr/bin/env bash
# Android resources without the Android Gradle plugin: the AARs' classes.jar go into the classes
# folder, aapt2 compiles the AARs', the stand-ins' and the app's res/ and links them against
# Debian's framework-res.apk, writing R for the app and each library package, and Robolectric
# gets test_config.properties pointing at the linked resources.
# Usage: resources.sh BUILD_DIR  (BUILD_DIR/aars holds the AARs that Maven copied there)
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/flat" "$out/generated-sources/r" "$out/assets" \
  "$out/test-classes/com/android/tools"

libs=() packages=()
for file in "$out"/aars/*.aar; do
  name=$(basename "$file" .aar) aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ] && [ ! -f "$out/flat/$name.jar-done" ]; then
    unzip -qo "$aar/classes.jar" -d "$out/classes"
    touch "$out/flat/$name.jar-done"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    [ -f "$out/flat/$name.zip" ] || aapt2 compile --dir "$aar/res" -o "$out/flat/$name.zip"
    libs+=(-R "$out/flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done

# The stand-ins' own resources (stubs/res) are the picture selector's.
aapt2 compile --dir "$base/stubs/res" -o "$out/flat/stubs.zip"
packages+=(com.luck.picture.lib)
aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"

# The first commit's R$*.java files give the ids that the app's resources keep.
for f in "$base"/src/main/java/com/lorvino/qxai/R\$*.java "$base"/src/main/java/com/bumptech/glide/R\$*.java; do
  type=${f##*R\$}; type=${type%.java}
  [ "$type" = styleable ] && continue
  sed -n 's/^\s*public static int \([A-Za-z0-9_]*\)\s*=\s*\([0-9]*\);.*/\1 \2/p' "$f" |
    while read -r name id; do
      [ "$type" = style ] && name=${name//_/.}
      printf 'com.lorvino.qxai:%s/%s = 0x%08x\n' "$type" "$name" "$id"
    done
done > "$out/stable-ids.txt"

extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$out/resources.apk" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  "${libs[@]}" -R "$out/flat/stubs.zip" -R "$out/flat/app.zip" --auto-add-overlay \
  --stable-ids "$out/stable-ids.txt" --java "$out/generated-sources/r" --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_custom_package=com.lorvino.qxai
EOF
