#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml): puts the AARs' classes on the class path,
# links the resources with aapt2 into an apk and the R classes, and copies the sources that the
# build compiles (src/main/java less build/excluded.txt) into one folder for kotlinc and javac.
set -euo pipefail
T=${1:-target}
ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/res"

# 1. Sources: one copy of src/main/java without the left-out files.
python3 build/sources.py src/main/java build/excluded.txt "$T/generated-sources/included"

# 2. AARs: classes and their bundled jars into target/classes; resources compiled once per AAR.
AARS="$T/aars"
UNPACK="$T/aar-unpacked"
stamp=$( (ls -l "$AARS"; echo assets) | md5sum | cut -d' ' -f1)
if [ ! -f "$UNPACK/.stamp" ] || [ "$(cat "$UNPACK/.stamp")" != "$stamp" ]; then
  rm -rf "$UNPACK"; mkdir -p "$UNPACK"
  for aar in "$AARS"/*.aar; do
    name=$(basename "$aar" .aar)
    d="$UNPACK/$name"; mkdir -p "$d"
    unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # framework-res.apk is API 29: drop newer qualifiers and the lStar attribute it lacks.
      find "$d/res" -maxdepth 1 -type d | { grep -E -- '-v(3[0-9]|[4-9][0-9])($|-)' || true; } | xargs -r rm -rf
      { grep -rlZ 'lStar' "$d/res" 2>/dev/null || true; } | xargs -0 -r sed -i -E '/<item name="android:lStar"[^>]*>[^<]*<\/item>/d; s/ android:lStar="[^"]*"//g; /<attr name="android:lStar"\/>/d'
      aapt2 compile --dir "$d/res" -o "$d/res.zip"
      pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      echo "$pkg" > "$d/package"
    fi
  done
  echo "$stamp" > "$UNPACK/.stamp"
fi

# 3. App resources and the manifest.
MANIFEST="$ROOT/src/main/AndroidManifest.xml"
if [ ! -f "$MANIFEST" ]; then
  MANIFEST="$(cd "$T" && pwd)/res/AndroidManifest.xml"
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="cn.galvitro">\n  <application/>\n</manifest>\n' > "$MANIFEST"
fi
rm -f "$T/res/app.zip"
if [ -d src/main/res ]; then aapt2 compile --dir src/main/res -o "$T/res/app.zip"; fi

# 4. Ids: the committed R classes keep their numbers.
python3 build/stable_ids.py cn.galvitro src/main/java/com/galvitro/R.java src/main/java/com/galvitro/thetalibrary/R.java > "$T/res/stable-ids.txt"

# 5. Link: the apk that Robolectric loads, the app's R (cn.galvitro) and the libraries' R classes.
args=()
pkgs=()
for z in "$UNPACK"/*/res.zip; do
  args+=(-R "$z"); pkgs+=("$(cat "$(dirname "$z")/package")")
done
[ -f "$T/res/app.zip" ] && args+=(-R "$T/res/app.zip")
# The apk's assets are the AARs' (e.g. threetenabp's time-zone data) with src/main/assets over them, as the
# app packs them.
rm -rf "$T/res/assets"; mkdir -p "$T/res/assets"
for a in "$UNPACK"/*/assets; do [ -d "$a" ] && cp -r "$a/." "$T/res/assets/"; done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/res/assets/"
ASSETS=(-A "$T/res/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vxE 'cn\.galvitro|com\.galvitro|com\.galvitro\.thetalibrary' | paste -sd: -)
aapt2 link -o "$T/res/app.apk" -I "$FRAMEWORK" --manifest "$MANIFEST" --auto-add-overlay \
  --min-sdk-version 24 --target-sdk-version 34 --no-version-vectors \
  --stable-ids "$T/res/stable-ids.txt" --java "$T/generated-sources/r" --extra-packages "$extra" \
  "${ASSETS[@]}" "${args[@]}"

# framework-res.apk (API 29) has no android:lStar, so the R classes lack ColorStateListItem_android_lStar,
# which androidx.core's ColorStateListInflaterCompat reads: give it the index of the app attribute lStar.
grep -rl 'ColorStateListItem_lStar=' "$T/generated-sources/r" | xargs -r sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar=([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/'

# 6. Robolectric finds the linked resources through this file on the test class path.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$(cd "$T/res/assets" && pwd)
android_resource_apk=$(cd "$T/res" && pwd)/app.apk
android_custom_package=cn.galvitro
EOF
