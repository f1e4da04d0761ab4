"""Stand-in endpoints for the "store" part (see server.py): the store, account and settings screens
of the main app. Computed from data/users.json, books.json, authors.json, categories.json,
papers.json, orders.json, news.json and the part's own data/store_pages.json (the about and help
pages), store_tips.json (tips given to books) and store_materials.json (the book editor's title
templates, format modules, texts and animations); data/files/store holds the exercise
stylesheet. Every route answers on any host name: the code sends the same request to several.

  user info          UserAccount.ashx method=GetUserInfo (userID, the friend id)
  search             Search.ashx method=KeyUpDoIncludeBookZhiBo (suggestions while typing: books and
                     circle.py's live courses)
  paper-book orders  Book/Order.ashx method=GetOrderList
  circle categories  UserCommonCategory.ashx GetCategory, GetList, Save, Remove
  product lists      ProductQuery.ashx GetFree, Get1Yuan; Collection.ashx GetCollectionList
  category tree      api/v1/book_class.php (as /app/EbookCatagory.ashx of core.py)
  真题资料           Search.ashx method=SearchDo (the search's 资料 tab), zhenti/zhenti.ashx Get20200708 (a
                     material's page), Download (its file for a VIP: three subjects a user), from
                     data/store_zhenti.json
  author page        app/Author.ashx; App/AppEbookQuery.ashx Order=5 (the author's books)
  tips               AppEBookQuery.ashx order=8, Recharge/YuE/ajax.ashx method=Reward,
                     UserActive.ashx method=GetUserProductTrack, app/GetBookDetail.ashx
  editor materials   Topper/Ajax/AppDatumManagement.ashx title templates, AppMaterialManagement.ashx
                     actions FormatModule, CategoryAnimationModule, Animation, DownloadTxtMaterial
                     (the symbols and the maps are editor.py's)
  pages              /faxian, /yiduiyi/index.html, /6BE3A8 (about), /78CDBE (help),
                     /CssModel/ebookapp/app/M-Tk-Exercise-V2.css
  Alipay (stand-in)  EBook/EBookAliPayHandle.ashx DoPayment, ComposeYueBuy, DoRecharge: the
                     cashier page of an order or a recharge; nothing is ever paid here, so the
                     order stays unpaid and the balance unchanged.
"""
import html
import os
import time

from server import route, data, find, find_all, new_id, user_by, now, base_url, Answer, file_answer

_HERE = os.path.dirname(os.path.abspath(__file__))


def _ms(stamp):
    """'YYYY-MM-DD[ HH:MM:SS]' -> '/Date(ms)/' as the app's .NET date parsers read it."""
    fmt = '%Y-%m-%d %H:%M:%S' if len(stamp) > 10 else '%Y-%m-%d'
    return '/Date(%d)/' % int(time.mktime(time.strptime(stamp, fmt)) * 1000)


def _page(items, req, size_name='pageSize', index_name='pageIndex', first=0, size=10):
    size = max(1, req.int(size_name, size))
    index = max(first, req.int(index_name, first)) - first
    return items[index * size:(index + 1) * size]


def _book(pid):
    return find('books', id=pid) if pid not in (None, '') else None


# ---------------------------------------------------------------- user info

@route('/app/UserHandler/UserAccount.ashx', method='GetUserInfo')
def user_info(req):
    """The "我的" tab's user (userID, the friend id): head picture, VIP state and end, balance;
    no user (an empty or unknown id) answers result 0."""
    u = user_by(req.get('userID'))
    if u is None:
        return {'result': 0, 'errCode': 2, 'errMsg': '用户不存在'}
    import account
    out = account.account_json(u)
    vip = 1 if u.get('vip') and u.get('vipEnd', '') >= time.strftime('%Y-%m-%d') else 0
    out.update({'isVip': vip, 'vipEndTime': _ms(u['vipEnd']) if vip else '', 'yuE': u.get('balance', 0),
                'isOpenZhishiShop': 1 if u.get('shop') else 0, 'sex': u.get('sex', ''), 'sign': u.get('sign', '')})
    return {'result': 1, 'account': out}


