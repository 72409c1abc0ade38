#!/usr/bin/env bash
# Builds the stand-ins into stubs/build: the vendor library (conexao.c) and the SQL Server driver.
set -e
cd "$(dirname "$0")"
mkdir -p build/META-INF/services
gcc -shared -fPIC -o build/libconexao.so conexao.c
javac -d build SqlServerDriver.java
echo stubs.SqlServerDriver > build/META-INF/services/java.sql.Driver
