#!/bin/sh
# Links the app's resources over the AARs' with Debian's aapt: writes R for the app's package, the same table
# under the other names the code imports it by, and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
gen=target/generated-sources/r
mkdir -p $gen
res=""
packages="com.realsil.sdk.dfu.support"
for d in ../libs/target/aar/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages="$packages:$p"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $gen -F target/resources.ap_ --extra-packages "$packages"
