#!/bin/bash
# Compiles src/main/AndroidManifest.xml and src/main/res (with the res of every unpacked AAR)
# through Debian's aapt 1 into R.java, R.txt and a resource package that Robolectric loads.
# Usage (from the project root): build/resources.sh [builddir]   (default: target)
# Needs: aapt, android-framework-res (apt), python3; <builddir>/aars/ filled by build/aars.sh.
set -euo pipefail
B="$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)"
ROOT="$(pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.teltavio.lollipop
AARS="$B/aars"
FIXED="$B/aar-res"
GEN="$B/generated-sources/r"

rm -rf "$FIXED" "$GEN" "$B/r"
mkdir -p "$FIXED" "$GEN" "$B/r"

# 1. Copies of each AAR's res, rewritten into what aapt 1 (API 29) accepts.
ORDER=()
if [ -f "$AARS/order.txt" ]; then
  while IFS= read -r name; do
    [ -n "$name" ] && [ -d "$AARS/$name/res" ] && ORDER+=("$name")
  done < "$AARS/order.txt"
fi
python3 - "$AARS" "$FIXED" "${ORDER[@]}" <<'PY'
import os, re, shutil, sys
aars, fixed, names = sys.argv[1], sys.argv[2], sys.argv[3:]
MAXAPI = 29
def too_new(d):
    m = re.search(r'-v(\d+)$', d)
    return m is not None and int(m.group(1)) > MAXAPI
for name in names:
    src = os.path.join(aars, name, 'res'); dst = os.path.join(fixed, name)
    os.makedirs(dst, exist_ok=True)
    # macros are read first from every values folder, then inlined
    macros = {}
    for d in os.listdir(src):
        if d.startswith('values') and os.path.isdir(os.path.join(src, d)):
            for f in os.listdir(os.path.join(src, d)):
                t = open(os.path.join(src, d, f), encoding='utf-8').read()
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', t, re.S):
                    macros[m.group(1)] = m.group(2).strip()
    def inline(t):
        for _ in range(5):
            t2 = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
            if t2 == t: break
            t = t2
        return t
    for d in sorted(os.listdir(src)):
        sd = os.path.join(src, d)
        if not os.path.isdir(sd) or too_new(d): continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(sd):
            sp, dp = os.path.join(sd, f), os.path.join(dst, d, f)
            if not f.endswith('.xml'):
                shutil.copyfile(sp, dp); continue
            t = open(sp, encoding='utf-8').read()
            t = inline(t)
            if d.startswith('values'):
                t = re.sub(r'<macro\s+name="[^"]+"\s*>.*?</macro>\s*', '', t, flags=re.S)
                t = re.sub(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<id\s+name="([^"]+)"\s*>([^<]*)</id>', r'<item type="id" name="\1">\2</item>', t)
                t = re.sub(r'<attr\b[^>]*\bname="android:[^"]*"[^>]*>',
                           lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), t)
                t = re.sub(r'\s*<item\s+name="android:lStar"[^>]*>[^<]*</item>', '', t)
                t = re.sub(r'\s*<attr\s+name="android:lStar"[^>]*/>', '', t)
                t = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                           r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
            else:
                t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
                t = t.replace('"@id/', '"@+id/')
            open(dp, 'w', encoding='utf-8').write(t)
PY

