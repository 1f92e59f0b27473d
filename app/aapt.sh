#!/usr/bin/env bash
# Runs Debian's aapt over the app's res/ and the libraries' res/ folders (unpacked by the deps module):
# makes the app's R, the resource package (resources.ap_) that Robolectric loads, and
# test_config.properties, which tells Robolectric where they are. Each library package gets an R of its
# own resources (the names in its R.txt) with the ids of the merged table, as the Android build does.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
target=$app/target
libs=$root/deps/target/aar-res
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" "$target/classes/com/android/tools" "$target/symbols"
args=(-S "$root/src/main/res" -A "$root/src/main/assets")
for lib in "$libs"/*/; do
  [ -d "$lib/res" ] && args+=(-S "$lib/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${args[@]}" -I "$framework" \
  -J "$gen" --output-text-symbols "$target/symbols" -F "$target/resources.ap_"
python3 - "$target/symbols/R.txt" "$gen" "$libs" <<'PY'
import os, re, sys
symbols, gen, libs = sys.argv[1:4]
ids = {}
for line in open(symbols):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    ids[(typ, name)] = (kind, value)
done = set()
for lib in sorted(os.listdir(libs)):
    rtxt = os.path.join(libs, lib, 'R.txt')
    manifest = open(os.path.join(libs, lib, 'AndroidManifest.xml')).read()
    pkg = re.search(r'package="([^"]+)"', manifest).group(1)
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0 or pkg in done or pkg == 'com.belvofen.fulcrum':
        continue
    done.add(pkg)
    types = {}
    for line in open(rtxt):
        kind, typ, name, _ = line.rstrip('\n').split(' ', 3)
        if (typ, name) in ids:
            types.setdefault(typ, []).append((name,) + ids[(typ, name)])
    out = ['package %s;\n\npublic final class R {' % pkg]
    for typ in sorted(types):
        out.append('  public static final class %s {' % typ)
        for name, kind, value in types[typ]:
            out.append('    public static %s %s = %s%s;' % (kind, name, 'new int[]' if kind == 'int[]' else '', value))
        out.append('  }')
    out.append('}\n')
    d = os.path.join(gen, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(out))
PY
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.belvofen.fulcrum
PROPS
