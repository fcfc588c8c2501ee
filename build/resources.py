#!/usr/bin/env python3
"""The resource step of the Maven build (phase generate-sources), run from the project's root.

1. Mirrors src/main/java and stubs/ into target/generated-sources/src (symlinks), less the files the
   pom's exclude list names (argument 1: path patterns, whitespace-separated).
2. Unpacks each AAR that Maven resolved (target/aar-main.txt, target/aar-test.txt): classes.jar and
   libs/*.jar into target/classes (test-only AARs into target/test-classes), res/ into a patched
   copy that Debian's aapt (v1) accepts. AARs that still name android.support.* are jetified first.
3. Pins the ids of the committed R.java files with a generated public.xml, runs aapt against
   android-all 14's framework resources, checks every committed id against the table, and writes
   the R classes of the libraries and of com.lanmedex.common_view / common_web.
4. Writes Robolectric's test_config.properties.
"""
import fnmatch
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, 'target')
M2 = os.path.expanduser('~/.m2/repository')
SRC_ROOTS = ['src/main/java', 'stubs']
COMMITTED_R = ['com/lanmedex/ce/R.java', 'com/lanmedex/common_base/R.java',
               'com/melviro/network/R.java', 'com/melviro/support/sdk/R.java']
APP_PACKAGE = 'com.lanmedex.ce'
# Packages whose R is written from the names their sources use (no AAR ships it).
SOURCE_R_PACKAGES = ['com.lanmedex.common_view', 'com.lanmedex.common_web']
# Type ids of the committed R files, and free slots for the types only libraries define.
TYPE_IDS = {'attr': 0x04, 'color': 0x06, 'drawable': 0x08, 'id': 0x09, 'layout': 0x0c,
            'mipmap': 0x0f, 'string': 0x12, 'style': 0x13, 'xml': 0x15}
FREE_SLOTS = [0x05, 0x07, 0x0a, 0x0b, 0x0d, 0x0e, 0x10, 0x11, 0x14] + list(range(0x16, 0x30))
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'bool': 'bool',
              'integer': 'integer', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'attr': 'attr', 'drawable': 'drawable',
              'fraction': 'fraction', 'declare-styleable': None}


def log(*a):
    print('[resources]', *a, flush=True)


def mirror_sources(excludes):
    out = os.path.join(T, 'generated-sources', 'src')
    shutil.rmtree(out, ignore_errors=True)
    skipped = []
    for root in SRC_ROOTS:
        base = os.path.join(ROOT, root)
        for d, _, files in os.walk(base):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), base)
                if not f.endswith(('.kt', '.java')):
                    continue
                if any(fnmatch.fnmatch(rel, p) for p in excludes):
                    skipped.append(rel)
                    continue
                dst = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.symlink(os.path.join(d, f), dst)
    log('sources mirrored;', len(skipped), 'excluded')


def aar_list(name):
    p = os.path.join(T, name)
    txt = open(p).read().strip() if os.path.exists(p) else ''
    return [x for x in txt.split(os.pathsep) if x]


def coordinates(path):
    parts = os.path.relpath(path, M2).split(os.sep)
    return '.'.join(parts[:-3]), parts[-3], parts[-2]


def needs_jetifier(aar):
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                with z.open(n) as fh, zipfile.ZipFile(io.BytesIO(fh.read())) as jar:
                    for c in jar.namelist():
                        if c.endswith('.class') and b'android/support/' in jar.read(c):
                            return True
    return False


def jetify(pairs):
    if not pairs:
        return
    cp = os.pathsep.join(sorted(glob.glob(os.path.join(T, 'tools', '*.jar'))))
    args = ['java', '-cp', cp, os.path.join(ROOT, 'build', 'Jetify.java')]
    for src, dst in pairs:
        args += [src, dst]
    log('jetifying', ', '.join(os.path.basename(s) for s, _ in pairs))
    subprocess.run(args, check=True)


