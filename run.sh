#!/usr/bin/env bash
# Starts the app under Robolectric (the host's part only) against the stand-in backend and saves a
# screenshot of each screen it reaches to target/screens/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens
