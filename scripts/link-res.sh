#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R for the app and every library package
# with Debian's aapt (run by Maven in generate-sources, after the AARs are copied to target/aars).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aarres $t/aar
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar)
  [ -d "$t/aar/$n" ] || unzip -qo "$a" -d "$t/aar/$n"
done
extra=()
res=()
for d in $t/aar/*/; do
  n=$(basename "$d")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -qo "../../$j"); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$t/aarres/$n" && cp -r "$d/res" "$t/aarres/$n"
    # aapt 1 rejects <id name="x"/>, a format on an android: attr, and an attr named twice in one
    # declare-styleable: fix copies of the values files.
    find "$t/aarres/$n" -path '*values*' -name '*.xml' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item name="$1" type="id"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
      s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
      s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{ my ($a,$b,$c)=($1,$2,$3); my %s; $b =~ s/\s*<attr name="([^"]+)"[^>]*?\/>/$s{$1}++ ? "" : $&/ge; "$a$b$c" }gse;
    ' {} +
    res+=(-S "$t/aarres/$n")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
