#!/usr/bin/env bash
# Stand-in for the product's Parse server: stops parse-server and its private PostgreSQL cluster.
exec "$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)/start.sh" stop
