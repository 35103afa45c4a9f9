#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied every AAR into target/aar/{main,test}/<groupId>.<artifactId>.aar; unzips each into a folder.
#  1. puts the classes of the AARs (classes.jar, libs/*.jar) into target/classes (test-only AARs:
#     target/test-classes), since Maven puts no AAR on a class path;
#  2. runs Debian's aapt over the app's res/ and the AARs' res/: R.java for the app package, the
#     extra app packages and each AAR package (minus SKIP_R), and target/resources.ap_ for Robolectric.
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=${2:?build dir}
APP_PACKAGE=com.dalvanix.lhm
EXTRA_APP_PACKAGES="com.dalvanix.common"
# packages that have a hand-written R.java in src/main/java: never generate one for them
SKIP_R=" androidx.cardview com.ali.member.third.ext "
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml

command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() {   # $1 = zip file, $2 = destination dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
for aar in "$TARGET"/aar/main/*.aar "$TARGET"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  rm -rf "${aar%.aar}"; unzip_to "$aar" "${aar%.aar}"
done
# aapt (v1) rejects some of what aapt2 accepts in AARs' merged values:
#  - an android: attribute given a format inside a declare-styleable
#    ("Attribute "android:alpha" has already been defined"): drop the format;
#  - the <id name="x"/> shorthand ("Found tag id where item is expected"): write <item type="id" name="x"/>.
for f in "$TARGET"/aar/main/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  sed -i -E -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
    -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' "$f"
done

# vlayout 1.3.0 is built on the old support library, which no registry serves: remap the names its classes
# use to their androidx classes (jarjar, copied to target/tools by maven-dependency-plugin).
VLAYOUT=$TARGET/aar/main/com.alibaba.android.vlayout
if [ -f "$VLAYOUT/classes.jar" ] && [ -d "$TARGET/tools" ]; then
  cat > "$TARGET/tools/jetify.rules" <<'RULES'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.util.** androidx.collection.@1
rule android.support.v4.view.ViewCompat* androidx.core.view.ViewCompat@1
rule android.support.v4.view.** androidx.viewpager.widget.@1
rule android.support.v7.widget.** androidx.recyclerview.widget.@1
RULES
  java -cp "$(ls "$TARGET"/tools/*.jar | tr '\n' ':')" org.pantsbuild.jarjar.Main process \
    "$TARGET/tools/jetify.rules" "$VLAYOUT/classes.jar" "$VLAYOUT/classes-androidx.jar"
  mv "$VLAYOUT/classes-androidx.jar" "$VLAYOUT/classes.jar"
fi

extract_classes() {   # $1 = dir of unpacked AARs, $2 = destination class dir
  mkdir -p "$2"
  local jar
  for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip_to "$jar" "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
extract_classes "$TARGET/aar/main" "$TARGET/classes"
extract_classes "$TARGET/aar/test" "$TARGET/test-classes"

res_args=(-S "$BASEDIR/src/main/res")
packages=$EXTRA_APP_PACKAGES
for aar in "$TARGET"/aar/main/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  # an AAR whose R.txt is empty has no resources and never uses R
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] || continue
  case "$SKIP_R" in *" $pkg "*) continue;; esac
  case ":$packages:" in *":$pkg:"*) ;; *) packages="$packages:$pkg";; esac
done
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")

rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J "$TARGET/generated-sources/r" --extra-packages "$packages" \
  --output-text-symbols "$TARGET" \
  -F "$TARGET/resources.ap_"
echo "android-res.sh: R for $APP_PACKAGE:$packages; $(( ${#res_args[@]} / 2 )) res dirs -> $TARGET/resources.ap_"
