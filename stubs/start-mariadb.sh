#!/usr/bin/env bash
# Stand-in database server: makes the local MariaDB server that the driver stand-ins in stubs/
# hand on to ready. Installs Debian's mariadb-server where it is missing, starts it, and creates
# database jester with user jester, password jester, on localhost. Run it as root.
set -euo pipefail
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping --silent 2>/dev/null; then
    service mariadb start
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS jester;
CREATE USER IF NOT EXISTS 'jester'@'localhost' IDENTIFIED BY 'jester';
GRANT ALL PRIVILEGES ON jester.* TO 'jester'@'localhost';
SQL
