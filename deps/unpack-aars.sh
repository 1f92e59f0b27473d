#!/usr/bin/env bash
# Unpacks each AAR in $1/aars: its classes (with META-INF/*.kotlin_module, which Kotlin needs for the
# libraries' top-level functions) into $1/classes, its res/ and manifest into $1/aar-res/<name>/.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar-res"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$tmp"/* "$target/aar-res/$name"
  unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 2>/dev/null
  done
  mkdir -p "$target/aar-res/$name"
  cp "$tmp/AndroidManifest.xml" "$target/aar-res/$name/"
  [ -d "$tmp/res" ] && cp -r "$tmp/res" "$target/aar-res/$name/"
  [ -f "$tmp/R.txt" ] && cp "$tmp/R.txt" "$target/aar-res/$name/"
done
# Debian's aapt is the older aapt: it takes ids as <item type="id">, and no format on android: attributes.
find "$target/aar-res" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' {} +
# It also wants an id declared (@+id) where a layout names it before the view that defines it.
find "$target/aar-res" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
