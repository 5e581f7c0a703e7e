#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), from the project's root folder.

1. Unpacks the classes of every AAR that copy-dependencies put in target/aars into
   target/classes, so that kotlinc, javac and the tests see them on the class path.
2. Copies src/main/java, less the files named in build/excluded.txt, to target/filtered-src:
   both compilers read that copy.
3. Merges the AARs' resources with src/main/res (with the small rewrites that Android 10's aapt
   needs), pins the ids that the repo's own R.java files give (res/values/public.xml), links
   them with aapt into target/resources.ap_ and writes compact R.java files from aapt's R.txt:
   the app's R with every symbol, each AAR package's R with its own symbols, and one R for
   each other package whose R the code reads, with every symbol.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile, glob, collections

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
APP_PACKAGE = 'com.synedor.documentreader.wordoffice'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# packages whose R the code reads, other than the app's, the AARs' and those in the repo
EXTRA_R = ['com.briteto.lib.officeviewer', 'com.zalratec.office', 'com.sysafen.ezteditor',
           'com.sysafen.ezteditor.feature.slides', 'com.sysafen.ezteditor.core.engine',
           'com.artifex.mupdfdemo', 'com.intuit.sdp']


def unpack_aars():
    """AAR classes.jar and libs/*.jar go into target/aar-classes; res/ into target/aar-res/NAME.
    target/classes starts each build as hard links to target/aar-classes, so that no class file of
    a source that has since left the build is still seen by the compilers."""
    classes = os.path.join(T, 'aar-classes')
    os.makedirs(classes, exist_ok=True)
    aars = []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, 'aar-res', name)
        stamp = os.path.join(out, '.unpacked')
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            os.makedirs(out)
            with zipfile.ZipFile(aar) as z:
                for entry in z.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        jar = os.path.join(out, os.path.basename(entry))
                        with open(jar, 'wb') as f:
                            f.write(z.read(entry))
                        with zipfile.ZipFile(jar) as j:
                            for e in j.namelist():
                                # .kotlin_module lists a library's top-level functions (viewModelScope, lifecycleScope ...): kotlinc needs it
                                if (e.endswith('.class') and not e.startswith('META-INF/')) or (e.startswith('META-INF/') and e.endswith('.kotlin_module')):
                                    j.extract(e, classes)
                        os.remove(jar)
                    elif entry.startswith('res/') or entry in ('AndroidManifest.xml', 'R.txt'):
                        z.extract(entry, out)
            open(stamp, 'w').close()
        aars.append(out)
    shutil.rmtree(os.path.join(T, 'classes'), ignore_errors=True)
    shutil.copytree(classes, os.path.join(T, 'classes'), copy_function=os.link)
    return aars


def filter_sources():
    """Mirror src/main/java into target/filtered-src, leaving out build/excluded.txt."""
    excluded = set()
    with open(os.path.join(ROOT, 'build/excluded.txt')) as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith('#'):
                excluded.add(line.split('\t')[0])
    dst = os.path.join(T, 'filtered-src')
    wanted = set()
    for d, _, files in os.walk(SRC):
        for n in files:
            rel = os.path.relpath(os.path.join(d, n), SRC)
            if rel not in excluded:
                wanted.add(rel)
    for d, _, files in os.walk(dst):
        for n in files:
            rel = os.path.relpath(os.path.join(d, n), dst)
            if rel not in wanted:
                os.remove(os.path.join(dst, rel))
    for rel in wanted:
        s, t = os.path.join(SRC, rel), os.path.join(dst, rel)
        if not os.path.exists(t) or os.path.getmtime(t) < os.path.getmtime(s) or os.path.getsize(t) != os.path.getsize(s):
            os.makedirs(os.path.dirname(t), exist_ok=True)
            shutil.copy2(s, t)


def rewrite_values(text):
    """Android 10's aapt reads neither <id>, <macro> nor percent dimens."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = text.replace('android:lStar', 'lStar')
    # a framework attr takes no format of its own (constraintlayout gives android:translationX one)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    # a declare-styleable may name one attr twice (constraintlayout): keep the first
    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)
    return text


def merge_resources(aars):
    """One res folder: AAR resources first, the app's own last (they win)."""
    merged = os.path.join(T, 'merged-res')
    shutil.rmtree(merged, ignore_errors=True)
    macros = {}
    sources = [os.path.join(a, 'res') for a in aars if os.path.isdir(os.path.join(a, 'res'))]
    for s in sources:
        for f in glob.glob(os.path.join(s, 'values*', '*.xml')):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
                macros[m.group(1)] = m.group(2).strip()

    def expand(text):
        for _ in range(5):
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        return re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)

    def too_new(folder):
        v = re.search(r'-v(\d+)', folder)
        return v and int(v.group(1)) > 29

    for i, s in enumerate(sources + ([RES] if os.path.isdir(RES) else [])):
        own = s == RES
        for folder in sorted(os.listdir(s)):
            if too_new(folder):
                continue
            for n in os.listdir(os.path.join(s, folder)):
                src = os.path.join(s, folder, n)
                # AAR values files get a unique name, so that none replaces another
                name = n if own or not folder.startswith('values') else f'aar{i}_{n}'
                dst = os.path.join(merged, folder, name)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if n.endswith('.xml'):
                    text = open(src, encoding='utf-8').read()
                    text = expand(text)
                    if folder.startswith('values'):
                        text = rewrite_values(text)
                    else:
                        text = text.replace('android:lStar', 'lStar')
                        if not own and folder.startswith('layout'):
                            text = text.replace('"@id/', '"@+id/')
                    open(dst, 'w', encoding='utf-8').write(text)
                else:
                    shutil.copy(src, dst)
    return merged


