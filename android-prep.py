#!/usr/bin/env python3
"""Android libraries (AARs) and resources for a Maven build, without Gradle or the Android SDK.

exec-maven-plugin runs it before compilation:
  android-prep.py <basedir> <outputDirectory> <localRepository> <test class path>

1. Resolves the dependencies of the pom's profile 'android-libs' as Gradle does (highest
   version wins, Gradle's published constraints count; the pom's dependencyManagement and
   imported BOMs force versions), reading POMs from the local repository and fetching the
   missing ones with mvn. What Maven already puts on the test class path is left to Maven.
2. Unpacks every AAR's classes.jar (and libs/*.jar) and every other jar of that graph into
   <outputDirectory>: that puts them on the compile and the test class path.
3. Runs Debian's aapt (aapt 1, framework of API 29) over src/main/res and each AAR's res/,
   after rewriting what only aapt 2 takes: a resource APK, and R classes for the app and for
   every library package, compiled with javac into <outputDirectory>.
4. Writes the merged manifest (the app's plus the libraries' activities) and
   com/android/tools/test_config.properties, which Robolectric reads.
"""
import collections, hashlib, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
PROFILE = 'android-libs'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
SKIP_GROUPS = ('org.jetbrains.kotlin',)  # kotlin-stdlib: a plain Maven dependency of the project

basedir, outdir, repo, classpath = sys.argv[1:5]
work = os.path.join(basedir, 'target', 'android')
manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
resdir = os.path.join(basedir, 'src', 'main', 'res')
os.makedirs(work, exist_ok=True)


def log(*a):
    print('[android-prep]', *a, flush=True)


def fail(msg):
    sys.exit('[android-prep] ' + msg)


def vkey(v):
    key = []
    for p in re.split(r'[.\-]', v):
        if p.isdigit():
            key.append((2, int(p), 0))
        else:  # qualifiers sort before the release: alpha < beta < rc
            q = re.match(r'([a-zA-Z]*)(\d*)', p)
            key.append((0, {'alpha': 0, 'a': 0, 'beta': 1, 'b': 1, 'rc': 2}.get(q.group(1).lower(), 1),
                        int(q.group(2) or 0)))
    return key + [(1, 0, 0)]


def vmax(vs):
    return max(vs, key=vkey)


def plain(v):
    """'[1.2.0]' or '[1.2.0,1.2.0]' or '[1.2,2)' -> its lower bound."""
    return v.strip('[]()').split(',')[0].strip() or None if v and v[0] in '[(' else v


def tag(e, name):
    c = e.find('{*}' + name)
    return c.text.strip() if c is not None and c.text else None


def path_of(g, a, v, ext):
    return os.path.join(repo, *g.split('.'), a, v, '%s-%s.%s' % (a, v, ext))


