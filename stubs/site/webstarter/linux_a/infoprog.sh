#!/bin/sh
# Stand-in for the Portal's native info program (a native program per OS on the real server).
# WebStarter downloads it and runs it as: infoprog -out FILE [options]
# It writes to FILE one "key=value" line for each answer, as InfoGatherer reads them:
#   -findjdk "v1;v2"  jvmexe, jvmclasses, jvmversion (the listed version), javapath, javaexefile of the JDK
#                     in -supposedJVM DIR, else of the java on the PATH, when its version begins with a listed one
#   -tmpdir           tmpdir: the first folder of -supposedTmp "d1;d2" that exists and is writable, else $TMPDIR or /tmp
#   -getenv NAME      env NAME=value, when NAME is set
#   -findInstall APP  previous KIND=PATH for each install of APP in the registry file
#   -register APP KIND PATH ...  records that install in the registry file
# The registry file is $HOME/.portal_installs, a line "APP KIND PATH" an install.
# -findjview and -findJavaHome answer nothing on this OS.

registry="$HOME/.portal_installs"
out= jdks= jvmdir= tmp= tmps= names= app=
while [ $# -gt 0 ]; do
  case "$1" in
    -out) out=$2; shift ;;
    -findjdk) jdks=$2; shift ;;
    -supposedJVM) jvmdir=$2; shift ;;
    -tmpdir) tmp=yes ;;
    -supposedTmp) tmps=$2; shift ;;
    -getenv) names="$names $2"; shift ;;
    -findInstall) app=$2; shift ;;
    -findJavaHome) shift ;;
    -register) printf '%s %s %s\n' "$2" "$3" "$4" >> "$registry"; shift 3 ;;
  esac
  shift
done
if [ -z "$out" ]; then
  echo "usage: $0 -out FILE [options]" >&2
  exit 2
fi
: > "$out" || exit 1

if [ -n "$jdks" ]; then
  home=$jvmdir
  if [ -z "$home" ] && java=$(command -v java); then
    home=$(dirname "$(dirname "$(readlink -f "$java")")")
  fi
  if [ -x "$home/bin/java" ] && [ -f "$home/release" ]; then
    version=$(sed -n 's/^JAVA_VERSION="\(.*\)"$/\1/p' "$home/release")
    IFS=';'
    for v in $jdks; do
      case "$version" in
        "$v"|"$v".*|"$v"_*)
          printf 'jvmexe=%s\njvmclasses=%s\njvmversion=%s\njavapath=%s\njavaexefile=%s\n' \
            "$home/bin/java" "$home/lib" "$v" "$home/bin" "java" >> "$out"
          break ;;
      esac
    done
    unset IFS
  fi
fi

if [ -n "$tmp" ]; then
  dir=
  IFS=';'
  for d in $tmps; do
    if [ -d "$d" ] && [ -w "$d" ]; then dir=$d; break; fi
  done
  unset IFS
  echo "tmpdir=${dir:-${TMPDIR:-/tmp}}" >> "$out"
fi

for name in $names; do
  if value=$(printenv "$name"); then echo "env $name=$value" >> "$out"; fi
done

if [ -n "$app" ] && [ -f "$registry" ]; then
  while read -r a kind path; do
    if [ "$a" = "$app" ]; then echo "previous $kind=$path" >> "$out"; fi
  done < "$registry"
fi
exit 0
