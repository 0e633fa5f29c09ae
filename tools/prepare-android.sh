#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), after maven-dependency-plugin has copied the AARs to
# target/aar (main) and target/test-aar (test only). Does the AAR work that Maven can't:
#  - unpacks each AAR and puts the classes of its classes.jar (and libs/*.jar) into target/classes
#    (main AARs) or target/test-classes (test AARs): folders already on Maven's class paths;
#  - runs aapt over the app's res and every library's res: R.java for the app package and for each
#    library package (library code uses its own R), and target/resources.ap_ (with the app's assets);
#  - writes com/android/tools/test_config.properties, through which Robolectric finds those.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=$PWD/target

unpack() { # unpack AAR_FOLDER CLASS_FOLDER
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      (cd "$2" && jar xf "$jar")
    done
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/test-aar" "$T/test-classes"

res=(-S src/main/res) # with several -S, the first definition of a resource wins: app first
packages=()
for dir in "$T"/aar/*/; do
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ] || [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then # the library has an R class in its own package
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$(dpkg -L android-framework-res | grep 'framework-res.apk$')" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
