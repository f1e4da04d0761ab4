"""The page interface's other entries (part of the stand-in server, see server.py): what the app's
pages call through do_question (JavaBridgeCommon) besides the circle entries, and the pages and
requests those calls lead to. Computed from data/books.json, news.json, papers.json, users.json,
orders.json, core_pages.json (page 3, the promotion page's address) and the part's own
data/pages_vip.json (the VIP cards) and pages_codes.json (the codes printed in paper books).

  entries            discover page (store.py /faxian): 推广大使 (openPromotion), 客服热线 (callTel),
                     the paper books' pages; 题库 page (/yiduiyi/index.html): 开通VIP会员 (VIPpay),
                     VIP月卡 (VIPpay_v2), 每日一题 (openTikuQuestion); a free book's web reader
                     (core.py /shidu/<id>): 图书详情 (openDetailFromShidu), 在阅读器中继续阅读
                     (openBookChapter), its share (webShare)
  article pages      www /news/<id>.html: share (webShare on load, 分享给好友 webShareNow), the
                     picture (the app's injected script: onPressImg, longPressImg), a paid
                     article's 付费阅读全文 (payArticle)
  promotion          wx /tuiguang/index.html?userId= (webShareBill on load, 生成推广海报
                     webShareBillNow, 装修推广页 openDecorWebActivity), /tuiguang/decor.html (the
                     decoration page: its theme, 完成 = DecorWebActivity's exit)
  paper books        wx /page/detail/ProductDetail.html?id= (the user is the one the app's user
                     agent names, "userID:N;"): a visitor signs in on the page (/page/login.html,
                     then loginSuccess), a user orders (/page/detail/PaperOrder.html: an unpaid
                     order) and pays by Alipay (Alipay: store.py's cashier) or WeChat (Wxpay:
                     user /PayCenter/Service/WeixinPayUrl.ashx, a prepay id; never paid), or
                     redeems the code printed in the book (getOldBook: app
                     /app/AppPackageHandle.ashx ExchangePackage; a package code leads to
                     /page/package.html, whose 立即领取 ends in getPackageSuccess)
  VIP                app /App/ServiceConfig/AppPageConfig.ashx GetVipListConf (the cards),
                     UserAccount.ashx GetVipStatus, EBookOrderHandle.ashx BuyEBook of a card (an
                     unpaid order); nothing pays it, so the user stays as he is.
"""
import datetime
import hashlib
import html
import json
import re
import time

from server import route, data, find, user_by, now, Answer

WX = 'https://wx.learnsite.example'


def _page(title, body, script=''):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>%s</title>%s</head><body>%s</body></html>'
            % (html.escape(title), '<script>%s</script>' % script if script else '', body))


def _js(*args):
    """The arguments of a do_question call, as JavaScript string literals."""
    return ','.join(json.dumps('' if a is None else str(a), ensure_ascii=False) for a in args)


def _agent_user(req):
    """The user the app's user agent names ("...(userID:50001;appToken:...;)"), or None."""
    m = re.search(r'userID:(\d+);', req.headers.get('User-Agent') or '')
    return user_by(m.group(1)) if m else None


def _book(pid):
    return find('books', id=pid) if pid not in (None, '') else None


def _order_no(o):
    return 'ON%08d' % o['id']


def _unpaid_order(user, product_id, price):
    """The user's unpaid order of the product (made when he has none), at the price."""
    orders = data('orders')
    order = next((o for o in orders if str(o.get('userId')) == str(user['userID'])
                  and str(o.get('productId')) == str(product_id) and o.get('state') == 'unpaid'), None)
    if order is None:
        order = {'id': max([o.get('id', 0) for o in orders] or [0]) + 1, 'userId': str(user['userID']),
                 'productId': product_id, 'state': 'unpaid', 'time': now()}
        orders.append(order)
    order['price'] = round(float(price), 2)
    return order


def _owns(user, product_id):
    return any(str(o.get('userId')) == str(user['userID']) and str(o.get('productId')) == str(product_id)
               and o.get('state') == 'paid' for o in data('orders'))


def _grant(user, product_id, code):
    """The product given to the user for a redeemed code: a paid order of 0 yuan."""
    orders = data('orders')
    orders.append({'id': max([o.get('id', 0) for o in orders] or [0]) + 1, 'userId': str(user['userID']),
                   'productId': int(product_id), 'state': 'paid', 'price': 0, 'time': now(), 'code': code})