# ---------------------------------------------------------------- search suggestions

@route('/app/ZhishiShopHandler/Search.ashx', method='KeyUpDoIncludeBookZhiBo')
def search_suggest(req):
    """Up to ten products whose name holds the typed text (name), as the search results list them."""
    import core
    text = (req.get('name') or '').strip()
    if not text:
        return {'result': 1, 'splitWords': [], 'list': []}
    words = text.split()
    hits = [b for b in data('books') if all(w in b['name'] for w in words)]
    import circle
    return {'result': 1, 'splitWords': words, 'list': ([core._search_item(b) for b in hits] + circle.live_search_items(words))[:10]}


# ---------------------------------------------------------------- 真题资料

@route('/app/ZhishiShopHandler/Search.ashx', method='SearchDo')
def search_materials(req):
    """The search's 资料 tab (businessType zhenti): the materials whose title or subject holds the
    words (name), a page at a time."""
    words = (req.get('name') or '').split()
    if not words:
        return {'result': 0, 'msg': '请输入关键字', 'list': [], 'pageCount': 0}
    hits = [m for m in data('store_zhenti') if all(w in m['title'] + m['subject'] for w in words)]
    size = max(1, req.int('pageSize', 10))
    return {'result': 1, 'splitWords': words, 'pageCount': (len(hits) + size - 1) // size,
            'list': [{'dataUID': m['dataUID'], 'title': m['title'], 'fileType': m['fileType']} for m in _page(hits, req, first=1)]}


def _zhenti_rights(u, m):
    """A VIP (vip, vipEnd) downloads the materials of three subjects, each as often as he likes."""
    vip = u is not None and u.get('vip') and u.get('vipEnd', '') >= time.strftime('%Y-%m-%d')
    done = u.setdefault('zhentiSubjects', []) if vip else []
    return done, vip and (m['subject'] in done or len(done) < 3)


@route('/zhenti/zhenti.ashx', method='Get20200708')
def material(req):
    m = find('store_zhenti', dataUID=req.get('dataUID'))
    if m is None:
        return {'result': 0, 'msg': '资料不存在'}
    done, can = _zhenti_rights(user_by(req.get('userId')), m)
    model = dict((k, m[k]) for k in ('dataUID', 'title', 'intro', 'size', 'fileType', 'time'))
    model['specFInternal'] = ''
    return {'result': 1, 'model': model, 'isCanDownload': 1 if can else 0, 'allowSubjectDownloadCount': 3,
            'downloadedSubjects': done, 'curSubjectName': m['subject']}


@route('/zhenti/zhenti.ashx', method='Download')
def material_download(req):
    """The file's address for a user who may download it; the subject counts as downloaded."""
    m = find('store_zhenti', dataUID=req.get('dataUID'))
    if m is None:
        return {'result': 0, 'msg': '资料不存在'}
    done, can = _zhenti_rights(user_by(req.get('userId')), m)
    if not can:
        return {'result': 0, 'msg': '已下载3个科目的资料，当前资料不能下载' if done else '开通VIP会员后可免费下载'}
    if m['subject'] not in done:
        done.append(m['subject'])
    return {'result': 1, 'fileUrl': '%s/zhenti/files/%s.%s' % (base_url(req), m['dataUID'], m['fileType'])}


# ---------------------------------------------------------------- paper-book orders

@route('/Book/Order.ashx', method='GetOrderList')
def paper_orders(req):
    """The user's (userId) orders of paper books (package 0), newest first."""
    user = req.get('userId') or ''
    if user_by(user) is None:
        return {'result': 0, 'errMsg': '请先登录', 'books': [], 'recordCount': 0}
    rows = []
    for o in sorted(find_all('orders', userId=user), key=lambda o: o.get('time', ''), reverse=True):
        b = _book(o.get('productId'))
        if b is None or b.get('package') != 0 or o.get('state') == 'deleted':
            continue
        rows.append({'orderNo': 'ON%08d' % o['id'], 'bookId': b['id'], 'bookName': b['name'], 'pic': b.get('cover', ''),
                     'price': o.get('price', b.get('price', 0)), 'state': o.get('state'), 'orderTime': o.get('time', '')})
    return {'result': 1, 'books': rows, 'recordCount': len(rows)}


