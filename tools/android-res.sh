#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
#   usage: android-res.sh BASEDIR APP_PACKAGE EXCLUDED [BUILD_DIR]
#   EXCLUDED: files of src/main/java left out of the build (the pom's app.excluded), whitespace-separated
# Inputs (prepared by maven-dependency-plugin in 'initialize'):
#   target/aar/*.aar            every AAR dependency (copy-dependencies -DincludeTypes=aar)
#   target/fw/android-all.jar   org.robolectric:android-all:13-robolectric-9030017 (only its resources.arsc is used)
# Outputs:
#   target/classes/...          classes.jar (+ libs/*.jar) of every AAR, unpacked: so they are on the
#                               compile and test class path without any Maven class-path trickery
#   target/generated-sources/aapt/<pkg>/R.java   R classes of the library packages
#   target/android/resources.ap_, target/android/AndroidManifest.xml
#   target/classes/com/android/tools/test_config.properties   (read by Robolectric)
set -euo pipefail
B=$(cd "$1" && pwd); PKG=$2; EXCLUDED=${3:-}; T=${4:-$B/target}
A=$T/android; UN=$A/aar; GEN=$T/generated-sources/aapt; CLS=$T/classes
FW_JAR=$T/fw/android-all.jar; FW=$A/framework-res-33.apk
HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$A" "$UN" "$CLS"

# 0. sources: src/main/java less the excluded files -> target/generated-sources/app; BuildConfig
APP=$T/generated-sources/app; BC=$T/generated-sources/buildconfig/${PKG//.//}
rm -rf "$APP" "$BC"; mkdir -p "$APP" "$BC"
cp -r "$B/src/main/java/." "$APP/"
for f in $EXCLUDED; do
  [ -e "$B/src/main/java/$f" ] || { echo "android-res: excluded file $f does not exist" >&2; exit 1; }
  rm -f "$APP/$f"
done
cat > "$BC/BuildConfig.java" <<JAVA
package $PKG;

/** Made by tools/android-res.sh, as the Android build makes it. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "$PKG";
    public static final String BUILD_TYPE = "debug";
}
JAVA

# 1. framework resources for aapt: Debian's framework-res.apk is API 29 and lacks android:lStar
#    (core >= 1.7, material); android-all 15's resources.arsc uses compact entries aapt1 can't read,
#    android-all 13 (API 33) works. Repack its resources.arsc + AndroidManifest.xml as an apk.
if [ ! -f "$FW" ] || [ "$FW_JAR" -nt "$FW" ]; then
  rm -rf "$A/fw" && mkdir -p "$A/fw"
  (cd "$A/fw" && unzip -q -o "$FW_JAR" resources.arsc AndroidManifest.xml)
  rm -f "$FW"; (cd "$A/fw" && jar --create --no-manifest --no-compress --file "$FW" resources.arsc AndroidManifest.xml)
  rm -rf "$A/fw"
fi

# 2. unpack AARs: classes into target/classes, res fixed up for aapt1 into $UN/<name>/res
STAMP_CHANGED=0
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$UN/$n
  if [ -f "$d/.stamp" ] && [ "$d/.stamp" -nt "$aar" ] && [ -f "$CLS/.aar-classes-$n" ]; then continue; fi
  STAMP_CHANGED=1
  rm -rf "$d"; mkdir -p "$d/raw"
  unzip -q -o "$aar" -d "$d/raw"
  for j in "$d/raw/classes.jar" "$d"/raw/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$CLS" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null
  done
  touch "$CLS/.aar-classes-$n"
  if [ -d "$d/raw/res" ] && [ -n "$(ls -A "$d/raw/res")" ]; then
    python3 "$HERE/fix_aar_res.py" "$d/raw/res" "$d/res"
  fi
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/raw/AndroidManifest.xml" | head -1 > "$d/package"
  # a library needs its R class only if its R.txt lists something
  if [ -s "$d/raw/R.txt" ]; then echo yes > "$d/needs-r"; fi
  cp "$d/raw/AndroidManifest.xml" "$d/AndroidManifest.xml"
  rm -rf "$d/raw"; touch "$d/.stamp"
done

# 3. app res + public.xml pinning the ids of the hand-kept R.java files
APPRES=$A/app-res
rm -rf "$APPRES"; cp -r "$B/src/main/res" "$APPRES"
mapfile -t RFILES < <(find "$B/src/main/java" -name R.java)
python3 "$HERE/gen_public_xml.py" "$APPRES/values/public.xml" "$B/src/main/res" "${RFILES[@]}"

# 4. -S order: app first (wins), then libraries, dependents before their dependencies
ORDER="material appcompat appcompat-resources fragment activity coordinatorlayout recyclerview viewpager2 constraintlayout"
SARGS=(-S "$APPRES"); declare -A SEEN
add() { local d=$1; [ -n "${SEEN[$d]:-}" ] && return; SEEN[$d]=1; [ -d "$d/res" ] && SARGS+=(-S "$d/res"); return 0; }
for o in $ORDER; do for d in "$UN"/"$o"-[0-9]*; do [ -d "$d" ] && add "$d"; done; done
for d in "$UN"/*; do case $(basename "$d") in core-[0-9]*) ;; *) add "$d";; esac; done
for d in "$UN"/core-[0-9]*; do add "$d"; done

# 5. library packages that need an R class (skipping any whose R.java is kept in src/main/java)
EXTRA=()
for d in "$UN"/*; do
  [ -f "$d/needs-r" ] || continue
  p=$(cat "$d/package"); [ "$p" = "$PKG" ] && continue
  [ -f "$B/src/main/java/${p//.//}/R.java" ] && continue
  EXTRA+=("$p")
done
EXTRA_PKGS=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
# the manifest with Gradle's placeholder filled in, as the Android build merges it
sed "s/\${applicationId}/$PKG/g" "$B/src/main/AndroidManifest.xml" > "$A/AndroidManifest.xml"
# aapt1 refuses the app's asset file names (spaces, CJK: english/"1 初中.txt"), so the assets are added to
# the apk with jar after aapt (Robolectric reads them from there).
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  --min-sdk-version 24 --target-sdk-version 35 \
  -M "$A/AndroidManifest.xml" -I "$FW" "${SARGS[@]}" \
  --extra-packages "$EXTRA_PKGS" -J "$GEN" -F "$A/resources.ap_"
[ -d "$B/src/main/assets" ] && (cd "$B/src/main" && jar uf "$A/resources.ap_" assets)
# the app's own R (and any other kept R.java) comes from src/main/java, with the pinned ids
for r in "${RFILES[@]}"; do rm -f "$GEN/${r#$B/src/main/java/}"; done

# 6. Robolectric finds the binary resources through this file on the test class path
mkdir -p "$CLS/com/android/tools"
cat > "$CLS/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
PROPS
[ -d "$B/src/main/assets" ] && echo "android_merged_assets=$B/src/main/assets" >> "$CLS/com/android/tools/test_config.properties"
echo "android-res: $(( ${#SARGS[@]} / 2 )) res dirs, ${#EXTRA[@]} library R packages -> $A/resources.ap_"
