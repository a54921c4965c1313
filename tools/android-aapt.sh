#!/usr/bin/env bash
# Compile Android resources with Debian's aapt (v1) into a resource APK + R.java,
# merging the res/ folders of all unpacked aars (from android-prep.sh).
# Usage: android-aapt.sh <target> <manifest> <app-res-dir> <assets-dir> <aar-dirs-file> <out-apk> <r-java-dir>
# Skips (exit 0) when <manifest> does not exist.
set -euo pipefail
T=$1 MANIFEST=$2 RES=$3 ASSETS=$4 AARS=$5 APK=$6 GEN=$7
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
[[ -f "$MANIFEST" ]] || { echo "android-aapt: no $MANIFEST, skipping"; exit 0; }
command -v aapt >/dev/null || { echo "android-aapt: aapt missing (apt-get install aapt android-framework-res)"; exit 1; }
args=(-S "$RES"); [[ -d "$RES" ]] || args=()
pkgs=()
while read -r d; do
  [[ -z "$d" ]] && continue
  if [[ -d "$d/res" ]]; then
    # aapt v1 (Debian, Android 10) does not know the <id name=".."/> shorthand, and its
    # framework-res.apk (API 29) has no android:lStar (API 31): sanitize a copy of the res dir.
    s="$T/aar-res/$(basename "$d")"
    if [[ ! -d "$s" || "$d/.unpacked" -nt "$s" ]]; then
      rm -rf "$s"; mkdir -p "$s"; cp -r "$d/res" "$s/"
      find "$s/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d'
    fi
    args+=(-S "$s/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [[ -n "$p" ]] && pkgs+=("$p")
done < "$AARS"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
mkdir -p "$GEN" "$(dirname "$APK")"
[[ -d "$ASSETS" ]] && args+=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${args[@]}" \
  --extra-packages "$extra" -J "$GEN" -F "$APK"
