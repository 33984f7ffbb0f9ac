#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

- unpacks the AARs that copy-dependencies put in OUT/aars (and OUT/test-aars) and their jars into
  OUT/classes (OUT/test-classes);
- links src/main/res with Debian's aapt2 against Debian's framework-res.apk (plus a one-attribute
  android package for android:attr/lStar) into OUT/resources.ap_, every resource at the id the given
  R.java names (--stable-ids), and fails when the link gives another;
- writes the libraries' R classes (OUT/generated-sources/r) from the link's R.txt.
usage: android.py BASEDIR OUT
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, out = sys.argv[1], sys.argv[2]
AAPT2 = shutil.which('aapt2') or '/usr/lib/android-sdk/build-tools/debian/aapt2'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_R = os.path.join(base, 'src/main/java/com/lornetor/habitify/R.java')


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit('failed: %s\n%s%s' % (' '.join(cmd), r.stdout, r.stderr))


def unpack(aar_dir, classes_dir):
    """AAR -> OUT/aar/NAME; its classes.jar and libs/*.jar -> classes_dir. Returns the unpacked folders."""
    folders = []
    for aar in sorted(glob.glob(os.path.join(out, aar_dir, '*.aar'))):
        dest = os.path.join(out, 'aar', os.path.basename(aar)[:-4])
        folders.append(dest)
        if os.path.exists(dest):
            continue
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as j:
                    j.extractall(classes_dir, [n for n in j.namelist() if not n.startswith('META-INF/')])
        # resources of API 30+ name framework resources that the API 29 table lacks
        for d in glob.glob(os.path.join(dest, 'res', '*-v3?')):
            shutil.rmtree(d)
        inline_macros(dest)
    return folders


def inline_macros(dest):
    """aapt2 2.19 does not know <macro>: put each macro's value where it is used."""
    files = glob.glob(os.path.join(dest, 'res', '*', '*.xml'))
    macros = {}
    for f in [f for f in files if '/values' in f]:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[name] = value.strip()
    if not macros:
        return
    def resolve(v):
        while v.startswith('@macro/'):
            v = macros[v[7:]]
        return v
    for f in files:
        text = open(f, encoding='utf-8').read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: resolve(m.group(0)), new)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)


def given_ids():
    """(type, name) -> id from the given R.java; styles under their dotted names."""
    ids, kind = {}, None
    for line in open(APP_R, encoding='utf-8'):
        m = re.search(r'class (\w+) \{', line)
        if m:
            kind = m.group(1)
        m = re.search(r'public static int (\w+) = (\d+);', line)
        if m and kind != 'R':
            name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
            ids[(kind, name)] = int(m.group(2))
    return ids


def lstar_stub():
    """A package 'android' holding android:attr/lStar (API 31), which androidx.core's values name."""
    d = os.path.join(out, 'lstar')
    apk = os.path.join(d, 'lstar.apk')
    if os.path.exists(apk):
        return apk
    os.makedirs(os.path.join(d, 'res', 'values'), exist_ok=True)
    open(os.path.join(d, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
    open(os.path.join(d, 'res', 'values', 'attrs.xml'), 'w').write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>')
    run(AAPT2, 'compile', '--dir', os.path.join(d, 'res'), '-o', os.path.join(d, 'res.flata'))
    run(AAPT2, 'link', '-o', apk, '--manifest', os.path.join(d, 'AndroidManifest.xml'), os.path.join(d, 'res.flata'))
    return apk


def read_symbols(path):
    """R.txt lines -> {(type, name): (java_type, value)}"""
    syms = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return syms


def library_r_classes(folders, linked):
    gen = os.path.join(out, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    packages = {}
    for folder in folders:
        rtxt = os.path.join(folder, 'R.txt')
        if not os.path.exists(rtxt) or not os.path.getsize(rtxt):
            continue
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
        packages.setdefault(pkg, {}).update(read_symbols(rtxt))
    for pkg, syms in packages.items():
        kinds = {}
        for (kind, name) in syms:
            if (kind, name) in linked:
                kinds.setdefault(kind, []).append((name,) + linked[(kind, name)])
        body = ''.join('  public static final class %s {\n%s  }\n' % (kind, ''.join(
            '    public static %s %s = %s;\n' % (jt, name, value.replace('{', 'new int[] {') if jt == 'int[]' else value)
            for name, jt, value in sorted(entries))) for kind, entries in sorted(kinds.items()))
        d = os.path.join(gen, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'R.java'), 'w').write('package %s;\n\npublic final class R {\n%s}\n' % (pkg, body))


def link(folders):
    ids = given_ids()
    stable = os.path.join(out, 'stable-ids.txt')
    open(stable, 'w').write(''.join('com.lornetor.habitify:%s/%s = 0x%08x\n' % (k, n, v) for (k, n), v in sorted(ids.items())))
    flatas = []
    for folder in folders:
        res = os.path.join(folder, 'res')
        flata = folder + '.flata'
        if os.path.isdir(res) and os.listdir(res):
            if not os.path.exists(flata):
                run(AAPT2, 'compile', '--dir', res, '-o', flata)
            flatas.append(flata)
    app = os.path.join(out, 'app.flata')
    if os.path.exists(app):
        os.remove(app)
    run(AAPT2, 'compile', '--dir', os.path.join(base, 'src/main/res'), '-o', app)
    rtxt = os.path.join(out, 'R.txt')
    cmd = [AAPT2, 'link', '-o', os.path.join(out, 'resources.ap_'),
           '--manifest', os.path.join(base, 'src/main/AndroidManifest.xml'),
           '-I', FRAMEWORK, '-I', lstar_stub(), '--auto-add-overlay', '--no-version-vectors',
           '--stable-ids', stable, '--output-text-symbols', rtxt]
    for f in flatas + [app]:
        cmd += ['-R', f]
    run(*cmd)
    linked = read_symbols(rtxt)
    wrong = ['%s/%s: R.java %d, linked %s' % (k, n, v, linked[(k, n.replace('.', '_'))][1])
             for (k, n), v in ids.items()
             if (k, n.replace('.', '_')) in linked and int(linked[(k, n.replace('.', '_'))][1], 16) != v]
    if wrong:
        sys.exit('resource ids differ from R.java:\n' + '\n'.join(wrong))
    library_r_classes(folders, linked)


os.makedirs(os.path.join(out, 'classes'), exist_ok=True)
os.makedirs(os.path.join(out, 'test-classes'), exist_ok=True)
main_folders = unpack('aars', os.path.join(out, 'classes'))
unpack('test-aars', os.path.join(out, 'test-classes'))
link(main_folders)
