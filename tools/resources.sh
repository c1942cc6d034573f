#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar (its classes.jar into target/classes), then makes
# R.java and target/resources.ap_ from src/main/res, the assets of src/main/assets and the AARs' res/ with Debian's aapt.
set -eu
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
rm -rf "$gen" target/aar-unpacked
mkdir -p "$gen" target/classes target/aar-unpacked
res=(-S src/main/res)
packages=com.lannevel.union.sdk:com.lannevel.adx.sdk:com.heytap.msp.mobad.api
for aar in target/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --extra-packages "$packages"