# ---------------------------------------------------------------- circle categories

_COMMON = '/App/UserCommonCategory.ashx'


def _common(c):
    return {'Id': c['id'], 'Name': c['name']}


@route(_COMMON, method='GetCategory')
def common_categories(req):
    """Every category a user can follow in the circles."""
    return {'result': 1, 'data': [_common(c) for c in data('categories')]}


@route(_COMMON, method='GetList')
def user_common_categories(req):
    u = user_by(req.get('userid'))
    if u is None:
        return {'result': 0, 'errMsg': '用户不存在', 'data': []}
    cats = [find('categories', id=i) for i in u.get('commonCategory', [])]
    return {'result': 1, 'data': [_common(c) for c in cats if c]}


@route(_COMMON, method='Save')
@route(_COMMON, method='Remove')
def change_common_category(req):
    u = user_by(req.get('userid'))
    c = find('categories', id=req.get('commonCategoryId'))
    if u is None or c is None:
        return {'result': 0, 'errMsg': '用户或分类不存在'}
    ids = u.setdefault('commonCategory', [])
    if req.get('method').lower() == 'save' and c['id'] not in ids:
        ids.append(c['id'])
    elif req.get('method').lower() == 'remove' and c['id'] in ids:
        ids.remove(c['id'])
    return {'result': 1}


# ---------------------------------------------------------------- free / one-yuan / collected products

def _product(b):
    return {'id': b['id'], 'name': b['name'], 'pic': b.get('cover', ''), 'type': str(b.get('package', 1)),
            'price': str(b.get('price', 0))}


def _banks():
    """The question banks (papers.json by bankId) as products of type 9, priced as their paper."""
    out = {}
    for p in data('papers'):
        out.setdefault(p['bankId'], {'id': p['bankId'], 'name': p['bankName'], 'type': '9', 'price': str(p['price']),
                                     'pic': 'https://tk.learnsite.example/upload/tiku/%d.jpg' % p['bankId']})
    return list(out.values())


def _product_list(req, fits):
    items = [_product(b) for b in data('books') if fits(float(b.get('price', 0)))]
    items += [bank for bank in _banks() if fits(float(bank['price']))]
    return {'result': 1, 'count': len(items), 'products': _page(items, req, size=20)}


@route('/app/ProductHandler/ProductQuery.ashx', method='GetFree')
def free_products(req):
    """Free e-books and question banks, a page (pageIndex from 0) at a time."""
    return _product_list(req, lambda price: price == 0)


@route('/app/ProductHandler/ProductQuery.ashx', method='Get1Yuan')
def one_yuan_products(req):
    """E-books and question banks that cost more than nothing and at most one yuan."""
    return _product_list(req, lambda price: 0 < price <= 1)


@route('/App/CollectionHandler/Collection.ashx', method='GetCollectionList')
def collections(req):
    """The books the user (userID) collected, a page (pageIndex from 0) at a time."""
    u = user_by(req.get('userID'))
    if u is None:
        return {'result': 0, 'errMsg': '用户不存在'}
    books = [b for b in (_book(i) for i in u.get('collections', [])) if b]
    items = [{'id': b['id'], 'name': b['name'], 'pic': b.get('cover', ''), 'bgImg': '',
              'size': len(b.get('chapters', [])) * 1024, 'downum': b.get('viewNum', 0), 'price': b.get('price', 0),
              'date': b.get('publishDate', ''), 'pubDate': b.get('publishDate', ''), 'type': b.get('package', 1),
              'typename': b.get('typeName', ''), 'noRec': 0} for b in books]
    return {'result': 1, 'book': {'count': len(items), 'item': _page(items, req)}}



@route('/App/CollectionHandler/Collection.ashx', method='IsCollection')
def is_collected(req):
    """result 1: the user (userID) collected the product (productID), 0: not."""
    u = user_by(req.get('userID'))
    if u is None:
        return {'result': -1, 'errMsg': '用户不存在'}
    return {'result': 1 if str(req.get('productID')) in map(str, u.get('collections', [])) else 0}


