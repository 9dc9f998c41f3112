#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root.
# Unpacks every AAR that maven-dependency-plugin copied to target/aar: its classes.jar (and libs/*.jar)
# into target/classes, so they are on every compile and test class path; then links src/main/res with
# each AAR's res/ using aapt, writing the R classes to target/generated-sources/r and the resource
# table to target/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail

T=target
OUT=$T/aar-unpacked
R=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "build-res.sh: $tool missing (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "build-res.sh: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }

rm -rf "$OUT" "$R"
mkdir -p "$OUT" "$R" "$T/classes"

res_args=()
packages="core:core.res:app.res"
shopt -s nullglob
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$OUT/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  has_res=no
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
    has_res=yes
  fi
  # Each library finds its own R: add its package, unless its R.txt is empty and it has no res/.
  if [ -s "$dir/R.txt" ] || [ $has_res = yes ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
  fi
done

aapt package -f -m --auto-add-overlay \
  -J "$R" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -F "$T/resources.ap_" \
  --extra-packages "$packages"
