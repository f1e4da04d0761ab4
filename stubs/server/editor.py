"""Stand-in endpoints for the "editor" part (the book maker, com.alrovia.bookeditor): its categories
(App/EBookToolHandler.ashx), cover and chapter-title templates, background music (and its search) and fonts
(Topper/Ajax/AppMaterialManagement.ashx, app/A_FontFamily.ashx), the format modules' HTML, symbols (AppDatumManagement.ashx), the books a user makes
(AppMakerPublish.ashx: new book, cover template, the user's books, publish, all-chapter template; the
maker's published articles and videos to quote, from pagescreens_articles.json and circle_videos.json),
their files (EbookFileService.ashx: upload a page, image or the catalogue; the files are served
back under /makerbooks/<tempBookId>/), the edit right (AppMakerBook/Right.ashx) and the import of a
web page (App/ArticleHandle.ashx method=GetHtmlContent).
Templates, music and fonts come from data/editor_tool.json; the books made are kept in
data/editor_books.json (in memory). Tokens are checked as the app computes them.
Loaded by server.py (see its docs for route, data and the conventions)."""
import hashlib
import html
import http.client
import io
import json
import os
import re
import ssl
import time
import urllib.parse
import zipfile

from server import route, data, find, new_id, now, user_by, base_url, png, Answer, log, HOSTS_FILE, ROOT

TOOL = 'editor_tool'
BOOKS = 'editor_books'
MAKER_HOSTS = ['service.learnsite.example', 'service.bookmaker.example']
FILES_HOST = 'https://service.learnsite.example'


def _md5(s):
    return hashlib.md5(s.encode('utf-8')).hexdigest()


def _tool():
    return data(TOOL)


def _category(cid):
    return next((c for c in _tool()['categories'] if str(c['id']) == str(cid)), None)


def _children(cid):
    return [c for c in _tool()['categories'] if str(c['parentId']) == str(cid)]


def _path(c):
    """Ids and names from the top category down to c: ('1,11', '考试辅导/考研')."""
    chain = []
    while c is not None:
        chain.insert(0, c)
        c = _category(c['parentId']) if c['parentId'] else None
    return ','.join(str(x['id']) for x in chain), '/'.join(x['name'] for x in chain)


def _category_json(c, base):
    path, names = _path(c)
    return {'Id': c['id'], 'Name': c['name'], 'SubName': c['subName'], 'BtnColor': c['btnColor'],
            'BigIcon': '%s/editor/category/%s_big.png' % (base, c['id']),
            'SmallIcon': '%s/editor/category/%s_small.png' % (base, c['id']),
            'HaveChild': bool(_children(c['id'])), 'Path': path, 'NamePath': names}


def _book(tid):
    return next((b for b in data(BOOKS) if str(b['tempBookId']) == str(tid)), None) if tid else None


def _work(tid):
    """A book, or else an article/video draft (they keep their uploaded files alike)."""
    return _book(tid) or (next((d for d in data('editor_drafts') if d['tempBookId'] == str(tid)), None) if tid else None)


def _files_url(b, name):
    return '%s/makerbooks/%s/%s' % (FILES_HOST, b['tempBookId'], name)


# ---------------------------------------------------------------- categories (EBookToolHandler)

@route('/App/EBookToolHandler.ashx', method='GetTopCategory')
def top_categories(req):
    """The pages of "最新出书": 0 (the latest of every category) first, then the top categories."""
    base = base_url(req)
    tops = [_category_json(c, base) for c in _tool()['categories'] if not c['parentId']]
    latest = {'Id': 0, 'Name': '最新', 'SubName': '最新', 'BtnColor': '#f64b4b', 'BigIcon': '', 'SmallIcon': '',
              'HaveChild': False, 'Path': '0', 'NamePath': '最新'}
    return {'result': 1, 'list': [latest] + tops}


@route('/App/EBookToolHandler.ashx', method='GetCategory')
def template_categories(req):
    """The categories that hold cover templates, in the order of the data file."""
    base = base_url(req)
    held = set(t['categoryId'] for t in _tool()['covers'])
    return {'result': 1, 'list': [_category_json(c, base) for c in _tool()['categories'] if c['id'] in held]}


def _hot_book_json(b):
    return {'ebookId': str(b['ebookId']), 'name': b['name'], 'publishTime': b['publishTime'],
            'coverImgThumb': _files_url(b, 'images/cover.jpg'), 'coverImg': _files_url(b, 'images/cover.jpg')}