@route('/App/CollectionHandler/Collection.ashx', method='AddCollection')
@route('/App/CollectionHandler/Collection.ashx', method='DeleteCollection2')
def change_collection(req):
    """Adds (AddCollection) or removes (DeleteCollection2) the product in the user's collections."""
    u = user_by(req.get('userID'))
    if u is None:
        return {'result': 0, 'errMsg': '用户不存在'}
    pid = int(req.get('productID')) if str(req.get('productID', '')).isdigit() else req.get('productID')
    kept = [c for c in u.get('collections', []) if str(c) != str(pid)]
    u['collections'] = kept + [pid] if req.get('method') == 'AddCollection' else kept
    return {'result': 1}

# ---------------------------------------------------------------- category tree

@route('/api/v1/book_class.php')
def book_class(req):
    """The categories under main with their sub-categories, as /app/EbookCatagory.ashx."""
    import core
    return core.category_tree(req)


# ---------------------------------------------------------------- author page

def _author_books(author_id):
    return [b for b in data('books') if str(b.get('authorId')) == str(author_id)]


@route('/app/Author.ashx')
def author(req):
    """An author (userId): with act=category the categories under parentId that hold the author's
    books, each with how many; else the author's name, introduction, picture and book count."""
    a = find('authors', id=req.get('userId'))
    if req.get('act') == 'category':
        import core
        books = _author_books(a['id']) if a else []
        parent = req.int('parentId', 0)
        items = []
        for c in data('categories'):
            if c['parentId'] != parent:
                continue
            n = sum(1 for b in books if core._in_category(b, c['id']))
            items.append({'_Id': c['id'], '_ParentId': c['parentId'], '_Name': c['name'], '_EBookNum': str(n),
                          '_HaveChild': any(x['parentId'] == c['id'] for x in data('categories'))})
        return {'status': 1 if a else 0, 'category': {'count': len(items), 'item': items}}
    if a is None:
        return {'status': 0, 'msg': '作者不存在'}
    return {'status': 1, 'userId': str(a['id']), 'name': a['name'], 'jianjie': a.get('intro', ''),
            'logoUrl': a.get('pic', ''), 'bookNum': len(_author_books(a['id']))}


@route('/App/AppEbookQuery.ashx', Order='5')
def author_books(req):
    """The author's (UserId) books whose name holds the keyword, a page (pageIndex from 1) at a time."""
    import core
    word = (req.get('keyword') or '').strip()
    books = [b for b in _author_books(req.get('UserId')) if word in b['name']]
    items = [core._list_item(b) for b in _page(books, req, first=1, size=5)]
    return {'query': {'run_number': 1}, 'book': {'count': len(books), 'item': items}}


# ---------------------------------------------------------------- tips

@route('/app/AppEBookQuery.ashx', order='8')
def tip_history(req):
    """The tips given to a book (BookId), newest first, PageSize from itemStart (a page number)."""
    tips = sorted(find_all('store_tips', bookId=req.get('BookId')), key=lambda t: t['time'], reverse=True)
    items = []
    for t in _page(tips, req, 'PageSize', 'itemStart'):
        u = user_by(t['userId']) or {}
        items.append({'money': t['money'], 'addTime': _ms(t['time']),
                      'allUser': {'UserID': t['userId'], 'NickName2': u.get('nickName', ''), 'UserHead': u.get('headPic', ''),
                                  'UserInfo': {'InfoSex': 1 if u.get('sex') == '男' else 2}}})
    return {'query': {'run_number': 1}, 'book': {'count': len(tips), 'item': items}}


@route('/Recharge/YuE/ajax.ashx', method='Reward')
def reward(req):
    """A tip (money) from the user's (userID) balance to a book (bookid)."""
    u = user_by(req.get('userID'))
    b = _book(req.get('bookid'))
    try:
        money = float(req.get('money') or 0)
    except ValueError:
        money = 0
    if u is None or b is None or money <= 0:
        return {'result': -1, 'msg': '参数错误'}
    if u.get('balance', 0) < money:
        return {'result': -1, 'msg': '余额不足'}
    u['balance'] = round(u.get('balance', 0) - money, 2)
    data('store_tips').append({'id': new_id('store_tips'), 'bookId': b['id'], 'userId': u['userID'], 'money': money,
                               'time': now()})
    return {'result': 1, 'yue': u['balance']}


