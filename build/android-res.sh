#!/bin/bash
# Maven puts no AAR on a class path: this unpacks the AARs that copy-dependencies gathered, puts their
# classes beside the project's, and runs Debian's aapt over the project's res/ and the AARs' res/ to
# make R and the resources that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1 folder of AARs, $2 classes output folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -e "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/*'
      done
      touch "$d/.done"
    fi
  done
}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
unpack $T/aar-main $T/classes
unpack $T/aar-test $T/test-classes
res=(-S src/main/res)
pkgs=()
for aar in $T/aar-main/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # The project holds android.support.transition.R itself.
  [ -n "$p" ] && [ "$p" != android.support.transition ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elmezo.musicplayerplus
PROPS