# ---------------------------------------------------------------- entries on the stand-in's pages

def discover_entries(req):
    """The discover page's services: the promotion page, the service phone, the paper books."""
    papers = [b for b in data('books') if b.get('package') == 0]
    return ('<h2>服务</h2><ul><li onclick="do_question.openPromotion()">推广大使</li>'
            '<li onclick="do_question.callTel(\'tel:4008001234\')">客服热线 400-800-1234</li></ul>'
            '<h2>纸质书</h2><ul>%s</ul>' % ''.join(
                '<li><a href="%s/page/detail/ProductDetail.html?id=%s&amp;IsFree=0">%s</a> <small>¥%.2f</small></li>'
                % (WX, b['id'], html.escape(b['name']), b.get('price', 0)) for b in papers))


def _daily_question():
    """The day's question: the free papers' questions in turn, one a day."""
    qs = [(p, q) for p in data('papers') if not p.get('price') for q in p.get('questions', [])]
    return qs[datetime.date.today().toordinal() % len(qs)] if qs else (None, None)


def bank_entries(req):
    """The question-bank page's VIP cards and the day's question."""
    body = ('<h2>VIP会员</h2><ul><li onclick="do_question.VIPpay()">开通VIP会员</li>'
            '<li onclick="do_question.VIPpay_v2(\'month\')">VIP月卡</li></ul>')
    paper, q = _daily_question()
    if q is not None:
        body += ('<h2>今日练习</h2><p onclick="do_question.openTikuQuestion(%s)">每日一题</p><small>%s · %s</small>'
                 % (html.escape(_js(paper['bankId'], paper['id'], q['id'])), html.escape(paper['bankName']),
                    html.escape(q['stem'])))
    return body


def shidu_entries(req, b):
    """A free book's web reader: its share, its detail page, the book in the reader at the last
    chapter the page shows (the chapter's place in the contents, as the reader counts)."""
    shown = [c for c in b.get('chapters', []) if c.get('free') or b.get('free')]
    last = shown[-1] if shown else None
    script = 'window.onload=function(){do_question.webShare(%s);};' % _js(
        b['name'], b.get('intro', ''), b.get('cover', ''), 'http://read.learnsite.example/shidu/%s' % b['id'])
    body = '<p onclick="do_question.openDetailFromShidu(%s)">图书详情</p>' % html.escape(_js(b['id']))
    if last is not None:
        body += '<p onclick="do_question.openBookChapter(%s)">在阅读器中继续阅读</p>' % html.escape(
            _js(b['id'], b['chapters'].index(last)))
    return '<script>%s</script>%s' % (script, body)


# ---------------------------------------------------------------- article pages

@route('/news/*.html')
def article_page(req):
    """A news article (news.json): its text, its picture, its share; a paid article shows its
    free paragraphs and 付费阅读全文 (the page hands the price and the id to payArticle)."""
    n = find('news', id=req.path.rsplit('/', 1)[-1][:-5])
    if n is None:
        return Answer(_page('文章不存在', '<p>文章不存在</p>'), 404, ctype='text/html; charset=utf-8')
    paras = n.get('content', [])
    paid = n.get('price', 0) > 0
    shown = paras[:n.get('freeParagraphs', len(paras))] if paid else paras
    share = _js(n['title'], (paras or [''])[0], n.get('pic', ''), n['url'])
    body = '<h1>%s</h1><small>%s</small>' % (html.escape(n['title']), n['date'][:10])
    if n.get('pic'):
        body += '<p><img src="%s" alt="%s" width="300" height="160"></p>' % (html.escape(n['pic']), html.escape(n.get('picAlt', '')))
    body += ''.join('<p>%s</p>' % html.escape(p) for p in shown)
    if paid:
        body += '<p onclick="do_question.payArticle(%s)">付费阅读全文 ¥%.2f</p>' % (
            html.escape(_js('%.2f' % n['price'], n['id'])), n['price'])
    body += '<p onclick="do_question.webShareNow(%s)">分享给好友</p>' % html.escape(share)
    return _page(n['title'], body, 'window.onload=function(){do_question.webShare(%s);};' % share)


# ---------------------------------------------------------------- the promotion page

_THEMES = {'green': '清新绿', 'blue': '沉稳蓝', 'orange': '活力橙'}


def _commission(b):
    return round(b.get('price', 0) * 0.1, 2)


