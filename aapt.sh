# Unpacks the AARs in target/dependency: classes to target/classes, resources with the app's to aapt,
# which writes R and the resource apk that Robolectric loads through test_config.properties.
set -e
cd target
rm -rf aar && mkdir -p aar classes r test-classes/com/android/tools
res= pkgs=
for a in dependency/*.aar; do
  d=aar/$(basename "$a" .aar)
  mkdir "$d" && (cd "$d" && jar xf "../../$a")
  [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
manifest=$PWD/../src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -J r -F res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.talnemex.astra\n' \
  "$manifest" "$PWD/res.apk" > test-classes/com/android/tools/test_config.properties
