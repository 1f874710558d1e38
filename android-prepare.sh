#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path and compiles the resources with aapt.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/test-aar/classes $t/aar-res
res="-S src/main/res" pkgs="com.example.mybaseproject"
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo -p "$a" classes.jar > $t/aar/classes.tmp.jar && unzip -qo $t/aar/classes.tmp.jar -d $t/classes
  if unzip -l "$a" 'res/*' >/dev/null 2>&1; then
    rm -rf $t/aar-res/$n && unzip -qo "$a" 'res/*' AndroidManifest.xml -d $t/aar-res/$n
    res="$res -S $t/aar-res/$n/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-res/$n/AndroidManifest.xml)"
  fi
done
for a in $t/test-aar/*.aar; do unzip -qo -p "$a" classes.jar > $t/test-aar/c.jar && unzip -qo $t/test-aar/c.jar -d $t/test-aar/classes; done
aapt package -f -m -M src/main/AndroidManifest.xml $res -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --auto-add-overlay --extra-packages "$pkgs"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=p.q
EOP
