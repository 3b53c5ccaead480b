#!/bin/bash
# Starts the Eclipse IDE with this plug-in, from the bundles of the test run of `mvn verify`:
# ./start.sh <IDE home, whose ../SDKS and ../contrib hold projects> <workspace>
set -e
here=$(cd "$(dirname "$0")" && pwd)
conf=$here/target/ide
mkdir -p "$conf"
sed -E 's#,reference\\:file\\:[^,]*(stellar.ui.tests|surefire|junit|opentest4j)[^,]*##g; /^osgi.dev=/d' \
    "$here/com.st.stellar.ui.tests/target/work/configuration/config.ini" > "$conf/config.ini"
echo eclipse.application=org.eclipse.ui.ide.workbench >> "$conf/config.ini"
osgi=$(sed -n 's/^osgi.framework=file\\://p' "$conf/config.ini")
exec java -Declipse.home.location="file:$(realpath "$1")/" -cp "$osgi" \
    org.eclipse.core.runtime.adaptor.EclipseStarter -configuration "$conf" -data "$2" -consoleLog
