#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class paths and makes R with aapt
# from the project's resources and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/android" "$out/aar/res"

packages=()
resources=()
for aar in "$out"/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar 'libs/*.jar' AndroidManifest.xml 'res/*' -d "$out/aar/res/$name" 2>/dev/null || true
    for jar in "$out/aar/res/$name"/classes.jar "$out/aar/res/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/aar/res/$name/AndroidManifest.xml" | head -n 1)")
    [ -d "$out/aar/res/$name/res" ] && resources+=(-S "$out/aar/res/$name/res")
done

# AARs that only the tests bring, such as androidx.test:monitor
for aar in "$out"/aar/test/*.aar; do
    [ -f "$out/aar/main/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$out/aar/test.jar"
    unzip -qo "$out/aar/test.jar" -d "$out/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/android/resources.ap_"