@route('/app/UserHandler/UserActive.ashx', method='GetUserProductTrack')
def product_track(req):
    """The products the user (userID) bought (paid orders), newest first, as the tip page lists them."""
    u = user_by(req.get('userID'))
    if u is None:
        return {'result': 0, 'track': []}
    seen, track = set(), []
    for o in sorted(find_all('orders', userId=u['userID'], state='paid'), key=lambda o: o.get('time', ''), reverse=True):
        b = _book(o.get('productId'))
        if b is None or b['id'] in seen:
            continue
        seen.add(b['id'])
        track.append({'product': {'ID': str(b['id']), 'Name': b['name'], 'SmallCoverUrl': b.get('cover', ''),
                                  'EBookAuthorID': str(b.get('authorId', '')), 'Type': {1: 0, 0: 1, 4: 4}.get(b.get('package'), 0)},
                      'time': o.get('time', '')})
    return {'result': 1, 'track': _page(track, req, 'PageSize', 'PageIndex')}


@route('/app/GetBookDetail.ashx')
def book_detail_plain(req):
    """A book's detail (book_id), as the RSA detail request of core.py answers it."""
    import core
    b = _book(req.get('book_id'))
    if b is None:
        return {'query': {'run_number': 0}}
    return {'query': {'run_number': 1}, 'book': core._detail_book(b, req)}


# ---------------------------------------------------------------- book editor materials

def _materials():
    return data('store_materials')


def _pic(req, kind, i):
    return '%s/upload/material/%s/%s.png' % (base_url(req), kind, i)


def _title(req, t, with_html):
    out = {'Id': t['id'], 'Name': t['name'], 'Thumbnail': _pic(req, 'title', t['id']), 'UpdateTime': t['updated'],
           'UpdateTimeStamp': int(time.mktime(time.strptime(t['updated'], '%Y-%m-%d %H:%M:%S')))}
    if with_html:
        out['ContextHTML'] = t['html']
    return out


@route('/Topper/Ajax/AppDatumManagement.ashx', action='GetTitleTemplate')
def title_templates(req):
    """The title templates, a page (pageIndex from 0) of pageSize at a time."""
    items = _materials()['titleTemplates']
    size = max(1, req.int('pageSize', 10))
    return {'result': 1, 'recordCount': len(items), 'pageCount': (len(items) + size - 1) // size,
            'list': [_title(req, t, False) for t in _page(items, req)]}


@route('/Topper/Ajax/AppDatumManagement.ashx', action='GetTitleTemplateById')
def title_template(req):
    t = next((t for t in _materials()['titleTemplates'] if str(t['id']) == str(req.get('moduleId'))), None)
    if t is None:
        return {'result': 0, 'msg': '模板不存在'}
    return {'result': 1, 'model': _title(req, t, True)}


_MATERIAL = '/Topper/Ajax/AppMaterialManagement.ashx'


@route(_MATERIAL, action='FormatModule')
def format_modules(req):
    return {'data': [{'CategoryId': c['id'], 'CategoryName': c['name'],
                      'ModelList': [{'ModuleId': m, 'ContentThumbnail': _pic(req, 'module', m)} for m in c['modules']]}
                     for c in _materials()['formatModules']]}


@route(_MATERIAL, action='DownloadTxtMaterial')
def text_materials(req):
    def txt(t):
        return {'TxtId': t['id'], 'TxtName': t['name'], 'TxtThumbnailUrl': _pic(req, 'txt', t['id']),
                'TxtJson': {'background_image': _pic(req, 'txt', '%s_bg' % t['id']), 'width': '%dpx' % t['width'],
                            'height': '%dpx' % t['height'],
                            'txtPropList': [{'left': '0px', 'top': '0px', 'width': '%dpx' % t['width'],
                                             'height': '%dpx' % t['height'], 'content': t['content'],
                                             'font_color': t['color'], 'font_opacity': '1', 'text_align': 'center'}]}}
    return {'data': [{'TxtCategoryId': c['id'], 'TxtCategoryName': c['name'],
                      'TxtCategoryTHumbnailUrl': _pic(req, 'txt', 'c%s' % c['id']), 'TxtCategoryNum': len(c['texts']),
                      'TxtMaterialList': [txt(t) for t in c['texts']]} for c in _materials()['txtCategories']]}


