#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs into the class
# folders, runs aapt 1 over the app's and the AARs' resources (R classes and the resource apk
# that Robolectric loads), writes Robolectric's test_config.properties and builds the JNI
# replacement of libffmpegcmd from stubs/ffmpeg.
# Usage: bash build/android.sh <target dir>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
unpacked=$target/aar
gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages="com.syvivel.common:com.syvivel.tool.media"
for scope in compile runtime test; do
  [ -d "$aars/$scope" ] || continue
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      # aapt 1 does not know aapt 2's <id name="x"/>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages="$packages:$pkg"
    fi
  done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.syvivel.masterofformat
PROPS

if [ -d "$base/stubs/ffmpeg" ]; then
  java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$target/native"
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libffmpegcmd.so" "$base"/stubs/ffmpeg/*.c
fi