@route('/tuiguang/index.html')
def promotion_page(req):
    """The user's (userId, the friend id the app appends) promotion page: his link, the paid books
    he earns a tenth of, in the theme he chose on the decoration page."""
    u = user_by(req.get('userId'))
    if u is None:
        return _page('推广大使', '<p>请先登录</p>')
    books = [b for b in data('books') if b.get('price', 0) > 0]
    link = '%s/tuiguang/join.html?inviter=%s' % (WX, u['userID'])
    bill = '%s/tuiguang/bill/%s.png' % (WX, u['userID'])
    top = max([_commission(b) for b in books] or [0])
    args = _js('%s邀请你一起学习' % u.get('nickName', ''), '注册后购买图书，学习更省心', u.get('headPic', ''), link, bill, '%.2f' % top)
    body = ('<h1>推广大使 · %s</h1><p>主题：%s</p><p>我的推广链接：%s</p><h2>推广商品（佣金10%%）</h2><ul>%s</ul>'
            '<p onclick="do_question.webShareBillNow(%s)">生成推广海报</p>'
            '<p onclick="do_question.openDecorWebActivity(%s)">装修推广页</p>') % (
        html.escape(u.get('nickName', '')), _THEMES[u.get('promoTheme', 'green')], html.escape(link),
        ''.join('<li>%s <small>¥%.2f · 可赚¥%.2f</small></li>' % (html.escape(b['name']), b['price'], _commission(b)) for b in books),
        html.escape(args), html.escape(_js('%s/tuiguang/decor.html?userId=%s' % (WX, u['userID']))))
    return _page('推广大使', body, 'window.onload=function(){do_question.webShareBill(%s);};' % args)


@route('/tuiguang/decor.html')
def decor_page(req):
    """The decoration page of the user's promotion page (userId): a theme chosen (theme, posted)
    is kept on the user; 完成 closes the page (DecorWebActivity's own exit)."""
    u = user_by(req.get('userId'))
    if u is None:
        return _page('装修推广页', '<p>请先登录</p>')
    if req.command == 'POST' and req.get('theme') in _THEMES:
        u['promoTheme'] = req.get('theme')
    current = u.get('promoTheme', 'green')
    forms = ''.join('<form method="post" action="/tuiguang/decor.html?userId=%s"><input type="hidden" name="theme" value="%s">'
                    '<button type="submit">%s%s</button></form>' % (u['userID'], k, v, ' ✓' if k == current else '')
                    for k, v in _THEMES.items())
    return _page('装修推广页', '<h1>装修推广页</h1><p>当前主题：%s</p>%s<p onclick="do_question.exit()">完成</p>'
                 % (_THEMES[current], forms))


# ---------------------------------------------------------------- paper books

def _login_form(back, msg=''):
    return ('<h2>登录后购买</h2>%s<form method="post" action="/page/login.html"><input type="hidden" name="back" value="%s">'
            '<p>账号 <input type="text" name="account"></p><p>密码 <input type="password" name="password"></p>'
            '<button type="submit">登录</button></form>' % ('<p>%s</p>' % html.escape(msg) if msg else '', html.escape(back)))


@route('/page/detail/ProductDetail.html')
def paper_book_page(req):
    """A paper book's page (id): what it is and costs; a visitor gets the page's sign-in, a user
    (the app's user agent) the order button and the code printed in the book to redeem."""
    b = _book(req.get('id'))
    if b is None:
        return Answer(_page('图书不存在', '<p>图书不存在</p>'), 404, ctype='text/html; charset=utf-8')
    u = _agent_user(req)
    body = '<h1>%s</h1><p>纸质书 ¥%.2f · %s</p><p>%s</p>' % (
        html.escape(b['name']), b.get('price', 0), html.escape(b.get('publisher', '')), html.escape(b.get('intro', '')))
    if u is None:
        return _page(b['name'], body + _login_form(req.raw_path))
    body += ('<form method="post" action="/page/detail/PaperOrder.html"><input type="hidden" name="bookId" value="%s">'
             '<button type="submit">购买纸质书</button></form>'
             '<h2>随书兑换码</h2><p>兑换码 <input type="text" name="code"></p>'
             '<p onclick="do_question.getOldBook(\'\',%s,\'1\',document.getElementsByName(\'code\')[0].value,\'0\')">兑换电子版</p>'
             % (b['id'], html.escape(json.dumps(str(b['id'])))))
    return _page(b['name'], body)


