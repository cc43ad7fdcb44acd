#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after
# maven-dependency-plugin has copied every AAR into target/aar/.
#  1. unpacks each AAR to target/aar/<name>/, its classes.jar (and libs/*.jar)
#     into target/classes,
#  2. compiles the app's and the libraries' res/ with Debian's aapt into
#     target/resources.ap_ and R.java (app package + every library package),
#  3. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD
T=${1:-$B/target}
FW=/usr/share/android-framework-res/framework-res.apk      # Android 10 (API 29)
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"

# Library res written for aapt2 that aapt (v1) rejects; rewritten in place:
#  <id name="x"/>                        -> <item type="id" name="x"/>   (lifecycle 2.6, activity 1.8, savedstate 1.2)
#  <attr format="..." name="android:x"/> -> <attr name="android:x"/>     (constraintlayout 2.1)
#  <macro name="m">v</macro> and @macro/m -> v                          (material 1.11)
#  <dimen name="d">30%</dimen>           -> <item type="dimen" format="fraction" ...>  (material 1.11)
#  ="@id/x" in layouts                   -> ="@+id/x"  (aapt rejects forward references)
fix_res() {
  local r=$1 files macros
  { grep -rl '="@id/' "$r"/layout* 2>/dev/null || true; } | xargs -r sed -i 's#="@id/#="@+id/#g'
  files=$(grep -rlE '<id name=|<attr format="[^"]*" name="android:|<macro |@macro/|>[0-9.]+%</dimen>' "$r" || true)
  [ -z "$files" ] && return 0
  macros=$(cat "$r"/values*/*.xml 2>/dev/null | sed -n -E 's#^[[:space:]]*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p' || true)
  echo "$files" | xargs sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
    -e '/<macro name=/d' -e "$macros"
}

# --- 1 + collect the libraries' res dirs and packages ----------------------------
res=(-S "$B/src/main/res")
pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then fix_res "$d/res"; res+=(-S "$d/res"); fi
  # an R class for each library that uses resources (non-empty R.txt), in its manifest's package
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A "$B/src/main/assets"); fi
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd:)

# --- 2 ---------------------------------------------------------------------------
# android:lStar (API 31), used by androidx.core >= 1.7, is unknown to the API-29 framework-res:
# a tiny second include package "android" declares it with its public id (android.R.attr.lStar).
mkdir -p "$T/android-ext/res/values"
echo '<manifest package="android"/>' > "$T/android-ext/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$T/android-ext/res/values/attrs.xml"
aapt package -f -x -M "$T/android-ext/AndroidManifest.xml" -S "$T/android-ext/res" -F "$T/android-ext.apk"

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
# --max-res-version 29: skip the libraries' -v30+ dirs (they use API 31+ framework resources)
aapt package -f -m --auto-add-overlay --max-res-version 29 \
  -M "$B/src/main/AndroidManifest.xml" \
  -I "$FW" -I "$T/android-ext.apk" \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  2> >(grep -v -e 'ResourceType W' -e 'max res 29, skipping' >&2)

# --- 3 ---------------------------------------------------------------------------
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