@route(_MATERIAL, action='CategoryAnimationModule')
def animation_categories(req):
    return {'data': [{'AnimationCategoryId': c['id'], 'AnimationCategoryName': c['name']}
                     for c in _materials()['animationCategories']]}


@route(_MATERIAL, action='Animation')
def animations(req):
    """The animations of one category (categoryId)."""
    c = next((c for c in _materials()['animationCategories'] if str(c['id']) == str(req.get('categoryId'))), None)
    return {'data': [{'AnimationId': a['id'], 'AnimationName': a['name'], 'AnimationSymboType': a['type'],
                      'AnimationThumbnailUrl': _pic(req, 'animation', '%s_s' % a['id']),
                      'AnimationOriginalUrl': _pic(req, 'animation', a['id'])} for a in (c['animations'] if c else [])]}


# ---------------------------------------------------------------- web pages

def _html(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>%s</title></head><body>%s</body></html>' % (html.escape(title), body))



@route('/account/records.html', hosts='wx.learnsite.example')
def account_records(req):
    """账户明细 (the page configuration's accountremain, ReCharge's 明细): the user's (userId, the friend
    id) balance and what he spent, newest first: his paid orders and the tips he gave."""
    u = user_by(req.get('userId'))
    if u is None:
        return _html('账户明细', '<p>请先登录</p>')
    rows = [(o['time'], '购买', o['productId'], o.get('price', 0)) for o in find_all('orders', userId=u['userID'])
            if o.get('state') == 'paid']
    rows += [(t['time'], '打赏', t['bookId'], t['money']) for t in find_all('store_tips', userId=u['userID'])]
    rows.sort(reverse=True)
    items = ''.join('<li>%s %s《%s》 <b>-¥%.2f</b></li>' % (html.escape(when), kind, html.escape((_book(pid) or {}).get('name', '')), money)
                    for when, kind, pid, money in rows)
    return _html('账户明细', '<p>账户余额：¥%.2f</p><ul>%s</ul>%s' % (u.get('balance', 0), items, '' if rows else '<p>暂无记录</p>'))

def _open_product(plat, pid, name):
    """A page row's tap: the app's page interface opens the product's page (do_question.openProduct,
    JavaBridgeCommon), which hands its arguments on to ToolsUtil.openProduct as the product's plat (1 a
    book: BookInfoActivity, 3 a question bank: TKDetailActivity), its id and its name."""
    return html.escape("do_question.openProduct('%s', '%s', '%s')" % (plat, pid, name.replace("'", "\\'")))


@route('/faxian')
def discover(req):
    """The discover tab: the news shown in the app and the newest books, then circle.py's entries."""
    import circle
    news = sorted((n for n in data('news') if n.get('appShow') == 1), key=lambda n: n['date'], reverse=True)
    books = sorted(data('books'), key=lambda b: b.get('publishDate', ''), reverse=True)
    body = '<h2>资讯</h2><ul>%s</ul><h2>新书</h2><ul>%s</ul>' % (
        ''.join('<li><a href="%s">%s</a> <small>%s</small></li>' % (html.escape(n['url']), html.escape(n['title']), n['date'][:10])
                for n in news),
        ''.join('<li onclick="%s"><span>[%s] %s</span> <small>%s</small></li>' % (_open_product(1, b['id'], b['name']),
                                                                      html.escape(b.get('typeName', '')), html.escape(b['name']),
                                                                      '免费' if not b.get('price') else '¥%.2f' % b['price'])
                for b in books)) + circle.discover_entries()
    import pagescreens
    import pages
    body += pagescreens.discover_entries() + pages.discover_entries(req)
    return _html('发现', body)


@route('/yiduiyi/index.html')
def question_banks_page(req):
    """The question-bank tab: each bank with its papers."""
    banks = {}
    for p in data('papers'):
        banks.setdefault((p['bankId'], p['bankName']), []).append(p)
    body = ''.join('<h2 onclick="%s">%s</h2><ul>%s</ul>' % (_open_product(3, bank_id, name), html.escape(name), ''.join(
        '<li onclick="%s"><span>%s</span> <small>%d题 · %d分钟 · %s</small></li>' % (_open_product(3, bank_id, name), html.escape(p['name']),
                                                                       len(p.get('questions', [])), p.get('minutes', 0),
                                                                       '免费' if not p.get('price') else '¥%.2f' % p['price'])
        for p in papers)) for (bank_id, name), papers in sorted(banks.items()))
    import pagescreens
    import pages
    body += pagescreens.bank_entries() + pages.bank_entries(req)
    return _html('题库', body)


@route('/6BE3A8')
@route('/78CDBE')
def info_page(req):
    """The about (6BE3A8) and help (78CDBE) pages that 设置 opens."""
    page = data('store_pages').get(req.path.strip('/').upper())
    body = '<h1>%s</h1>%s' % (html.escape(page['title']), ''.join(
        '<h3>%s</h3><p>%s</p>' % (html.escape(s['heading']), html.escape(s['text'])) for s in page['sections']))
    return _html(page['title'], body)


@route('/CssModel/ebookapp/app/M-Tk-Exercise-V2.css')
def exercise_css(req):
    return file_answer(os.path.join(_HERE, 'data', 'files', 'store', 'M-Tk-Exercise-V2.css'), 'text/css; charset=utf-8')


# ---------------------------------------------------------------- Alipay cashier (stand-in)

_ALIPAY = '/EBook/EBookAliPayHandle.ashx'


def _cashier(title, rows, note):
    body = '<h2>支付宝收银台</h2><h3>%s</h3><table>%s</table><p>%s</p>' % (
        html.escape(title), ''.join('<tr><td>%s</td><td>%s</td></tr>' % (html.escape(k), html.escape(str(v))) for k, v in rows),
        html.escape(note))
    return _html('支付宝', body)


@route(_ALIPAY, method='DoPayment')
@route(_ALIPAY, method='ComposeYueBuy')
def alipay_order(req):
    """The cashier page of one of this server's orders (order_no): what it costs and its state.
    Alipay cannot be had, so no payment is taken and the order stays as it is (unpaid); with
    ComposeYueBuy the balance part is shown but not taken either."""
    import core
    order = core._order_by_number(req.get('order_no'))
    if order is None:
        return Answer(_cashier('订单不存在', [('订单号', req.get('order_no') or '')], '请返回重新下单。'), 404,
                      ctype='text/html; charset=utf-8')
    b = _book(order.get('productId')) or {}
    rows = [('订单号', 'ON%08d' % order['id']), ('商品', b.get('name', '')), ('金额', '¥%.2f' % order.get('price', 0)),
            ('状态', '已支付' if order.get('state') == 'paid' else '等待支付')]
    if req.get('method').lower() == 'composeyuebuy':
        u = user_by(order.get('userId')) or {}
        rows.insert(3, ('余额抵扣', '¥%.2f' % min(u.get('balance', 0), order.get('price', 0))))
    return _cashier('购买 %s' % b.get('name', ''), rows, '支付宝未能完成支付，订单仍为等待支付。')


@route(_ALIPAY, method='DoRecharge')
def alipay_recharge(req):
    """The cashier page of a recharge of money for the user (UserId); the balance is unchanged."""
    u = user_by(req.get('UserId'))
    if u is None:
        return Answer(_cashier('用户不存在', [], '请先登录。'), 404, ctype='text/html; charset=utf-8')
    try:
        money = float(req.get('money') or 0)
    except ValueError:
        money = 0
    rows = [('账户', u.get('nickName', '')), ('充值金额', '¥%.2f' % money), ('当前余额', '¥%.2f' % u.get('balance', 0)),
            ('状态', '等待支付')]
    return _cashier('账户充值', rows, '支付宝未能完成支付，余额没有变化。')