def _node_json(c, base):
    """A category with its sub-categories (ChildList, when it has any)."""
    out = _category_json(c, base)
    if out['HaveChild']:
        out['ChildList'] = [_node_json(x, base) for x in _children(c['id'])]
    return out


@route('/App/EBookToolHandler.ashx', method='GetChildCategoryAndHotBook')
@route('/App/EBookToolHandler.ashx', method='GetChildCategoryAndHotBookForLevel2')
def child_categories(req):
    """The categories to choose under ebookToolCategoryId: its sub-categories, or for a category
    without any the ones beside it (none: the top categories); with loadHot=1 also the category's
    newest published books (热门推荐)."""
    base = base_url(req)
    c = _category(req.get('ebookToolCategoryId'))
    if req.get('ebookToolCategoryId') and c is None:
        return {'result': 0, 'errMsg': '分类不存在'}
    parent = 0 if c is None else (c['id'] if _children(c['id']) else c['parentId'])
    cid = str(c['id']) if c else None
    hot = sorted((b for b in data(BOOKS) if b.get('ebookId') and _in_category(b, cid)),
                 key=lambda b: b['publishTime'], reverse=True)[:10] if req.get('loadHot') == '1' else []
    return {'result': 1, 'list': [_node_json(x, base) for x in _children(parent)],
            'isDisplayHot': req.get('loadHot') == '1', 'hotBookListTitle': '热门推荐',
            'hotBookList': [_hot_book_json(b) for b in hot]}


@route('/App/EBookToolHandler.ashx', method='GetEBookToolCategoryDetail')
def category_detail(req):
    c = _category(req.get('ebookToolCategoryId'))
    if c is None:
        return {'result': 0, 'errMsg': '分类不存在'}
    path, names = _path(c)
    return {'result': 1, 'Id': c['id'], 'Name': c['name'], 'HaveChild': bool(_children(c['id'])),
            'Path': path, 'NamePath': names}


def _in_category(b, cid):
    if cid in (None, '', '0', '-1'):
        return True
    c = _category(b.get('categoryId'))
    return c is not None and cid in _path(c)[0].split(',')


@route('/App/EBookToolHandler.ashx', method='GetEBookDetail')
def published_books(req):
    """Published books of a category (with its sub-categories), newest first, one page."""
    cid = req.get('ebookToolCategoryId')
    books = [b for b in data(BOOKS) if b.get('ebookId') and _in_category(b, cid)]
    books.sort(key=lambda b: b['publishTime'], reverse=True)
    size = max(req.int('pageSize', 10), 1)
    index = max(req.int('pageIndex', 0), 0)
    return {'result': 1, 'list': [_hot_book_json(b) for b in books[index * size:(index + 1) * size]]}


# ---------------------------------------------------------------- templates, music, fonts

def _cover_html(t):
    """A cover template page: a coloured page with the book name (书名 until the user writes it) and
    the author as the two texts."""
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"/>'
            '<meta name="viewport" content="width=device-width,initial-scale=1"/><title>%s</title>'
            '<style type="text/css">html,body{margin:0;padding:0;}'
            '.M-EbookMaker-Cover{position:absolute;left:50%%;top:50%%;width:300px;height:424px;overflow:hidden;'
            'background-color:%s;color:%s;}'
            '.M-EbookMaker-NewTxt{position:absolute;left:24px;right:24px;}'
            '.M-EbookMaker-BookName{top:120px;font-size:32px;font-weight:bold;text-align:center;}'
            '.M-EbookMaker-Author{top:330px;font-size:16px;text-align:center;}'
            '</style></head><body>'
            '<div class="M-EbookMaker-Cover" data-default-bg="%s">'
            '<div class="M-EbookMaker-NewTxt M-EbookMaker-BookName"><div class="M-EbookMaker-Text">书名</div></div>'
            '<div class="M-EbookMaker-NewTxt M-EbookMaker-Author"><div class="M-EbookMaker-Text"></div></div>'
            '</div></body></html>') % (html.escape(t['name']), t['background'], t['color'], t['background'])


def _menu_html():
    rows = []
    for kind, title in _tool()['menus']['default']:
        cls = 'CatH2' if kind == '2' else 'CatH1'
        attr = ' data-cat-type="%s"' % kind if kind not in ('', '2') else ''
        rows.append('<p class="%s"%s><a href="">%s</a></p>' % (cls, attr, html.escape(title)))
    return '<html><head><meta charset="utf-8"/></head><body>%s</body></html>' % ''.join(rows)


