"""Copies the source tree into the folder that the compilers read, leaving out each file that
build/excluded.txt names. A line there is a pattern and its reason: 'PATTERN  # why'. A pattern
ending in '/' leaves out that folder; any other pattern is matched against the file's path below
src/main/java, where '*' stands for any characters but '/' and '**' for any characters. A line
starting with '!' brings a file back in; the last line that matches a file decides."""
import os, re, shutil, sys

src, listing, out = sys.argv[1:4]
rules = []
for line in open(listing, encoding='utf-8'):
    pat = line.split('#', 1)[0].strip()
    if pat:
        keep, pat = pat.startswith('!'), pat.lstrip('!')
        if pat.endswith('/'):
            rules.append((keep, re.compile(re.escape(pat) + '.*')))
        else:
            rx = ''.join('.*' if t == '**' else '[^/]*' if t == '*' else '[^/]' if t == '?' else re.escape(t)
                         for t in re.split(r'(\*\*|\*|\?)', pat) if t)
            rules.append((keep, re.compile(rx)))

def left_out(rel):
    out_ = False
    for keep, pat in rules:
        if pat.fullmatch(rel):
            out_ = not keep
    return out_

if os.path.isdir(out):
    shutil.rmtree(out)
count = skipped = 0
for d, _, files in os.walk(src):
    for f in files:
        path = os.path.join(d, f)
        rel = os.path.relpath(path, src).replace(os.sep, '/')
        if left_out(rel):
            skipped += 1
            continue
        dest = os.path.join(out, rel)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        shutil.copy2(path, dest)
        count += 1
print(f'sources: {count} compiled, {skipped} left out (build/excluded.txt)')
