#!/bin/bash
# Builds the Android resources without Gradle (run by pom.xml in generate-sources):
# unpacks the AARs (classes into target/classes, resources for aapt), pins every resource to the
# id that the committed R.java files give it, runs Debian's aapt and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/assets $T/res-gen/values
rm -rf $T/aar-x $T/generated-sources/aapt && mkdir -p $T/aar-x $T/generated-sources/aapt

res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null; done
  if [ -d "$d/res" ]; then
    # aapt 1 does not read these newer forms.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in com.android.audiobook|androidx.recyclerview|"") ;; *) pkgs+=("$p") ;; esac
done
for aar in $T/aar-test/*.aar; do
  unzip -qo "$aar" classes.jar -d $T/aar-x/test && unzip -qo $T/aar-x/test/classes.jar -d $T/test-classes -x 'META-INF/*' 2>/dev/null
done

# One <public> per field of the committed R classes (attr and styleable aside), so that aapt gives
# each resource the committed id; R.id names need no file of their own.
awk '
  /static final class/ { type = $5 }
  /public static int [A-Za-z0-9_]+ = [0-9]+;/ && type != "attr" && type != "styleable" {
    name = $4; if (type == "style") gsub("_", ".", name)
    sub(";", "", $6)
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, $6
    if (type == "id") ids = ids sprintf("  <item type=\"id\" name=\"%s\"/>\n", name)
  }
  END { print "</resources>"; printf "<resources>\n%s</resources>\n", ids > ids_file }
  BEGIN { print "<resources>" }
' ids_file=$T/res-gen/values/ids.xml src/main/java/com/android/audiobook/R.java src/main/java/androidx/recyclerview/R.java \
  > $T/res-gen/values/public.xml

# aapt 1 knows the attributes of API 29 only: its copy of the manifest leaves out the API 31 one.
sed 's/ *android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m -J $T/generated-sources/aapt -M $T/AndroidManifest.xml \
  -S $T/res-gen -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The committed R classes stay the R of the app and of RecyclerView.
rm -f $T/generated-sources/aapt/com/android/audiobook/R.java $T/generated-sources/aapt/androidx/recyclerview/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.android.audiobook
CONF
