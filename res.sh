#!/bin/sh
# Unpacks the AARs/apklibs that Maven copied to target/aar: their classes onto the class path (target/classes),
# apklib sources into target/gen; aapt makes R for the app and each library package and the resources apk Robolectric reads.
set -e
T=target S= P=
mkdir -p $T/unpacked $T/classes $T/gen $T/test-classes/com/android/tools
for f in $T/aar/*; do
  d=$T/unpacked/$(basename ${f%.*}); rm -rf $d; unzip -qo $f -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
  if [ -d $d/src ]; then cp -r $d/src/. $T/gen; fi
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  if [ -s $d/R.txt ] || [ -d $d/src ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
# ViewPagerIndicator's private IcsLinearLayout.hasDividerBeforeChildAt clashes with a hidden method in android-all
sed -i s/hasDividerBeforeChildAt/vpiHasDividerBeforeChildAt/g $T/gen/com/viewpagerindicator/IcsLinearLayout.java
aapt package -f -m --auto-add-overlay --extra-packages com.galdano.sdk$P -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_
# the app keeps its own Manifest.java (src/main/java/com/cymevel/elitehero01)
rm -f $T/gen/com/cymevel/elitehero01/Manifest.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.cymevel.elitehero01\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
