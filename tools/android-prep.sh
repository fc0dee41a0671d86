#!/usr/bin/env bash
# Prepares an Android app module for a plain-Maven build (no Android SDK, no Gradle):
#  1. unpacks the AARs Maven resolved (lists written by dependency:build-classpath);
#     their classes.jar and libs/*.jar go into target/classes (main) or target/test-classes (test-only AARs),
#     so javac, kotlinc and surefire see them without any class-path trick;
#  2. patches the AARs' res copies for aapt 1 (they were written for aapt2);
#  3. runs Debian's aapt: R.java (constant ids) for the app package + a resources apk for Robolectric;
#  4. writes R classes for every library package as subclasses of the app's R (fields are inherited);
#  5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
# Usage: android-prep.sh TARGET_DIR APP_PACKAGE MANIFEST RES_DIR MAIN_AAR_LIST TEST_AAR_LIST FRAMEWORK_RES_APK
set -euo pipefail
T=$1 PKG=$2 MANIFEST=$3 RES=$4 MAIN_LIST=$5 TEST_LIST=$6 FRAMEWORK=$7
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
AARS=$T/aar GEN=$T/generated-sources/r OUT=$T/android
rm -rf "$AARS" "$GEN" "$OUT"
mkdir -p "$AARS/main" "$AARS/test" "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools"

# $1 = list file (path-separator separated .aar paths), $2 = aar dir, $3 = classes dir
unpack() {
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$2/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
unpack "$MAIN_LIST" "$AARS/main" "$T/classes"
unpack "$TEST_LIST" "$AARS/test" "$T/test-classes"

# aapt 1 does not know aapt2's <id name=".."/> shorthand, rejects a format on android: attrs
# inside declare-styleable, and rejects @id/ references to ids declared later in a layout.
find "$AARS/main" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
find "$AARS/main" -path '*/res/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +

# App res first: with several -S the leftmost wins, the rest are overlays (--auto-add-overlay).
args=(-S "$RES")
for d in "$AARS"/main/*/; do
  [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] && args+=(-S "$d/res")
done
# The app's assets (src/main/assets, beside res) go into the resources apk too.
ASSETS=$(dirname "$RES")/assets
if [ -d "$ASSETS" ]; then args+=(-A "$ASSETS"); fi
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${args[@]}" -J "$GEN" -F "$OUT/resources.ap_"

# Library R classes: subclasses of the app's R nested classes, so library bytecode's
# getstatic androidx/appcompat/R$styleable.X resolves to the app's ids (JVM field lookup walks superclasses).
APP_R=$GEN/${PKG//.//}/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for m in "$AARS"/main/*/AndroidManifest.xml; do
  lp=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$lp" ] && [ "$lp" != "$PKG" ] || continue
  f=$GEN/${lp//.//}/R.java
  [ -f "$f" ] && continue
  mkdir -p "$(dirname "$f")"
  { echo "package $lp;"; echo "public final class R {"
    for c in $types; do echo "  public static final class $c extends $PKG.R.$c {}"; done
    echo "}"; } > "$f"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(readlink -f "$MANIFEST")
android_resource_apk=$(readlink -f "$OUT/resources.ap_")
android_custom_package=$PKG
PROPS
echo "android-prep: $(ls "$AARS/main" | wc -l) main AARs, $(ls "$AARS/test" | wc -l) test AARs, $(find "$GEN" -name R.java | wc -l) R classes"
