#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:copy-dependencies has copied every AAR the project
# depends on, transitively, into target/aars/main (compile scope) and
# target/aars/test (test scope).
#
#   1. explodes each AAR into target/aar/{main,test}/<groupId.artifactId-version>/
#   2. copies each main AAR's classes (classes.jar + libs/*.jar) into
#      target/classes and each test AAR's into target/test-classes: Maven puts
#      those two directories on the compile and test class paths by itself
#   3. runs aapt over src/main/res + every AAR's res/, producing
#      target/generated-sources/aapt/**/R.java (the app's R plus an R for each
#      library package whose classes read their own R) and target/resources.ap_
#      (the compiled resources + manifest that Robolectric loads)
#
# Usage: prepare-android.sh <basedir> <build dir> <classes dir> <test classes dir> <framework-res.apk>
set -euo pipefail
shopt -s nullglob

basedir=$1 build=$2 classes=$3 test_classes=$4 framework=$5
manifest=$basedir/src/main/AndroidManifest.xml
gen=$build/generated-sources/aapt
apk=$build/resources.ap_

command -v aapt >/dev/null || { echo "prepare-android: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "prepare-android: $framework not found (apt-get install android-framework-res)" >&2; exit 1; }

unz() { # unz <zip> <dest dir>   (unzip if present, else the JDK's jar tool)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -q -o "$1" -d "$2"
  else
    local zip; zip=$(realpath "$1")
    (cd "$2" && jar xf "$zip")
  fi
}

explode() { # explode <dir with *.aar> <exploded dir> <classes dir>
  local src=$1 out=$2 cls=$3 f d j
  rm -rf "$out"
  mkdir -p "$out" "$cls"
  for f in "$src"/*.aar; do
    d=$out/$(basename "$f" .aar)
    unz "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      unz "$j" "$d/classes"
    done
    rm -f "$d/classes/META-INF/MANIFEST.MF"
    [ -d "$d/classes" ] && cp -R "$d/classes/." "$cls/"
  done
  return 0
}

explode "$build/aars/main" "$build/aar/main" "$classes"
explode "$build/aars/test" "$build/aar/test" "$test_classes"

args=()
[ -d "$basedir/src/main/res" ] && args+=(-S "$basedir/src/main/res")
[ -d "$basedir/src/main/assets" ] && args+=(-A "$basedir/src/main/assets")
packages=()
for d in "$build"/aar/main/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && args+=(-A "$d/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # A library needs an R class in its own package when its code reads one.
  if [ -n "$pkg" ] && [ -d "$d/classes" ] && grep -r -a -q -F "${pkg//.//}/R\$" "$d/classes"; then
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$gen"
mkdir -p "$gen"
echo "prepare-android: aapt over ${#args[@]} args; R classes for the app and: $extra"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  "${args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" \
  -F "$apk"
