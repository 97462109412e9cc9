#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AAR dependencies, copies the sources that the
# build compiles (src/main/java less build/excluded.tsv), then makes R, the view bindings and
# the stand-in native libraries (stubs/native).
set -euo pipefail
out=${1:-target}
mkdir -p "$out"
python3 build/prepare.py "$out"
if [ -f build/resources.sh ]; then bash build/resources.sh "$out"; fi
if [ -f build/bindings.py ]; then python3 build/bindings.py "$out"; fi
bash build/native.sh "$out"
