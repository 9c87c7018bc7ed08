#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:build-classpath has listed
# the AARs in target/aars.txt. Maven cannot unpack an AAR, so this does: each AAR's classes go into
# target/classes (the test-only androidx.test ones into target/test-classes), and aapt v1 compiles
# the app's and the AARs' resources into R classes (target/generated-sources/r) and the resource
# table that Robolectric loads (target/resources.ap_).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aars
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
packages=()
n=0
IFS=: read -ra aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
    n=$((n + 1))
    dir=$out/$n-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    case $aar in
        */androidx/test/*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name="x"/> nor a format on a redeclared android: attribute.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        res+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # me.dm7.barcodescanner.zxing.R is one of the app's own sources, with its own ids.
    if [ -s "$dir/R.txt" ] && [ "$package" != me.dm7.barcodescanner.zxing ]; then
        packages+=("$package")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
