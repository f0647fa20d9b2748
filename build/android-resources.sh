#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path, makes R
# for the app and each library package with aapt, and tells Robolectric where the app's resources are.
set -euo pipefail
t="$1"; framework="$2"; base="$(pwd)"
unpack() { # $1 = folder of .aar files, $2 = where their classes go
    [ -d "$1" ] || return 0
    (cd "$1" && find . -name '*.aar') | while read -r aar; do
        d="$t/aar/x/$(dirname "${aar#./}" | tr / .)"
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -qo "$1/$aar" -d "$d"
            for jar in "$d/classes.jar" "$d"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
            done
        fi
        echo "$d"
    done
}
mkdir -p "$t/classes" "$t/test-classes"
main=$(unpack "$t/aar/main" "$t/classes")
unpack "$t/aar/test" "$t/test-classes" >/dev/null
res=(); packages=()
for d in $main; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$t/r-new" && mkdir -p "$t/r-new" "$t/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/r-new" -F "$t/resources.ap_"
# R is large: copy it on only where it changed, so that javac does not rebuild it each time
(cd "$t/r-new" && find . -name R.java) | while read -r f; do
    cmp -s "$t/r-new/$f" "$t/generated-sources/r/$f" || { mkdir -p "$(dirname "$t/generated-sources/r/$f")"; cp "$t/r-new/$f" "$t/generated-sources/r/$f"; }
done
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tt.love_agriculture\n' \
    "$base/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
