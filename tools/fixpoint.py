#!/usr/bin/env python3
"""Run from a worktree root. Regenerates R (mvn generate-sources), then compiles every file under src/main/java
with javac (no sourcepath), dropping the files with errors until the rest compiles.
Writes target/fixpoint/compiling.txt (files that compile), target/fixpoint/errors-round1.txt (first-round errors,
i.e. what each failing file lacks).  Usage: python3 tools/fixpoint.py [--no-gen] [--fake-r]  (--fake-r: an R holding every name the code uses, to see what compiles once the resources exist)"""
import subprocess, sys, os, re
root=subprocess.run(['git','rev-parse','--show-toplevel'],capture_output=True,text=True).stdout.strip()
os.chdir(root)
os.makedirs('target/fixpoint',exist_ok=True)
if '--no-gen' not in sys.argv:
    r=subprocess.run('mvn -B -q generate-sources dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/fixpoint/cp.txt',shell=True,capture_output=True,text=True)
    if r.returncode: print(r.stdout[-3000:],r.stderr[-3000:]); sys.exit(1)
cp=open('target/fixpoint/cp.txt').read().strip()+':target/classes'
rdir='target/generated-sources/r'
if '--fake-r' in sys.argv:
    import collections
    rdir='target/fixpoint/fakeR'; subprocess.run(['rm','-rf',rdir])
    refs=collections.defaultdict(set)
    for r_,_,fs in os.walk('src/main/java'):
        for f in fs:
            if f.endswith('.java'):
                for t,n in re.findall(r'\bR\.(\w+)\.(\w+)',open(os.path.join(r_,f),encoding='utf-8',errors='replace').read()): refs[t].add(n)
    for r_,_,fs in os.walk('target/generated-sources/r'):
        for f in fs:
            if f=='R.java':
                src=open(os.path.join(r_,f)).read()
                for t,body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}',src,re.S):
                    for n in re.findall(r'public static final int(?:\[\])? (\w+)',body): refs[t].add(n)
        break
    pk=['com.elnoren.mobile','com.gartetor','com.elnoren.study.contacts','com.elnoren.study.account','com.elnoren.reader','com.selnevio.recordereditor','com.elnoren.libhtmleditor','com.elnoren.videoplayer','net.drarara.pay.lib','com.elnoren.reminder','com.elnoren.email','com.elnoren.library','com.elnoren.libspeechrecognizer','com.elnoren.scan','com.elnoren.libdetailview']
    for p_ in pk:
        d=rdir+'/'+p_.replace('.','/'); os.makedirs(d,exist_ok=True); k=0x7f000000
        s_='package %s;\npublic final class R {\n'%p_
        for t,ns in sorted(refs.items()):
            s_+=' public static final class %s {\n'%t
            for n in sorted(ns):
                k+=1
                if t=='styleable' and not re.search(r'_',n): s_+='  public static final int[] %s = {};\n'%n
                else: s_+='  public static final int %s = %d;\n'%(n,k)
            s_+=' }\n'
        open(d+'/R.java','w').write(s_+'}\n')
allf=subprocess.run("find src/main/java stubs "+rdir+" -name '*.java'",shell=True,capture_output=True,text=True).stdout.split()
cur=allf; rnd=0
out='target/fixpoint/out'
while True:
    rnd+=1
    subprocess.run(['rm','-rf',out]); os.makedirs(out)
    open('target/fixpoint/files.txt','w').write('\n'.join(cur))
    r=subprocess.run(['javac','-nowarn','-proc:none','-encoding','UTF-8','-source','8','-target','8','-Xmaxerrs','1000000','-implicit:none','-sourcepath','','-d',out,'-cp',cp,'@target/fixpoint/files.txt'],capture_output=True,text=True)
    if rnd==1: open('target/fixpoint/errors-round1.txt','w').write(r.stderr)
    open('target/fixpoint/errors-all.txt','w' if rnd==1 else 'a').write(r.stderr)
    errs=set(m.group(1) for m in (re.match(r'^(\S+\.java):\d+: error:',l) for l in r.stderr.splitlines()) if m)
    print('round',rnd,'files',len(cur),'files with errors',len(errs),flush=True)
    bad=sorted(e for e in errs if not e.startswith('src/main/java'))
    if bad: print('ERRORS outside src/main/java (stubs/R) -- fix these:',bad[:20]); open('target/fixpoint/errors-stubs.txt','w').write(r.stderr)
    if not errs: break
    cur=[f for f in cur if f not in errs]
open('target/fixpoint/compiling%s.txt'%('-fake' if '--fake-r' in sys.argv else ''),'w').write('\n'.join(f for f in cur if f.startswith('src/main/java'))+'\n')
print('compiling src/main/java files:',sum(1 for f in cur if f.startswith('src/main/java')))
