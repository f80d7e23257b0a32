#!/bin/bash
# Does what Android's build tools would: unpacks the AARs that maven-dependency-plugin copied,
# makes R with Debian's aapt and compiles it, and tells Robolectric where the app's resources are.
set -e
cd target
rm -rf aar-x gen && mkdir -p aar-x gen classes test-classes/com/android/tools
res=() pkg=()
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  pkg+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    # aapt 10 reads neither aapt2's <id name=".."/> nor android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
done
# aapt 10 does not know android:dataExtractionRules (API 31); Robolectric reads the real manifest.
sed 's/android:dataExtractionRules="[^"]*"//' ../src/main/AndroidManifest.xml > AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages "$(IFS=:; echo "${pkg[*]}")"
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/../src/main/AndroidManifest.xml" "$PWD/res.apk" \
  > test-classes/com/android/tools/test_config.properties