def unzip_jar(data_path, dest):
    with zipfile.ZipFile(data_path) as z:
        for n in z.namelist():
            if n.endswith('/') or n.startswith('META-INF/') and not n.endswith('.kotlin_module'):
                continue
            if n == 'module-info.class' or n.endswith('/module-info.class'):
                continue
            target = os.path.join(dest, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as fh:
                fh.write(z.read(n))


def macro_values(res):
    macros = {}
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
    return macros


def patch_xml(text, macros, layout):
    """Rewrites what aapt2 accepts and aapt v1 doesn't."""
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    if macros:
        for _ in range(3):
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+)</dimen>', r'<item type="dimen" name="\1" format="float">\2</item>', text)

    def styleable(m):
        return re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    if layout:
        text = text.replace('"@id/', '"@+id/')
    return text


def copy_res(src, dst):
    macros = macro_values(src)
    for d, _, files in os.walk(src):
        for f in files:
            s = os.path.join(d, f)
            rel = os.path.relpath(s, src)
            t = os.path.join(dst, rel)
            os.makedirs(os.path.dirname(t), exist_ok=True)
            if f.endswith('.xml'):
                text = open(s, encoding='utf-8').read()
                folder = rel.split(os.sep)[0]
                open(t, 'w', encoding='utf-8').write(patch_xml(text, macros, not folder.startswith('values')))
            else:
                shutil.copyfile(s, t)


