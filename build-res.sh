#!/usr/bin/env bash
# Called by maven-antrun-plugin (generate-sources) from the project base directory.
# 1. unpacks the AARs that maven-dependency-plugin listed in target/aar-{main,test}.txt
# 2. runs Debian's aapt (v1) over src/main/res + the res/ of every main AAR (--auto-add-overlay)
# Produces: target/generated-sources/aapt/**/R.java (app package + every library package that
# has a non-empty R.txt) and target/app-resources.ap_ (binary resources apk for Robolectric).
set -euo pipefail
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=target/aar/main
GEN=target/generated-sources/aapt
APK=target/app-resources.ap_

# Unpack each AAR listed by maven-dependency-plugin:build-classpath (target/aar-{main,test}.txt)
# into target/aar/{main,test}/NAME/ (skipped when already unpacked from the same file).
for scope in main test; do
  list=target/aar-$scope.txt
  [ -s "$list" ] || continue
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do   # (the list has no final newline)
    [ -n "$aar" ] || continue
    dir=target/aar/$scope/$(basename "$aar" .aar)
    [ -f "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$aar") && touch "$dir/.unpacked"
  done
done
mkdir -p "$AARS" target/aar/test

# aapt v1 does not know aapt2's short form <id name="x"/>: rewrite to <item type="id" .../>.
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 |
  xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

# The API 29 framework lacks the newer foregroundServiceType flags (microphone, specialUse): aapt gets
# the manifest without that attribute; Robolectric reads src/main/AndroidManifest.xml itself.
MANIFEST=target/aapt/AndroidManifest.xml; mkdir -p target/aapt
sed -E 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > "$MANIFEST"

libs=() pkgs=()
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && libs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)

ALIASES=$AARS/.dropped-android-attrs   # persists across incremental builds
touch "$ALIASES"
for attempt in 1 2 3 4 5; do
  rm -rf "$GEN"; mkdir -p "$GEN"
  if out=$(aapt package -f -m --auto-add-overlay \
        -M "$MANIFEST" -S src/main/res "${libs[@]}" "${assets[@]}" \
        -I "$FRAMEWORK" -J "$GEN" --extra-packages "$extra" -F "$APK" 2>&1); then
    break
  fi
  # The framework-res.apk (API 29) lacks newer android: attrs (core 1.13 uses android:lStar in
  # <declare-styleable ColorStateListItem>). Drop such lines and alias the R field afterwards.
  missing=$(echo "$out" | sed -n -E 's/.*In <declare-styleable> ([A-Za-z0-9_.]+), unable to find attribute android:([A-Za-z0-9_]+).*/\1 \2/p' | sort -u)
  if [ -z "$missing" ] || [ "$attempt" = 5 ]; then echo "$out" | grep -v '^ResourceType W' >&2; exit 1; fi
  while read -r styleable attr; do
    echo "build-res: framework lacks android:$attr (used in $styleable); dropped, R field aliased"
    grep -rlZ --include='*.xml' "<attr name=\"android:$attr\"" "$AARS"/*/res |
      xargs -0 -r sed -i "/<attr name=\"android:$attr\"[[:space:]]*\/>/d"
    echo "${styleable//./_}:$attr" >> "$ALIASES"
  done <<< "$missing"
done

# Keep the library code's R.styleable.X_android_attr field resolvable: give it the index of X_attr
# (same-named attr of the library's own namespace) if there is one, else 0.
for a in $(sort -u "$ALIASES"); do
  s=${a%%:*} attr=${a##*:}
  find "$GEN" -name R.java | while read -r r; do
    grep -q "int ${s}_android_${attr} " "$r" && continue
    idx=$(sed -n -E "s/.*int ${s}_${attr} = ([0-9]+);.*/\1/p" "$r" | head -1)
    sed -i "0,/public static final class styleable {/s//&\n        public static final int ${s}_android_${attr} = ${idx:-0};/" "$r"
  done
done
echo "build-res: $(find "$GEN" -name R.java | wc -l) R.java files, $(stat -c %s "$APK") bytes in $APK"
