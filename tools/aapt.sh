#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar (runtime) and target/aar-test (all, of which it takes the test-only ones), puts their classes on the classpath,
# makes R for the app and every AAR with Debian's aapt, and writes Robolectric's test config.
set -e
cd "$(dirname "$0")/../target"
for aar in aar/*.aar aar-test/*.aar; do
    classes=classes
    case $aar in aar-test/*)
        [ ! -e "aar/${aar#aar-test/}" ] || continue
        classes=test-classes ;;
    esac
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$classes"; fi
    done
done
res=() packages=()
for dir in aar/*/; do
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    [ -d "$dir/res" ] || continue
    res+=(-S "$dir/res")
    # aapt v1 takes no <id name="x"/> in values.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
done
mkdir -p r
aapt package -f -m --auto-add-overlay -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.Landscape.qualitywallpaper
END
