#!/bin/bash
# Explodes every AAR copied by maven-dependency-plugin, puts their classes on the
# class path (by unzipping them into target/classes), runs aapt over app + AAR
# resources, and writes Robolectric's test_config.properties.
# Usage: android-res.sh <basedir> <build-dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; fwres=$3
aarfiles=$target/aar-files
aars=$target/aars
classes=$target/classes
gen=$target/generated-sources/r
apk=$target/resources.ap_
cfgdir=$target/test-classes/com/android/tools

# Up to date? (nothing newer than the last run among app res, manifest, AARs, pom, this script)
stamp=$target/android-res.stamp
if [ -f "$stamp" ] && [ -f "$apk" ] && [ -f "$cfgdir/test_config.properties" ] && [ -z "$(find \
     "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$aarfiles" "$base/pom.xml" "$0" \
     -newer "$stamp" -print -quit)" ]; then
  echo "android-res: up to date"
  exit 0
fi

rm -rf "$aars" "$gen"
mkdir -p "$aars" "$classes" "$gen" "$cfgdir"

manifest_pkg() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p'; }
res_args=(-S "$base/src/main/res")   # first -S wins: app resources override libraries'

pkgs=()
for f in "$aarfiles"/*.aar; do
  name=$(basename "$f" .aar)
  d=$aars/$name
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  # classes (and any bundled jars) go straight into the output directory,
  # which Maven puts on both compile and test class paths
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$classes"; done
  # AndroidX AARs (pulled in by Robolectric's test libraries) re-declare the
  # support library's attrs with other formats, which aapt rejects; their
  # resources are the same as the support library's, so only their R class is made.
  case "$name" in
    androidx.*) ;;
    *) [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res") ;;
  esac
  # a library needs its own R class when it has resources or uses R (R.txt)
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg=$(manifest_pkg "$d/AndroidManifest.xml")
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
app_pkg=$(manifest_pkg "$base/src/main/AndroidManifest.xml")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vxF "$app_pkg" | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fwres" \
  "${res_args[@]}" \
  -J "$gen" \
  -F "$apk" \
  --extra-packages "$extra"

cat > "$cfgdir/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$app_pkg
CFG
touch "$stamp"