@route('/page/login.html')
def page_login(req):
    """The pages' sign-in (account, password): the answer hands the user to the app (loginSuccess)
    and leads back to the page it came from (back)."""
    back = req.get('back') or '/'
    u = user_by((req.get('account') or '').strip())
    if u is None or not u.get('password') or u['password'] != (req.get('password') or ''):
        return _page('登录', _login_form(back, '账号或密码错误'))
    args = _js(u['userID'], u.get('nickName', ''), u['id'], u['client_ID'], u['tkUID'], '', u.get('headPic', ''))
    return _page('登录成功', '<p>登录成功，%s</p><p><a href="%s">返回</a></p>' % (html.escape(u.get('nickName', '')), html.escape(back)),
                 'window.onload=function(){do_question.loginSuccess(%s);};' % args)


@route('/page/detail/PaperOrder.html')
def paper_order(req):
    """The user's (user agent) unpaid order of the paper book (bookId) and its two ways to pay."""
    b = _book(req.get('bookId'))
    u = _agent_user(req)
    if b is None or u is None:
        return _page('下单失败', '<p>%s</p>' % ('图书不存在' if b is None else '请先登录'))
    o = _unpaid_order(u, b['id'], b.get('price', 0))
    alipay = 'https://app.learnsite.example/EBook/EBookAliPayHandle.ashx?method=DoPayment&order_no=%s' % _order_no(o)
    return _page('确认订单', '<h1>确认订单</h1><p>%s</p><p>订单号：%s</p><p>金额：¥%.2f</p><p>状态：%s</p>'
                 '<p onclick="do_question.Alipay(%s)">支付宝支付</p><p onclick="do_question.Wxpay(%s)">微信支付</p>' % (
                     html.escape(b['name']), _order_no(o), o['price'], '等待支付' if o['state'] == 'unpaid' else '已支付',
                     html.escape(_js(alipay)), html.escape(_js(_order_no(o), '%.2f' % o['price'], b['name']))))


@route('/PayCenter/Service/WeixinPayUrl.ashx')
def wx_prepay(req):
    """WeChat's prepay of one of this server's unpaid orders (orderNo, businessCode, token): the
    fields the app hands the WeChat SDK. The SDK is a stand-in that pays nothing."""
    m = re.match(r'^ON0*(\d+)$', req.get('orderNo') or '')
    order = find('orders', id=m.group(1)) if m else None
    token = hashlib.md5(('%s_%s_TOKEN_SALT' % (req.get('businessCode'), req.get('orderNo'))).encode()).hexdigest()
    if order is None or (req.get('token') or '').lower() != token:
        return {'result': 0, 'msg': '订单不存在'}
    if order.get('state') != 'unpaid':
        return {'result': 0, 'msg': '订单已支付'}
    order['prepayId'] = 'wx%s%08d' % (time.strftime('%Y%m%d%H%M%S'), order['id'])
    stamp = int(time.time())
    nonce = hashlib.md5(order['prepayId'].encode()).hexdigest()[:16]
    return {'appid': 'YOUR_WX_APP_ID', 'mch_id': 'YOUR_WX_PARTNER_ID', 'prepay_id': order['prepayId'], 'nonce_str': nonce,
            'timestamp': stamp, 'sign': hashlib.md5(('%s%s%d' % (order['prepayId'], nonce, stamp)).encode()).hexdigest().upper()}


@route('/app/AppPackageHandle.ashx', method='ExchangePackage')
def exchange_package(req):
    """Redeems the code printed in a paper book (code, productID; AlluserID the friend id; token
    MD5 of ExchangePackage_user_mac_product_plat_code_scxuexi): a book's code gives its e-book
    (result 1), one the user already has leads to its page (result 2), a package's code to the
    package's page (result 2); an unknown or used code answers -1."""
    u = user_by(req.get('AlluserID'))
    code = (req.get('code') or '').strip().upper()
    want = hashlib.md5(('ExchangePackage_%s_%s_%s_%s_%s_scxuexi' % (
        req.get('AlluserID'), req.get('mac'), req.get('productID'), req.get('platID'), req.get('code'))).encode()).hexdigest()
    if u is None or (req.get('token') or '').lower() != want:
        return {'result': -1, 'errMsg': '请先登录'}
    c = find('pages_codes', code=code)
    if c is None or str(c['paperId']) != str(req.get('productID')):
        return {'result': -1, 'errMsg': '兑换码无效，请核对书内的兑换码'}
    if c.get('usedBy') and str(c['usedBy']) != str(u['userID']):
        return {'result': -1, 'errMsg': '该兑换码已被使用'}
    if c.get('isPackage'):
        return {'result': 2, 'url': '%s/page/package.html?code=%s' % (WX, code)}
    if _owns(u, c['productId']):
        return {'result': 2, 'url': '%s/page/detail/ProductDetail.html?id=%s' % (WX, c['productId'])}
    c['usedBy'] = str(u['userID'])
    _grant(u, c['productId'], code)
    return {'result': 1, 'msg': '兑换成功，《%s》已放入书架' % (_book(c['productId']) or {}).get('name', '')}


