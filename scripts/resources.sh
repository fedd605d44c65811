#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar (their classes into target/classes, the test
# libraries' into target/aar-test-classes) and links the app's resources with theirs by Debian's aapt:
# R.java for the app and every AAR package, and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
res=()
pk=()
for f in $T/aar/*.aar $T/aar-test/*.aar; do
  n=$(basename $f .aar)
  d=$T/aar-x/$n
  out=$T/classes
  if [ $f = $T/aar-test/$n.aar ]; then
    [ -f $T/aar/$n.aar ] && continue
    out=$T/aar-test-classes
  fi
  if [ ! -d $d ]; then
    mkdir -p $d
    unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out -x 'META-INF/*'; done
  fi
  [ $out = $T/classes ] || continue
  # the old support library (material-dialogs' base) repeats androidx's resources in older forms:
  # only its R classes are made, from the androidx resources of the same names
  case $n in *-27.0.2|runtime-1.0.3) ;; *) [ -d $d/res ] && res+=(-S $d/res) ;; esac
  pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $(IFS=:; echo "${pk[*]}")
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ir.taltelor.driver
EOT
