#!/usr/bin/env python3
"""Unpacks each AAR named in <out>/aar-paths.txt and copies the compiled sources.

AARs: classes.jar (and libs/*.jar) go to <out>/classes (test-only AARs to <out>/test-classes);
res/, R.txt and AndroidManifest.xml stay in <out>/aars/<group>_<artifact>/, in Maven order
(<out>/aars/order.txt), for build/resources.sh.
Sources: src/main/java, less the files named in build/excluded.tsv, to <out>/app-src.
"""
import io, os, shutil, sys, zipfile

out = sys.argv[1]
here = os.path.dirname(os.path.abspath(__file__))
root = os.path.dirname(here)


def aar_name(path):
    parts = path.split(os.sep)
    # .../<group path>/<artifact>/<version>/<artifact>-<version>.aar
    artifact, repo_i = parts[-3], parts.index("repository") if "repository" in parts else 0
    group = ".".join(parts[repo_i + 1:-3])
    return group + "_" + artifact


def unzip_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for n in jar.namelist():
            # META-INF/*.kotlin_module lets kotlinc find the top-level functions (e.g. viewModelScope)
            if n.endswith("/") or n.startswith("META-INF/") and not (
                    n.startswith("META-INF/services/") or n.endswith(".kotlin_module")):
                continue
            target = os.path.join(dest, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as f:
                f.write(jar.read(n))


def unpack(paths, classes, order):
    for p in paths:
        name = aar_name(p)
        dest = os.path.join(out, "aars", name)
        shutil.rmtree(dest, ignore_errors=True)
        os.makedirs(dest)
        with zipfile.ZipFile(p) as aar:
            for n in aar.namelist():
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    unzip_jar(aar.read(n), classes)
                elif n.startswith("res/") or n in ("R.txt", "AndroidManifest.xml"):
                    if n.endswith("/"):
                        continue
                    target = os.path.join(dest, n)
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    with open(target, "wb") as f:
                        f.write(aar.read(n))
        order.append(name)


def read_paths(name):
    f = os.path.join(out, name)
    if not os.path.exists(f):
        return []
    return [p for p in open(f).read().strip().split(os.pathsep) if p]


# classes left from an earlier build (of a file now kept out) must not reach this one
for d in ("classes", "test-classes"):
    shutil.rmtree(os.path.join(out, d), ignore_errors=True)
main = read_paths("aar-paths.txt")
test = [p for p in read_paths("aar-test-paths.txt") if p not in main]
order = []
unpack(main, os.path.join(out, "classes"), order)
unpack(test, os.path.join(out, "test-classes"), [])
os.makedirs(os.path.join(out, "aars"), exist_ok=True)
open(os.path.join(out, "aars", "order.txt"), "w").write("\n".join(order) + "\n")

excluded = set()
for line in open(os.environ.get("EXCLUDED_LIST", os.path.join(here, "excluded.tsv"))):
    line = line.rstrip("\n")
    if line and not line.startswith("#"):
        excluded.add(line.split("\t")[0])
src = os.path.join(root, "src", "main", "java")
dst = os.path.join(out, "app-src")
shutil.rmtree(dst, ignore_errors=True)
kept = 0
for d, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(d, f), root)
        if rel in excluded:
            continue
        target = os.path.join(dst, os.path.relpath(os.path.join(d, f), src))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        shutil.copyfile(os.path.join(d, f), target)
        kept += 1
print("prepare: %d AARs, %d source files compiled, %d kept out" % (len(order), kept, len(excluded)))
