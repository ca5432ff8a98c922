#!/bin/sh
# Stand-in for the embedded application server's manageprofiles script (not the product):
# "-create -profileName N -cellName C -nodeName D -profilePath P -templatePath T" copies the
# template to P and adds the configuration of server1 in cell C and node D.
while [ $# -gt 0 ]; do
    case "$1" in
        -create) create=yes ;;
        -profileName) name=$2; shift ;;
        -cellName) cell=$2; shift ;;
        -nodeName) node=$2; shift ;;
        -profilePath) path=$2; shift ;;
        -templatePath) template=$2; shift ;;
        *) echo "manageprofiles: unknown argument $1" >&2; exit 1 ;;
    esac
    shift
done
if [ -z "$create" ] || [ -z "$name" ] || [ -z "$cell" ] || [ -z "$node" ] || [ -z "$path" ] || [ -z "$template" ]; then
    echo "manageprofiles: -create needs -profileName, -cellName, -nodeName, -profilePath and -templatePath" >&2
    exit 1
fi
if [ ! -d "$template" ]; then
    echo "manageprofiles: the profile template $template does not exist" >&2
    exit 2
fi
mkdir -p "$path/config/cells/$cell/nodes/$node/servers/server1" && cp -R "$template/." "$path/" || exit 3
chmod a+x "$path"/bin/*.sh || exit 3
echo "INSTCONFSUCCESS: Success: profile $name now exists in $path."