def unpack_aars():
    main = aar_list('aar-main.txt')
    test = [a for a in aar_list('aar-test.txt') if a not in main]
    work = os.path.join(T, 'aars')
    os.makedirs(work, exist_ok=True)
    todo = []
    for aar in main + test:
        g, a, v = coordinates(aar)
        name = f'{g}_{a}_{v}'
        if not os.path.exists(os.path.join(work, name, '.done')):
            todo.append((aar, name))
    jet = [(aar, os.path.join(work, name + '.jetified.aar')) for aar, name in todo
           if not coordinates(aar)[0].startswith(('androidx', 'com.google.android')) and needs_jetifier(aar)]
    jetify(jet)
    jetified = dict(jet)
    for aar, name in todo:
        d = os.path.join(work, name)
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
        src = jetified.get(aar, aar)
        with zipfile.ZipFile(src) as z:
            z.extractall(os.path.join(d, 'aar'))
        classes_dir = os.path.join(T, 'classes' if aar in main else 'test-classes')
        for jar in [os.path.join(d, 'aar', 'classes.jar')] + glob.glob(os.path.join(d, 'aar', 'libs', '*.jar')):
            if os.path.exists(jar):
                unzip_jar(jar, classes_dir)
        if os.path.isdir(os.path.join(d, 'aar', 'res')):
            copy_res(os.path.join(d, 'aar', 'res'), os.path.join(d, 'res'))
        open(os.path.join(d, '.done'), 'w').write(aar)
    libs = []
    for aar in main + test:
        g, a, v = coordinates(aar)
        d = os.path.join(work, f'{g}_{a}_{v}')
        manifest = open(os.path.join(d, 'aar', 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest)
        libs.append({'group': g, 'test': aar not in main,
                     'package': package.group(1) if package else None,
                     'res': os.path.join(d, 'res') if os.path.isdir(os.path.join(d, 'res')) else None,
                     'rtxt': os.path.join(d, 'aar', 'R.txt')})
    log(len(todo), 'AARs unpacked,', len(main) + len(test), 'in all')
    return libs


def framework_apk():
    apk = os.path.join(T, 'framework-14.apk')
    if not os.path.exists(apk):
        jar = os.path.join(T, 'tools', 'android-all-14-robolectric-10818077.jar')
        with zipfile.ZipFile(jar) as z, zipfile.ZipFile(apk, 'w') as out:
            for n in ('resources.arsc', 'AndroidManifest.xml'):
                out.writestr(zipfile.ZipInfo(n), z.read(n), compress_type=zipfile.ZIP_STORED)
    return apk


def committed_ids():
    ids = {}
    for f in COMMITTED_R:
        text = open(os.path.join(ROOT, 'src/main/java', f), encoding='utf-8').read()
        for cls in re.finditer(r'class (\w+) \{(.*?)\n    \}', text, flags=re.S):
            kind = cls.group(1)
            if kind == 'styleable':
                continue
            for m in re.finditer(r'public static (?:final )?int (\w+) = (0x[0-9a-fA-F]+|\d+);', cls.group(2)):
                ids[(kind, m.group(1))] = (int(m.group(2), 0), f)
    return ids


def defined_resources(res_dirs):
    """(type, name as R spells it) -> name as defined, of everything the resource folders define."""
    found = {}
    for res in res_dirs:
        for folder in os.listdir(res):
            path = os.path.join(res, folder)
            if not os.path.isdir(path):
                continue
            kind = folder.split('-')[0]
            for f in os.listdir(path):
                text = None
                if kind == 'values':
                    text = open(os.path.join(path, f), encoding='utf-8').read()
                    for m in re.finditer(r'<(item|[a-z-]+) [^>]*?name="([^"]+)"[^>]*?>', text):
                        tag, name = m.group(1), m.group(2)
                        if tag == 'item':
                            t = re.search(r'type="([^"]+)"', m.group(0))
                            if t:
                                found[(t.group(1), name.replace('.', '_'))] = name
                        elif VALUE_TAGS.get(tag):
                            if not name.startswith('android:'):
                                found[(VALUE_TAGS[tag], name.replace('.', '_'))] = name
                else:
                    found[(kind, f.split('.')[0])] = f.split('.')[0]
                    if f.endswith('.xml'):
                        text = open(os.path.join(path, f), encoding='utf-8').read()
                if text:
                    for m in re.finditer(r'@\+id/([A-Za-z0-9_.]+)', text):
                        found[('id', m.group(1).replace('.', '_'))] = m.group(1)
    return found


def write_pins(pins_dir, res_dirs, committed):
    shutil.rmtree(pins_dir, ignore_errors=True)
    os.makedirs(os.path.join(pins_dir, 'values'))
    ids = sorted({name for (kind, name) in committed if kind == 'id'})
    with open(os.path.join(pins_dir, 'values', 'ids.xml'), 'w', encoding='utf-8') as fh:
        fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in ids:
            fh.write(f'    <item type="id" name="{name}"/>\n')
        fh.write('</resources>\n')
    defined = defined_resources(res_dirs + [pins_dir])
    lines = []
    pinned = set()
    for (kind, name), (value, _) in sorted(committed.items(), key=lambda x: x[1][0]):
        if (kind, name) in defined:
            lines.append(f'    <public type="{kind}" name="{defined[(kind, name)]}" id="0x{value:08x}"/>')
            pinned.add(kind)
    # Every type in the table needs a pinned type id: pin one entry of each type that has none,
    # at an entry index that no committed id of that type uses.
    free = iter(FREE_SLOTS)
    for kind in sorted({k for k, _ in defined} - pinned):
        names = sorted(v for (k, _), v in defined.items() if k == kind)
        slot = TYPE_IDS.get(kind) or next(free)
        used = {v & 0xffff for (k, _), (v, _) in committed.items() if k == kind}
        index = next(i for i in range(0x10000) if i not in used)
        lines.append(f'    <public type="{kind}" name="{names[0]}" id="0x7f{slot:02x}{index:04x}"/>')
    with open(os.path.join(pins_dir, 'values', 'public.xml'), 'w', encoding='utf-8') as fh:
        fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
    return defined


def read_rtxt(path):
    """R.txt lines: (java type, kind, name) -> value text."""
    out = {}
    if os.path.exists(path):
        for line in open(path, encoding='utf-8'):
            parts = line.strip().split(' ', 3)
            if len(parts) == 4:
                out[(parts[0], parts[1], parts[2])] = parts[3]
    return out


def write_r(package, entries, table, out_root):
    """entries: set of (kind, name); values come from the built table."""
    by_kind = {}
    for (jtype, kind, name), value in table.items():
        if (kind, name) in entries:
            by_kind.setdefault(kind, []).append((jtype, name, value))
    if not by_kind:
        return
    path = os.path.join(out_root, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as fh:
        fh.write(f'// Generated by build/resources.py from the resource table.\npackage {package};\n\npublic final class R {{\n')
        for kind in sorted(by_kind):
            fh.write(f'    public static final class {kind} {{\n')
            for jtype, name, value in sorted(by_kind[kind], key=lambda x: x[1]):
                if jtype == 'int[]':
                    fh.write(f'        public static int[] {name} = {value};\n')
                else:
                    fh.write(f'        public static int {name} = {value};\n')
            fh.write('    }\n')
        fh.write('}\n')


def source_r_names(package):
    """(kind, name) pairs that the sources read from the package's R: its own files as R.x.y,
    any file as package.R.x.y."""
    names = set()
    folder = os.path.join(ROOT, 'src/main/java', *package.split('.'))
    qualified = re.compile(re.escape(package) + r'\.R\.(\w+)\.(\w+)')
    for d, _, files in os.walk(os.path.join(ROOT, 'src/main/java')):
        for f in files:
            text = open(os.path.join(d, f), encoding='utf-8').read()
            own = d == folder or d.startswith(folder + os.sep)
            for m in (re.finditer(r'(?<![\w.])R\.(\w+)\.(\w+)', text) if own else ()):
                names.add((m.group(1), m.group(2)))
            for m in qualified.finditer(text):
                names.add((m.group(1), m.group(2)))
    styleables = {n for k, n in names if k == 'styleable'}
    return names, styleables


def run_aapt(libs, committed):
    app_res = os.path.join(ROOT, 'src/main/res')
    pins = os.path.join(T, 'res-pins')
    # Earlier -S folders win: libraries before the androidx ones they build on.
    order = lambda lib: (lib['group'].startswith('androidx'), not lib['group'].startswith('com.google.android.material'))
    lib_res = [lib['res'] for lib in sorted(libs, key=order) if lib['res'] and not lib['test']]
    defined = write_pins(pins, [app_res] + lib_res, committed)
    gen = os.path.join(T, 'aapt-gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-I', framework_apk(), '-S', pins, '-S', app_res]
    for res in lib_res:
        cmd += ['-S', res]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', gen, '--output-text-symbols', gen, '-F', os.path.join(T, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    table = read_rtxt(os.path.join(gen, 'R.txt'))
    values = {(kind, name): int(v, 16) for (jtype, kind, name), v in table.items() if jtype == 'int' and kind != 'styleable'}
    wrong = [f'{f}: {kind}/{name} is 0x{value:08x} there, 0x{values[(kind, name)]:08x} in the table'
             for (kind, name), (value, f) in committed.items() if (kind, name) in values and values[(kind, name)] != value]
    if wrong:
        sys.exit('committed R ids differ from the resource table:\n' + '\n'.join(wrong))
    log('aapt done:', len(values), 'resources;', sum(1 for k in committed if k in values), 'committed ids checked')
    return table


def write_library_r(libs, table):
    out = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(out, ignore_errors=True)
    committed = {f[:-len('/R.java')].replace('/', '.') for f in COMMITTED_R}
    packages = {}
    for lib in libs:
        if lib['package'] and lib['package'] not in committed and not lib['test']:
            for (_, kind, name) in read_rtxt(lib['rtxt']):
                packages.setdefault(lib['package'], set()).add((kind, name))
    for package in SOURCE_R_PACKAGES:
        names, styleables = source_r_names(package)
        for s in styleables:
            names |= {('styleable', n) for (_, k, n) in table if k == 'styleable' and n.startswith(s + '_')}
        packages[package] = names
    for package, entries in packages.items():
        write_r(package, entries, table, out)
    log('R classes written for', len(packages), 'packages')


def write_test_config():
    d = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as fh:
        fh.write(f'android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n')
        fh.write(f'android_resource_apk={T}/resources.ap_\n')
        fh.write(f'android_custom_package={APP_PACKAGE}\n')


def main():
    excludes = sys.argv[1].split() if len(sys.argv) > 1 else []
    mirror_sources(excludes)
    libs = unpack_aars()
    table = run_aapt(libs, committed_ids())
    write_library_r(libs, table)
    write_test_config()


if __name__ == '__main__':
    main()
