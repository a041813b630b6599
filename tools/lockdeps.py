#!/usr/bin/env python3
"""Developer tool: resolves tools/roots.txt to one flat dependency list, as Gradle would (highest version wins,
Kotlin-multiplatform roots followed to their -android/-jvm artifact), and writes it between the LOCK markers
of pom.xml. Maven's own resolution fails on androidx POMs (hard ranges, AARs declared without a type).
roots.txt: one 'group:artifact:version' a line; 'test' before it for test scope; '=group:artifact:version'
forces a version; '!group:artifact' drops an artifact. Run: python3 tools/lockdeps.py"""
import functools, os, re, sys, urllib.request, xml.etree.ElementTree as ET

REPO = 'https://repo.maven.apache.org/maven2/'
CACHE = os.path.expanduser('~/.m2/repository/')
NS = '{http://maven.apache.org/POM/4.0.0}'
missing = set()
needed_by = {}


def fetch(g, a, v, ext='pom'):
    path = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"
    local = CACHE + path
    if not os.path.exists(local):
        os.makedirs(os.path.dirname(local), exist_ok=True)
        try:
            with urllib.request.urlopen(REPO + path, timeout=60) as r:
                data = r.read()
        except Exception:
            return None
        with open(local, 'wb') as f:
            f.write(data)
    return open(local, 'rb').read()


def vkey(v):
    """Release parts compare as numbers; a qualifier (alpha, rc) sorts before the release it leads to."""
    return [(2, int(p)) if p.isdigit() else (0, p) for p in re.split(r'[.-]', v)] + [(1,)]


def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


@functools.lru_cache(maxsize=None)
def pom(g, a, v):
    """(packaging, [(g, a, v, scope, optional)]) with properties and parent dependencyManagement applied."""
    data = fetch(g, a, v)
    if data is None:
        missing.add(f'{g}:{a}:{v}')
        return 'jar', [], {}, {}
    root = ET.fromstring(data)
    props, managed = {'project.version': v, 'pom.version': v, 'project.groupId': g}, {}
    par = root.find(NS + 'parent')
    if par is not None:  # the parent's properties and managed versions, its own parents' first
        pg, pa, pv = text(par, 'groupId'), text(par, 'artifactId'), text(par, 'version')
        props.update(pom(pg, pa, pv)[2])
        props.setdefault('project.parent.version', pv)
        managed.update(pom(pg, pa, pv)[3])
    for p in (root.find(NS + 'properties') or []):
        props[p.tag[len(NS):]] = (p.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    for d in root.findall(f'{NS}dependencyManagement/{NS}dependencies/{NS}dependency'):
        dg, da, dv = sub(text(d, 'groupId')), sub(text(d, 'artifactId')), sub(text(d, 'version'))
        if text(d, 'scope') == 'import':  # a BOM: its managed versions
            managed.update(pom(dg, da, dv)[3])
        else:
            managed[(dg, da)] = dv
    deps = []
    for d in root.findall(f'{NS}dependencies/{NS}dependency'):
        dg, da = sub(text(d, 'groupId')), sub(text(d, 'artifactId'))
        dv = sub(text(d, 'version')) or managed.get((dg, da))
        if dv:
            dv = dv.strip('[]()').split(',')[0]
        deps.append((dg, da, dv, text(d, 'scope') or 'compile', text(d, 'optional') == 'true'))
    return sub(text(root, 'packaging')) or 'jar', deps, props, managed


def resolve(roots, forced, dropped):
    chosen, scope = {}, {}
    queue = [(g, a, v, s) for g, a, v, s in roots]
    while queue:
        g, a, v, s = queue.pop(0)
        if (g, a) in dropped or v is None:
            continue
        v = forced.get((g, a), forced.get((g, '*'), v))
        old = chosen.get((g, a))
        if old and vkey(old) >= vkey(v) and (scope[(g, a)] == 'compile' or s == 'test'):
            continue
        if not old or vkey(v) > vkey(old):
            chosen[(g, a)] = v
        scope[(g, a)] = 'compile' if s == 'compile' or scope.get((g, a)) == 'compile' else 'test'
        for dg, da, dv, ds, opt in pom(g, a, chosen[(g, a)])[1]:
            needed_by.setdefault((dg, da), f'{g}:{a}')
            if ds in ('compile', 'runtime') and not opt:
                queue.append((dg, da, dv, scope[(g, a)]))
    out = []
    for (g, a), v in sorted(chosen.items()):
        packaging, deps = pom(g, a, v)[:2]
        # a Kotlin-multiplatform root holds only metadata: its -android or -jvm artifact stands for it
        if any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, *_ in deps):
            continue
        typ = 'aar' if packaging == 'aar' else 'jar'
        if packaging not in ('aar', 'jar', 'bundle'):
            if fetch(g, a, v, 'aar'):
                typ = 'aar'
            elif not fetch(g, a, v, 'jar'):
                continue
        out.append((g, a, v, typ, scope[(g, a)]))
    return out


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    roots, forced, dropped = [], {}, set()
    for line in open(os.path.join(here, 'roots.txt')):
        line = line.split('#')[0].strip()
        if not line:
            continue
        s = 'test' if line.startswith('test ') else 'compile'
        line = line.split()[-1]
        if line.startswith('='):
            g, a, v = line[1:].split(':'); forced[(g, a)] = v
        elif line.startswith('!'):
            dropped.add(tuple(line[1:].split(':')))
        else:
            g, a, v = line.split(':'); roots.append((g, a, forced.get((g, a), v), s))
    deps = resolve(roots, forced, dropped)
    if missing:
        sys.exit('not served: ' + ' '.join(f"{m} (for {needed_by.get(tuple(m.split(':')[:2]))})" for m in sorted(missing)))
    block = ''.join(
        f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        + (f'<type>{t}</type>' if t == 'aar' else '')
        + ('<scope>provided</scope>' if a == 'android-all' else f'<scope>{s}</scope>' if s == 'test' else '')
        + '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n'
        for g, a, v, t, s in deps)
    pomfile = os.path.join(here, '..', 'pom.xml')
    text_ = open(pomfile).read()
    text_ = re.sub(r'(<!-- LOCK-BEGIN -->\n).*?<!-- LOCK-END -->', lambda m: m.group(1) + block + '<!-- LOCK-END -->', text_,
                   flags=re.S)
    open(pomfile, 'w').write(text_)
    print(f'{len(deps)} artifacts locked')


if __name__ == '__main__':
    main()