def _cover_json(t, base):
    return {'CoverId': t['id'], 'CoverName': t['name'], 'CoverFormatTypeStr': str(t['categoryId']),
            'CoverThumbnail': '%s/editor/cover/%s.jpg?w=300&h=424' % (base, t['id']),
            'CoverThumbnail_Small': '%s/editor/cover/%s_small.jpg?w=150&h=212' % (base, t['id']),
            'CoverHTML': _cover_html(t), 'MenuHtml': _menu_html(), 'CoverSize': {'Width': '1200', 'Height': '1697'}}


@route('/Topper/Ajax/AppMaterialManagement.ashx', action='CoverTemp')
def cover_templates(req):
    """One template (coverId), or the templates of a category (categoryId, -1 all) grouped in the
    order of the template categories, one page."""
    base = base_url(req)
    covers = _tool()['covers']
    if req.get('coverId'):
        t = next((c for c in covers if str(c['id']) == req.get('coverId')), None)
        return {'result': 1 if t else 0, 'data': [_cover_json(t, base)] if t else []}
    cid = req.get('categoryId', '-1')
    order = [c['id'] for c in _tool()['categories']]
    chosen = [c for c in covers if cid in ('-1', '') or str(c['categoryId']) == cid]
    chosen.sort(key=lambda c: order.index(c['categoryId']))
    size = max(req.int('pageSize', 20), 1)
    index = max(req.int('pageIndex', 0), 0)
    return {'result': 1, 'data': [_cover_json(t, base) for t in chosen[index * size:(index + 1) * size]]}


@route('/Topper/Ajax/AppMaterialManagement.ashx', action='GetSectionTemp')
def title_templates(req):
    """Chapter (tempType=1) or section title templates."""
    kind = 1 if req.get('tempType') == '1' else 0
    css = 'M-ChapTitle' if kind else 'M-SectionTitle'
    base = base_url(req)
    rows = []
    for i, t in enumerate(x for x in _tool()['chapterTitles'] if x['type'] == kind):
        block = '<div class="%s-Temp %s-Temp%d" style="%s"><div class="%s"></div></div>' % (
            css, css, t['id'], t['css'], css)
        rows.append({'id': t['id'], 'title': t['title'], 'categoryId': str(kind), 'categoryName': '章标题' if kind else '节标题',
                     'orderId': i, 'thumbnail': '%s/editor/title/%d_%d.png' % (base, kind, t['id']),
                     'thumbnail_small': '%s/editor/title/%d_%d_small.png' % (base, kind, t['id']), 'html': block,
                     'relation': {'chapClassId': t['id'] if kind else 0, 'sectClassId': 0 if kind else t['id']}})
    size = max(req.int('pageSize', 20), 1)
    index = max(req.int('pageIndex', 0), 0)
    return {'result': 1, 'data': rows[index * size:(index + 1) * size]}


@route('/Topper/Ajax/AppMaterialManagement.ashx', action='FormatModuleHtml')
def format_module_html(req):
    """The HTML of a format module (版式; store.py lists the modules), which the editor inserts."""
    m = next((x for x in _tool()['formatModules'] if str(x['id']) == req.get('moduleId')), None)
    return {'result': 1, 'data': m['html']} if m else {'result': 0, 'msg': '模块不存在'}


@route('/Topper/Ajax/AppMaterialManagement.ashx', action='Music')
def music(req):
    base = base_url(req)
    return {'result': 1, 'data': [{'CategoryId': m['categoryId'], 'CategoryName': m['categoryName'],
                                   'ModelList': [{'ModuleId': x['id'], 'MusicName': x['name'],
                                                  'MusicUrl': '%s/editor/music/%s.mp3' % (base, x['id'])}
                                                 for x in m['list']]} for m in _tool()['music']]}


@route('/Topper/Ajax/AppMaterialManagement.ashx', action='GetOnlineMusicSearch')
def music_search(req):
    """The music whose name, singer or category holds the keywords, ten a page (page from 1)."""
    words = req.get('keywords', '').strip()
    base = base_url(req)
    found = [(c, x) for c in _tool()['music'] for x in c['list']
             if words and any(words in s for s in (x['name'], x['singer'], c['categoryName']))]
    page = max(req.int('page', 1), 1)
    return {'result': 1, 'data': {'onlineMusicList': [
        {'fileName': x['name'], 'singername': x['singer'], 'url': '%s/editor/music/%s.mp3' % (base, x['id'])}
        for c, x in found[(page - 1) * 10:page * 10]]}}


