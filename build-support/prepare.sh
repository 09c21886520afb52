#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs copied to target/aar, patches the
# three resource forms that Debian's old aapt rejects, links all resources into the R classes
# (app.melvavio.main.R and each library's own R), puts the AARs' classes into target/classes and
# lays out in target/src the sources of src/main/java less those in out-of-build.txt.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x

# Unpack each AAR once.
for a in $T/aar/*.aar $T/aar-test/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    if [ -d "$d/res" ]; then
        # Drop format on android: attrs inside declare-styleable, write forward @id refs as
        # @+id, and <id name=".."/> as <item type="id" ../>.
        find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's/<attr (format="[^"]*" )(name="android:[^"]*")/<attr \2/g' \
            -e 's/<attr (name="android:[^"]*") format="[^"]*"/<attr \1/g' \
            -e 's/"@id\//"@+id\//g' \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g'
    fi
done

# Library classes on the class paths.
for a in $T/aar/*.aar; do
    j=$T/aar-x/$(basename "$a" .aar)/classes.jar
    [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    # Kotlin finds a library's top-level functions through its module file.
    [ -f "$j" ] && unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
done
for a in $T/aar-test/*.aar; do
    unzip -qq -o $T/aar-x/$(basename "$a" .aar)/classes.jar -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true
done

# Resources: the app's and every library's, linked into one package.
RES=(); PKGS=()
for a in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    p=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" --auto-add-overlay \
    -I $FW -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_

# Robolectric reads the linked resources from here.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.melvavio.main
PROPS

# The sources that compile.
rm -rf $T/src && mkdir -p $T/src
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
    | grep -vxF -f <(grep -v '^#' build-support/out-of-build.txt | sed '/^$/d') \
    | (cd src/main/java && xargs -r cp --parents -t ../../../$T/src)
# Small replacements of outside libraries that no registry serves (each file says so at its top).
if [ -d stubs/libs/src ]; then cp -r stubs/libs/src/. $T/src/; fi
