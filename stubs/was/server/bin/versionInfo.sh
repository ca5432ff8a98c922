#!/bin/sh
# Stand-in for the embedded application server's versionInfo script (not the product): it
# reports the product of properties/version/product.txt in an "Installed Product" section.
# As in the real script, the report runs through a command line that carries
# -Dwas.install.root, so that a caller can put -Duser.language before it.
WAS_HOME=$(cd "$(dirname "$0")/.." && pwd)

report() {
    language=${LANG%%[_.]*}
    for arg in "$@"; do
        case "$arg" in
            -Duser.language=*) language=${arg#*=} ;;
            -D*.install.root=*) root=${arg#*=} ;;
        esac
    done
    case "$language" in
        en|C|POSIX|"") ;;
        *) echo "versionInfo: there are no $language messages, the report is in English" >&2 ;;
    esac
    echo "Installed Product"
    echo "--------------------------------------------------------------------------------"
    cat "$root/properties/version/product.txt"
}

report -Dwas.install.root="$WAS_HOME"
