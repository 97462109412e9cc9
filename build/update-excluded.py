#!/usr/bin/env python3
"""Brings build/excluded.tsv to the files of src/main/java that do not compile yet.

Usage: python3 build/update-excluded.py [builddir] [--warm]   (default /tmp/lollipop-excluded)
--exact keeps out only the files that fail, round by round, without first keeping out the files that
name them (slower when much fails; exact when little does).
--warm starts from the current "not yet compiling" rows, less the files changed since the list
was written and those whose error names a class the build now holds, which saves rounds.
The list is build/excluded.tsv, or the file that EXCLUDED_LIST names.
Starts from the files kept out for a fixed reason (duplicate copy, can't compile: lines whose
reason does not start with "not yet compiling"), compiles the rest, and keeps out each file
with a compile error, with its first error as the reason, until the rest compiles.
"""
import collections, os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
args = [a for a in sys.argv[1:] if not a.startswith("--")]
out = args[0] if args else "/tmp/lollipop-excluded"
listing = os.environ.get("EXCLUDED_LIST", os.path.join(root, "build", "excluded.tsv"))
PENDING = "not yet compiling"

header, fixed, before = [], {}, {}
for line in open(listing):
    line = line.rstrip("\n")
    if not line or line.startswith("#"):
        header.append(line)
    else:
        path, _, reason = line.partition("\t")
        if PENDING not in reason:
            fixed[path] = reason
        else:
            before[path] = reason
pending = {}
if "--warm" in sys.argv:
    since = os.path.getmtime(listing)
    held = {os.path.splitext(f)[0] for d, _, fs in os.walk(os.path.join(root, "src/main/java")) for f in fs
            if os.path.relpath(os.path.join(d, f), root) not in before}
    for path, reason in before.items():
        full = os.path.join(root, path)
        m = re.search(r"Unresolved reference '(\w+)'", reason)
        if os.path.exists(full) and os.path.getmtime(full) <= since and not (m and m.group(1) in held):
            pending[path] = reason
    changed = True
    while changed:  # a file kept out only for one that is retried is retried too
        changed = False
        for path, reason in list(pending.items()):
            m = re.search(r"uses \w+ of (\S+), which", reason)
            if m and m.group(1) not in pending:
                del pending[path]
                changed = True


def write():
    rows = sorted(list(fixed.items()) + list(pending.items()))
    with open(listing, "w") as f:
        f.write("\n".join(header + ["%s\t%s" % r for r in rows]) + "\n")


_texts = {}


def sources():
    if not _texts:
        base = os.path.join(root, "src/main/java")
        for d, _, fs in os.walk(base):
            for f in fs:
                if f.endswith((".kt", ".java")):
                    full = os.path.join(d, f)
                    _texts[os.path.relpath(full, root)] = open(full, encoding="utf-8", errors="replace").read()
    return _texts


err = re.compile(r"^\[ERROR\] (?:file://)?(/\S+?\.(?:kt|java))(?::\[?(\d+)[,:](\d+)\]?)?:? (.*)$")
for round_ in range(1, 40):
    write()
    steps = ["python3 build/prepare.py %s" % out, "bash build/resources.sh %s" % out,
             "python3 build/bindings.py %s" % out]
    for s in steps:
        subprocess.run(s, shell=True, cwd=root, check=True, stdout=subprocess.DEVNULL)
    r = subprocess.run(["mvn", "-B", "-q", "-o", "compile", "-Dexec.skip=true", "-Dbuild.dir=" + out],
                       cwd=root, capture_output=True, text=True)
    found = {}
    for line in r.stdout.splitlines() + r.stderr.splitlines():
        m = err.match(line)
        if not m:
            continue
        path = m.group(1)
        app = os.path.join(out, "app-src") + "/"
        if not path.startswith(app):
            sys.exit("error outside src/main/java: " + line)
        rel = "src/main/java/" + path[len(app):]
        found.setdefault(rel, "%s: line %s: %s" % (PENDING, m.group(2), m.group(4).strip()[:160]))
    print("round %d: %d files with errors" % (round_, len(found)), flush=True)
    if r.returncode == 0 and not found:
        break
    if not found:
        sys.exit("compile failed without a file error:\n" + (r.stdout + r.stderr)[-3000:])
    pending.update(found)
    if "--exact" in sys.argv:
        continue
    # a file that names a class of a file kept out fails next round too: keep it out now
    out_now = set(fixed) | set(pending)
    names = {}
    for path in pending:  # the fixed rows (R files) are replaced by generated classes of the same name
        if path.startswith("src/main/java/") and os.path.exists(os.path.join(root, path)):
            rel = path[len("src/main/java/"):]
            names[os.path.splitext(os.path.basename(rel))[0]] = (os.path.dirname(rel).replace("/", "."), path)
    changed = True
    while changed:
        changed = False
        for f, text in sources().items():
            if f in out_now:
                continue
            pkg = (re.search(r"^package\s+([\w.]+)", text, re.M) or [None, ""])[1]
            for name in set(re.findall(r"\b[A-Z]\w*\b", text)) & set(names):
                npkg, npath = names[name]
                if re.search(r"\b%s\.%s\b" % (re.escape(npkg), name), text) or (npkg == pkg and npath != f):
                    pending[f] = "%s: uses %s of %s, which is kept out" % (PENDING, name, npath)
                    out_now.add(f)
                    rel = f[len("src/main/java/"):]
                    names.setdefault(os.path.splitext(os.path.basename(rel))[0], (os.path.dirname(rel).replace("/", "."), f))
                    changed = True
                    break
write()
print("kept out: %d (%d pending)" % (len(fixed) + len(pending), len(pending)))
# the files with errors of their own that keep the most others out: mend these first
parent = {p: m.group(1) for p, r in pending.items() for m in [re.search(r"uses \w+ of (\S+), which", r)] if m}
roots = collections.Counter()
for p in pending:
    seen = set()
    while p in parent and p not in seen:
        seen.add(p)
        p = parent[p]
    roots[p] += 1
for p, n in roots.most_common(15):
    print("%5d kept out through %s: %s" % (n, p, pending.get(p, "")[len(PENDING) + 2:]))
