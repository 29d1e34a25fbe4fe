#!/usr/bin/env bash
# Makes R.java for the app and every library package, and target/resources.ap_ for Robolectric.
# $1: the folder of the unpacked AARs; $2: the app module's target folder.
set -euo pipefail
aars=$1 target=$2
args=() packages=()
for dir in $(ls -d "$aars"/*/ | sort); do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
