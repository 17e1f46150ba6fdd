#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' classes on the class paths, jetifies support-library AARs,
rewrites the libraries' res/ so that Debian's aapt (v1) reads it, and packages the app's resources with them:
target/resources.ap_ for Robolectric and R.java for the app and every library package.
Argument: the android-all jar (for the android.R constants that framework-res.apk lacks)."""
import glob, os, re, shutil, subprocess, sys, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
android_all = sys.argv[1]


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    err = '\n'.join(l for l in (r.stdout + r.stderr).splitlines() if 'entry count inconsistent' not in l and 'ResourceType W' not in l
                    and not l.startswith('Warning: AndroidManifest.xml already defines'))
    if r.returncode:
        sys.exit(' '.join(cmd[:3]) + ' failed:\n' + err)
    return r.stdout


def needs_jetifier(aar):
    with zipfile.ZipFile(aar) as z:
        if 'classes.jar' not in z.namelist():
            return False
        with zipfile.ZipFile(z.open('classes.jar')) as jar:
            own = {n[:-6] for n in jar.namelist() if n.endswith('.class')}
            used = set()
            for n in jar.namelist():
                if n.endswith('.class'):
                    used.update(m.decode() for m in re.findall(rb'android/support/[\w/$]+', jar.read(n)))
    return bool(used - own)


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for name in jars:
            with zipfile.ZipFile(z.open(name)) as jar:
                for entry in jar.namelist():
                    if entry.endswith('/') or entry == 'META-INF/MANIFEST.MF':
                        continue
                    out = os.path.join(dest, entry)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    data = jar.read(entry)
                    if entry.endswith('.class') and data[6:8] == b'\x00\x33' and b'StackMapTable' not in data:
                        # a Java 7 class without stack map frames (the WeChat SDK's) fails the JVM's verifier;
                        # marked as Java 6 it is verified by type inference
                        data = data[:6] + b'\x00\x32' + data[8:]
                    with open(out, 'wb') as f:
                        f.write(data)


MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)


def expand(text, macros):
    for _ in range(5):
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


def rewrite_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = expand(MACRO.sub('', text), macros)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen, out = set(), []
        for line in re.split(r'(?=<attr[\s>])', m.group(0)):
            am = re.match(r'<attr[^>]*?name="([^"]+)"', line)
            if am:
                if am.group(1) in seen:
                    line = re.sub(r'^<attr [^>]*/>', '', line)
                seen.add(am.group(1))
                if am.group(1).startswith('android:'):
                    line = re.sub(r'^(<attr[^>]*?)\s+format="[^"]*"', r'\1', line)
            out.append(line)
        return ''.join(out)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def copy_res(src, dest):
    """Copies one res/ folder, rewritten for aapt v1; returns the navigation graphs moved to xml/."""
    macros = {}
    for path in glob.glob(os.path.join(src, 'values*/*.xml')):
        for name, body in MACRO.findall(open(path, encoding='utf-8').read()):
            macros[name] = body.strip()
    graphs = []
    for path in glob.glob(os.path.join(src, '*/*')):
        folder, name = path.split(os.sep)[-2:]
        if folder.startswith('navigation'):
            folder = folder.replace('navigation', 'xml', 1)
            graphs.append(os.path.splitext(name)[0])
        out = os.path.join(dest, folder, name)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if not name.endswith('.xml'):
            shutil.copyfile(path, out)
            continue
        text = open(path, encoding='utf-8').read()
        if folder.startswith('values'):
            text = rewrite_values(text, macros)
        else:
            text = expand(text, macros).replace('"@id/', '"@+id/')
        open(out, 'w', encoding='utf-8').write(text)
    if graphs:
        items = ''.join(f'<item type="navigation" name="{g}">@xml/{g}</item>' for g in graphs)
        open(os.path.join(dest, 'values', 'navigation_graphs.xml'), 'w').write(
            f'<?xml version="1.0" encoding="utf-8"?><resources>{items}</resources>')


def android_ext():
    """A second 'android' package with the public android.R ids of android-all that framework-res.apk lacks."""
    have = set(re.findall(r'android:(\w+/[\w.]+):', run('aapt', 'dump', 'resources', FRAMEWORK)))
    defs = {'attr': '<attr name="{}"/>', 'color': '<color name="{}">#000000</color>', 'dimen': '<dimen name="{}">0dp</dimen>',
            'id': '<item type="id" name="{}"/>', 'integer': '<integer name="{}">0</integer>', 'bool': '<bool name="{}">false</bool>',
            'string': '<string name="{}">""</string>', 'drawable': '<drawable name="{}">#00000000</drawable>'}
    body = []
    for kind, fmt in defs.items():
        out = run('javap', '-constants', '-cp', android_all, f'android.R${kind}')
        for name, value in re.findall(r'int (\w+) = (\d+);', out):
            if f'{kind}/{name}' not in have:
                body.append(fmt.format(name) + f'<public type="{kind}" name="{name}" id="0x{int(value):08x}"/>')
    res = os.path.join(T, 'android-ext', 'res', 'values')
    os.makedirs(res, exist_ok=True)
    open(os.path.join(res, 'public.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?><resources>' + '\n'.join(body) + '</resources>')
    manifest = os.path.join(T, 'android-ext', 'AndroidManifest.xml')
    open(manifest, 'w').write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
    apk = os.path.join(T, 'android-ext.apk')
    run('aapt', 'package', '-f', '-x', '-M', manifest, '-S', os.path.dirname(res), '-F', apk)
    return apk


def main():
    main_aars = sorted(glob.glob(os.path.join(T, 'aars/main/*.aar')))
    names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(T, 'aars/test/*.aar'))) if os.path.basename(a) not in names]
    stamp = os.path.join(T, 'aars', '.prepared')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= max(os.path.getmtime(p) for p in ['pom.xml', __file__] + main_aars) \
            and max(os.path.getmtime(p) for p in glob.glob('src/main/res/**', recursive=True) + ['src/main/AndroidManifest.xml']) <= os.path.getmtime(stamp):
        return
    shutil.rmtree(os.path.join(T, 'res-libs'), ignore_errors=True)
    jetified = os.path.join(T, 'jetified')
    os.makedirs(jetified, exist_ok=True)
    packages, res_dirs = [], []
    for aar in main_aars + test_aars:
        dest = os.path.join(T, 'classes' if aar in main_aars else 'test-classes')
        if needs_jetifier(aar):
            out = os.path.join(jetified, os.path.basename(aar))
            run('java', '-cp', os.path.join(T, 'jetifier', '*'), 'build/Jetify.java', aar, out)
            aar = out
        unpack_classes(aar, dest)
        with zipfile.ZipFile(aar) as z:
            entries = z.namelist()
            if 'R.txt' in entries and z.read('R.txt').strip():
                packages.append(re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1))
            if any(n.startswith('res/') for n in entries):
                tmp = os.path.join(T, 'res-raw', os.path.basename(aar))
                shutil.rmtree(tmp, ignore_errors=True)
                z.extractall(tmp, [n for n in entries if n.startswith('res/')])
                dest = os.path.join(T, 'res-libs', os.path.basename(aar))
                copy_res(os.path.join(tmp, 'res'), dest)
                if os.path.isdir(dest):
                    res_dirs.append(dest)
    app_res = os.path.join(T, 'res-app')
    shutil.rmtree(app_res, ignore_errors=True)
    if os.path.isdir('src/main/res'):
        copy_res('src/main/res', app_res)
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml']
    for d in ([app_res] if os.path.isdir(app_res) else []) + res_dirs:
        cmd += ['-S', d]
    extra = sorted(set(packages) - {'com.bradalia.luna'}) + ['com.aaecosys.apac_panpan']
    cmd += ['-I', FRAMEWORK, '-I', android_ext(), '-J', gen, '--extra-packages', ':'.join(extra), '-F', os.path.join(T, 'resources.ap_')]
    run(*cmd)
    open(stamp, 'w').close()


main()