@route('/editor/music/*')
def music_file(req):
    """A second of silence (8 kHz, 8 bit WAV data) for each piece of music."""
    n = 8000
    head = b'RIFF' + (36 + n).to_bytes(4, 'little') + b'WAVEfmt ' + (16).to_bytes(4, 'little') + \
        (1).to_bytes(2, 'little') + (1).to_bytes(2, 'little') + (8000).to_bytes(4, 'little') + \
        (8000).to_bytes(4, 'little') + (1).to_bytes(2, 'little') + (8).to_bytes(2, 'little') + b'data' + n.to_bytes(4, 'little')
    return Answer(head + b'\x80' * n, ctype='audio/wav')


@route('/Topper/Ajax/AppDatumManagement.ashx', action='GetSymbolic')
def symbols(req):
    """The symbols the chapter editor's face panel offers."""
    base = base_url(req)
    rows = [{'Id': x['id'], 'Name': x['name'], 'SymboType': x['type'],
             'Thumbnail': '%s/editor/symbol/%s.png' % (base, x['id']),
             'ThumbnailSmall': '%s/editor/symbol/%s_small.png' % (base, x['id'])} for x in _tool()['symbols']]
    size = max(req.int('pageSize', 20), 1)
    index = max(req.int('pageIndex', 0), 0)
    return {'result': 1, 'list': rows[index * size:(index + 1) * size]}


@route('/Topper/Ajax/AppMaterialManagement.ashx', action='DownloadMapMaterial')
def textures(req):
    """The cover textures, by category."""
    base = base_url(req)
    return {'result': 1, 'data': [{'MapCategoryId': c['categoryId'], 'MapCategoryName': c['categoryName'],
                                   'MapCategoryTHumbnailUrl': '%s/editor/texture/c%s.png' % (base, c['categoryId']),
                                   'MapCategoryNum': len(c['list']),
                                   'MapMaterialList': [{'MapId': x['id'], 'MapName': x['name'],
                                                        'MapThumbnailUrl': '%s/editor/texture/%s_small.png' % (base, x['id']),
                                                        'MapOriginalUrl': '%s/editor/texture/%s.png' % (base, x['id'])}
                                                       for x in c['list']]} for c in _tool()['textures']]}


@route('/app/A_FontFamily.ashx', method='GetAll')
def fonts(req):
    base = base_url(req)
    return {'result': 1, 'fontFamilys': [{'Id': f['id'], 'Name': f['name'], 'FontFamily': f['family'], 'Format': 'ttf',
                                          'DownloadUrl': '%s/editor/fonts/%s.zip' % (base, f['family']),
                                          'DemoImg': '%s/editor/fonts/%s.png' % (base, f['family'])}
                                         for f in _tool()['fonts']]}


@route('/editor/fonts/*.zip')
def font_zip(req):
    """The font as a zip holding <family>.ttf, made from the app's bundled font file."""
    family = req.path.rsplit('/', 1)[-1][:-4]
    f = next((x for x in _tool()['fonts'] if x['family'] == family), None)
    if f is None:
        return Answer('no such font', 404)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.write(os.path.join(ROOT, 'src', 'main', 'assets', 'font', f['asset']), family + '.ttf')
    return Answer(buf.getvalue(), ctype='application/zip')


# ---------------------------------------------------------------- the books (AppMakerPublish)

@route('/AppMakerPublish.ashx', method='AddBookServerPath', hosts=MAKER_HOSTS)
def new_book(req):
    """A new book of the user (ebookUID) in a template category: its tempBookId."""
    uid = req.get('ebookUID', '')
    if user_by(uid) is None:
        return {'result': 0, 'errMsg': '用户不存在'}
    if req.get('token', '').upper() != _md5('AddBookService_%s_TOKEN_SALT_PLACEHOLDER' % uid).upper():
        return {'result': 0, 'errMsg': '验证失败'}
    tid = str(new_id(BOOKS, 'tempBookId'))
    data(BOOKS).append({'tempBookId': tid, 'uid': uid, 'categoryId': req.get('categoryId', '0'), 'name': '',
                        'author': '', 'ebookId': 0, 'version': 0, 'catalog': [], 'files': {}, 'right': '',
                        'coverCategoryId': 0, 'coverTempleteId': 0, 'chapTemplateId': 0, 'sectionTemplateId': 0,
                        'draftTime': now(), 'publishTime': '', 'osType': req.get('osType', '')})
    return {'result': 1, 'tempBookId': tid}


