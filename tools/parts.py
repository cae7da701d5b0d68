import re
M='com/elnoren/mobile/'
T=[
 ('foundation',[r'com/gartetor/',r'com/elnoren/(core|library|widget|http|router|util|document)/',r'com/android/common/',r'com/common/monitor/',M+r'(app|common|util|dao|cookie|callback|hooks|bridge|navigation|navigation2|statistics)/',M+r'[^/]+\.java$',r'stubs/']),
 ('main',[M+r'(main|login|account|user|settings|search|attention|feedback|push|scan)/',r'com/elnoren/mobile/AppApplication',r'com/elnoren/scan/',r'com/elnoren/study/(?!contacts/)']),
 ('contacts',[r'com/elnoren/study/contacts/']),
 ('webapp',[M+r'(webapp|editor|react)/']),
 ('note',[M+r'note/']),
 ('notify',[M+r'(notify|messagecenter|rss|contentcenter|opencourse)/']),
 ('group',[M+r'group/']),
 ('chat',[M+r'(chat|forward)/',r'com/calvodor/(chat|sdkbase)/']),
 ('resource',[M+r'(resource|subject|recent|bookmark|bestbeautiful|study|graphicwork)/']),
 ('fanya',[M+r'fanya/',r'com/elnoren/fanya/']),
 ('live',[M+r'(live|rklive|meeting)/',r'com/calvodor/(av|multiVoice)/',r'com/zaldavia/']),
 ('clouddisk',[M+r'(clouddisk|attachment|downloadcenter|downloadspecial|storage)/',r'com/elnoren/(download|upload)/']),
 ('reader',[r'com/elnoren/(reader|bookshelf|dao|libdetailview)/',r'com/elnoren/Cloud[^/]*\.java$',r'com/elnoren/CoverBitmapCache']),
 ('media',[M+r'(audioplayer|player|video)/',r'com/elnoren/(video|videoplayer|record|libspeechrecognizer)/',r'com/selnevio/']),
 ('office',[M+r'(wifi|mobileoa)/',r'com/landicorp/']),
 ('editor',[r'com/elnoren/(libhtmleditor|email|reminder|imageeditlibrary)/',M+r'reminder/']),
 ('pay',[r'net/drarara/',r'com/brinofen/',M+r'(pay|wxapi)/',r'com/elnoren/mobileinhouse/']),
]
def part(path):
    path=path.replace('src/main/java/','')
    for name,pats in T:
        for p in pats:
            if re.match(p,path): return name
    return None
