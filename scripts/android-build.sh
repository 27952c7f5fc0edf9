#!/usr/bin/env bash
# The Android part of the Maven build (pom.xml runs it at generate-sources):
#  1. unpacks the AARs that the dependency plugin copied: their classes go where javac and the
#     tests see them, their resources into the link;
#  2. links the app's resources with Debian's aapt: the R classes of every package the code
#     imports, and the resource package that Robolectric loads (test_config.properties);
#  3. builds the native libraries (src/main/cpp and the stand-ins in stubs/native) with gcc.
set -euo pipefail
base=$1
target=$2
out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/x" "$target/classes" "$target/test-classes/com/android/tools" \
  "$target/generated-sources/r" "$out/native"

# 1. AARs
res_dirs=(-S "$base/src/main/res")
packages=(com.example.ai com.zallemex.commonutils)
# the app's published package, as the code imports its R class
packages+=($(sed -n 's/^import \(.*\)\.R$/\1/p' "$base/src/main/java/app/util/AIModel.kt"))
for kind in main test; do
  dest=$target/classes
  [ "$kind" = test ] && dest=$target/test-classes
  for aar in "$out/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    # the test copy holds the app's AARs too: only the test-only ones are taken from it
    [ "$kind" = test ] && [ -e "$out/aar/main/$(basename "$aar")" ] && continue
    dir=$out/x/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true
    done
    if [ "$kind" = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
      packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
    fi
  done
done

# 2. resources
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_dirs[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra" >/dev/null
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.example.aibenchmark
EOF

# 3. native libraries: lib<name>.so from each <name>.c
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for src in "$base"/src/main/cpp/*.c "$base"/stubs/native/*.c; do
  [ -e "$src" ] || continue
  lib=$out/native/lib$(basename "$src" .c).so
  if [ ! -e "$lib" ] || [ "$src" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" "$src" -o "$lib"
  fi
done