@route('/AppMakerPublish.ashx', method='UpdateTempBookCoverCategory', hosts=MAKER_HOSTS)
def book_cover_template(req):
    b = _book(req.get('tempBookId'))
    cat, tpl = req.get('coverCategoryId', ''), req.get('coverTempleteId', '')
    if b is None:
        return {'result': 0, 'errMsg': '书不存在'}
    if req.get('token', '').upper() != _md5('UpdateTempBookCoverCategory_%s_%s_%s_TOKEN_SALT_PLACEHOLDER' % (
            b['tempBookId'], cat, tpl)).upper():
        return {'result': 0, 'errMsg': '验证失败'}
    if not any(str(c['id']) == tpl and str(c['categoryId']) == cat for c in _tool()['covers']):
        return {'result': 0, 'errMsg': '模板不存在'}
    b.update(coverCategoryId=int(cat), coverTempleteId=int(tpl), categoryId=cat)
    return {'result': 1}


def _maker_book_json(b):
    c = _category(b['categoryId'])
    return {'tempBookId': b['tempBookId'], 'ebookId': int(b['ebookId']), 'name': b['name'],
            'catalogHtml': _files_url(b, 'catalog.html'), 'tempCatalogVersion': b['version'],
            'coverImg': _files_url(b, 'images/cover.jpg'), 'coverImgThumb': _files_url(b, 'images/cover.jpg'),
            'coverHtml': _files_url(b, 'cover.html'), 'epubUrl': '', 'categoryId': int(b['categoryId'] or 0),
            'catagoryName': c['name'] if c else '', 'IsComplete': 1 if b['ebookId'] else 0, 'summary': '',
            'osType': b['osType'], 'isGlobalTuiJian': 0, 'drafttime': b['draftTime'][:16],
            'publishtime': b['publishTime'][:16], 'readnum': 0, 'coverCategoryId': b['coverCategoryId'],
            'coverTempleteId': b['coverTempleteId'], 'viewRight': b.get('viewRight', 'free'),
            'price': b.get('price', 0), 'password': b.get('password', ''), 'musicUrl': b.get('musicUrl', ''),
            'musicName': b.get('musicName', ''), 'chapTemplateId': b['chapTemplateId'],
            'sectionTemplateId': b['sectionTemplateId']}


@route('/AppMakerPublish.ashx', method='GetUserAppMakerBooks', hosts=MAKER_HOSTS)
def user_books(req):
    """The books a user (ebookUID) has made (or the one tempBookId of them), newest draft first."""
    uid = req.get('ebookUID', '')
    books = [b for b in data(BOOKS) if b['uid'] == uid and req.get('tempBookId') in (None, '', b['tempBookId'])]
    books.sort(key=lambda b: b['draftTime'], reverse=True)
    return {'result': 1, 'tempBooks': [_maker_book_json(b) for b in books]}


@route('/AppMakerPublish.ashx', method='Publish', hosts=MAKER_HOSTS)
def publish_book(req):
    """Publishes a book with its catalogue: it needs a name (from its cover) and a chapter whose page
    was uploaded; publishing again keeps the ebookId."""
    b = _book(req.get('tempBookId'))
    if b is None:
        return {'result': -1, 'msg': '书不存在'}
    if req.get('token', '').lower() != _md5('Publish_%s_YOUR_TOKEN_SALT' % b['tempBookId']):
        return {'result': -1, 'msg': '验证失败'}
    if not b['name'].strip():
        return {'result': -1, 'msg': '书名不能为空'}
    try:
        catalog = json.loads(req.get('catalog', '[]'))
    except ValueError:
        return {'result': -1, 'msg': '目录格式错误'}
    if not any(e.get('href') in b['files'] and e.get('DataCatType', '') == '' for e in catalog):
        return {'result': -1, 'msg': '还没有上传的章节'}
    if _category(req.get('categoryId')) is None or _children(req.get('categoryId')):
        return {'result': -1, 'msg': '请选择分类'}
    if req.get('viewRight') == 'money' and not re.match(r'^\d+(\.\d+)?$', req.get('price', '')):
        return {'result': -1, 'msg': '价格不正确'}
    if not b['ebookId']:
        b['ebookId'] = max([int(x['ebookId']) for x in data(BOOKS)] + [900000]) + 1
    b.update(catalog=catalog, categoryId=req.get('categoryId'), viewRight=req.get('viewRight', 'free'),
             price=float(req.get('price') or 0), password=req.get('password', ''), musicUrl=req.get('musicUrl', ''),
             musicName=req.get('musicName', ''), publishTime=now())
    return {'result': 1, 'ebookId': b['ebookId']}


