#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource written under res/ to its id in R.java."""
import os, re, sys, glob
root = sys.argv[1] if len(sys.argv) > 1 else '.'
rj = open(os.path.join(root, 'src/main/java/com/quatelix/ihealthkeeper/R.java'), encoding='utf-8').read()
ids = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n\t\}', rj, re.S):
    t = m.group(1)
    if t == 'styleable': continue
    for n, v in re.findall(r'int (\w+) = (0x[0-9a-f]+);', m.group(2)):
        ids[(t, n)] = v
extra = {('string', 'notnetwork'): '0x7f07015b', ('string', 'postdatafail'): '0x7f07015c', ('string', 'analyticalDataFail'): '0x7f07015d'}
ids.update(extra)
res = os.path.join(root, 'src/main/res')
# ids written as @+id/x in layouts and drawables are declared in values/ids.xml, so they can be pinned
layout_ids = set()
for f in glob.glob(os.path.join(res, '*', '*.xml')):
    if '/values' not in f:
        layout_ids.update(re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()))
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- The ids the layouts give, declared so that public.xml can pin them. -->\n<resources>\n')
    for n in sorted(layout_ids):
        o.write('    <item type="id" name="%s" />\n' % n)
    o.write('</resources>\n')
found = {}
for d in os.listdir(res):
    base = d.split('-')[0]
    for f in glob.glob(os.path.join(res, d, '*')):
        name = os.path.basename(f).split('.')[0]
        if base == 'values':
            if os.path.basename(f) == 'public.xml': continue
            x = open(f, encoding='utf-8').read()
            x = re.sub(r'<!--.*?-->', '', x, flags=re.S)
            for tag, n in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr)\s+name="([^"]+)"', x):
                t = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                found[(t, n.replace('.', '_'))] = n
            for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', x):
                found[(t, n)] = n
            for n, t in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', x):
                found[(t, n)] = n
        else:
            found[(base, name)] = name
        if base == 'layout' or base.startswith('drawable') or base == 'anim':
            if f.endswith('.xml'):
                for n in re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
                    if ('id', n) not in ids: print('id not in R:', n, f)
missing = sorted(k for k in found if k not in ids)
for k in missing: print('not in R.java:', k)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Pins each resource written under res/ to its id in the committed R.java. -->', '<resources>']
for t, n in sorted((k for k in found if k in ids), key=lambda k: (ids[k])):
    out.append('    <public type="%s" name="%s" id="%s" />' % (t, found[(t, n)], ids[(t, n)]))
out.append('</resources>')
open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')
print(len(found), 'pinned')
