#!/usr/bin/env python3
"""Generates the plainest resources for the R names that the given (built) files use and src/main/res lacks.
usage: genres.py LIST_OF_JAVA_FILES   (run from the repo root)
Layouts hold only the views the code looks up (by id, with the type it casts to), each with a size on a phone screen;
texts are plain words from the name; each drawable a small solid PNG of its own colour."""
import os, re, sys, hashlib, collections, subprocess, glob, colorsys, itertools
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from parts import part
files = [l.strip() for l in open(sys.argv[1]) if l.strip().startswith('src/main/java')]
RES = 'src/main/res'
have = collections.defaultdict(set)
VALS = glob.glob(RES + '/values*/*.xml') + glob.glob('target/aar/*/res/values*/*.xml')
for f in VALS:
    for t, n in re.findall(r'<(string-array|integer-array|string|color|dimen|integer|bool|style|attr|declare-styleable|array|item)\b[^>]*name="([^"]+)"', open(f).read()):
        tt = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(t, t)
        have[tt].add(n.replace('.', '_'))
    for g, body in re.findall(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', open(f).read(), re.S):
        for a in re.findall(r'<attr name="([^"]+)"', body): have['styleable'].add(g + '_' + a.replace('android:', 'android_'))
        m = re.search(r'type="(\w+)"', '')
for d in glob.glob(RES + '/*') + glob.glob('target/aar/*/res/*'):
    t = os.path.basename(d).split('-')[0]
    if t != 'values':
        for f in os.listdir(d): have[t].add(f.split('.')[0])
for f in VALS:
    for n in re.findall(r'<item[^>]*type="id"[^>]*name="([^"]+)"|<item[^>]*name="([^"]+)"[^>]*type="id"', open(f).read()):
        have['id'].add(n[0] or n[1])
    for n in re.findall(r'<attr name="([^"]+)"', open(f).read()): have['attr'].add(n)
# also ids defined by layouts
hand_ids = {}  # the ids each hand-written layout holds
for f in glob.glob(RES + '/layout*/*.xml'):
    for n in re.findall(r'@\+id/(\w+)', open(f).read()): have['id'].add(n); hand_ids.setdefault(os.path.basename(f)[:-4], set()).add(n)

need = collections.defaultdict(dict)       # type -> name -> part
layout_views = collections.defaultdict(collections.OrderedDict)  # layout -> id -> type
layout_parents = collections.defaultdict(dict)  # layout -> id -> id of the view it is looked up in
array_kind = {}
screens = set()
containers = set()   # (layout, id): where a fragment transaction of a file that uses the layout adds to
tapped, texted = set(), set()   # (layout, id): a view the code listens to taps on; one whose text the code sets
keyed, pictured = set(), set()   # (layout, id): a view tapped by its variable or its id in a click handler; one given a picture
columns = {}   # layout -> the column count a file that uses it states (a grid's cells per row)
LISTS = {'AbsListView', 'RecyclerView', 'ScrollView', 'NestedScrollView', 'WebView'}
KIN = ('ListView', 'GridView', 'RecyclerView', 'ViewPager', 'WebView', 'RefreshLayout')  # a library's view of a kind, by its name
BAR = re.compile(r'(?:^|_)(?:title|bar|toolbar|head|header|operation)(?:_|$)|[a-z](?:Title|Bar|Toolbar|Head|Header|Operation)(?:[A-Z_]|$)')
FILL = LISTS | {'ViewPager', 'SwipeRefreshLayout', 'SmartRefreshLayout', 'SurfaceView', 'TextureView', 'VideoView'}
# Platform supertypes (enough to tell kinds apart); the app's own views are read from their sources.
SUPER = {'Button': 'TextView', 'EditText': 'TextView', 'CheckedTextView': 'TextView', 'AutoCompleteTextView': 'EditText',
         'CompoundButton': 'Button', 'CheckBox': 'CompoundButton', 'RadioButton': 'CompoundButton', 'Switch': 'CompoundButton',
         'ToggleButton': 'CompoundButton', 'ImageButton': 'ImageView', 'ListView': 'AbsListView', 'GridView': 'AbsListView',
         'ExpandableListView': 'ListView', 'AbsListView': 'ViewGroup', 'LinearLayout': 'ViewGroup', 'FrameLayout': 'ViewGroup',
         'RelativeLayout': 'ViewGroup', 'RadioGroup': 'LinearLayout', 'ScrollView': 'FrameLayout', 'HorizontalScrollView': 'FrameLayout',
         'NestedScrollView': 'FrameLayout', 'ViewPager': 'ViewGroup', 'RecyclerView': 'ViewGroup', 'SwipeRefreshLayout': 'ViewGroup',
         'WebView': 'AbsoluteLayout', 'AbsoluteLayout': 'ViewGroup', 'VideoView': 'SurfaceView', 'SurfaceView': 'View',
         'TextureView': 'View', 'TextView': 'View', 'ImageView': 'View', 'ProgressBar': 'View', 'ViewGroup': 'View'}
_anc = {}
def ancestors(ty):
    """The simple names of ty and its supertypes, as far as the app's and the stand-ins' sources and SUPER tell."""
    if ty in _anc: return _anc[ty]
    _anc[ty] = [ty.split('.')[-1]]
    out, cur = [ty.split('.')[-1]], ty
    for _ in range(20):
        simple = cur.split('.')[-1].split('$')[-1]
        src = None
        for root in ('src/main/java/', 'stubs/'):
            fn = root + cur.split('$')[0].replace('.', '/') + '.java'
            if '.' in cur and os.path.exists(fn): src = open(fn, encoding='utf-8', errors='replace').read(); break
        m = src and re.search(r'\bclass\s+' + re.escape(simple) + r'\b(?:<[^{]*?>)?\s+extends\s+([\w.]+)', src)
        if m:
            if re.search(r'\bvoid\s+onMeasure\s*\(', src): out.append('onMeasure')
            pkg = (re.search(r'^package\s+([\w.]+)', src, re.M) or [None, ''])[1]
            cur = resolve(src, m.group(1), pkg)
        elif simple in SUPER: cur = SUPER[simple]
        else: break
        out.append(cur.split('.')[-1])
    _anc[ty] = out
    return out
styleable_attr = collections.defaultdict(dict)
CAST = re.compile(r'\(\s*([A-Z][\w.]*(?:<[^()]*>)?)\s*\)\s*(?:[\w.()\s]*\.)?\s*(?!findFragment)(?:\w*[Vv]iew|\w*[Ff]ind\w*)\s*\(\s*(?:[\w.]+\s*,\s*)?R\.id\.(\w+)\s*\)')
ASSIGN = re.compile(r'\b(\w+)\s*=\s*(?:[\w.()\s]*\.)?\s*(?!findFragment)(?:\w*[Vv]iew|\w*[Ff]ind\w*)\s*\(\s*(?:[\w.]+\s*,\s*)?R\.id\.(\w+)\s*\)')
ABSTRACT = {'ViewGroup': 'FrameLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView', 'CompoundButton': 'CheckBox', 'AbsSeekBar': 'SeekBar', 'AbsSpinner': 'Spinner'}
ANDROID_PKGS = {'View': 'View', 'WebView': 'WebView', 'SurfaceView': 'SurfaceView', 'TextureView': 'TextureView', 'ViewStub': 'ViewStub'}
def resolve(src, simple, pkg):
    simple = simple.split('<')[0]
    if '.' in simple and simple[0].islower(): return simple
    outer = simple.split('.')[0]
    m = re.search(r'^import\s+([\w.]+\.' + re.escape(outer) + r')\s*;', src, re.M)
    if m:
        fq = m.group(1) + simple[len(outer):]
        if fq.startswith('android.widget.') or fq.startswith('android.view.') or fq.startswith('android.webkit.'):
            return fq.split('.')[-1] if fq.count('.') == 2 else fq
        if '.' in simple[len(outer):]: fq = m.group(1) + simple[len(outer):].replace('.', '$')
        return fq
    if os.path.exists('src/main/java/' + pkg.replace('.', '/') + '/' + outer + '.java'):
        return pkg + '.' + simple
    return simple   # android.widget / android.view defaults
formats = {}   # string -> a place per value its callers format into it: d where every caller passes an int, else s
def call_args(src, i):
    """The arguments of a call from src[i] (past its parenthesis or a comma) to its closing parenthesis."""
    args, depth, start, quote = [], 0, i, None
    for j in range(i, len(src)):
        c = src[j]
        if quote: quote = None if c == quote and src[j - 1] != '\\' else quote
        elif c in '"\'': quote = c
        elif c in '([{': depth += 1
        elif c in ')]}' and depth: depth -= 1
        elif not depth and c in ',)':
            args.append(src[start:j].strip()); start = j + 1
            if c == ')': return args
    return args
def value_kind(arg, src):
    return 'd' if re.fullmatch(r'\d+|.*\.(?:size|length)\(\)', arg) or re.fullmatch(r'\w+', arg) and re.search(r'\b(?:int|long|Integer|Long)\s+' + arg + r'\b', src) else 's'
for f in files:
    src = open(f, encoding='utf-8', errors='replace').read()
    p = part(f) or 'build'
    pkg = (re.search(r'^package\s+([\w.]+)', src, re.M) or [None, ''])[1]
    refs = re.findall(r'\bR\.(\w+)\.(\w+)', src)
    for t, n in refs:
        if n not in have[t]: need[t].setdefault(n, p)
    layouts = [n for t, n in refs if t == 'layout']
    casts = {i: ty for ty, i in CAST.findall(src)}
    # A lookup without a cast (generic findViewById) takes the declared type of the field or variable it goes to.
    for name, i in ASSIGN.findall(src):
        if i not in casts:
            d = re.search(r'\b([A-Z][\w.]*)(?:<[^;=()]*>)?\s+' + name + r'\s*[;=,]', src)
            if d and d.group(1) not in ('R', 'View', 'String', 'Object'): casts[i] = d.group(1)
    # A fragment container (a transaction's add/replace target) must be a ViewGroup.
    for i in re.findall(r'\.(?:replace|add)\s*\(\s*R\.id\.(\w+)\s*,', src):
        casts.setdefault(i, 'FrameLayout')
        for L in layouts: containers.add((L, i))
    ids = [n for t, n in refs if t == 'id']
    # A view looked up inside another looked-up view (parent.findViewById(R.id.child)) goes inside it.
    var_id = {name: i for name, i in re.findall(r'\b(\w+)\s*=\s*(?:\([^()]*\)\s*)?(?:[\w.()\s]*\.)?\s*\w*[Ff]ind\w*\s*\(\s*(?:[\w.]+\s*,\s*)?R\.id\.(\w+)\s*\)', src)}
    parents = {}
    for recv, i in re.findall(r'\b(\w+)\s*\.\s*findViewById\s*\(\s*R\.id\.(\w+)\s*\)', src) + re.findall(r'\w*[Ff]ind\w*\s*\(\s*(\w+)\s*,\s*R\.id\.(\w+)\s*\)', src):
        if recv in var_id and var_id[recv] != i:
            parents.setdefault(i, var_id[recv])
    # A view the file looks up only in views it inflated, each once, from given layouts (header = inflate(R.layout.h);
    # header.findViewById(R.id.x)) goes into those layouts alone.
    inflated = dict(re.findall(r'\b(\w+)\s*=\s*(?:\([^()]*\)\s*)?[\w.()\s]*?\binflate\(\s*R\.layout\.(\w+)', src))
    looks = re.findall(r'\b(\w+)\s*\.\s*findViewById\s*\(\s*R\.id\.(\w+)\s*\)', src) + re.findall(r'[Ff]ind\w*\s*\(\s*(\w+)\s*,\s*R\.id\.(\w+)\s*\)', src)
    all_looks = re.findall(r'[Ff]ind\w*\s*\(\s*(?:[\w.]+\s*,\s*)?R\.id\.(\w+)', src)
    inflated = {v: L for v, L in inflated.items() if len(re.findall(r'\b' + v + r'\s*=(?!=)', src)) == 1 and
                not re.search(r'[(,]\s*(?:final\s+)?\w+\s+' + v + r'\s*[,)]', src)}   # one variable, one layout
    only = {}
    for recv, i in looks:
        if recv in inflated: only.setdefault(i, set()).add(inflated[recv])
    only = {i: Ls for i, Ls in only.items() if sum(1 for r, j in looks if j == i and r in inflated) == all_looks.count(i)}
    for L in layouts:
        for i in ids:
            if i in only and L not in only[i]: continue
            ty = casts.get(i, 'View')
            # A custom view that a hand-written layout of this file holds belongs there (it may need its children),
            # not in the file's plain layouts; a custom picture or text view needs none, and another holder may look it up.
            r = resolve(src, ty, pkg)
            if L not in hand_ids and '.' in r and not r.startswith('android') and any(i in hand_ids.get(H, ()) for H in layouts) \
                    and not any(a.endswith(('ImageView', 'TextView')) for a in ancestors(r)): continue
            # Across all the files that use the layout, the most derived type the code casts the view to.
            cur = layout_views[L].get(i)
            if cur is None or cur == 'View' or (r != cur and cur in ancestors(r)): layout_views[L][i] = r
            if i in parents: layout_parents[L].setdefault(i, parents[i])
    # A view the code listens to taps on but never gives a text (a tab header) shows a text of its own.
    for name, i in ASSIGN.findall(src):
        tap = re.search(r'\b' + name + r'\s*\.\s*setOnClickListener\b', src)
        sets = re.search(r'\b' + name + r'\s*\.\s*(?:setText|append|setHint)\b', src) or any(   # or passed on
            not re.search(r'[\w>\]]\s+$', src[max(0, m.start() - 80):m.start()]) or re.search(r'\breturn\s+$', src[max(0, m.start() - 80):m.start()])
            for m in re.finditer(r'(?<![\w.])' + name + r'\b(?!\s*(?:\.|=[^=]))', src))
        for L in layouts:
            if tap: tapped.add((L, i))
            if sets: texted.add((L, i))
    # A key drawn as an image: a view tapped (by its variable, or its id in a click handler); given a picture if the code
    # sets its image or background or hands it on (an image loader's target).
    keys = {i for name, i in ASSIGN.findall(src) if re.search(r'\b' + name + r'\s*\.\s*setOnClickListener\b', src)}
    keys |= set(re.findall(r'R\.id\.(\w+)\s*\)\s*\.\s*setOnClickListener\b', src))
    if 'onClick' in src: keys |= set(re.findall(r'(?:\bcase\s+|==\s*)R\.id\.(\w+)', src))
    pics = {i for name, i in ASSIGN.findall(src) if re.search(r'\b' + name + r'\s*\.\s*set(?:Image|Background)\w*\s*\(|[(,]\s*(?:\w+\.)*' + name + r'\s*[,)]', src)}
    # (or its id: a lookup that sets its image, a holder's image setter by id, a lookup handed on)
    pics |= {j for g in re.findall(r'R\.id\.(\w+)\s*\)\s*\)?\s*\.\s*set(?:Image|Background)\w*\s*\(|set(?:Image|Background)\w*\s*\(\s*R\.id\.(\w+)'
                                   r'|[(,]\s*(?:\([\w.]+\)\s*)?[\w.]*\(\s*R\.id\.(\w+)\s*\)\s*[,)]', src) for j in g if j}
    for L in layouts:
        keyed.update((L, i) for i in keys)
        pictured.update((L, i) for i in pics)
    m = re.search(r'\b\w*[Cc]olumn\w*\s*=\s*(\d+)\s*;', src)
    if m and 'setNumColumns' not in src:
        for L in layouts: columns.setdefault(L, m.group(1))
    # A screen's layout (an activity's content, a fragment's view) fills the window; any other wraps its content.
    screens.update(re.findall(r'setContentView\(\s*R\.layout\.(\w+)', src))
    for m in re.finditer(r'\bView\s+onCreateView\s*\(', src):
        screens.update(re.findall(r'inflate\(\s*R\.layout\.(\w+)', src[m.end():m.end() + 1500].split('\n    }')[0]))
    for kind, n in re.findall(r'get(String|Int|Text)?Array\(\s*R\.array\.(\w+)', src):
        array_kind[n] = kind
    for getter, n in re.findall(r'\.get(\w+)\(\s*R\.styleable\.(\w+)', src):
        styleable_attr[n] = getter
    # A text the code formats values into (getString(R.string.x, values), String.format over one, or over a variable
    # given one last in a block still open there) holds a place for each value.
    depth = list(itertools.accumulate((c == '{') - (c == '}') for c in src))
    GIVEN = r'[\w.()\s]*?[Ss]tring\(\s*(?:[\w.()]+\s*,\s*)?R\.string\.(\w+)\s*\)'
    for m in re.finditer(r'getString\(\s*(?:[\w.()]+?\s*,\s*)?R\.string\.(\w+)\s*,|format\(\s*(?:Locale\.\w+\s*,\s*)?(?:' + GIVEN + r'|(\w+))\s*,', src):
        n = m.group(1) or m.group(2)
        if m.group(3):
            sets = list(re.finditer(r'\b' + m.group(3) + r'\s*=\s*' + GIVEN + r'\s*;', src[:m.start()]))
            n = next((a.group(1) for a in reversed(sets) if min(depth[a.start():m.start()]) >= depth[a.start()]), None)
        if n:
            kinds = [value_kind(a, src) for a in call_args(src, m.end())]
            old = formats.get(n, kinds)
            formats[n] = ['d' if kinds[i:i + 1] == old[i:i + 1] == ['d'] else 's' for i in range(max(len(kinds), len(old)))]

def words(n):
    return re.sub(r'\s+', ' ', n.replace('_', ' ')).strip().capitalize() or n
def colour(n, salt=''):
    h = hashlib.md5((salt + n).encode()).hexdigest()
    return h[:6]
def named_colour(n):
    # A colour whose name states its value (color_999999, black, gray) gets that value; any other a hue of its own (white
    # too: the plain layouts give no coloured ground for the words the code whitens).
    m = re.search(r'(?<![0-9a-fA-F])([0-9a-fA-F]{6})(?![0-9a-fA-F])', n)
    if m: return m.group(1).lower()
    m = re.search(r'(?:^|_)(black|gray|grey)$', n)
    return {'black': '000000'}.get(m.group(1), '999999') if m and 'trans' not in n else colour(n)
def esc(s): return s.replace('&', '&amp;').replace('<', '&lt;').replace("'", "\\'")
# Its text: a string named by its id, in plain words from the id without its view-type prefix.
labels = {(L, i) for L in need.get('layout', {}) for i, ty in layout_views.get(L, {}).items()
          if ty == 'TextView' and (L, i) in tapped and (L, i) not in texted}
for L, i in sorted(labels):
    if i not in have['string']: need['string'].setdefault(i, need['layout'][L])
def places(n): return ': ' + ' '.join('%%%d$%s' % (i + 1, k) for i, k in enumerate(formats[n])) if n in formats else ''
def text_of(n): return words(re.sub(r'^(?:tv|txt|text|lbl|btn|bt)_(?=.)', '', re.sub(r'(?<=[a-z])(?=[A-Z])', '_', n)).lower()) if any(i == n for L, i in labels) else words(n)
byp = collections.defaultdict(lambda: collections.defaultdict(list))
for t, d in need.items():
    for n, p in d.items(): byp[p][t].append(n)
os.makedirs(RES + '/values', exist_ok=True)
# ../shared beside the main checkout (a worktree's own parent need not hold it)
SOLID = os.path.join(os.path.dirname(os.path.abspath(subprocess.run(['git', 'rev-parse', '--git-common-dir'], capture_output=True, text=True).stdout.strip())), '..', 'shared', 'tools', 'solid_png.py')
FORMAT = 'reference|string|color|dimension|boolean|integer|float|fraction'
for p, types in byp.items():
    vals = collections.defaultdict(list)
    for n in sorted(types.get('string', [])): vals['strings'].append('  <string name="%s">%s</string>' % (n, esc(text_of(n)) + places(n)))
    for n in sorted(types.get('color', [])): vals['colors'].append('  <color name="%s">#%s</color>' % (n, named_colour(n)))
    for n in sorted(types.get('dimen', [])): vals['values'].append('  <dimen name="%s">16dp</dimen>' % n)
    for n in sorted(types.get('integer', [])): vals['values'].append('  <integer name="%s">1</integer>' % n)
    for n in sorted(types.get('bool', [])): vals['values'].append('  <bool name="%s">false</bool>' % n)
    for n in sorted(types.get('id', [])): vals['ids'].append('  <item type="id" name="%s"/>' % n)
    for n in sorted(types.get('attr', [])): vals['values'].append('  <attr name="%s" format="%s"/>' % (n, FORMAT))
    for n in sorted(types.get('style', [])): vals['values'].append('  <style name="%s"/>' % n)
    for n in sorted(types.get('array', [])):
        if array_kind.get(n) == 'Int': vals['values'].append('  <integer-array name="%s"><item>1</item><item>2</item></integer-array>' % n)
        else: vals['strings'].append('  <string-array name="%s"><item>%s one</item><item>%s two</item></string-array>' % (n, esc(words(n)), esc(words(n))))
    st = types.get('styleable', [])
    groups = collections.OrderedDict()
    for n in sorted(st):
        if '_' in n and any(n.startswith(g + '_') for g in st if g != n): continue
        groups[n] = []
    for n in sorted(st):
        for g in groups:
            if n.startswith(g + '_'): groups[g].append(n[len(g) + 1:])
    for g, attrs in groups.items():
        vals['values'].append('  <declare-styleable name="%s">' % g)
        for a in attrs:
            if a.startswith('android_'): vals['values'].append('    <attr name="android:%s"/>' % a[8:])
            elif a in have['attr']: vals['values'].append('    <attr name="%s"/>' % a)
            else: vals['values'].append('    <attr name="%s" format="%s"/>' % (a, FORMAT)); have['attr'].add(a)
        vals['values'].append('  </declare-styleable>')
    for kind, lines in vals.items():
        fn = RES + '/values/%s_%s.xml' % (kind, p)
        old = open(fn).read().replace('</resources>\n', '') if os.path.exists(fn) else '<?xml version="1.0" encoding="utf-8"?>\n<!-- plain resources for the names the built code uses -->\n<resources>\n'
        open(fn, 'w').write(old + '\n'.join(lines) + '\n</resources>\n')
    for n in sorted(types.get('layout', [])):
        os.makedirs(RES + '/layout', exist_ok=True)
        views = layout_views.get(n, {})
        # An abstract platform type is written as a concrete one of its kind.
        views = {i: ABSTRACT.get(ty, ty) for i, ty in views.items()}
        # Nesting only into platform view groups (a plain View parent becomes a LinearLayout), without cycles.
        par = {}
        for i, pi in layout_parents.get(n, {}).items():
            if pi in views and views[pi] in ('View', 'RelativeLayout', 'LinearLayout', 'FrameLayout'):
                q = pi
                while q in par and q != i: q = par[q]
                if q != i: par[i] = pi
        for pi in set(par.values()):
            if views[pi] == 'View': views[pi] = 'LinearLayout'
        # What a phone screen shows of each view: a list, pager, web view, scroll or refresh layout, video surface or
        # fragment container (or a view holding one) takes a share of the room left; a plain View stays a
        # small strip; the rest wrap their content (with a small least height where they may hold nothing).
        def kind(i):
            anc = ancestors(views[i])
            if (n, i) in containers or any(x in FILL or x.endswith(KIN) or 'PullToRefresh' in x for x in anc): return 'fill'
            if views[i] == 'View': return 'plain'
            plat = [x for x in anc if x in SUPER or x == 'View']
            if plat and plat[0] == 'View' and 'onMeasure' not in anc: return 'drawn'
            return 'text' if 'TextView' in anc else 'other'
        kinds = {i: kind(i) for i in views}
        # A refresh layout with nothing inside holds the first list that is not inside another view.
        for i in views:
            anc = ancestors(views[i])
            if any(x in ('SwipeRefreshLayout', 'SmartRefreshLayout') for x in anc) and i not in par.values():
                lst = [k for k in views if k not in par and k != i and any(x in LISTS or x.endswith(KIN[:3]) for x in ancestors(views[k]))]
                if lst: par[lst[0]] = i
        def holds_fill(i): return kinds[i] == 'fill' or any(holds_fill(k) for k in views if par.get(k) == i)
        def element(i, depth, in_column):
            ty = views[i]
            tag = ty.replace('$', '.') if '$' not in ty else 'view class="' + ty + '"'
            pad = '    ' * depth
            kids = [k for k in views if par.get(k) == i]
            # (a list or pager four times the share of the views above it; a fragment container, which may stay empty, one)
            # (at least a few rows' height where the layout wraps its content)
            if holds_fill(i): size = (('android:layout_height="0dp" android:layout_weight="%d"' % (1 if (n, i) in containers else 4)) if in_column else 'android:layout_height="match_parent"') + ' android:minHeight="120dp"'
            else: size = {'plain': 'android:layout_height="16dp"', 'drawn': 'android:layout_height="48dp"',
                          'text': 'android:layout_height="wrap_content"'}.get(kinds[i], 'android:layout_height="wrap_content" android:minHeight="24dp"')
            attrs = ' android:id="@+id/%s" android:layout_width="match_parent" %s' % (i, size)
            if (n, i) in labels: attrs += ' android:text="@string/%s"' % i
            # An image key the code gives no picture: a solid placeholder, each key of the layout a hue of its own.
            if 'ImageView' in ancestors(ty) and (n, i) in keyed and (n, i) not in pictured:
                attrs += ' android:src="#%02x%02x%02x"' % tuple(int(c * 255) for c in colorsys.hsv_to_rgb(len(drawn_keys) * 0.618 % 1, 0.65, 0.8))
                drawn_keys.append(i)
            if 'GridView' in ancestors(ty): attrs += ' android:numColumns="%s"' % columns.get(n, 'auto_fit" android:columnWidth="64dp')
            column = ty == 'LinearLayout' and bool(kids)
            if column: attrs += ' android:orientation="vertical"'
            if not kids: return '%s<%s%s/>\n' % (pad, tag, attrs)
            return '%s<%s%s>\n%s%s</%s>\n' % (pad, tag, attrs, ''.join(element(k, depth + 1, column) for k in kids), pad, tag.split(' ')[0])
        drawn_keys = []
        top = [i for i in views if i not in par]
        fills = [i for i in top if holds_fill(i)]
        if fills:
            # The other views scroll above them, but for bars and titles, which stay on top.
            bars = [i for i in top if i not in fills and BAR.search(i)]
            rest = ''.join(element(i, 3, True) for i in top if i not in fills and i not in bars)
            body = ''.join(element(i, 1, True) for i in bars) + ('    <ScrollView android:layout_width="match_parent" android:layout_height="0dp" android:layout_weight="1">\n'
                    '        <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">\n'
                    '%s        </LinearLayout>\n    </ScrollView>\n' % rest if rest else '') + ''.join(element(i, 1, True) for i in fills)
        else:
            body = ''.join(element(i, 1, True) for i in top)
        open(RES + '/layout/%s.xml' % n, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<!-- plain layout: the views the code looks up -->\n<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"\n    android:layout_width="match_parent" android:layout_height="%s" android:orientation="vertical">\n%s</LinearLayout>\n' % ('match_parent' if fills and n in screens else 'wrap_content', body))
    for t in ('drawable', 'mipmap'):
        for n in sorted(types.get(t, [])):
            os.makedirs(RES + '/' + t, exist_ok=True)
            subprocess.run(['python3', SOLID, RES + '/%s/%s.png' % (t, n), colour(n, t), '24', '24'], check=True)
    for n in sorted(types.get('anim', [])):
        os.makedirs(RES + '/anim', exist_ok=True)
        open(RES + '/anim/%s.xml' % n, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<!-- plain animation -->\n<alpha xmlns:android="http://schemas.android.com/apk/res/android" android:fromAlpha="1" android:toAlpha="1" android:duration="200"/>\n')
    for n in sorted(types.get('raw', [])):
        os.makedirs(RES + '/raw', exist_ok=True)
        open(RES + '/raw/%s.txt' % n, 'w').write(n + '\n')
    for t in types:
        if t not in ('string', 'color', 'dimen', 'integer', 'bool', 'id', 'attr', 'style', 'array', 'styleable', 'layout', 'drawable', 'mipmap', 'anim', 'raw'):
            print('unhandled type', t, types[t][:5])
print({p: {t: len(v) for t, v in ts.items()} for p, ts in byp.items()})
