#!/bin/sh
# Stand-in for the embedded application server's installer (not the product): the build zips
# this folder into the archive that InstallEmbeddedWAS unpacks. "install.sh -installRoot DIR"
# lays out the server of server/ in DIR, with an empty lib/j2ee.jar, its scripts executable.
root=
while [ $# -gt 0 ]; do
    case "$1" in
        -installRoot) root=$2; shift ;;
    esac
    shift
done
if [ -z "$root" ]; then
    echo "install: -installRoot DIR is required" >&2
    exit 1
fi
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$root/lib" && cp -R "$here/server/." "$root/" && : > "$root/lib/j2ee.jar" || exit 2
find "$root" -name '*.sh' -exec chmod a+x {} + || exit 3
echo "install: the embedded application server is installed in $root"