# 2. aapt 1: the app's res first, then the libraries in Maven order.
# aapt 1 has no navigation type: a copy of the app's res holds the graphs of res/navigation in
# res/xml, and "@navigation/" reads "@xml/" there.
APPRES="$B/app-res"
rm -rf "$APPRES"; cp -r src/main/res "$APPRES"
if [ -d "$APPRES/navigation" ]; then
  mkdir -p "$APPRES/xml"; mv "$APPRES"/navigation/*.xml "$APPRES/xml/"; rm -rf "$APPRES/navigation"
  grep -rl '@navigation/' "$APPRES" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
# aapt 1 also wants an id that "@id/" names defined before it: "@+id/" defines it where it is named.
find "$APPRES" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
RES_ARGS=(-S "$APPRES")
for name in "${ORDER[@]}"; do RES_ARGS+=(-S "$FIXED/$name"); done
ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --output-text-symbols "$B/r" -F "$B/resources.ap_"

# aapt 1 has no navigation type: graphs live in res/xml (root <navigation>); R.navigation names them.
python3 - "$GEN/${APP_PKG//.//}/R.java" "$APPRES/xml" <<'PY'
import os, re, sys
rjava, xmldir = sys.argv[1], sys.argv[2]
graphs = sorted(f[:-4] for f in (os.listdir(xmldir) if os.path.isdir(xmldir) else ())
                if f.endswith('.xml') and re.search(r'<navigation\b', open(os.path.join(xmldir, f), encoding='utf-8').read()))
src = open(rjava, encoding='utf-8').read()
if graphs and 'class navigation ' not in src:
    fields = ''.join('        public static final int %s=xml.%s;\n' % (g, g) for g in graphs)
    i = src.rindex('}')
    src = src[:i] + '    public static final class navigation {\n' + fields + '    }\n' + src[i:]
    open(rjava, 'w', encoding='utf-8').write(src)
PY

# 3. One R per library package: that AAR's symbols, with the values the app's table gave them.
python3 - "$AARS" "$B/r/R.txt" "$GEN" "$APP_PKG" "${ORDER[@]}" <<'PY'
import os, re, sys
aars, apptxt, gen, app_pkg, names = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4], sys.argv[5:]
values = {}
for line in open(apptxt, encoding='utf-8'):
    parts = line.rstrip('\n').split(' ', 3)
    if len(parts) == 4: values[(parts[1], parts[2])] = (parts[0], parts[3])
packages = {}
missing = []
for name in names:
    d = os.path.join(aars, name)
    txt, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if not (os.path.isfile(txt) and os.path.isfile(man)): continue
    m = re.search(r'<manifest[^>]*\spackage="([^"]+)"', open(man, encoding='utf-8').read(), re.S)
    if not m or m.group(1) == app_pkg: continue
    syms = packages.setdefault(m.group(1), {})
    for line in open(txt, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) != 4: continue
        key = (parts[1], parts[2])
        if key not in values and '_android_' in key[1]:
            # an android: attr that API 29 lacks (lStar) was dropped: its index reads the app attr of that name
            alt = (key[0], key[1].replace('_android_', '_', 1))
            if alt in values: values[key] = values[alt]
        if key in values:
            syms[key] = values[key]
        else:
            # listed by the library but absent here (only in -v30+ folders, or a stale entry): 0 keeps
            # the field linkable; only code paths for newer platforms read it
            syms[key] = (parts[0], '{ }' if parts[0] == 'int[]' else '0')
            missing.append(m.group(1) + '.R.' + key[0] + '.' + key[1])
for pkg, syms in packages.items():
    out = ['package %s;\n' % pkg, '/** Made by build/resources.sh from the library R.txt and the app resource table. */',
           'public final class R {', '  private R() {}']
    for typ in sorted({t for t, _ in syms}):
        out.append('  public static final class %s {' % typ)
        out.append('    private %s() {}' % typ)
        for (t, n) in sorted(k for k in syms if k[0] == typ):
            jt, v = syms[(t, n)]
            out.append('    public static %s %s = %s;' % ('final int' if jt == 'int' else 'final int[]', n, v.strip()))
        out.append('  }')
    out.append('}\n')
    p = os.path.join(gen, *pkg.split('.'))
    os.makedirs(p, exist_ok=True)
    open(os.path.join(p, 'R.java'), 'w', encoding='utf-8').write('\n'.join(out))
if missing:
    print('resources.sh: %d library R symbols have no resource here (set to 0), e.g. %s'
          % (len(missing), ' '.join(missing[:5])), file=sys.stderr)
PY

# 4. Robolectric reads the manifest and resource package named here.
mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$APP_PKG
PROPS
