"""The core part's answers (MainActivity's screens): the product information page (read counts,
coupons and the products a coupon covers, detail blocks, catalogue, configured texts, live course,
comments, recommendations, a made book's pictures), a package's contents (QTBookActivity),
computed from data/books.json, categories.json, coupons.json, comments.json and core_*.json.
Loaded by server.py (see its docs for route, data and the conventions)."""
import hashlib
import html
import re
import time

from server import route, data, find, find_all, now, user_by, base_url, json_answer, Answer

APP = 'app.learnsite.example'
SERVICE = 'service.learnsite.example'


def _book(pid):
    return find('books', id=pid) if pid not in (None, '') else None


def _product_type(b):
    """The app's IsPackage for a book record. data/books.json's package follows the home list's
    coding (0 paper, 1 e-book, 4 video); the product pages read 0 for a single e-book and 2 for a
    video course."""
    return {1: 0, 4: 2}.get(b.get('package', 0), b.get('package', 0))


def _category(book):
    return find('categories', id=book.get('category')) if book else None


def _ms(day):
    """'YYYY-MM-DD[ HH:MM:SS]' -> the '/Date(ms)/' form the coupon and order parsers strip to digits."""
    return '/Date(%d)/' % int(time.mktime(time.strptime(day, '%Y-%m-%d %H:%M:%S' if ' ' in day else '%Y-%m-%d')) * 1000)


# ---------------------------------------------------------------- read counts

@route('/app/ReadCount.ashx', method='GetReadCount')
def read_count(req):
    book = _book(req.get('productID'))
    if book is None:
        return {'result': 0, 'msg': '产品不存在'}
    held = sum(1 for o in data('orders') if str(o.get('productId')) == str(book['id']))
    return {'result': 1, 'downloadCount': held, 'readCount': book.get('viewNum', 0)}


# ---------------------------------------------------------------- coupons

def _coupon_batch(c, user):
    """A coupon batch as the coupon parsers read it: _BaseInfo (the batch) and _CouponList (the
    coupons of it the user holds)."""
    kind = 'ManJian' if c.get('minPrice', 0) > 0 else 'XianJin'
    held = [h for h in c.get('holders', []) if user and str(h) == str(user)]
    base = {'_Code': 'C%s' % c['id'], '_Name': c['name'], '_CouponTypeCode': kind, '_Man': c.get('minPrice', 0),
            '_Jian': c['amount'], '_MianZhi': c['amount'], '_ZheKou': 0, '_GuanLian': _guan_lian(c),
            '_UseType': 0, '_UseStart': _ms(c['start']), '_UseEnd': _ms(c['end']), '_OneManCount': 1,
            '_lingquMy': len(held), '_IsUserFullUse': 0, '_Count': c.get('total', 0)}
    coupons = [{'_Code': 'C%s-%s' % (c['id'], h), '_OwnUserId': str(h), '_IsExchange': 0,
                '_LingQuTime': _ms(c['start'])} for h in held]
    return {'_BaseInfo': base, '_CouponList': coupons}


def _guan_lian(c):
    """The batch's scope as the app knows it: all, category (one category) or product (a list of
    products: one product, or every e-book)."""
    scope = c.get('scope', 'all')
    return scope if scope == 'all' else 'category' if scope.startswith('category:') else 'product'


def _cut_money(c, book):
    """What the batch takes off the book's price: its amount once the price reaches its minimum."""
    price = float(book.get('price', 0))
    return min(price, c['amount']) if price >= c.get('minPrice', 0) else 0


def _coupon_fits(c, book):
    scope = c.get('scope', 'all')
    if scope == 'all':
        return True
    if scope == 'ebook':
        return book is not None and book.get('package') == 1
    if scope.startswith('category:'):
        return book is not None and str(book.get('category')) == scope.split(':', 1)[1]
    if scope.startswith('product:'):
        return book is not None and str(book['id']) == scope.split(':', 1)[1]
    return False


@route('/CouponBatchHandle.ashx', method='GetMyCoupon')
def product_coupons(req):
    """The coupon batches usable on one product (bookId), with those the user (UserId) holds."""
    book = _book(req.get('bookId'))
    if book is None:
        return {'result': 0, 'msg': '产品不存在', 'list': []}
    user = req.get('UserId') or req.get('userId')
    today = time.strftime('%Y-%m-%d')
    batches = [_coupon_batch(c, user) for c in data('coupons') if _coupon_fits(c, book) and c['start'] <= today <= c['end']]
    for b in batches:
        b['_BaseInfo']['_CutMoney'] = _cut_money(_batch_code(b['_BaseInfo']['_Code']), book)
    held = [b['_BaseInfo'] for b in batches if b['_CouponList']]
    if held:
        max(held, key=lambda b: b['_CutMoney'])['_IsBest'] = 1
    return {'result': 1, 'list': batches}


