#!/usr/bin/env bash
# Starts the servers 002_ac's settings (uk/conf/application.properties) point at on this machine:
# GreenMail as the SMTP server (127.0.0.1:25; what arrived: http://127.0.0.1:8083/api/...) and the
# repository stand-in stubs.repository.RepositoryServer (http://localhost:8081/, items kept in
# /tmp/ac-repository). Needs a build first (mvn -B -DskipTests package). Ctrl-C stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
jar=stubs/target/greenmail-standalone-2.1.13.jar
[ -f "$jar" ] || mvn -B -q -N dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.1.13 -DoutputDirectory=stubs/target
java -Dgreenmail.setup.smtp -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8083 -jar "$jar" &
mail=$!
trap 'kill $mail' EXIT
java -cp '002_ac/target/ac-1.0-SNAPSHOT/WEB-INF/lib/*' stubs.repository.RepositoryServer 8081 /tmp/ac-repository
