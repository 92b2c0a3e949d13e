#!/usr/bin/env bash
# Starts the ISX Central client shell stand-in with the settings plug-in and the server stand-in,
# on the display in $DISPLAY (under Xvfb: xvfb-run -a ./start.sh). Pass --no-build to skip the build;
# further arguments go to the launcher (e.g. -vmargs -Disxc.server.grade=ENTERPRISE).
set -euo pipefail
cd "$(dirname "$0")"
rt=target/runtime
ws="$rt/workspace"   # the client's instance area, with its configuration area inside it as the client has it
if [ "${1:-}" = "--no-build" ]; then shift; else mvn -B -q -DskipTests verify; fi
rm -rf "$rt/plugins" "$rt/wrap"
mkdir -p "$rt/plugins" "$rt/wrap" "$ws/configuration"
mvn -B -q -N dependency:copy-dependencies -DoutputDirectory="$rt/plugins"

# The jars without an OSGi manifest that org.eclipse.e4.ui.css.core needs, given one (as in isxc.target).
for unit in org.apache.xmlgraphics:batik-css:1.19:org.apache.batik.css \
            org.apache.xmlgraphics:batik-util:1.19: \
            org.apache.xmlgraphics:batik-i18n:1.19: \
            org.apache.xmlgraphics:batik-constants:1.19: \
            org.apache.xmlgraphics:xmlgraphics-commons:2.11: \
            xml-apis:xml-apis-ext:1.3.04:; do
  IFS=: read -r group artifact version name <<< "$unit"
  (cd "$rt/wrap" && mvn -B -q dependency:copy -Dartifact="$group:$artifact:$version" -DoutputDirectory=.)
  jar="$rt/plugins/$artifact-$version.jar"
  cp "$rt/wrap/$artifact-$version.jar" "$jar"
  {
    echo "Bundle-ManifestVersion: 2"
    echo "Bundle-SymbolicName: ${name:-wrapped.$group.$artifact}"
    echo "Bundle-Version: $version"
    echo "Export-Package: "
    unzip -Z1 "$jar" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / . \
      | sed "s|.*| &;version=\"$version\",|" | sed '$ s/,$//'
    echo "DynamicImport-Package: *"
  } > "$rt/wrap/$artifact.mf"
  jar --update --file "$jar" --manifest "$rt/wrap/$artifact.mf"
done

bundles=""
for jar in "$rt"/plugins/*.jar stubs/*/target/*.jar com.obmenix.isxc.settings/target/*.jar; do
  case "$(basename "$jar")" in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*|*-sources.jar) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start="@2:start" ;;
    org.eclipse.core.runtime-*) start="@start" ;;
    *) start="" ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$(pwd)/$jar$start"
done
nl=$(grep '^osgi.nl=' "$ws/configuration/config.ini" 2>/dev/null || true)   # the language the client chose
cat > "$ws/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$(pwd)/$(ls "$rt"/plugins/org.eclipse.osgi-*.jar)
eclipse.application=com.obmenix.isxc.client.application
$nl
INI
args=(); vmargs=()   # what follows -vmargs goes to java, as the launcher's own executable does
while [ $# -gt 0 ]; do if [ "$1" = -vmargs ]; then shift; vmargs=("$@"); break; fi; args+=("$1"); shift; done
while :; do
  rc=0
  java "${vmargs[@]}" -jar "$rt"/plugins/org.eclipse.equinox.launcher-*.jar \
    -framework "file:$(pwd)/$(ls "$rt"/plugins/org.eclipse.osgi-*.jar)" \
    -configuration "file:$(pwd)/$ws/configuration/" -data "file:$(pwd)/$ws/" \
    -clean -clearPersistedState -consoleLog -nosplash "${args[@]}" || rc=$?
  [ "$rc" -eq 23 ] || exit "$rc"   # 23: the workbench asked to restart
done