def mvn(goal, items, what):
    """One mvn run on a throw-away pom listing items (g, a, v, type), without transitives."""
    d = os.path.join(work, 'fetch')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'pom.xml'), 'w') as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                '<groupId>x</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>%s'
                '</dependencies></project>' % ''.join(
                    '<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>'
                    '<type>%s</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                    '</exclusion></exclusions></dependency>' % i for i in sorted(set(items))))
    log('mvn: fetching %d %s' % (len(set(items)), what))
    r = subprocess.run(['mvn', '-B', '-q', '-f', os.path.join(d, 'pom.xml'), '-Dmaven.repo.local=' + repo,
                        'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:' + goal,
                        '-DoutputFile=' + os.path.join(d, 'out.txt')], capture_output=True, text=True)
    if r.returncode != 0:
        fail('mvn failed:\n' + r.stdout[-4000:] + r.stderr[-2000:])


def fetch_poms(gavs):
    """dependency:tree reads POMs only, and only warns about absent ones. A .lastUpdated file
    is Maven's note that it found none: a version that is not served."""
    need = {x for x in gavs if x[2] and not os.path.exists(path_of(*x, 'pom'))
            and not os.path.exists(path_of(*x, 'pom.lastUpdated'))}
    if need:
        mvn('tree', [x + ('pom',) for x in need], 'POMs')


Pom = collections.namedtuple('Pom', 'g v packaging props deps mgmt gradle')
_poms = {}


def load_pom(g, a, v):
    """Enough of a Maven model: parents, properties, dependencyManagement with imports."""
    if (g, a, v) in _poms:
        return _poms[(g, a, v)]
    fetch_poms([(g, a, v)])
    if not os.path.exists(path_of(g, a, v, 'pom')):
        return None
    text = open(path_of(g, a, v, 'pom'), encoding='utf-8').read()
    root = ET.fromstring(text)
    pe = root.find('{*}parent')
    parent = load_pom(tag(pe, 'groupId'), tag(pe, 'artifactId'), tag(pe, 'version')) if pe is not None else None
    props = dict(parent.props) if parent else {}
    pg, pv = tag(root, 'groupId') or parent.g, tag(root, 'version') or parent.v
    props.update({'project.groupId': pg, 'project.version': pv, 'pom.version': pv,
                  'project.parent.version': parent.v if parent else pv})
    props.update((c.tag.split('}')[1], (c.text or '').strip()) for c in root.findall('{*}properties/*'))

    def val(e, name):
        s = tag(e, name)
        for _ in range(5):
            if s and '${' in s:
                s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    def deps(el):
        return [dict(g=val(d, 'groupId'), a=val(d, 'artifactId'), v=plain(val(d, 'version')),
                     scope=val(d, 'scope') or 'compile', optional=val(d, 'optional') == 'true',
                     ex={(val(e, 'groupId'), val(e, 'artifactId')) for e in d.findall('{*}exclusions/{*}exclusion')})
                for d in (el.findall('{*}dependency') if el is not None else [])]

    mgmt = dict(parent.mgmt) if parent else {}
    own = deps(root.find('{*}dependencyManagement/{*}dependencies'))
    for d in own:
        if d['scope'] == 'import':
            mgmt.update(load_pom(d['g'], d['a'], d['v']).mgmt)
    mgmt.update(((d['g'], d['a']), d['v']) for d in own if d['scope'] != 'import' and d['v'])
    dl = deps(root.find('{*}dependencies'))
    for d in dl:
        d['v'] = d['v'] or mgmt.get((d['g'], d['a']))
    pom = Pom(pg, pv, tag(root, 'packaging') or 'jar', props, dl, mgmt, 'published-with-gradle-metadata' in text)
    _poms[(g, a, v)] = pom
    return pom


# ------------------------------------------------------------------ the project's pom
proot = ET.parse(os.path.join(basedir, 'pom.xml')).getroot()
pprops = {c.tag.split('}')[1]: (c.text or '').strip() for c in proot.findall('{*}properties/*')}


def pval(e, name):
    s = tag(e, name)
    return re.sub(r'\$\{([^}]+)\}', lambda m: pprops.get(m.group(1), m.group(0)), s) if s else s


forced = {}
for d in proot.findall('{*}dependencyManagement/{*}dependencies/{*}dependency'):
    if pval(d, 'scope') == 'import':
        forced.update(load_pom(pval(d, 'groupId'), pval(d, 'artifactId'), pval(d, 'version')).mgmt)
    else:
        forced[(pval(d, 'groupId'), pval(d, 'artifactId'))] = pval(d, 'version')
roots = [(pval(d, 'groupId'), pval(d, 'artifactId'), pval(d, 'version'))
         for p in proot.findall('{*}profiles/{*}profile') if tag(p, 'id') == PROFILE
         for d in p.findall('{*}dependencies/{*}dependency')]
roots = [(g, a, v or forced.get((g, a))) for g, a, v in roots]

# What Maven has on the test class path: <repo>/<g as dirs>/<a>/<v>/<a>-<v>.jar
on_maven = {}
for e in classpath.split(os.pathsep):
    rel = os.path.relpath(os.path.realpath(e), os.path.realpath(repo)).split(os.sep)
    if e.endswith('.jar') and rel[0] != '..':
        on_maven[('.'.join(rel[:-3]), rel[-3])] = rel[-2]

# ------------------------------------------------------------------ resolve like Gradle
wanted = collections.defaultdict(set)
for g, a, v in roots:
    wanted[(g, a)].add(v)
for _ in range(50):
    sel = {ga: forced.get(ga) or vmax(vs) for ga, vs in wanted.items()}
    order, seen, absent, constraints = [], set(), set(), collections.defaultdict(set)
    level = [((g, a), frozenset()) for g, a, _ in roots]
    while level:  # breadth first: one mvn run per level at most
        fetch_poms([ga + (sel[ga],) for ga, _ in level if ga not in on_maven and ga[0] not in SKIP_GROUPS])
        nxt = []
        for ga, ex in level:
            if ga in seen:
                continue
            seen.add(ga)
            order.append(ga)
            if ga in on_maven or ga[0] in SKIP_GROUPS:
                continue
            pom = load_pom(ga[0], ga[1], sel[ga])
            if pom is None:
                absent.add(ga)
                continue
            if pom.gradle:  # Gradle publishes its dependency constraints as dependencyManagement
                for cga, cv in pom.mgmt.items():
                    constraints[cga].add(cv)
            for d in pom.deps:
                dga = (d['g'], d['a'])
                if d['optional'] or d['scope'] not in ('compile', 'runtime') or dga in ex \
                        or (d['g'], '*') in ex or ('*', '*') in ex:
                    continue
                wanted[dga].add(d['v'])
                sel[dga] = forced.get(dga) or vmax(wanted[dga])
                nxt.append((dga, ex | d['ex']))
        level = nxt
    for ga in seen:
        wanted[ga] |= constraints.get(ga, set())
    if all(sel[ga] == (forced.get(ga) or vmax(wanted[ga])) for ga in seen):
        break
else:
    fail('resolution did not settle')
if absent:
    fail('no POM (not served?): ' + ', '.join('%s:%s:%s' % (ga + (sel[ga],)) for ga in sorted(absent)))

libs = []  # (g, a, v, aar|jar), dependents before their dependencies
for ga in order:
    if ga in on_maven:
        if vkey(on_maven[ga]) < vkey(vmax(wanted[ga])):
            log('WARNING: %s:%s is %s on the Maven class path, libraries ask for %s'
                % (ga + (on_maven[ga], vmax(wanted[ga]))))
    elif ga[0] in SKIP_GROUPS:
        if ga[1] not in ('kotlin-stdlib-common', 'kotlin-stdlib-jdk7', 'kotlin-stdlib-jdk8'):
            log('WARNING: %s:%s %s is wanted: add it to the Maven dependencies' % (ga + (sel[ga],)))
    elif load_pom(ga[0], ga[1], sel[ga]).packaging != 'pom':
        libs.append(ga + (sel[ga], 'aar' if load_pom(ga[0], ga[1], sel[ga]).packaging == 'aar' else 'jar'))
# Kotlin Multiplatform renames: Maven POMs name okio-jvm 3.x beside okhttp's okio 1.x, two
# names for one library (Gradle's module metadata makes them one): keep the newer of the two.
for lib in list(libs):
    twin = [l for l in libs if l[0] == lib[0] and l[1] in (lib[1] + '-jvm', lib[1] + '-android')]
    if twin and twin[0][2] != lib[2]:
        libs.remove(min(lib, twin[0], key=lambda l: vkey(l[2])))
# Of X-jvm and X-android, Gradle picks X-android for an Android app: drop the -jvm twin.
libs = [l for l in libs if not (l[1].endswith('-jvm') and
                                any(m[0] == l[0] and m[1] == l[1][:-4] + '-android' for m in libs))]
with open(os.path.join(work, 'resolved.txt'), 'w') as f:
    f.write(''.join('%s:%s:%s:%s\n' % (g, a, t, v) for g, a, v, t in libs))
log('%d library artifacts (target/android/resolved.txt)' % len(libs))
todo = [l for l in libs if not os.path.exists(path_of(*l))]
if todo:
    mvn('resolve', todo, 'AARs and jars')

# ------------------------------------------------------------------ up to date?
h = hashlib.sha256(repr((libs, sys.argv[1:4])).encode())
for top in (resdir, manifest, __file__, os.path.join(basedir, 'pom.xml')):
    for dp, dn, fn in sorted(os.walk(top)) if os.path.isdir(top) else [('', [], [top])]:
        for n in sorted(fn):
            h.update(n.encode() + open(os.path.join(dp, n), 'rb').read())
stamp_file = os.path.join(outdir, 'META-INF', 'android-prep.stamp')
if os.path.exists(stamp_file) and open(stamp_file).read() == h.hexdigest():
    log('up to date')
    sys.exit(0)
shutil.rmtree(outdir, ignore_errors=True)  # no stale classes (kotlinc compiles everything anyway)
shutil.rmtree(os.path.join(work, 'res'), ignore_errors=True)

# ------------------------------------------------------------------ unpack
services = collections.defaultdict(list)


def unpack_jar(z):
    for n in z.namelist():
        if n.endswith('/') or n == 'module-info.class' or n.startswith('META-INF/versions/') \
                or re.match(r'META-INF/([^/]+\.(SF|RSA|DSA)|MANIFEST\.MF)$', n, re.I):
            continue
        if n.startswith('META-INF/services/'):  # several jars may serve one interface
            services[n] += [l for l in z.read(n).decode().splitlines() if l.strip() and l not in services[n]]
            continue
        t = os.path.join(outdir, n)
        os.makedirs(os.path.dirname(t), exist_ok=True)
        with open(t, 'wb') as f:
            f.write(z.read(n))


res_dirs, lib_pkgs, lib_activities = [], [], []
if os.path.isdir(resdir):
    res_dirs.append(os.path.join(work, 'res', 'app'))
    shutil.copytree(resdir, res_dirs[0])
for g, a, v, t in libs:
    with zipfile.ZipFile(path_of(g, a, v, t)) as z:
        if t == 'jar':
            unpack_jar(z)
            continue
        d = os.path.join(work, 'res', '%s-%s-%s' % (g, a, v))
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                with zipfile.ZipFile(z.open(n)) as inner:
                    unpack_jar(inner)
            elif n.startswith('res/') and not n.endswith('/'):
                z.extract(n, d)
        m = ET.fromstring(z.read('AndroidManifest.xml'))
        lib_pkgs.append(m.get('package'))
        lib_activities += m.findall('application/activity')
        if os.path.isdir(os.path.join(d, 'res')):
            res_dirs.append(os.path.join(d, 'res'))
for n, lines in services.items():
    os.makedirs(os.path.dirname(os.path.join(outdir, n)), exist_ok=True)
    with open(os.path.join(outdir, n), 'w') as f:
        f.write('\n'.join(lines) + '\n')

# ------------------------------------------------------------------ what aapt 1 does not take
xml_files = [os.path.join(dp, n) for top in res_dirs for dp, dn, fn in os.walk(top) for n in fn if n.endswith('.xml')]
macros, ids = {}, set()
U8 = dict(encoding='utf-8', errors='surrogateescape')
for p in xml_files:
    x = open(p, **U8).read()
    if os.path.basename(os.path.dirname(p)).startswith('values'):
        x = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', x)
        x = re.sub(r'<dimen name="([^"]+)">\s*([-\d.]+%p?)\s*</dimen>',  # a fraction in a dimen
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', x)
        x = re.sub(r'<attr\b[^>]*?\bname="(android:\w+)"[^>]*?/>', r'<attr name="\1"/>', x)  # no format
        macros.update((n, b.strip()) for n, b in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', x, re.S))
        x = re.sub(r'<macro name="[^"]+">.*?</macro>', '', x, flags=re.S)
    ids.update(re.findall(r'@\+id/(\w+)', x))
    with open(p, 'w', **U8) as f:
        f.write(x)
for p in xml_files:  # <macro> uses
    x = open(p, **U8).read()
    if '@macro/' in x:
        with open(p, 'w', **U8) as f:
            f.write(re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], x))
# aapt 2 takes @id/x before the @+id/x that makes it, aapt 1 only ids made before
os.makedirs(os.path.join(work, 'res', 'ids', 'values'))
with open(os.path.join(work, 'res', 'ids', 'values', 'ids.xml'), 'w') as f:
    f.write('<resources>%s</resources>\n' % ''.join('<item type="id" name="%s"/>' % i for i in sorted(ids)))
res_dirs.append(os.path.join(work, 'res', 'ids'))

# ------------------------------------------------------------------ merged manifest
ET.register_namespace('android', ANDROID_NS)
ET.register_namespace('tools', 'http://schemas.android.com/tools')
mtree = ET.parse(manifest)
app_pkg = mtree.getroot().get('package') or pprops.get('android.namespace')
if not app_pkg:
    fail('no package in AndroidManifest.xml and no property android.namespace in the pom')
mtree.getroot().set('package', app_pkg)
app = mtree.getroot().find('application')
have = {e.get('{%s}name' % ANDROID_NS) for e in app.findall('activity')}
for act in lib_activities:  # e.g. ui-test-manifest's androidx.activity.ComponentActivity
    if act.get('{%s}name' % ANDROID_NS) not in have:
        app.append(act)
        have.add(act.get('{%s}name' % ANDROID_NS))
merged = os.path.join(work, 'AndroidManifest.xml')
mtree.write(merged, encoding='utf-8', xml_declaration=True)


# ------------------------------------------------------------------ framework stub
def framework_stub():
    """aapt 1 knows the framework of API 29 only. Newer framework attributes and resources
    that the XML names (android:lStar, @android:color/system_accent1_100, ...) go into a stub
    package 'android' with their real ids, from android-all's android.R; aapt loads it
    beside framework-res.apk. At run time Robolectric has the real ones of its SDK."""
    used = set()
    for p in xml_files + [merged]:
        x = open(p, **U8).read()
        for found in re.findall(r'<(?:attr|item) name="android:(\w+)"|\sandroid:(\w+)=|\?android:(?:attr/)?(\w+)', x):
            used.add(('attr', ''.join(found)))
        used |= set(re.findall(r'@\+?android:(\w+)/([\w.]+)', x))
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK_RES], capture_output=True, text=True).stdout
    missing = sorted(used - set(re.findall(r'spec resource 0x\w+ android:(\w+)/([\w.]+):', dump)))
    if not missing:
        return []
    android_all = [e for e in classpath.split(os.pathsep) if '/org/robolectric/android-all/' in e][0]
    d, ids, out = os.path.join(work, 'framework-stub'), {}, []
    for ty, name in missing:
        if ty not in ids:
            javap = subprocess.run(['javap', '-cp', android_all, '-constants', 'android.R$' + ty],
                                   capture_output=True, text=True).stdout
            ids[ty] = dict(re.findall(r'int (\w+) = (-?\d+);', javap))
        if name.replace('.', '_') not in ids[ty]:
            fail('@android:%s/%s is not in android-all either' % (ty, name))
        out.append('<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>' % name
                   if ty == 'attr' else '<style name="%s"/>' % name if ty == 'style' else
                   '<item type="%s" name="%s">%s</item>' % (ty, name, {'color': '#0000', 'drawable': '#0000',
                   'dimen': '0dp', 'integer': '0', 'bool': 'false', 'fraction': '0%'}.get(ty, '')))
        out.append('<public type="%s" name="%s" id="0x%08x"/>' % (ty, name, int(ids[ty][name.replace('.', '_')]) & 0xffffffff))
    os.makedirs(os.path.join(d, 'res', 'values'), exist_ok=True)
    with open(os.path.join(d, 'res', 'values', 'stub.xml'), 'w') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(out))
    with open(os.path.join(d, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest package="android"/>')
    r = subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                        '-S', os.path.join(d, 'res'), '-F', os.path.join(d, 'stub.apk')], capture_output=True, text=True)
    if r.returncode != 0:
        fail('framework stub: ' + r.stderr)
    log('stubbed for aapt (newer than API 29): ' + ' '.join('%s/%s' % m for m in missing))
    return ['-I', os.path.join(d, 'stub.apk')]