@route('/app/UserHandler/Coupon.ashx', method='GetCouponGuanLian_ByCode')
def coupon_scope(req):
    """What a batch (code) covers: its category (category), or the products it can be used on (books)."""
    c = _batch_code(req.get('code'))
    if c is None:
        return {'result': 0, 'msg': '优惠券不存在'}
    if _guan_lian(c) == 'category':
        cat = find('categories', id=c['scope'].split(':', 1)[1])
        return {'result': 1, 'category': {'_Id': cat['id'], '_CategoryAlias': cat['name'],
                                          '_HaveChild': bool(find('categories', parentId=cat['id']))}}
    return {'result': 1, 'books': [{'id': b['id'], 'name': b['name'], 'type': _product_type(b), 'typename': b.get('typeName', ''),
                                    'price': b.get('price', 0), 'pic': b.get('cover', '')}
                                   for b in data('books') if _coupon_fits(c, b)]}


# ---------------------------------------------------------------- detail page blocks

@route('/DaYin/PlatBookPublish_EbookTK_DetailBlock.ashx', method='List')
def detail_blocks(req):
    """The information blocks of a product: its introduction, and the chapters it holds."""
    book = _book(req.get('bookId'))
    if book is None:
        return {'result': 0, 'list': []}
    blocks = []
    if book.get('intro'):
        blocks.append({'title': '内容简介', 'content': '<p>%s</p>' % book['intro']})
    if book.get('chapters'):
        blocks.append({'title': '包含章节', 'content': ''.join('<p>%s</p>' % c['title'] for c in book['chapters'])})
    return {'result': 1, 'list': blocks}


@route('/app/ProductSecondInfo.ashx', method='GetCatalog')
def kaoyan_catalog(req):
    """The catalogue of an entrance-exam (考研) book; other books have none here."""
    book = _book(req.get('productID'))
    cat = _category(book)
    if book is None or cat is None or '考研' not in (cat.get('fullName') or ''):
        return {'result': 0, 'catalog': ''}
    return {'result': 1, 'catalog': ''.join('<p>%s</p>' % c['title'] for c in book.get('chapters', []))}


@route('/app/GetBookCatalogForApp.aspx')
def book_catalog_page(req):
    """The contents page of a product (id; type, its product type, when the page sends it): its
    chapters from data/books.json, the free ones marked 试读; an unknown id says so."""
    book = _book(req.get('id'))
    if book is None:
        body = '<p>没有找到这个产品的目录</p>'
    else:
        rows = ''.join('<li>%s%s</li>' % (html.escape(c['title']), ' <small>试读</small>' if c.get('free') else '')
                       for c in book.get('chapters', []))
        body = '<h3>%s</h3><ol>%s</ol>' % (html.escape(book['name']), rows) if rows else '<p>暂无目录</p>'
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>目录</title></head><body>%s</body></html>' % body)


@route('/DaYin/DayinDesc.ashx', method='Get')
def configured_text(req):
    """A configured text by key (data/core_desc.json); a product introduction joins the parts the
    product holds (hasEbook, hasTk, hasVideo)."""
    desc = data('core_desc').get(req.get('key', ''))
    if desc is None:
        return {'result': 0, 'msg': '未配置'}
    content = desc.get('content', '')
    for part in ('Ebook', 'Tk', 'Video'):
        if req.get('has' + part) == '1':
            content += desc.get('parts', {}).get(part, '')
    return {'result': 1, 'title': desc['title'], 'content': content}


@route('/App/CourseService.ashx', Action='GetLiveCourse')
def live_course(req):
    """The live course that comes with a product (data/core_lives.json); the token is the MD5 of
    "BookId_PlatNum"."""
    book_id, plat = req.get('BookId', ''), req.get('PlatNum', '')
    if req.get('Token', '').lower() != hashlib.md5(('%s_%s' % (book_id, plat)).encode()).hexdigest():
        return {'Result': -1, 'Data': '参数错误'}
    live = find('core_lives', bookId=book_id, plat=plat)
    if live is None:
        return {'Result': 0, 'Data': '没有直播课'}
    stamp = time.strftime('%Y-%m-%d %H:%M:%S')
    status = 0 if stamp < live['start'] else (2 if stamp > live['end'] else 1)
    return {'Result': 1, 'Data': {'CourseUrl': live['url'], 'Status': status, 'CourseName': live['name'],
                                  'data': [{'HeadUrl': live.get('head', '')}]}}


_TALK_KINDS = {1: '笔记', 2: '纠错', 3: '评论'}  # data/comments.json's type
_ASKED_KINDS = {'1': '纠错', '2': '评论', '3': '笔记'}  # the type the app asks for (its tabs 纠错, 评论, 笔记)


