#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes beside the compiled ones, resources for aapt) and runs aapt,
# which writes R for the app and for every library package, and the resource APK that Robolectric reads.
# AAR classes never overwrite compiled ones: the project holds its own copies of some library classes (zzbe).
set -e
t=$PWD/target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    [ $kind = test ] && [ -e $t/aar/main/$(basename "$aar") ] && continue
    d=$t/aar/$kind/$(basename "$aar" .aar)
    mkdir -p $d && (cd $d && jar xf "$aar" classes.jar res AndroidManifest.xml && cd $out && unzip -qn $d/classes.jar)
    if [ $kind = main ] && [ -d $d/res ]; then
      res+=(-S $d/res)
      pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
    fi
  done
done
extra=$(IFS=:; echo "com.vkontakte.android:com.vk.im.ui:com.vk.catalog.core:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