# ------------------------------------------------------------------ aapt, R classes
gen, apk = os.path.join(work, 'r-src'), os.path.join(work, 'resources.ap_')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-m', '-J', gen, '-M', merged, '-F', apk,
       '-I', FRAMEWORK_RES] + framework_stub()
for r in res_dirs:  # the first has precedence: app, then libraries, dependents first
    cmd += ['-S', r]
log('aapt: %d resource directories' % len(res_dirs))
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    fail('aapt failed:\n' + r.stderr[-6000:])
# Library code reads its own R class (androidx.core.R$attr...). Instead of aapt's
# --extra-packages (a full copy of every id for each package: 50 MB of source here), each
# library's R$type extends the app's, and the JVM finds static fields in superclasses.
app_r = os.path.join(gen, *app_pkg.split('.'), 'R.java')
src = open(app_r).read()
types = re.findall(r'public static final class (\w+) \{', src)
with open(app_r, 'w') as f:
    f.write(src.replace('public static final class ', 'public static class '))
srcs = [app_r]
extra_pkgs = [x.strip() for x in pprops.get('android.extraRPackages', '').split(',') if x.strip()]
for p in sorted(set(lib_pkgs + extra_pkgs) - {None, app_pkg}):
    srcs.append(os.path.join(gen, *p.split('.'), 'R.java'))
    os.makedirs(os.path.dirname(srcs[-1]), exist_ok=True)
    with open(srcs[-1], 'w') as f:
        f.write('package %s;\npublic final class R {\n%s}\n' % (p, ''.join(
            '  public static final class %s extends %s.R.%s {}\n' % (t, app_pkg, t) for t in types)))
r = subprocess.run(['javac', '-nowarn', '--release', '8', '-d', outdir] + srcs, capture_output=True, text=True)
if r.returncode != 0:
    fail('javac R: ' + r.stderr[-4000:])

# ------------------------------------------------------------------ Robolectric
cfg = os.path.join(outdir, 'com', 'android', 'tools', 'test_config.properties')
os.makedirs(os.path.dirname(cfg), exist_ok=True)
with open(cfg, 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (merged, apk, app_pkg))
os.makedirs(os.path.dirname(stamp_file), exist_ok=True)
with open(stamp_file, 'w') as f:
    f.write(h.hexdigest())
log('done')
