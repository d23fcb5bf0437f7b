#!/usr/bin/env bash
# Installs what the build and tests need beside Maven and a JDK: Debian's aapt and framework
# resources (the resource APK Robolectric reads), and the machine's ping at the device's path
# /system/bin/ping, which PingUtil runs.
set -euo pipefail
sudo=$([ "$(id -u)" = 0 ] || echo sudo)
if ! command -v aapt >/dev/null || ! command -v ping >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq aapt android-framework-res iputils-ping
fi
$sudo mkdir -p /system/bin
$sudo ln -sf "$(command -v ping)" /system/bin/ping
