#!/bin/sh
# Stand-in for the scripting client of an application server profile (not the product): this
# stand-in runs no server, so it can only say so.
echo "wsadmin: the stand-in application server runs no server to connect to" >&2
exit 1