@route('/AppMakerPublish.ashx', method='ChangeAllTemplate', hosts=MAKER_HOSTS)
def all_chapter_template(req):
    b = _book(req.get('tempBookId'))
    if b is None:
        return {'result': 0, 'msg': '书不存在'}
    if req.get('Token', '').lower() != _md5('ChangeAllTemplate_%s_scxuexi' % b['tempBookId']):
        return {'result': 0, 'msg': '验证失败'}
    b.update(chapTemplateId=req.int('chapTemplateId'), sectionTemplateId=req.int('sectionTemplateId'))
    return {'result': 1, 'msg': '已替换'}


def _author(req):
    """The circle user (userID) of the maker ebookUID."""
    u = user_by(req.get('ebookUID', ''))
    return str(u.get('userID', '')) if u else None


def _paged(req, rows):
    size = max(req.int('pageSize', 10), 1)
    index = max(req.int('pageIndex', 0), 0)
    return {'result': 1, 'pageCount': (len(rows) + size - 1) // size, 'tempBooks': rows[index * size:(index + 1) * size]}


@route('/AppMakerPublish.ashx', method='GetUserAppMakerImageTextsZhuanFa', hosts=MAKER_HOSTS)
def user_articles(req):
    """The articles the maker (ebookUID) has published (pagescreens_articles.json), newest first: an
    imported one's address is its original's, a written one's its page under /makerbooks/."""
    uid = _author(req)
    arts = sorted((a for a in data('pagescreens_articles') if str(a['authorId']) == uid),
                  key=lambda a: a['publishTime'], reverse=True)
    rows = [{'tempBookId': a['tempBookId'], 'ebookId': int(a['ebookId']), 'name': a['name'], 'intro': a['summary'],
             'tempCatalogVersion': 1, 'epubUrl': '', 'imageUrls': a['pic'], 'tagIds': [], 'IsComplete': 1,
             'bookType': a['kind'], 'isGlobalTuiJian': 0, 'summary': a['summary'], 'drafttime': a['publishTime'][:16],
             'originalUrl': a['original']['link'] if a.get('original') else _files_url(a, 'index.html'),
             'readnum': a['plays'], 'viewRight': 'free', 'price': 0, 'password': '', 'musicUrl': '', 'musicName': ''}
            for a in arts]
    return _paged(req, rows)


@route('/AppMakerPublish.ashx', method='GetUserAppMakerVideos', hosts=MAKER_HOSTS)
def user_videos(req):
    """The videos the maker (ebookUID) has published (circle_videos.json), newest first; a video's
    address is its page under /makerbooks/, as a written article's."""
    uid = _author(req)
    vids = sorted((v for v in data('circle_videos') if str(v['authorId']) == uid),
                  key=lambda v: v['publishTime'], reverse=True)
    rows = [{'tempBookId': str(v['ebookId']), 'ebookId': int(v['ebookId']), 'name': v['name'],
             'originalUrl': _files_url({'tempBookId': v['ebookId']}, 'index.html'), 'isGlobalTuiJian': 0, 'videoDuration': v['duration'],
             'videoUrl': v['videoUrl'], 'videoPic': v['videoPic'], 'drafttime': v['publishTime'][:16],
             'readnum': v['plays'], 'IsComplete': 1, 'viewRight': 'free', 'price': 0, 'password': '',
             'musicUrl': v.get('musicUrl', ''), 'musicName': ''} for v in vids]
    return _paged(req, rows)


# ---------------------------------------------------------------- the books' files (EbookFileService)

@route('/EbookFileService.ashx', method='UploadBookFile')
def upload_book_file(req):
    """A page or picture of a book (multipart, one file): the cover page (contentType cover, with
    the book's name and author), a chapter page (chap; chapName names the page it replaces) or a
    picture (images/). Answers the file's address. Drafts of articles upload their page the same way."""
    b = _work(req.get('tempBookId'))
    if b is None:
        return {'result': 0, 'errMsg': '书不存在'}
    if req.get('token', '').upper() != _md5('UploadBookFile_%s' % b['tempBookId']).upper():
        return {'result': 0, 'errMsg': '验证失败'}
    if not req.files:
        return {'result': 0, 'errMsg': '没有文件'}
    fname, content = next(iter(req.files.values()))
    fname = os.path.basename(fname)
    kind = req.get('contentType', '')
    if kind == 'chap' and 'bookType' in b and req.get('tempBookName') is not None:
        b['name'] = req.get('tempBookName')
    if kind == 'cover':
        name = 'cover.html'
        if req.get('tempBookName') is not None:
            b['name'] = req.get('tempBookName')
        if req.get('author') is not None:
            b['author'] = req.get('author')
    elif kind == 'chap':
        name = os.path.basename(req.get('chapName') or '') or fname
    else:
        name = 'images/' + fname
    b['files'][name] = content
    b['draftTime'] = now()
    answer = {'result': 1, 'url': _files_url(b, name)}
    # a video (contentType mp4) comes with its first frame (the part Thumbnail.jpg): kept beside it,
    # its address answered as the video's poster
    if kind == 'mp4' and 'Thumbnail.jpg' in req.files:
        poster = os.path.splitext(name)[0] + '.jpg'
        b['files'][poster] = req.files['Thumbnail.jpg'][1]
        answer['firstFrameImageUrl'] = _files_url(b, poster)
    return answer


@route('/EbookFileService.ashx', method='UploadBookCatalog')
def upload_catalog(req):
    """The book's catalogue (JSON: title, level, href, DataCatType); its version goes up by one."""
    b = _book(req.get('tempBookId'))
    if b is None:
        return {'result': 0, 'errMsg': '书不存在'}
    if req.get('token', '').upper() != _md5('UploadBookCatalog_%s_scxuexi' % b['tempBookId']).upper():
        return {'result': 0, 'errMsg': '验证失败'}
    try:
        b['catalog'] = json.loads(req.get('catalog', '[]'))
    except ValueError:
        return {'result': 0, 'errMsg': '目录格式错误'}
    if req.get('tempBookName') is not None:
        b['name'] = req.get('tempBookName')
    b['version'] += 1
    b['osType'] = req.get('osType', b['osType'])
    b['draftTime'] = now()
    return {'result': 1, 'catalogVersion': b['version']}


def _catalog_html(b):
    rows = []
    for e in b['catalog']:
        cls = 'CatH2' if str(e.get('level')) == '2' else 'CatH1'
        kind = e.get('DataCatType', '')
        attr = ' data-cat-type="%s"' % kind if kind else ''
        rows.append('<p class="%s"%s><a href="%s">%s</a></p>' % (cls, attr, html.escape(e.get('href', '')),
                                                                html.escape(e.get('title', ''))))
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"/><title>%s</title></head><body>\n%s\n</body></html>'
            % (html.escape(b['name']), '\n'.join(rows)))


