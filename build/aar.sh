#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unzips each AAR that the build copied to target/aar,
# puts its classes into target/classes (androidx.test ones, which Robolectric brings, into
# target/test-classes), and makes R for the app and each AAR's package with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for a in $T/aar/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar-x/$n
    unzip -q -o "$a" -d "$d"
    case "$n" in
        androidx.*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest" -x 'META-INF/*'; fi
    done
    [ "$dest" = $T/classes ] || continue
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
