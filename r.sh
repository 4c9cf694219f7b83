#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar into classes and resources: unpacks each one,
# puts its classes.jar into target/classes, and has aapt build R for the app and every library
# (-m keeps each package's R apart) plus target/app.apk, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x gen && mkdir -p aar-x gen classes
res=() pkgs=()
for aar in aar/*.aar; do
  d=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
