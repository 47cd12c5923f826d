#!/usr/bin/env python3
"""Keeps the ids that the given R classes hold (src/main/java/.../R.java, which aapt2 now writes anew and which stay
out of the build) as the ids of the same resources, through src/main/res/values/public.xml.

  pin-ids.py <basedir> <R.txt>          rewrites public.xml: one entry for every given id whose resource the last
                                        link made (R.txt), so entries come in with their resources
  pin-ids.py <basedir> <R.txt> --check  fails when a resource that a given R class names has another id

A given R.id value with type byte 0x0b (the old R.2 piece) is pinned as 0x0a, as the rest. A styleable's attrs are
pinned from its array: X_attr = i names the attr with id X[i]."""
import os, re, sys

base, rtxt = sys.argv[1], sys.argv[2]
GIVEN = ['il/co/calrivia/R.java', 'il/co/calrivia/mcdonalds/R.java', 'com/renvavan/appratingsdk_android/R.java']

given = {}  # (type, R field name) -> id
for f in GIVEN:
    t, arrays = None, {}
    for line in open(os.path.join(base, 'src/main/java', f)):
        m = re.search(r'class (\w+) \{', line)
        if m and m.group(1) != 'R':
            t = m.group(1)
            continue
        m = re.search(r'int\[\] (\w+) = \{([^}]*)\}', line)
        if m:
            arrays[m.group(1)] = [int(v) for v in m.group(2).replace(' ', '').split(',') if v]
            continue
        m = re.search(r'static (?:final )?int (\w+) *= *(\w+);', line)
        if not (m and t):
            continue
        name, value = m.group(1), int(m.group(2), 0)
        if t == 'styleable':
            owner = max((a for a in arrays if name.startswith(a + '_')), key=len, default=None)
            attr = name[len(owner) + 1:] if owner else ''
            if owner and not attr.startswith('android_') and value < len(arrays[owner]):
                given[('attr', attr)] = arrays[owner][value]
            continue
        if t == 'id':
            value = (value & ~0x00ff0000) | 0x000a0000
        given[(t, name)] = value

linked = {}
for line in open(rtxt):
    p = line.split()
    if len(p) == 4 and p[0] == 'int' and p[1] != 'styleable':
        linked[(p[1], p[2])] = int(p[3], 0)

if '--check' in sys.argv:
    bad = [f'{t}/{n}: given 0x{v:08x}, linked 0x{linked[(t, n)]:08x}' for (t, n), v in sorted(given.items())
           if (t, n) in linked and linked[(t, n)] != v]
    if bad:
        sys.exit('ids that differ from the given R classes (run src/build/pin-ids.py):\n  ' + '\n  '.join(bad))
    sys.exit(0)

# R field names flatten '.' to '_': a style (or a string such as a library's dotted key) keeps the name its values file gives it
res = os.path.join(base, 'src/main/res')
styles = {}
for d, _, fs in os.walk(res):
    for f in fs:
        if f.endswith('.xml') and os.path.basename(d).startswith('values'):
            for t, s in re.findall(r'<(style|string)\s+name="([^"]+)"', open(os.path.join(d, f), encoding='utf-8').read()):
                styles[(t, s.replace('.', '_'))] = s
lines = []
for (t, n), v in sorted(given.items(), key=lambda e: (e[0][0], e[1])):
    if (t, n) in linked:
        lines.append(f'    <public type="{t}" name="{styles.get((t, n), n)}" id="0x{v:08x}"/>')
out = os.path.join(res, 'values/public.xml')
with open(out, 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- the ids that the given R classes hold; written by src/build/pin-ids.py -->\n<resources>\n'
            + '\n'.join(lines) + '\n</resources>\n')
print(f'pin-ids: {len(lines)} of {len(given)} given ids pinned')