@route('/page/package.html')
def package_page(req):
    """A package's page (code): its books; 立即领取 (posted, the user of the app's user agent) gives
    them to the user, and the answer tells the app (getPackageSuccess)."""
    c = find('pages_codes', code=(req.get('code') or '').upper())
    if c is None or not c.get('isPackage'):
        return Answer(_page('兑换大礼包', '<p>兑换码无效</p>'), 404, ctype='text/html; charset=utf-8')
    u = _agent_user(req)
    books = [b for b in (_book(i) for i in c.get('package', [])) if b]
    rows = ''.join('<li>%s</li>' % html.escape(b['name']) for b in books)
    if req.command == 'POST' and u is not None:
        if c.get('usedBy') and str(c['usedBy']) != str(u['userID']):
            return _page('兑换大礼包', '<p>该兑换码已被使用</p>')
        if not c.get('usedBy'):
            c['usedBy'] = str(u['userID'])
            for b in books:
                if not _owns(u, b['id']):
                    _grant(u, b['id'], c['code'])
        return _page('兑换大礼包', '<h1>%s</h1><p>领取成功</p><ul>%s</ul>' % (html.escape(c.get('name', '')), rows),
                     'window.onload=function(){do_question.getPackageSuccess();};')
    return _page('兑换大礼包', '<h1>%s</h1><ul>%s</ul><form method="post" action="/page/package.html?code=%s">'
                 '<button type="submit">立即领取</button></form>' % (html.escape(c.get('name', '')), rows, c['code']))


# ---------------------------------------------------------------- VIP

def _vip(pid):
    return find('pages_vip', id=pid) if pid not in (None, '') else None


@route('/App/ServiceConfig/AppPageConfig.ashx', method='GetVipListConf')
def vip_cards(req):
    """The VIP cards the pay page offers, shortest first."""
    return {'result': 1, 'list': [{'id': v['id'], 'name': v['name'], 'valid': v['valid'], 'price': v['price'],
                                   'price_d': v['price_d']} for v in data('pages_vip')]}


@route('/app/UserHandler/UserAccount.ashx', method='GetVipStatus')
def vip_status(req):
    """The user's (userId, the friend id) VIP state: 1 a member, 2 one whose card ran out, 0 none,
    with the end day as the app's '/Date(ms)/'."""
    u = user_by(req.get('userId'))
    if u is None:
        return {'result': 0, 'msg': '用户不存在'}
    end = u.get('vipEnd') or ''
    state = 0 if not end else 1 if end >= time.strftime('%Y-%m-%d') else 2
    return {'result': 1, 'isVip': state,
            'vipEndTime': '/Date(%d)/' % int(time.mktime(time.strptime(end, '%Y-%m-%d')) * 1000) if end else ''}


def _vip_buy(req):
    """An unpaid order of a VIP card (bookId) for the user (userKey, his client id)."""
    u = next((x for x in data('users') if req.get('userKey') and str(x.get('client_ID')) == req.get('userKey')), None)
    v = _vip(req.get('bookId'))
    if u is None:
        return {'query': {'run_number': 0, 'msg': '请先登录'}}
    o = _unpaid_order(u, v['id'], v['price'])
    return {'query': {'run_number': 1}, 'order': {
        'serial_number': 'SN%08d' % o['id'], 'order_number': _order_no(o), 'order_price': '%.2f' % o['price'],
        'order_time': o['time'], 'order_type': 'vip', 'isBindCoupon': 0}}


for _v in data('pages_vip'):
    route('/EBook/EBookOrderHandle.ashx', method='BuyEBook', bookId=_v['id'])(_vip_buy)