@route('/makerbooks/*')
def book_file(req):
    """The files of a book as uploaded; catalog.html made from its catalogue."""
    parts = req.path.split('/', 3)
    b = _work(parts[2] if len(parts) > 2 else None)
    name = parts[3] if len(parts) > 3 else ''
    if b is None:
        a = find('pagescreens_articles', tempBookId=parts[2] if len(parts) > 2 else None)
        v = find('circle_videos', ebookId=parts[2] if len(parts) > 2 else None)
        if v is not None and name == 'index.html':
            # a published video's page: the video, its poster and its description
            a = {'name': v['name'], 'html': '<video src="%s" poster="%s" controls></video><p>%s</p>' % (
                html.escape(v['videoUrl']), html.escape(v['videoPic']), html.escape(v.get('description', '')))}
        if a is not None and name == 'index.html':
            # a published article's page (its address in the maker's works)
            return ('<!DOCTYPE html><html><head><meta charset="utf-8"/><title>%s</title></head><body>%s</body></html>'
                    % (html.escape(a['name']), a['html']))
        return Answer('no such book', 404)
    if name == 'catalog.html':
        return _catalog_html(b)
    if name in b['files']:
        ctype = 'text/html; charset=utf-8' if name.endswith('.html') else 'image/jpeg'
        return Answer(b['files'][name], ctype=ctype)
    if name == 'images/cover.jpg':
        t = next((c for c in _tool()['covers'] if c['id'] == b['coverTempleteId']), None)
        return Answer(png(300, 424, t['background'] if t else b['tempBookId']), ctype='image/png')
    return Answer('no such file', 404)


# ---------------------------------------------------------------- the edit right (AppMakerBook/Right.ashx)

@route('/AppMakerBook/Right.ashx', method='GetCurrentRight')
def current_right(req):
    b = _book(req.get('tempBookId'))
    if b is None:
        return {'result': 0, 'errMsg': '书不存在'}
    r = b.get('rightInfo') or {'code': '', 'osType': '', 'time': 0}
    return {'result': 1, 'model': {'code': r['code'], 'osType': r['osType'], 'addTime': '/Date(%d)/' % r['time']}}


@route('/AppMakerBook/Right.ashx', method='ApplyRight')
def apply_right(req):
    """Gives the edit right to the asking device (a new code)."""
    b = _book(req.get('tempBookId'))
    if b is None:
        return {'result': 0, 'errMsg': '书不存在'}
    code = _md5('%s_%s_%s' % (b['tempBookId'], req.get('osType', ''), time.time()))[:16]
    b['rightInfo'] = {'code': code, 'osType': req.get('osType', ''), 'time': int(time.time() * 1000)}
    return current_right(req)


