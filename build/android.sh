#!/usr/bin/env bash
# Android part of the Maven build (run by antrun at generate-sources): unpacks the AARs, puts their classes
# on the class paths, makes R.java and the resources apk with Debian's aapt, and writes Robolectric's
# test_config.properties. Usage: android.sh BASEDIR BUILD_DIR
set -euo pipefail
base=$1; out=$2
aars=$out/aars; gen=$out/generated-sources/aapt; apk=$out/android
mkdir -p "$aars" "$gen" "$apk" "$out/classes" "$out/test-classes"

# 1. Unpack each AAR once; its classes.jar and libs/*.jar go into target/classes (test AARs: target/test-classes).
unpack() {  # $1 aar file, $2 classes dir
  local name; name=$(basename "$1" .aar); local dir=$aars/$name
  [ -f "$dir/.done" ] && return 0
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true
  done
  # aapt v1 can't read some aapt2-era resource forms: rewrite them
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g; s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
      s{<dimen name="([^"]+)">(-?[\d.]+%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;'
    find "$dir/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    # inline material's <macro>s: each @macro/x becomes its value, and the macro is dropped
    find "$dir/res" -name '*.xml' -print0 | xargs -0 perl -0 -e '
      my %m; my @f = @ARGV;
      for (@f) { open my $h, "<", $_; local $/; my $t = <$h>; $m{$1} = $2 while $t =~ m{<macro name="([^"]+)">([^<]*)</macro>}g }
      exit unless %m;
      for (@f) { open my $h, "<", $_; local $/; my $t = <$h>; my $o = $t;
        $t =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g; $t =~ s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;
        if ($t ne $o) { open my $w, ">", $_; print $w $t } }'
  fi
  touch "$dir/.done"
}
for f in "$out"/aar-files/main/*.aar; do unpack "$f" "$out/classes"; done
for f in "$out"/aar-files/test/*.aar; do
  [ -f "$out/aar-files/main/$(basename "$f")" ] || unpack "$f" "$out/test-classes"
done

# 2. framework-ext: SDK-35 public attrs/colors that Debian's API-29 framework-res lacks (fix 6).
fw=/usr/share/android-framework-res/framework-res.apk
[ -f "$apk/framework-ext.apk" ] || aapt package -f -x -M "$base/build/framework-ext/AndroidManifest.xml" \
  -S "$base/build/framework-ext/res" -I "$fw" -F "$apk/framework-ext.apk" 2>&1 | { grep -v "ResourceType W" >&2 || true; }

# 3. R.java for the app and each library with resources, and the resources apk Robolectric loads.
args=(); pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  # only the AARs of the main class path feed the app's resources
  [ -f "$out/aar-files/main/$(basename "$d").aar" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/package="([^"]+)"/\1/')")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -f "$apk/resources.ap_"
status=0
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" -I "$apk/framework-ext.apk" -S "$base/src/main/res" "${args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$apk/resources.ap_" > "$apk/aapt.log" 2>&1 || status=$?
grep -vE 'ResourceType W|Package not found for resource #0101|entry count inconsistent|^\s*$' "$apk/aapt.log" >&2 || true
[ "$status" = 0 ] || { echo "aapt failed" >&2; exit 1; }
cp "$base/src/main/AndroidManifest.xml" "$apk/AndroidManifest.xml"

# 4. Robolectric reads these (org.robolectric.internal.DefaultManifestFactory).
mkdir -p "$out/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zoho.riq\n' \
  "$apk/resources.ap_" "$apk/AndroidManifest.xml" > "$out/test-classes/com/android/tools/test_config.properties"