@route('/handle/usertalk/TalkQuery.ashx', method='GetAllByParam4')
def product_talks(req):
    """The comments (notes, corrections, comments) on a product, of data/comments.json and the
    circle's talks (circle.py: a comment written on the product), newest first, a page at a time;
    userID limits them to the user's own."""
    import circle
    pid, plat, uid = req.get('productID'), req.get('platID'), req.get('userID') or ''
    kinds = {_ASKED_KINDS.get(t) for t in (req.get('type') or '1,2,3').split(',')}
    book = _book(pid)
    talks = []
    for c in data('comments'):
        kind = _TALK_KINDS.get(int(c.get('type', 3)))
        if str(c.get('productId')) != str(pid) or str(c.get('plat', 1)) != str(plat) or kind not in kinds \
                or uid and str(c.get('userId')) != uid:
            continue
        u = user_by(str(c.get('userId'))) or {}
        talks.append({'talkID': c['id'], 'talkTarget': 0, 'talkType': kind,
                      'talkTime': c.get('time', ''), 'talkTime1': c.get('time', ''), 'device': 'android',
                      'content': c.get('content', ''), 'images': circle._images(c.get('images')), 'replies': [],
                      'userCount': 0, 'userAddGood': False, 'good': c.get('good', 0), 'bad': c.get('bad', 0),
                      'userID': int(u.get('userID') or c.get('userId') or 0), 'nickName': u.get('nickName', ''),
                      'userHead': u.get('headPic', ''), 'productPlat': int(plat or 1), 'productID': int(pid),
                      'productName': book['name'] if book else '', 'cutOut': c.get('cutOut', ''),
                      'page': int(c.get('page') or 0), 'Address': '', 'paperID': '', 'questionID': '', 'mediaUrl': ''})
    talks += [circle._talk_json(t, req.get('getGoodUserID') or '') for t in data('circle_talks')
              if str(t.get('productId') or '') == str(pid) and str(t.get('productPlat', 1)) == str(plat)
              and t.get('type') in kinds and (not uid or t['userId'] == uid)]
    talks.sort(key=lambda t: t['talkTime1'], reverse=True)
    size = max(1, req.int('pageSize', 10))
    index = req.int('pageIndex', 0)
    count = len(talks)
    return {'result': 1, 'page': {'RecordCount': count, 'PageCount': (count + size - 1) // size},
            'talks': talks[index * size:(index + 1) * size]}


@route('/weixin/A_EbookCategory_Recommand.ashx', method='GetFirstPageReCommandBook')
def recommended_books(req):
    """Books of the same category as the product (categoryId), the product itself left out."""
    cat = req.get('categoryId') or ''
    book = _book(req.get('bookId'))
    if not cat and book is not None:
        cat = str(book.get('category'))
    items = [{'id': str(b['id']), 'name': b['name'], 'pic': b.get('cover', ''), 'downum': str(b.get('viewNum', 0)),
              'date': b.get('publishDate', ''), 'size': len(b.get('chapters', [])) * 1024, 'type': b.get('package', 1)}
             for b in data('books') if (not cat or str(b.get('category')) == cat)
             and (book is None or b['id'] != book['id'])]
    return {'query': {'run_number': 1}, 'book': {'count': len(items), 'item': items}}


# ---------------------------------------------------------------- coupon centre

def _batch_code(code):
    """'C801' -> the coupon record, else None."""
    code = str(code or '')
    return find('coupons', id=code[1:]) if code.startswith('C') else None


@route('/CouponHandle.ashx', method='ListCoupon_User')
def coupon_centre(req):
    """The coupon batches that can be claimed now, largest amount first, a page at a time; with
    userId, _lingquMy counts the user's own."""
    user = req.get('userId') or req.get('UserId')
    today = time.strftime('%Y-%m-%d')
    batches = sorted((c for c in data('coupons') if c['start'] <= today <= c['end']), key=lambda c: -c['amount'])
    size = max(1, req.int('pageSize', 10))
    index = max(1, req.int('pageIndex', 1))
    page = batches[(index - 1) * size:index * size]
    return {'result': 1, 'list': [_coupon_batch(c, user)['_BaseInfo'] for c in page],
            'page': {'PageCount': (len(batches) + size - 1) // size, 'RecordCount': len(batches)}}


@route('/CouponHandle.ashx', method='GetMyCoupon')
def my_coupons(req):
    """The user's coupons: each with its batch (couponBatchInfo) and itself (couponInfo)."""
    user = req.get('UserID') or req.get('userId')
    if not user or user_by(str(user)) is None:
        return {'result': 0, 'msg': '请先登录', 'list': []}
    out = []
    for c in data('coupons'):
        batch = _coupon_batch(c, user)
        for coupon in batch['_CouponList']:
            out.append({'couponBatchInfo': batch['_BaseInfo'], 'couponInfo': coupon})
    return {'result': 1, 'list': out, 'page': {'PageCount': 1, 'RecordCount': len(out)}}


@route('/coupon/couponHandle.ashx')
def claim_coupon(req):
    """Claims one coupon of a batch (batchCode) for the user (UserId): one per user, while the
    batch lasts."""
    user = req.get('UserId') or req.get('userId')
    c = _batch_code(req.get('batchCode'))
    if not user or user_by(str(user)) is None:
        return {'result': -1, 'msg': '请先登录'}
    if c is None:
        return {'result': 0, 'msg': '优惠券不存在'}
    today = time.strftime('%Y-%m-%d')
    if not c['start'] <= today <= c['end']:
        return {'result': 0, 'msg': '优惠券不在领取时间内'}
    holders = c.setdefault('holders', [])
    if str(user) in [str(h) for h in holders]:
        return {'result': 2, 'msg': '您已领取过该优惠券'}
    if len(holders) >= c.get('total', 0):
        return {'result': 3, 'msg': '优惠券已领完'}
    holders.append(str(user))
    return {'result': 1, 'msg': '领取成功'}


# ---------------------------------------------------------------- search

def _search_item(b):
    """A book as a search result (objectType EbookPlat: PlatNum 1, IsPackage the product type)."""
    return {'objectType': 'EbookPlat', 'objectId': str(b['id']), 'objectName': b['name'], 'PlatNum': 1,
            'IsPackage': _product_type(b), 'objectImage': b.get('cover', ''), 'price': b.get('price', 0),
            'minPrice': b.get('price', 0), 'maxPrice': b.get('price', 0), 'buyNum': b.get('viewNum', 0),
            'typeName': b.get('typeName', '电子书'), 'objectUrl': ''}


@route('/app/ZhishiShopHandler/Search.ashx', method='Sou')
def search(req):
    """Products whose name, author, category or introduction holds the words, a page at a time;
    splitWords are the words the app marks in the results."""
    text = (req.get('name') or '').strip()
    if not text:
        return {'result': 0, 'msg': '请输入关键字', 'list': [], 'pageCount': 0}
    words = [w for w in text.replace('，', ' ').split() if w] or [text]

    def hay(b):
        author = find('authors', id=b.get('authorId')) or {}
        cat = _category(b) or {}
        return ' '.join([b['name'], author.get('name', ''), cat.get('fullName', ''), b.get('intro', '')])
    hits = [b for b in data('books') if all(w in hay(b) for w in words)]
    size = max(1, req.int('pageSize', 20))
    index = max(1, req.int('pageIndex', 1))
    return {'result': 1, 'splitWords': words, 'list': [_search_item(b) for b in hits[(index - 1) * size:index * size]],
            'pageCount': (len(hits) + size - 1) // size, 'total': len(hits)}


# ---------------------------------------------------------------- book lists by category

def _list_item(b):
    """A book as the app's list parsers read it (bookListParserWithBookBean)."""
    return {'id': str(b['id']), 'name': b['name'], 'pic': b.get('cover', ''), 'bgImg': '',
            'size': len(b.get('chapters', [])) * 1024, 'downum': str(b.get('viewNum', 0)),
            'date': (b.get('publishDate') or '') + ' 00:00:00', 'type': _product_type(b),
            'price': str(b.get('price', 0)), 'buynum': b.get('viewNum', 0)}


def _in_category(b, cat_id):
    """The book's category is cat_id or lies under it."""
    cat = _category(b)
    while cat is not None:
        if str(cat['id']) == str(cat_id):
            return True
        cat = find('categories', id=cat.get('parentId')) if cat.get('parentId') else None
    return False


@route('/App/AppEbookQuery.ashx')
def category_books(req):
    """The books of a category (book_class_id, its sub-categories included), a page at a time:
    order 0 newest first, else most read first."""
    cat_id = req.get('book_class_id')
    if not cat_id or find('categories', id=cat_id) is None:
        return {'query': {'run_number': 0}, 'book': {'count': 0, 'item': []}}
    books = [b for b in data('books') if _in_category(b, cat_id)]
    if req.get('order') == '0':
        books.sort(key=lambda b: b.get('publishDate', ''), reverse=True)
    else:
        books.sort(key=lambda b: -b.get('viewNum', 0))
    size = max(1, req.int('PageSize', 20))
    index = req.int('pageIndex', 0)
    start = max(0, index - 1) * size
    return {'query': {'run_number': 1}, 'book': {'count': len(books),
                                                'item': [_list_item(b) for b in books[start:start + size]]}}


@route('/app/EbookCatagory.ashx')
def category_tree(req):
    """The categories under main (0: the top ones), each with its sub-categories (item) and how
    many books they hold; jiaocaiList is empty (no textbooks here)."""
    main = str(req.get('main') or '0')
    if main != '0' and find('categories', id=main) is None:
        return {'query': {'run_number': 0}, 'book_class': [], 'jiaocaiList': []}

    def node(c, with_items):
        subs = [x for x in data('categories') if str(x.get('parentId')) == str(c['id'])]
        out = {'id': str(c['id']), 'name': c['name'], 'short_name': c.get('shortName', ''), 'son': 'Y' if subs else 'N',
               'EBookNum': sum(1 for b in data('books') if _in_category(b, c['id'])), 'bgColor': '#ffffff',
               'fontColor': '#333333', 'iconUrl': 'https://app.learnsite.example/upload/icon/class%s.png' % c['id'],
               'isJump': 0, 'isForceUnFolder': False, 'isShowProductCount': 1}
        if with_items:
            out['item'] = [node(x, False) for x in subs]
        else:
            out['scrollId'] = str(c['id'])  # the row the list of its category scrolls to (ListKaoyanActivity)
        return out
    tops = [c for c in data('categories') if str(c.get('parentId') or 0) == main]
    return {'query': {'run_number': 1}, 'book_class': [node(c, True) for c in tops], 'jiaocaiList': []}


# ---------------------------------------------------------------- page layouts

@route('/App/ServiceConfig/AppPageConfig.ashx', method='GetPageConf')
def page_config(req):
    """The configured blocks of an app page (pageid) from data/core_pages.json: each block's
    entries name the screen they open (href_link)."""
    pageid = req.get('pageid', '')
    page = data('core_pages').get(str(pageid))
    if page is None:
        return {'result': 0, 'pageid': pageid, 'modelcount': 0, 'pageconf': []}
    return {'result': 1, 'pageid': int(pageid), 'title': page.get('title', ''), 'modelcount': len(page['pageconf']),
            'pageconf': page['pageconf']}


# ---------------------------------------------------------------- product detail

def _owns(user_id, b):
    return bool(user_id) and any(str(o.get('userId')) == str(user_id) and str(o.get('productId')) == str(b['id'])
                                 and o.get('state') == 'paid' for o in data('orders'))


def _detail_book(b, req, user_id=''):
    author = find('authors', id=b.get('authorId')) or {}
    cat = _category(b) or {}
    free = b.get('free') or b.get('price', 0) == 0
    return {'id': str(b['id']), 'name': b['name'], 'small_pic': b.get('cover', ''), 'pic': b.get('cover', ''),
            'author': author.get('name', ''), 'size': len(b.get('chapters', [])) * 1024,
            'dir': '%s/app/GetBookCatalogForApp.aspx?id=%s' % (base_url(req), b['id']),
            'abstract': '%s/app/BookIntro.aspx?id=%s' % (base_url(req), b['id']), 'downum': str(b.get('viewNum', 0)),
            'price': b.get('price', 0), 'vipBuyPrice': b.get('vipPrice', b.get('price', 0)),
            'date': (b.get('publishDate') or '') + ' 00:00:00',
            'book_file': '%s/books/%s.epub' % (base_url(req), b['id']), 'book_file_back': '',
            'class_id': b.get('category', 0), 'class_name': cat.get('name', ''), 'version': 1,
            'pages': len(b.get('chapters', [])), 'FreePageNums': sum(1 for c in b.get('chapters', []) if c.get('free')),
            'IsPackageCount': '', 'IsPackage': _product_type(b), 'userId': str(b.get('authorId', '')),
            'publisher': b.get('publisher', ''), 'bookNumber': b.get('isbn', ''), 'publishtime': b.get('publishDate', ''),
            'readnum': b.get('viewNum', 0), 'viewRight': 'free' if free else 'buy', 'makeTool': b.get('makeTool', ''),
            'viewPassword': '', 'commentUrl': '%s/app/BookComment.aspx?id=%s' % (base_url(req), b['id']), 'musicUrl': '',
            'catalogVersion': 1, 'catalogUrl': '%s/ebooks/%s/Catalog.html' % (base_url(req), b['id']),
            'user': 'Y' if _owns(user_id, b) else 'N', 'shareDescription': b.get('intro', ''), 'isXiaJia': 0,
            'isLimitTime': 0,
            'isPrint': b.get('isPrint', 0), 'userPrint': 'N', 'printFee': b.get('printFee', 0), 'printBuyUrl': '',
            'coverTipDesc': '', 'fenXiaoInch': b.get('commission', 0)}


@route('/app/GetBookDetail_Rsa_Include_LimitTime.ashx')
def book_detail(req):
    """A product's detail. The app sends {"id", "userId", "user_key"} RSA-encrypted with this
    server's public key (see rsakey.py); an unknown or unreadable id answers run_number 0 (the
    page shows its refresh panel)."""
    import rsakey
    body = rsakey.json_body(req)
    b = _book(body.get('id') or req.get('id'))
    if b is None:
        return {'query': {'run_number': 0}}
    return {'query': {'run_number': 1}, 'book': _detail_book(b, req, body.get('userId') or '')}


@route('/shidu/*', hosts='read.learnsite.example')
def free_read(req):
    """The web reader of a free book (URL.shidu + id, opened by BookInfoActivity in BookWebActivity):
    the book's title and its free chapters."""
    b = _book(req.path.rstrip('/').rsplit('/', 1)[-1])
    if b is None:
        return Answer('<html><body><p>该书不存在</p></body></html>', 404, ctype='text/html; charset=utf-8')
    parts = ['<h1>%s</h1>' % html.escape(b['name'])]
    for c in b.get('chapters', []):
        if c.get('free') or b.get('free'):
            parts.append('<h2>%s</h2>%s' % (html.escape(c['title']), c.get('content', '')))
    import pages
    parts.append(pages.shidu_entries(req, b))
    return '<html><head><meta charset="utf-8"><title>%s</title></head><body>%s</body></html>' % (
        html.escape(b['name']), ''.join(parts))


@route('/AppMakerPublish.ashx', method='GetBookImages')
def made_book_images(req):
    """The pictures of a book made with the book maker (ebookId, makeTool AppMakerPlat): a page
    picture for each of its chapters, after its cover."""
    b = _book(req.get('ebookId'))
    if b is None or b.get('makeTool') != 'AppMakerPlat':
        return {'result': 0, 'urls': []}
    return {'result': 1, 'urls': ['https://book.learnsite.example/upload/maker/%s/%s.jpg' % (b['id'], c['id'])
                                  for c in b.get('chapters', [])]}


def _clock(seconds):
    return '%02d:%02d:%02d' % (seconds // 3600, seconds // 60 % 60, seconds % 60)


@route('/app/GetQuanTaoBooks.ashx')
def package_contents(req):
    """What a package (book_id) holds, by group, as QTBookActivity lists it: a video course (package
    4) is one course whose lectures are its chapters (each its duration, seconds, and its video
    file); other products are no package (result 0)."""
    b = _book(req.get('book_id'))
    if b is None or b.get('package') != 4:
        return {'result': 0, 'msg': '该产品不是套装'}
    chaps = [{'ChapUID': str(c['id']), 'Name': c['title'], 'Interval': _clock(c.get('duration', 0)),
              'Size': c.get('duration', 0) * 40960, 'ChapFileName': 'https://videofms.learnsite.example/course/%s/%s.mp4' % (b['id'], c['id'])}
             for c in b.get('chapters', [])]
    course = {'platnum': 'course', 'id': str(b['id']), 'name': b['name'],
              'time': _clock(sum(c.get('duration', 0) for c in b.get('chapters', []))), 'chapList': chaps}
    return {'result': 1, 'categoryType': '', 'dianZiBanServiceDesc': '', 'daYinBanServiceDesc': '',
            'books': [{'type_title': '视频课程', 'type_description': b.get('intro', ''), 'books': [course]}]}


# ---------------------------------------------------------------- orders

def _user_by_key(key):
    for u in data('users'):
        if key and key in (str(u.get('client_ID')), str(u.get('userID')), str(u.get('tkUID'))):
            return u
    return None


@route('/EBook/EBookOrderHandle.ashx', method='BuyEBook')
@route('/EBook/EBookOrderHandle.ashx', method='BuyTK')
def buy_product(req):
    """Makes (or gives back) the user's unpaid order for a product (bookId; userKey the user's key):
    order_price is the product's price, the app takes the bound coupon's _CutMoney off it; the
    order keeps what is to be paid, less the coupon batch (couponRuleCode) when the price reaches
    the batch's minimum."""
    u = _user_by_key(req.get('userKey'))
    b = _book(req.get('bookId'))
    if u is None:
        return {'query': {'run_number': 0, 'msg': '请先登录'}}
    if b is None:
        return {'query': {'run_number': 0, 'msg': '产品不存在'}}
    price = full = float(b.get('price', 0))
    coupon = _batch_code(req.get('couponRuleCode'))
    bound = 0
    if coupon is not None and str(u['userID']) in [str(h) for h in coupon.get('holders', [])] \
            and price >= coupon.get('minPrice', 0):
        price = max(0.0, price - coupon['amount'])
        bound = 1
    orders = data('orders')
    order = next((o for o in orders if str(o.get('userId')) == str(u['userID'])
                  and str(o.get('productId')) == str(b['id']) and o.get('state') == 'unpaid'), None)
    if order is None:
        order = {'id': max([o.get('id', 0) for o in orders] or [0]) + 1, 'userId': str(u['userID']),
                 'productId': b['id'], 'state': 'unpaid', 'time': now()}
        orders.append(order)
    order['price'] = round(price, 2)
    # no order_state here: ParserJson.bookBuyParser reads an order with that key as a state answer only
    return {'query': {'run_number': 1}, 'order': {
        'serial_number': 'SN%08d' % order['id'], 'order_number': 'ON%08d' % order['id'],
        'order_price': '%.2f' % full, 'order_time': order['time'],
        'order_type': 'tk' if req.get('method', '').lower() == 'buytk' else 'ebook', 'isBindCoupon': bound}}


def _order_by_number(number):
    m = re.match(r'^ON0*(\d+)$', str(number or ''))
    return find('orders', id=m.group(1)) if m else None


@route('/app/UserHandler/UserAccount.ashx', method='QueryYuE')
def query_balance(req):
    """The user's (userID, the friend id) account balance, as ParserJson.getYue reads it."""
    u = user_by(req.get('userID'))
    if u is None:
        return {'status': 0, 'msg': '用户不存在'}
    return {'status': 1, 'data': u.get('balance', 0)}


# ---------------------------------------------------------------- WeChat Pay (payment stand-in)

def _xml_fields(body):
    """The elements under the root of a WeChat Pay XML body, name -> text."""
    body = re.sub(r'^\s*<xml>|</xml>\s*$', '', body.decode('utf-8', 'replace'))
    return dict(re.findall(r'<(\w+)>(?:<!\[CDATA\[)?(.*?)(?:\]\]>)?</\1>', body, re.S))


def _wx_xml(fields):
    return Answer('<xml>%s</xml>' % ''.join('<%s><![CDATA[%s]]></%s>' % (k, v, k) for k, v in fields.items()),
                  ctype='text/xml; charset=utf-8')


@route('/pay/unifiedorder', hosts='api.mch.weixin.qq.com')
def wx_unified_order(req):
    """Stand-in for WeChat Pay's unified order: a prepay id for one of this server's unpaid orders
    (out_trade_no), kept on the order. Nothing is ever paid here: WeChat itself is a stand-in
    that sends no payment, so the order stays unpaid."""
    f = _xml_fields(req.body)
    order = _order_by_number(f.get('out_trade_no'))
    if not f.get('out_trade_no') or not f.get('total_fee'):
        return _wx_xml({'return_code': 'FAIL', 'return_msg': '缺少参数'})
    if order is None:
        return _wx_xml({'return_code': 'SUCCESS', 'result_code': 'FAIL', 'err_code': 'ORDERNOTEXIST', 'err_code_des': '订单不存在'})
    if order.get('state') != 'unpaid':
        return _wx_xml({'return_code': 'SUCCESS', 'result_code': 'FAIL', 'err_code': 'ORDERPAID', 'err_code_des': '订单已支付'})
    order['prepayId'] = 'wx%s%08d' % (time.strftime('%Y%m%d%H%M%S'), order['id'])
    order['payFee'] = int(f['total_fee'])
    return _wx_xml({'return_code': 'SUCCESS', 'result_code': 'SUCCESS', 'trade_type': f.get('trade_type', 'APP'),
                    'prepay_id': order['prepayId']})


@route('/pay/orderquery', hosts='api.mch.weixin.qq.com')
def wx_order_query(req):
    """Stand-in for WeChat Pay's order query: the trade state of the order (out_trade_no)."""
    order = _order_by_number(_xml_fields(req.body).get('out_trade_no'))
    if order is None:
        return _wx_xml({'return_code': 'SUCCESS', 'result_code': 'FAIL', 'err_code': 'ORDERNOTEXIST'})
    state = 'SUCCESS' if order.get('state') == 'paid' else 'NOTPAY'
    return _wx_xml({'return_code': 'SUCCESS', 'result_code': 'SUCCESS', 'out_trade_no': f'ON{order["id"]:08d}',
                    'trade_state': state})


@route('/__stub__/core/orders')
def stub_orders(req):
    """A user's (userId) orders (for tests)."""
    return json_answer(find_all('orders', userId=req.get('userId', '')), bom=False)


# ---------------------------------------------------------------- feedback

@route('/app/TalkHandler/TalkReply.ashx', method='AddUserFeedBack')
def add_feedback(req):
    """Keeps a user's feedback (content, contact, the files sent with it) in core_feedback."""
    content = (req.get('feedbackContent') or '').strip()
    contact = (req.get('userContactWay') or '').strip()
    if not content:
        return {'result': 0, 'errMsg': '请先填写反馈内容'}
    if not contact:
        return {'result': 0, 'errMsg': '请填写您的联系方式'}
    items = data('core_feedback')
    items.append({'id': len(items) + 1, 'userId': req.get('allUserId') or req.get('androidUserid') or '',
                  'content': content, 'contact': contact, 'files': sorted(req.files), 'time': now()})
    return {'result': 1, 'id': len(items)}


@route('/__stub__/core/feedback')
def stub_feedback(req):
    """The feedback received so far (for tests)."""
    return json_answer(data('core_feedback'), bom=False)


# ---------------------------------------------------------------- online book files

def _online_book(req):
    parts = req.path.strip('/').split('/')
    return (_book(parts[1]) if len(parts) == 3 else None), parts[-1]


@route('/ebooks/*')
def online_book_file(req):
    """A book's online directory (the detail's catalogUrl without Catalog.html; the app keeps it as
    netDir): toc.ncx lists the chapters (isFree), <chapter id>.html is a chapter, Catalog.html the
    contents page."""
    b, name = _online_book(req)
    if b is None:
        return Answer('no such book', 404)
    chapters = b.get('chapters', [])
    if name == 'toc.ncx':
        points = ''.join(
            '<navPoint id="c%s" playOrder="%d" isFree="%d"><navLabel><text>%s</text></navLabel><content src="%s.html"/></navPoint>'
            % (c['id'], i + 1, 1 if c.get('free') or b.get('free') else 0, html.escape(c['title']), c['id'])
            for i, c in enumerate(chapters))
        return Answer('<?xml version="1.0" encoding="UTF-8"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1">'
                      '<head><meta name="dtb:uid" content="%s"/></head><docTitle><text>%s</text></docTitle><navMap>%s</navMap></ncx>'
                      % (b['id'], html.escape(b['name']), points), ctype='application/x-dtbncx+xml; charset=utf-8')
    if name == 'Catalog.html':
        return '<html><head><meta charset="utf-8"><title>%s</title></head><body>%s</body></html>' % (
            html.escape(b['name']), ''.join('<p class="CatH1"><a href="%s.html">%s</a></p>' % (c['id'], html.escape(c['title']))
                                            for c in chapters))
    c = next((c for c in chapters if '%s.html' % c['id'] == name), None)
    if c is None:
        return Answer('no such chapter', 404)
    return '<html><head><meta charset="utf-8"><title>%s</title></head><body><h2>%s</h2>%s</body></html>' % (
        html.escape(c['title']), html.escape(c['title']), c.get('content', ''))


# ---------------------------------------------------------------- my purchases

def _purchases(user_id):
    """The user's bought books (paid orders), newest first."""
    out = []
    for o in sorted(data('orders'), key=lambda o: o.get('time', ''), reverse=True):
        b = _book(o.get('productId'))
        if b is not None and o.get('state') == 'paid' and str(o.get('userId')) == str(user_id) and b not in out:
            out.append(b)
    return out


@route('/ajax/Buy20210517.ashx', method='GetOrderCount')
def purchase_count(req):
    """How many products the user (userId) bought, by the tabs of the purchase page."""
    types = [_product_type(b) for b in _purchases(req.get('userId'))]
    return {'result': 1, 'model': {'ebookTkCount': types.count(0), 'quantaoCount': len([t for t in types if t in (1, 3, 4, 6)]),
                                   'courseCount': len([t for t in types if t in (2, 5)]), 'bookCount': 0}}


@route('/ajax/Buy20210517.ashx', method='List_EbookAndTk')
@route('/ajax/Buy20210517.ashx', method='List_QuantaoAndGift')
@route('/ajax/Buy20210517.ashx', method='List_VideoAndLive')
def purchase_list(req):
    """The user's (userId) bought products of one tab of the purchase page, ten a page (pageIndex)."""
    if not req.get('userId'):
        return {'result': 0, 'msg': '请先登录'}
    want = {'list_ebookandtk': (0,), 'list_quantaoandgift': (1, 3, 4, 6), 'list_videoandlive': (2, 5)}[req.get('method').lower()]
    items = [b for b in _purchases(req.get('userId')) if _product_type(b) in want]
    page = max(1, req.int('pageIndex', 1))
    rows = [{'ProductId': str(b['id']), 'ProductName': b['name'], 'PlatNum': 1, 'isPackage': _product_type(b),
             'coverPic': b.get('cover', ''), 'IsLimitTime': 0} for b in items[(page - 1) * 10:page * 10]]
    return {'result': 1, 'list': rows, 'pageCount': (len(items) + 9) // 10, 'recordCount': len(items)}


# ---------------------------------------------------------------- my orders

_ORDER_STATE = {'unpaid': 'OrderWaitPaying', 'paid': 'OrderPayed', 'cancelled': 'OrderCancel'}


@route('/ajax/Order20210517.ashx', method='List_EbookAndTk')
@route('/ajax/Order20210517.ashx', method='List_QuantaoAndGift')
@route('/ajax/Order20210517.ashx', method='List_VideoAndLive')
def order_list(req):
    """The user's (userId) orders of one tab of the order page, newest first, pageSize a page
    (pageIndex); deleted orders are left out."""
    if not req.get('userId'):
        return {'result': 0, 'msg': '请先登录'}
    want = {'list_ebookandtk': (0,), 'list_quantaoandgift': (1, 3, 4, 6), 'list_videoandlive': (2, 5)}[req.get('method').lower()]
    rows = []
    for o in sorted(find_all('orders', userId=req.get('userId')), key=lambda o: o.get('time', ''), reverse=True):
        b = _book(o.get('productId'))
        if b is None or o.get('state') not in _ORDER_STATE or _product_type(b) not in want:
            continue
        rows.append({'OrderNo': 'ON%08d' % o['id'], 'PlatNum': 1, 'ProductId': str(b['id']), 'ProductName': b['name'],
                     'coverPic': b.get('cover', ''), 'OrderStatusTypeCode': _ORDER_STATE[o['state']],
                     'OrderTime': _ms(o['time']) if o.get('time') else '', 'OrderFee': o.get('price', b.get('price', 0))})
    size = max(1, req.int('pageSize', 10))
    page = max(1, req.int('pageIndex', 1))
    return {'result': 1, 'list': rows[(page - 1) * size:page * size], 'pageCount': (len(rows) + size - 1) // size,
            'recordCount': len(rows)}


@route('/Ebook/EBookOrderHandle.ashx', method='DeleteOrder')
def delete_order(req):
    """Deletes one of the user's (userId) unpaid orders (orderNo); a paid order stays."""
    order = _order_by_number(req.get('orderNo'))
    if order is None or str(order.get('userId')) != str(req.get('userId') or ''):
        return {'result': 0, 'errMsg': '订单不存在'}
    if order.get('state') == 'paid':
        return {'result': 0, 'errMsg': '已支付的订单不能删除'}
    order['state'] = 'deleted'
    return {'result': 1}
