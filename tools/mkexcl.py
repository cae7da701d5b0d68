import sys,os,collections,subprocess
sys.path.insert(0,os.path.dirname(os.path.abspath(__file__))); from parts import part, T
os.chdir(subprocess.run(['git','rev-parse','--show-toplevel'],capture_output=True,text=True).stdout.strip())
inc=set(l.strip() for l in open(sys.argv[1]) if l.strip())
groups=collections.OrderedDict((n,[]) for n,_ in T)
for r,_,fs in os.walk('src/main/java'):
    for f in fs:
        p=os.path.join(r,f)
        if p not in inc: groups[part(p) or 'foundation'].append(p[len('src/main/java/'):])
out=[]
for n,fs in groups.items():
    out.append('            <!-- part %s: %d files that do not compile yet -->'%(n,len(fs)))
    out+=['            <exclude>%s</exclude>'%f for f in sorted(fs)]
s=open('pom.xml').read()
import re
s=re.sub(r'(          <excludes>\n).*?(          </excludes>)',lambda m:m.group(1)+'\n'.join(out)+'\n'+m.group(2),s,flags=re.S)
open('pom.xml','w').write(s)
print(sum(len(v) for v in groups.values()))
