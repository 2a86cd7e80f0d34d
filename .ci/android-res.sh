#!/bin/bash
# Unpacks the support-library AARs that Maven copied and builds R and the resource apk with aapt.
# $1 project root, $2 build folder, $3 framework-res.apk
set -e
root=$1; build=$2; framework=$3
aars=$build/aars
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/r"
resargs=(); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  # androidx.test AARs are only what Robolectric needs on the test class path
  case $name in androidx.test*) out=$build/test-classes ;; *) out=$build/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  case $name in androidx.test*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resargs+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$build/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resargs[@]}" \
  --extra-packages "$extra" -I "$framework" -F "$build/resources.ap_"
