#!/usr/bin/env bash
# Builds the project, packs the demo mod into a copy of example/game, and starts the example on it.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
out=target/example
rm -rf "$out"
mkdir -p "$out/demo-mod" "$out/game"
cp -r example/game/. "$out/game"
mkdir -p "$out/game/mods"
javac -d "$out/demo-mod" -cp "$cp" $(find example/demo-mod -name '*.java')
jar cf "$out/game/mods/demo-mod.jar" -C "$out/demo-mod" .
javac -d "$out" -cp "$cp" example/LoaderExample.java
java -cp "$out:$cp" LoaderExample "$out/game"
