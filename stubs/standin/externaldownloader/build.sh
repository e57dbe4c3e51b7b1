#!/bin/sh
# Builds the stand-in of the native external download tool into the folder given (default: the
# current folder) under both names ExternalDLLUtil.getEDToolFilePath() loads.
set -e
out=${1:-.}
mkdir -p "$out"
gcc -shared -fPIC -O2 -o "$out/ExternalDownloader_64.dll" "$(dirname "$0")/ExternalDownloader.c"
cp "$out/ExternalDownloader_64.dll" "$out/ExternalDownloader_32.dll"
