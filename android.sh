#!/bin/bash
# Build step (run by Maven): unpacks the AARs that Maven copied to target/aar (and target/aar-test),
# puts their classes on the classpath and compiles the app's resources with theirs through Debian's aapt,
# which writes the R classes and target/resources.ap_ (read by Robolectric).
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-unpacked
mkdir -p $T/aar-unpacked $T/classes $T/test-classes $T/generated-sources/r
res=()
packages=dk.torrodex.android.motiondetectorpro
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    out=$T/classes
    [[ "$aar" == $T/aar-test/* ]] && out=$T/test-classes
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d $out
    done
    if [ "$out" = $T/classes ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r \
    --extra-packages "$packages"
