#!/usr/bin/env bash
# Builds Mcombat and starts a CraftBukkit 1.8.8 server with it in server/, keeping what server/ already holds.
set -e
cd "$(dirname "$0")"
mvn -B -q package
mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy -Dartifact=com.github.azbh111:craftbukkit-1.8.8:R -DoutputDirectory=server
mkdir -p server/plugins
cp target/Mcombat.jar server/plugins/
cd server
exec java -cp craftbukkit-1.8.8-R.jar org.bukkit.craftbukkit.Main nogui
