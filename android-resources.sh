#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes on the class path (test-only AARs with the tests)
# and has aapt make R.java and target/resources.ap_ from src/main/res and the AARs' resources.
set -e
cd target
rm -rf aar-unpacked
mkdir -p aar-unpacked classes test-classes generated-sources/r
res=()
packages=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "aar-unpacked/$name"
    case "$name" in
        androidx.test.*) out=test-classes ;;
        *) out=classes ;;
    esac
    unzip -q -o "aar-unpacked/$name/classes.jar" -d "$out"
    [ "$out" = classes ] || continue
    if [ -d "aar-unpacked/$name/res" ]; then
        res+=(-S "aar-unpacked/$name/res")
    fi
    if [ -s "aar-unpacked/$name/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-unpacked/$name/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res "${res[@]}" \
    --extra-packages "$extra" \
    -J generated-sources/r -F resources.ap_