@route('/AppMakerBook/Right.ashx', method='EmptyRight')
def empty_right(req):
    """Gives the edit right back (when the code is the one held); answers the right as it now
    stands (no code), which the app reads to forget its own code."""
    b = _book(req.get('tempBookId'))
    if b is None:
        return {'result': 0, 'errMsg': '书不存在'}
    r = b.get('rightInfo')
    if r and r['code'] and r['code'] != req.get('code', ''):
        return {'result': 0, 'errMsg': '编辑权限不在本设备'}
    b['rightInfo'] = None
    return current_right(req)


# ---------------------------------------------------------------- import a web page (ArticleHandle)

def _hosts():
    names = set()
    for line in open(HOSTS_FILE, encoding='utf-8'):
        names.update(line.split('#')[0].split()[1:])
    return names


def _fetch(url):
    """The page at url, asked of this stand-in (only for the hosts it stands in for): (status, text)."""
    u = urllib.parse.urlsplit(url)
    if u.scheme not in ('http', 'https') or not u.hostname or u.hostname.lower() not in _hosts():
        return 0, ''
    if u.scheme == 'https':
        conn = http.client.HTTPSConnection('127.0.0.1', u.port or 443, timeout=10,
                                           context=ssl._create_unverified_context())
    else:
        conn = http.client.HTTPConnection('127.0.0.1', u.port or 80, timeout=10)
    try:
        conn.request('GET', (u.path or '/') + ('?' + u.query if u.query else ''), headers={'Host': u.netloc})
        r = conn.getresponse()
        return r.status, r.read().decode('utf-8', 'replace')
    except OSError as e:
        log('GetHtmlContent: %s: %s' % (url, e))
        return 0, ''
    finally:
        conn.close()


def _text(fragment):
    return html.unescape(re.sub(r'<[^>]+>', '', fragment)).strip()


@route('/App/ArticleHandle.ashx', method='GetHtmlContent')
def html_content(req):
    """Reads the page at url (the app sends it URL-encoded): its title (<title>, else the first h1),
    its body without scripts and styles as the content, and its pictures."""
    url = urllib.parse.unquote(req.get('url', '')).strip()
    if not url:
        return {'result': 0, 'errMsg': '输入网址不能为空'}
    status, page = _fetch(url)
    if status != 200 or not page.strip():
        return {'result': 0, 'errMsg': '网页不能解析'}
    page = re.sub(r'(?is)<(script|style)\b.*?</\1>', '', page)
    m = re.search(r'(?is)<title[^>]*>(.*?)</title>', page) or re.search(r'(?is)<h1[^>]*>(.*?)</h1>', page)
    title = _text(m.group(1)) if m else ''
    body = re.search(r'(?is)<body[^>]*>(.*)</body>', page)
    content = (body.group(1) if body else page).strip()
    if not _text(content):
        return {'result': 0, 'errMsg': '网页不能解析'}
    imgs = [urllib.parse.urljoin(url, s) for s in re.findall(r'(?is)<img[^>]+src=["\']([^"\']+)', content)]
    author = re.search(r'(?is)<meta[^>]+name=["\']author["\'][^>]+content=["\']([^"\']*)', page)
    return {'result': 1, 'html': {'title': title, 'srcUrl': url, 'content': content, 'imgList': imgs,
                                  'author': author.group(1) if author else '', 'publishTime': now(),
                                  'organization': urllib.parse.urlsplit(url).hostname, 'isSelfQuote': 'false'}}


# ---------------------------------------------------------------- article and video drafts

@route('/AppMakerPublish_ImageTextVideo.ashx', method='AddBookServerPath')
def new_draft(req):
    """A draft id (tempBookId) for a new article, forwarded article, video or live show (bookType)
    of the user (ebookUID); indep.py publishes it."""
    uid = req.get('ebookUID', '')
    if user_by(uid) is None:
        return {'result': 0, 'errMsg': '用户不存在'}
    if req.get('token', '').upper() != _md5('AddBookService_%s_YOUR_SALT' % uid).upper():
        return {'result': 0, 'errMsg': '验证失败'}
    drafts = data('editor_drafts')
    tid = str(700001 + len(drafts))
    drafts.append({'tempBookId': tid, 'uid': uid, 'bookType': req.get('bookType', ''), 'name': '', 'author': '',
                   'files': {}, 'coverTempleteId': 0, 'draftTime': now()})
    return {'result': 1, 'tempBookId': tid}
