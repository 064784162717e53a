#!/usr/bin/env bash
# Unpacks the aars, rewrites library res that aapt v1 rejects, puts the aars' classes on the class path,
# runs Debian's aapt (R.java + resources.ap_) and writes Robolectric's test_config.properties.
# Called by pom.xml (antrun android-resources) as: android-res.sh <target dir> <app package>
set -eu
target=$1; pkg=$2; base=$(pwd)
fw=/usr/share/android-framework-res/framework-res.apk
unpack() { # aar dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "${JAVA_HOME:-/usr}/bin/jar" xf "$1"); fi
}
classes_into() { # unpacked-aar-dir classes-dir
  mkdir -p "$2"
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    if command -v unzip >/dev/null; then unzip -qo "$j" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    else (cd "$2" && "${JAVA_HOME:-/usr}/bin/jar" xf "$j"); fi
  done
}
rm -rf "$target/aars" "$target/aars-test"
for a in "$target"/aar-files/*.aar; do
  n=$(basename "$a" .aar); unpack "$a" "$target/aars/$n"; classes_into "$target/aars/$n" "$target/classes"
done
for a in "$target"/aar-files-test/*.aar; do
  n=$(basename "$a" .aar); unpack "$a" "$target/aars-test/$n"; classes_into "$target/aars-test/$n" "$target/test-classes"
done
# aapt v1 rewrites: <id name=""/>, format on android: attrs in styleables, forward @id/ references in library files
for d in "$target"/aars/*/res; do
  [ -d "$d" ] || continue
  find "$d" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$d" \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
done
sargs=(); extra=""
[ -d "$base/src/main/res" ] && sargs+=(-S "$base/src/main/res")
for d in $(ls -d "$target"/aars/*/res 2>/dev/null | sort); do sargs+=(-S "$d"); done
for m in "$target"/aars/*; do
  [ -s "$m/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && extra="${extra:+$extra:}$p"
done
aargs=(); [ -d "$base/src/main/assets" ] && aargs+=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${sargs[@]}" "${aargs[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cfg="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
P
