#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the aars onto the classpath,
# renames the androidx twins of android.arch 1.1.1, and makes R and the resources apk with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aars $T/assets $T/generated-sources/r

# aars of the app: classes into target/classes, res and assets to aapt
res_args=()
packages=()
for aar in $(tr ':' ' ' < $T/aars-compile.txt); do
  d=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    packages+=("$pkg")
    # androidx core and coordinatorlayout 1.0.0 define the same resources as their support twins
    case "$aar" in
      */androidx/core/core/1.0.0/*|*/androidx/coordinatorlayout/coordinatorlayout/1.0.0/*) ;;
      *) res_args+=(-S "$d/res") ;;
    esac
  fi
done

# aars that only the tests use (Robolectric's androidx.test) go to target/test-classes
for aar in $(tr ':' ' ' < $T/aars-test.txt); do
  grep -q "$aar" $T/aars-compile.txt && continue
  d=$T/aars/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done

# android.arch 1.1.1 is not served: its androidx 2.0.0 twins, renamed back
mkdir -p $T/arch/jars
for f in $T/arch/*.aar; do
  [ -f "$f" ] || continue
  unzip -qo -p "$f" classes.jar > $T/arch/jars/$(basename "$f" .aar).jar
done
cp $T/arch/*.jar $T/arch/jars/ 2>/dev/null || true
java -cp "$(ls $T/asm/*.jar | tr '\n' ':')" scripts/RemapArch.java $T/classes $T/arch/jars/*.jar

# the app's assets with the libraries' ones
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $T/assets -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

# what Robolectric reads to find the manifest and the resources
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelbevex.birthday.videomaker
PROPS
