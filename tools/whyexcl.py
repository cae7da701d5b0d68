#!/usr/bin/env python3
"""Writes README's list of files left out of the build, with what each lacks (from target/fixpoint/errors-all.txt)."""
import re, sys, os, collections, subprocess
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__))); from parts import part, T
os.chdir(subprocess.run(['git','rev-parse','--show-toplevel'],capture_output=True,text=True).stdout.strip())
comp = set(open('target/fixpoint/compiling.txt').read().split())
err = open('target/fixpoint/errors-all.txt', encoding='utf-8', errors='replace').read().splitlines()
lacks = collections.defaultdict(list)
for i, l in enumerate(err):
    m = re.match(r'^(src/main/java/\S+\.java):\d+: error: (.*)', l)
    if not m: continue
    f, msg = m.groups()
    what = None
    pm = re.match(r'package (\S+) does not exist', msg)
    if pm: what = pm.group(1)
    elif msg.startswith('cannot find symbol'):
        for j in range(i + 1, min(i + 5, len(err))):
            sm = re.match(r'\s+symbol:\s+(?:class|variable|method|interface)\s+(\S+)', err[j])
            if sm: what = sm.group(1).split('(')[0]; break
    elif 'is not abstract and does not override' in msg: what = 'a method its supertype declares'
    elif 'cannot be applied' in msg or 'incompatible types' in msg or 'no suitable' in msg: what = 'a member in another form'
    if what and what not in lacks[f] and len(lacks[f]) < 3: lacks[f].append(what)
# Why each file that stays out can't be built, and whether anything starts it.
WHY = {
    'com/elnoren/mobile/bridge/imageedit/TransBgSelectorAdapter.java': 'the screen it opens, SelectSmailAndTransBgActivity, is named nowhere else and no code states what it does; nothing calls TransBgSelector.openTransBgSelector',
    'com/gartetor/glide/OkHttpGlideModule.java': "written against Glide 4's API (Registry, the minified `e`) while the app builds on Glide 3.7.0, one Glide per app; nothing names it",
    'com/gartetor/glide/OkHttpUrlLoader.java': "Glide 4's loader API (Options, MultiModelLoaderFactory, LoadData) while the app builds on Glide 3.7.0; only OkHttpGlideModule uses it",
    'com/elnoren/mobile/chat/ui/GroupMemberFragment.java': 'nothing starts it (the member pickers use contacts.ui.GroupMemberFragment); its flower counts come from FlowerDataLoader, whose URL is stated nowhere',
    'com/elnoren/mobile/fanya/ui/FilterPopup.java': 'its labels (FilterLabelProvider) and its layout are stated nowhere; nothing opens it',
    'com/elnoren/mobile/fanya/ui/MissionEditAdapter.java': "extends the drag-sort library's minified class a_2, whose members appear nowhere; nothing creates it (TaskEditAdapter is used)",
}
groups = collections.OrderedDict((n, []) for n, _ in T)
for r, _, fs in os.walk('src/main/java'):
    for x in fs:
        p = os.path.join(r, x)
        if p not in comp: groups[part(p) or 'foundation'].append(p)
out = []
for n, fs in groups.items():
    if not fs: continue
    out.append('\n### part %s (%d files)\n' % (n, len(fs)))
    for p in sorted(fs):
        f = p[len('src/main/java/'):]
        out.append('- `%s`: needs %s%s' % (f, ', '.join('`%s`' % w for w in lacks[p]) or 'a file that is left out itself',
                                         '; ' + WHY[f] if f in WHY else ''))
s = open('README.md').read()
head = s[:s.index('## Files left out of the build')]
s = head + '''## Files left out of the build

The compiler `<excludes>` in `pom.xml` list, grouped by part, every file of `src/main/java` that does not compile
yet. Each refers, directly or through another file left out, to a class or member that is still missing from the
tree. Below, each file with the first classes, packages or members it needs that are missing or left out, and why\nit can't be built.
''' + '\n'.join(out) + '\n'
open('README.md', 'w').write(s)
print(sum(len(v) for v in groups.values()))