def defined_resources(merged):
    """(type, name) of every resource in the merged folder, to know which public ids can be pinned."""
    have = {}
    for folder in os.listdir(merged):
        base = folder.split('-')[0]
        for n in os.listdir(os.path.join(merged, folder)):
            path = os.path.join(merged, folder, n)
            if base == 'values':
                text = open(path, encoding='utf-8').read()
                for m in re.finditer(r'<(string|color|dimen|bool|integer|style|plurals|array|string-array|integer-array|attr|declare-styleable|item|drawable|fraction)\b([^>]*)>', text):
                    tag, attrs = m.group(1), m.group(2)
                    nm = re.search(r'\bname="([^"]+)"', attrs)
                    if not nm:
                        continue
                    if tag == 'item':
                        ty = re.search(r'\btype="([^"]+)"', attrs)
                        if not ty:
                            continue
                        tag = ty.group(1)
                    tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    have[(tag, nm.group(1).replace('.', '_'))] = nm.group(1)
            else:
                have[(base, n.split('.')[0])] = n.split('.')[0]
                if path.endswith('.xml'):
                    for m in re.finditer(r'@\+id/([\w.]+)', open(path, encoding='utf-8', errors='replace').read()):
                        have[('id', m.group(1))] = m.group(1)
    return have


def public_xml(merged):
    """Pin the ids that the repo's own R.java files give (aapt can't pin attr ids)."""
    have = defined_resources(merged)
    pins = {}
    for f in glob.glob(os.path.join(SRC, '**', 'R.java'), recursive=True):
        cur = None
        for line in open(f, encoding='utf-8'):
            m = re.search(r'class (\w+)', line)
            if m and m.group(1) != 'R':
                cur = m.group(1)
            m = re.search(r'int (\w+) = (\d+);', line)
            if m and cur not in (None, 'styleable', 'attr') and (cur, m.group(1)) in have:
                pins[(cur, have[(cur, m.group(1))])] = int(m.group(2))
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for (ty, name), v in sorted(pins.items(), key=lambda p: p[1]):
        lines.append(f'    <public type="{ty}" name="{name}" id="0x{v:08x}"/>')
    lines.append('</resources>')
    os.makedirs(os.path.join(merged, 'values'), exist_ok=True)
    open(os.path.join(merged, 'values', 'public.xml'), 'w').write('\n'.join(lines) + '\n')


def link(merged):
    manifest = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
    out = os.path.join(T, 'r-txt')
    os.makedirs(out, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-S', merged, '-I', FRAMEWORK, '-F', os.path.join(T, 'resources.ap_'),
           '--output-text-symbols', out, '-J', out]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    return os.path.join(out, 'R.txt')


def read_rtxt(path):
    symbols = collections.OrderedDict()
    for line in open(path):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_r(package, symbols, names=None):
    by_type = collections.defaultdict(list)
    for (ty, name), (jt, value) in symbols.items():
        if names is None or (ty, name) in names:
            by_type[ty].append((name, jt, value))
    out = [f'package {package};', '', '/** Written by build/prepare.py from aapt\'s R.txt. */',
           'public final class R {', '    private R() {}']
    for ty in sorted(by_type):
        out.append(f'    public static final class {ty} {{')
        for name, jt, value in by_type[ty]:
            if jt == 'int[]':
                out.append(f'        public static int[] {name} = {value};')
            else:
                out.append(f'        public static int {name} = {value};')
                if ty == 'styleable' and name.endswith('_lStar'):
                    # android:lStar was renamed to lStar for aapt (rewrite_values); core reads both names
                    out.append(f'        public static int {name[:-6]}_android_lStar = {value};')
        out.append('    }')
    out.append('}')
    d = os.path.join(T, 'generated-sources/r', *package.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(out) + '\n')


def generate_r(rtxt, aars):
    symbols = read_rtxt(rtxt)
    shutil.rmtree(os.path.join(T, 'generated-sources/r'), ignore_errors=True)
    in_repo = set()
    for f in glob.glob(os.path.join(SRC, '**', 'R.java'), recursive=True):
        m = re.search(r'^package ([\w.]+);', open(f, encoding='utf-8').read(), re.M)
        if m:
            in_repo.add(m.group(1))
    write_r(APP_PACKAGE, symbols)
    aar_names = set()
    for a in aars:
        man = os.path.join(a, 'AndroidManifest.xml')
        txt = os.path.join(a, 'R.txt')
        if not os.path.exists(man) or not os.path.exists(txt):
            continue
        pkg = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read()).group(1)
        own = set(read_rtxt(txt).keys())
        aar_names |= own
        if pkg not in in_repo and own:
            write_r(pkg, symbols, own)
    # other packages' R classes hold every symbol, as a library module's R holds its dependencies'
    for pkg in EXTRA_R:
        if pkg not in in_repo:
            write_r(pkg, symbols)


def robolectric_config():
    d = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={T}/resources.ap_\n')
        f.write(f'android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n')
        f.write(f'android_custom_package={APP_PACKAGE}\n')


def main():
    aars = unpack_aars()
    filter_sources()
    merged = merge_resources(aars)
    public_xml(merged)
    rtxt = link(merged)
    generate_r(rtxt, aars)
    robolectric_config()


if __name__ == '__main__':
    main()
