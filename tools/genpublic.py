#!/usr/bin/env python3
"""Pins each resource defined in src/main/res to the id the hand-kept R.java gives it.
Writes src/main/res/values/public.xml and values/ids.xml (an id item for every pinned R.id).
Run from the project root: python3 tools/genpublic.py"""
import os, re
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
rjava = open(os.path.join(ROOT, 'src/main/java/com/rennetor/R.java')).read()
ids = {}
for typ, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name, val in re.findall(r'int (\w+)=(\d+);', body):
        ids[(typ, name)] = int(val)
found = set()
for d in sorted(os.listdir(RES)):
    typ = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        text = open(os.path.join(RES, d, f), encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
        if typ != 'values':
            found.add((typ, f.split('.')[0]))
        elif f in ('public.xml', 'ids.xml'):
            continue
        else:
            for tag, attrs in re.findall(r'<(string-array|string|color|dimen|style|attr|bool|integer|array|item)\b([^>]*)>', text):
                name, t = re.search(r'name="([^"]+)"', attrs), re.search(r'type="(\w+)"', attrs)
                if name and (tag != 'item' or t):
                    found.add((t.group(1) if tag == 'item' else {'string-array': 'array'}.get(tag, tag), name.group(1)))
        found.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
pub = sorted((t, n) for t, n in found if (t, n.replace('.', '_')) in ids)
with open(os.path.join(RES, 'values/public.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in pub:
        o.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, ids[(t, n.replace('.', '_'))]))
    o.write('</resources>\n')
with open(os.path.join(RES, 'values/ids.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in pub:
        if t == 'id':
            o.write('    <item type="id" name="%s"/>\n' % n)
    o.write('</resources>\n')
print('%d public, %d not in R.java: %s' % (len(pub), len(found) - len(pub), sorted(found - set(pub))))
