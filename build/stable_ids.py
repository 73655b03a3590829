"""Prints an aapt2 --stable-ids file from committed R.java files, so that the linked resources keep
the numbers that the code was compiled with."""
import re, sys

pkg, files = sys.argv[1], sys.argv[2:]
seen = {}
for path in files:
    cls = None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'final class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.search(r'static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and cls and cls != 'styleable':
            seen[(cls, m.group(1))] = int(m.group(2), 0)
for (cls, name), value in sorted(seen.items(), key=lambda kv: kv[1]):
    print(f'{pkg}:{cls}/{name} = 0x{value:08x}')
