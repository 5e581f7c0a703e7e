#!/usr/bin/env python3
"""Developer tool: finds which files compile with what the repo holds.

Usage: python3 build/converge.py [--retry]
  --retry   first takes every file off build/excluded.txt (except those whose reason starts with
            '# left out on purpose'), then adds back the ones that fail.
Runs `mvn -o -q compile` again and again; after each run it adds each file that the Kotlin or Java
compiler reports an error in to build/excluded.txt, until the compile passes.
"""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, 'build/excluded.txt')
PATH = re.compile(r'(?:file://)?' + re.escape(os.path.join(ROOT, 'target/filtered-src')) + r'/([^\s:\[]+\.(?:kt|java))')


def read():
    """The list's comment lines, and its paths, each with the first error that left it out."""
    head, names = [], {}
    for line in open(LIST):
        s = line.strip()
        if s.startswith('#') or not s:
            head.append(line.rstrip('\n'))
        else:
            path, _, why = s.partition('\t')
            names[path] = why
    return head, names


def write(head, names):
    with open(LIST, 'w') as f:
        f.write('\n'.join(head + [f'{p}\t{w}' if w else p for p, w in sorted(names.items())]) + '\n')


def main():
    head, names = read()
    if '--retry' in sys.argv:
        # Files left out on purpose (a second copy of a library class ...) stay out.
        names = {p: w for p, w in names.items() if w.startswith('# left out on purpose')}
        write(head, names)
    for round_ in range(60):
        r = subprocess.run(['mvn', '-B', '-o', '-q', 'compile'], cwd=ROOT, capture_output=True, text=True)
        out = r.stdout + r.stderr
        if r.returncode == 0:
            print(f'round {round_}: compiles; {len(names)} files left out')
            return 0
        bad = {}
        lines = out.splitlines()
        for i, line in enumerate(lines):
            m = PATH.search(line)
            if m and m.group(1) not in names and m.group(1) not in bad:
                why = line[m.end():].lstrip(':[]0-9, ').strip()
                # javac names the symbol on a line of its own
                for nxt in lines[i + 1:i + 4]:
                    if 'symbol:' in nxt:
                        why += ': ' + nxt.split('symbol:', 1)[1].strip()
                        break
                bad[m.group(1)] = '# ' + why[:150]
        if not bad:
            sys.stdout.write(out[-5000:])
            print(f'round {round_}: failed with no file to leave out')
            return 1
        names.update(bad)
        write(head, names)
        print(f'round {round_}: {len(bad)} more left out, {len(names)} in all', flush=True)
    return 1


if __name__ == '__main__':
    sys.exit(main())
