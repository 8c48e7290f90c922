#!/usr/bin/env python3
"""Write a public.xml that pins every resource id found in hand-kept R.java files.

usage: gen_public_xml.py OUT_PUBLIC_XML RES_DIR R_JAVA [R_JAVA...]

RES_DIR is the app's res folder; it is scanned for the real names of values resources
(R field Theme_MyGrown is the style Theme.MyGrown). Only the names that RES_DIR defines are pinned.

Reads `public static [final] int NAME=0x7f..;` (hex or decimal) lines inside
`public static final class TYPE {` blocks; styleable is skipped (derived from attrs).
Fails on one name with two ids, or two names on one id.
"""
import re, sys

def parse(path, out):
    typ = None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static\s+final\s+class\s+(\w+)', line)
        if m:
            typ = m.group(1)
            continue
        if typ in (None, 'styleable'):
            continue
        m = re.search(r'static\s+(?:final\s+)?int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m:
            name, val = m.group(1), int(m.group(2), 0)
            key = (typ, name)
            if key in out and out[key] != val:
                sys.exit(f'{path}: {typ}/{name} has two ids {out[key]:#x} and {val:#x}')
            out[key] = val

def real_names(res):
    import os
    names = {}
    tags = {'declare-styleable': None, 'item': None}
    for d in os.listdir(res):
        if not d.startswith('values'):
            continue
        for f in os.listdir(os.path.join(res, d)):
            if not f.endswith('.xml') or f == 'public.xml':
                continue
            txt = open(os.path.join(res, d, f), encoding='utf-8').read()
            for m in re.finditer(r'<(\w[\w-]*)\s+[^>]*?name="([^"]+)"', txt):
                tag, name = m.group(1), m.group(2)
                typ = {'string-array': 'array', 'integer-array': 'array', 'bool': 'bool'}.get(tag, tag)
                if typ == 'item':
                    t = re.search(r'type="(\w+)"', m.group(0))
                    if not t:
                        continue
                    typ = t.group(1)
                names[(typ, name.replace('.', '_').replace('-', '_').replace(':', '_'))] = name
    return names

def main():
    out = {}
    res = sys.argv[2]
    for p in sys.argv[3:]:
        parse(p, out)
    names = real_names(res)
    # pin only what res/ defines (aapt stops on a public symbol it lacks); ids are defined below
    import os
    files = set()
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            files.add((d.split('-')[0], f.split('.')[0]))
    out = {k: v for k, v in out.items() if k[0] == 'id' or k in names or k in files}
    seen = {}
    for (t, n), v in out.items():
        if v in seen:
            sys.exit(f'id {v:#x} used by {seen[v]} and {t}/{n}')
        seen[v] = f'{t}/{n}'
    with open(sys.argv[1], 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        # aapt1 does not count '@+id/x' in layouts as a definition when it applies <public>
        for (t, n), v in sorted(out.items(), key=lambda kv: kv[1]):
            if t == 'id':
                f.write(f'    <item type="id" name="{n}" />\n')
        for (t, n), v in sorted(out.items(), key=lambda kv: kv[1]):
            f.write(f'    <public type="{t}" name="{names.get((t, n), n)}" id="0x{v:08x}" />\n')
        f.write('</resources>\n')

main()
