#!/usr/bin/env bash
# Android build steps Maven has no plugin for (no Gradle/AGP, no SDK):
#   android.sh unpack <build dir>
#       target/aar-files/{main,test}/*.aar -> target/aar/<name>/ , target/aar-test/<name>/
#       and their classes.jar + libs/*.jar into target/classes resp. target/test-classes
#   android.sh aapt <project basedir> <build dir> <framework-res.apk> <R package> <extra app packages, ':'-separated>
#       aapt v1: R.java for the R package, every AAR package and the extra app packages
#       (all with the same ids), plus target/resources.ap_ for Robolectric (binary resources).
set -euo pipefail
cmd=$1; shift
case "$cmd" in
unpack)
  out=$1
  for kind in main test; do
    if [ $kind = main ]; then dst=$out/aar; cls=$out/classes; else dst=$out/aar-test; cls=$out/test-classes; fi
    # start from empty class dirs: stale Hilt outputs (aggregated deps / processed-root sentinels) from a previous
    # build would make kapt skip generating the component
    rm -rf "$dst" "$cls"; mkdir -p "$dst" "$cls"
    shopt -s nullglob
    for f in "$out/aar-files/$kind"/*.aar; do
      d="$dst/$(basename "$f" .aar)"
      unzip -qq -o "$f" -d "$d"; rm -rf "$d/jni" "$d/lint.jar"
      # aapt v1 does not know the <id name="x"/> shorthand that newer AGP writes into AAR values.xml
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
      fi
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qq -o "$j" -d "$cls"; fi
      done
    done
    rm -f "$cls/META-INF/MANIFEST.MF"
  done
  ;;
aapt)
  base=$1; out=$2; fw=$3; pkg=$4; extra_app=$5
  res=(-S "$base/src/main/res")
  pkgs=()
  for d in "$out"/aar/*/; do
    m="$d/AndroidManifest.xml"; [ -f "$m" ] || continue
    p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs+=("$p")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  done
  extra=$( (printf '%s\n' "${pkgs[@]}"; tr ':' '\n' <<<"$extra_app") | grep -v -x -F "$pkg" | grep . | sort -u | paste -sd: )
  rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" -I "$fw" \
    -J "$out/generated-sources/r" --custom-package "$pkg" --extra-packages "$extra" -F "$out/resources.ap_"
  ;;
*) echo "unknown command $cmd" >&2; exit 2;;
esac
