"""Stand-in endpoints for the start, sign-in, registration, password, the account's cancellation
page and the home tab (part of the stand-in server, see server.py). Users are data/users.json; codes sent "by SMS" and picture codes
are kept in memory; GET /__stub__/sms?mobile=M shows the last code sent to M (the phone's inbox)
and GET /__stub__/captcha?equipmentId=E the code drawn in E's last picture.

Answers: {"result": 1, ...} on success, {"result": 0, "errCode": n, "errMsg": "..."} on failure,
as ParserJson.userselfParser / userOtherParser / getUserRegisterJson / getCreateGroupResult read.
"""
import hashlib
import random
import re
import threading
import time
import uuid
import zlib
import struct

from server import route, data, find, find_all, new_id, user_by, now, base_url, Answer, log, json_answer

ACCOUNT = '/app/UserHandler/UserAccount.ashx'
EDIT = '/app/UserHandler/UserEdit.ashx'

_lock = threading.RLock()
_codes = {}       # (mobile, purpose) -> code sent by SMS (purpose 'any' for a voice code)
_inbox = {}       # mobile -> {'code', 'purpose', 'time'}: the last message sent
_captchas = {}    # equipmentId -> picture code


def _fail(code, msg, **extra):
    out = {'result': 0, 'errCode': code, 'errMsg': msg}
    out.update(extra)
    return out


def _is_mobile(s):
    return bool(re.match(r'^1\d{10}$', s or ''))


def account_json(u):
    """The "account" object the app's user parsers read."""
    return {
        'client_ID': u['client_ID'], 'tkUID': str(u['tkUID']), 'eBookUID': str(u['id']),
        'nickName': u.get('nickName', ''), 'userID': str(u['userID']), 'headPic': u.get('headPic', ''),
        'mobile': u.get('mobile', ''),
        'loginUrl': 'https://user.learnsite.example/Login/SsoLogin.aspx?key=' + u['client_ID'],
        'ssologin': 'https://user.learnsite.example/Login/SsoLogin.aspx?key=' + u['client_ID'],
    }


def _login_answer(u, req):
    u['lastLogin'] = now()
    for k in ('loginFrom', 'position', 'pushClient', 'mobileMode', 'appVesion', 'appVersion'):
        if req.get(k) is not None:
            u.setdefault('device', {})[k] = req.get(k)
    u.setdefault('device', {})['pushToken'] = req.get('pushToken') or ''
    return {'result': 1, 'account': account_json(u)}


def new_user(mobile='', password='', nick='', account=''):
    users = data('users')
    with _lock:
        uid = new_id('users')
        u = {
            'id': uid,
            'userID': str(max([int(x['userID']) for x in users] + [50000]) + 1),
            'tkUID': str(max([int(x['tkUID']) for x in users] + [70000]) + 1),
            'client_ID': str(uuid.uuid4()),
            'account': account or mobile, 'mobile': mobile, 'email': '', 'password': password,
            'nickName': nick or ('手机用户' + mobile[-4:] if mobile else '用户%d' % uid),
            'headPic': '', 'sex': '', 'sign': '', 'birthday': '', 'balance': 0, 'vip': 0,
            'followClass': [], 'openBindings': [], 'registered': now(),
        }
        users.append(u)
    log('new user %s (%s)' % (u['userID'], mobile or account))
    return u


# ---------------------------------------------------------------- codes

def send_code(mobile, purpose):
    code = '%06d' % random.randint(0, 999999)
    with _lock:
        _codes[(mobile, purpose)] = code
        _inbox[mobile] = {'mobile': mobile, 'code': code, 'purpose': purpose, 'time': now()}
    log('SMS to %s (%s): %s' % (mobile, purpose, code))
    return code


def check_code(mobile, purpose, code):
    """True once for the code last sent to mobile for purpose (or by voice); it is then used up."""
    with _lock:
        for p in (purpose, 'any'):
            if code and _codes.get((mobile, p)) == code:
                del _codes[(mobile, p)]
                return True
    return False


def check_captcha(equipment_id, answer):
    """The picture code is good for one try: right or wrong, the app loads a new picture."""
    with _lock:
        code = _captchas.pop(equipment_id or '', None)
    return code is not None and answer is not None and code == answer.strip()


_FONT = {  # 3x5 digits
    '0': '111101101101111', '1': '010110010010111', '2': '111001111100111', '3': '111001111001111',
    '4': '101101111001001', '5': '111100111001111', '6': '111100111101111', '7': '111001010010010',
    '8': '111101111101111', '9': '111101111001111'}


def _png_text(text, scale=8):
    w, h = (len(text) * 4 + 1) * scale, 7 * scale
    rows = []
    for y in range(h):
        row = bytearray(b'\x00')
        for x in range(w):
            cx, cy = x // scale, y // scale - 1
            i, col = cx // 4, cx % 4 - 1
            on = (0 <= cy < 5 and 0 <= col < 3 and i < len(text)
                  and _FONT[text[i]][cy * 3 + col] == '1')
            row += b'\x20\x20\x20' if on else b'\xf0\xf0\xe0'
        rows.append(bytes(row))

    def chunk(t, b):
        c = t + b
        return struct.pack('>I', len(b)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b''))


@route('/CodeImage.aspx')
def code_image(req):
    """The picture code for a device: a new 4-digit code drawn into a PNG on every request."""
    eid = req.get('equipmentId') or ''
    code = '%04d' % random.randint(0, 9999)
    with _lock:
        _captchas[eid] = code
    return Answer(_png_text(code), ctype='image/png')


@route('/__stub__/sms')
def stub_sms(req):
    msg = _inbox.get(req.get('mobile') or '')
    return json_answer(msg, bom=False) if msg else Answer('no message to %s' % req.get('mobile'), 404)


@route('/__stub__/captcha')
def stub_captcha(req):
    code = _captchas.get(req.get('equipmentId') or '')
    return json_answer({'equipmentId': req.get('equipmentId'), 'code': code}, bom=False) if code else Answer('no picture code', 404)


# ---------------------------------------------------------------- sign-in

@route(ACCOUNT, method='MobileUserLogin')
def mobile_user_login(req):
    account = (req.get('account') or '').strip()
    password = req.get('password') or ''
    if not account:
        return _fail(1, '请输入帐号')
    if not password:
        return _fail(1, '请输入密码')
    u = user_by(account)
    if u is None:
        return _fail(2, '账号不存在')
    if not u.get('password'):
        return _fail(6, '还未设置登录密码，请设置密码')
    if u['password'] != password:
        return _fail(3, '账号或密码错误')
    return _login_answer(u, req)


@route(ACCOUNT)
def user_login_no_method(req):
    """NetUtil.userLoginNew posts the same sign-in form (account, password, token, ...) to
    UserAccount.ashx with no method= at all; a request naming a method no route knows is not
    a sign-in."""
    if req.get('method'):
        log('NO ROUTE %s %s method=%s' % (req.command, req.path, req.get('method')))
        return Answer('unknown method', 404)
    return mobile_user_login(req)


@route(ACCOUNT, method='GetPushToken')
def get_push_token(req):
    """The phone the user (userId, the friend id) last signed in on, as its sign-in recorded it:
    pushToken, the model (shebei), the time and the user's mobile. GPSService signs the app out
    when that token is another phone's. No sign-in with a token recorded answers result 0."""
    u = user_by(req.get('userId'))
    if u is None:
        return _fail(2, '用户不存在')
    device = u.get('device', {})
    if not device.get('pushToken'):
        return _fail(7, '没有登录记录')
    return {'result': 1, 'pushToken': device['pushToken'], 'shebei': device.get('mobileMode', ''),
            'time': u.get('lastLogin', ''), 'mobile': u.get('mobile', '')}


@route('/app/AppTopic/AppTopicHandle.ashx', method='GetTopic')
def app_topic(req):
    """The skin of this app version (version=android7.0) whose time holds now, from
    data/app_topics.json (id, version, startTime, endTime, url, md5: a skin package); none answers
    result 0 and the app keeps its own look. A skin package is a plug-in apk in a zip, which this
    tree has none of, so the file lists none."""
    today = now()
    for t in data('app_topics'):
        if t.get('version') == req.get('version') and t['startTime'] <= today <= t['endTime']:
            return {'result': 1, 'appTopic': {'_Id': t['id'], '_MD5': t['md5'], '_DownUrl': t['url'],
                                              '_StartTime': t['startTime'], '_EndTime': t['endTime']}}
    return _fail(1, '暂无主题')


@route(ACCOUNT, method='IsCancellation')
def is_cancellation(req):
    """Whether the user (userId, the friend id) asked for the account to be closed (ToolsUtil.checkAccountCancel
    after each sign-in); a user record with "cancelled": true has."""
    u = user_by(req.get('userId'))
    if u is None:
        return _fail(2, '用户不存在')
    return {'result': 1, 'isCancel': 1 if u.get('cancelled') else 0, 'msg': '该账号已申请注销' if u.get('cancelled') else ''}



@route('/cancellation/cancellation-agreement.html')
def cancellation_page(req):
    """注销账号 (URL.Cancellation in BookWebActivity) for the user the view's user agent names
    ("userID:N;"): the agreement, and a form to ask for the account to be closed (action=apply) or
    to take that back (action=revoke). Asking only marks the user ("cancelled", the time): the
    account stays usable, and each sign-in's IsCancellation tells the app so."""
    m = re.search(r'userID:(\d+);', req.headers.get('User-Agent') or '')
    u = user_by(m.group(1)) if m else None
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>注销账号</title></head><body><h1>账号注销协议</h1>'
            '<p>账号注销后，您的购买记录、账户余额等虚拟财产将无法找回，请确保是您本人操作。</p>%s</body></html>')
    if u is None:
        return page % '<p>请先登录</p>'
    if req.command == 'POST' and req.get('action') in ('apply', 'revoke'):
        u['cancelled'] = req.get('action') == 'apply'
        u['cancelTime'] = now() if u['cancelled'] else ''
    if u.get('cancelled'):
        form = '<p>您的账号于%s申请注销</p><form method="post"><input type="hidden" name="action" value="revoke"><button type="submit">撤销申请</button></form>' % u['cancelTime']
    else:
        form = '<form method="post"><input type="hidden" name="action" value="apply"><button type="submit">同意协议并申请注销</button></form>'
    return page % form

@route(ACCOUNT, method='IsNeedReg20200615')
def is_need_reg(req):
    """1: no account for this number, 2: account with a password, 6: account without one."""
    mobile = (req.get('mobile') or '').strip()
    if not mobile:
        return _fail(1, '请输入手机号')
    if not _is_mobile(mobile):
        return _fail(4, '手机号格式不正确')
    u = user_by(mobile)
    if u is None:
        return {'result': 1}
    if not u.get('password'):
        return {'result': 6, 'errMsg': '还未设置登录密码，请设置密码'}
    return {'result': 2}


@route(ACCOUNT, method='MobileOneKeyLogin')
def mobile_one_key_login(req):
    """One-key sign-in: the operator token names the phone number. No operator is reachable here,
    so the only token this stand-in can resolve is the one its verify-SDK stand-in hands out,
    "mobile:<number>"; a new number is registered on the spot."""
    token = req.get('token') or ''
    if not token:
        return _fail(1, '一键登录失败，请使用账号密码登录')
    m = re.match(r'^mobile:(1\d{10})$', token)
    if not m:
        return _fail(5, '一键登录失败，未能取得本机号码，请使用账号密码登录')
    u = user_by(m.group(1)) or new_user(mobile=m.group(1))
    return _login_answer(u, req)


def _open_login(req, new_api):
    open_id = req.get('openID') or req.get('openId') or ''
    open_type = str(req.get('openType') or '')
    mobile = (req.get('mobile') or '').strip()
    if not open_id or open_type == '':
        return _fail(1, '登录失败，缺少授权信息')
    for u in data('users'):
        for b in u.get('openBindings', []):
            if str(b.get('openType')) == open_type and b.get('openID') == open_id:
                return _login_answer(u, req)
    if open_type == '3':  # a tourist: the device's own account, made on first use
        u = new_user(mobile=mobile, password=req.get('password') or '', nick=req.get('nickName') or '')
        u['tourist'] = True
        u['openBindings'].append({'openType': '3', 'openID': open_id})
        return _login_answer(u, req)
    if mobile:  # binding a third-party account to a number
        u = user_by(mobile) or new_user(mobile=mobile, password=req.get('password') or '',
                                        nick=req.get('nickName') or '')
        u['openBindings'].append({'openType': open_type, 'openID': open_id})
        return _login_answer(u, req)
    return _fail(2, '该第三方账号还未注册')


@route(ACCOUNT, method='MobileOpenLogin')
def mobile_open_login(req):
    return _open_login(req, False)


@route(ACCOUNT, method='MobileOpenLogin20200615')
def mobile_open_login_new(req):
    return _open_login(req, True)


@route('/Login/SsoLogin.aspx')
def sso_login(req):
    u = user_by(req.get('key'))
    if u is None:
        return Answer('<html><body><p>登录已失效</p></body></html>', 403)
    return '<html><body><p>%s 已登录</p></body></html>' % u['nickName']


# ---------------------------------------------------------------- registration

def _send_checked(req, purpose, want_registered):
    """Sends an SMS code once the picture code is right: register wants a new number (2/6 if it
    has an account), password and bind want a known one."""
    mobile = (req.get('mobile') or '').strip()
    if not mobile:
        return _fail(1, '请输入手机号')
    if not check_captcha(req.get('equipmentId'), req.get('yanzhengma')):
        return _fail(7, '图形验证码错误，请重新输入')
    u = user_by(mobile)
    if want_registered is False and u is not None:
        if not u.get('password'):
            return {'result': 6, 'errCode': 6, 'errMsg': '该手机号还未设置登录密码'}
        return {'result': 2, 'errCode': 2, 'errMsg': '该手机号已注册，请直接登录'}
    if want_registered is True and u is None:
        return _fail(2, '该手机号还未注册')
    send_code(mobile, purpose)
    return {'result': 1}


@route(ACCOUNT, method='GeneralRegValidateCodeWithYanZhengMa20200615')
def reg_validate_code(req):
    return _send_checked(req, 'register', False)


@route(ACCOUNT, method='ChangePasswordValidate20200615')
def change_password_validate(req):
    return _send_checked(req, 'password', True)


@route(ACCOUNT, method='GeneralOpenValidateCode20200615')
def open_validate_code(req):
    return _send_checked(req, 'bind', None)


@route('/App/GetSMS.ashx', method='SendVoiceMsg')
def send_voice_msg(req):
    mobile = (req.get('mobile') or '').strip()
    if not mobile:
        return _fail(1, '请输入手机号')
    if not check_captcha(req.get('equipmentId'), req.get('yanzhengma')):
        return _fail(7, '图形验证码错误，请重新输入')
    send_code(mobile, 'any')
    return {'result': 1}


@route(ACCOUNT, method='quickValidate')
def quick_validate(req):
    """The app sends {"msgCode", "mobile"} RSA-encrypted with this server's public key (see
    rsakey.py). An unreadable body answers 9, "prove it with the picture code", and the app goes
    on through the picture-code request. A readable body is served directly."""
    import rsakey
    body = rsakey.json_body(req)
    mobile, msg_code = str(body.get('mobile') or ''), str(body.get('msgCode') or '')
    if not mobile or not msg_code:
        return {'result': 9, 'errMsg': '请输入图形验证码'}
    u = user_by(mobile)
    if msg_code.startswith('GeneralRegValidateCode'):
        if u is not None:
            return {'result': 6 if not u.get('password') else 2}
        send_code(mobile, 'register')
        return {'result': 1}
    if msg_code.startswith('ChangePasswordValidate'):
        if u is None:
            return _fail(2, '该手机号还未注册')
        send_code(mobile, 'password')
        return {'result': 1}
    if msg_code.startswith('GeneralOpenValidateCode'):  # a third-party account bound to the number
        send_code(mobile, 'bind')
        return {'result': 1}
    return _fail(8, '未知的验证类型')


@route('/Login/FindPwd.ashx', act='SendMessageReg')
def send_message_reg(req):
    mobile = (req.get('mobile') or '').strip()
    if not _is_mobile(mobile):
        return _fail(4, '手机号格式不正确')
    if user_by(mobile) is not None:
        return _fail(2, '该手机号已注册')
    send_code(mobile, 'register')
    return {'result': 1}


def _register(req, purpose_checked):
    mobile = (req.get('mobile') or '').strip()
    password = req.get('password') or ''
    if not mobile:
        return _fail(1, '请输入手机号')
    if not _is_mobile(mobile):
        return _fail(4, '手机号格式不正确')
    if purpose_checked and not check_code(mobile, 'register', (req.get('checkCode') or '').strip()):
        return _fail(3, '验证码错误或已失效')
    if user_by(mobile) is not None:
        return _fail(2, '该手机号已注册，请直接登录')
    u = new_user(mobile=mobile, password=password)
    return _login_answer(u, req)


@route(ACCOUNT, method='MobileUserRegisterWithValidateCode20200615')
def register_with_code(req):
    return _register(req, True)


@route(ACCOUNT, method='MobileUserRegisterWithPassword')
def register_with_password(req):
    return _register(req, True)


@route(ACCOUNT, method='MobileUserRegister')
def register_one_key(req):
    """One-key registration by phone number: the password is the number itself (the app keeps
    the number as the password)."""
    mobile = (req.get('mobile') or req.get('account') or '').strip()
    if mobile and not req.get('password'):
        req.params['password'] = mobile
        req.params['mobile'] = mobile
    return _register(req, False)


@route(ACCOUNT, method='MobileOpenLoginWithValidateCode20200615')
def open_login_with_code(req):
    mobile = (req.get('mobile') or '').strip()
    if not check_code(mobile, 'bind', (req.get('checkCode') or '').strip()):
        return _fail(3, '验证码错误或已失效')
    return _open_login(req, True)


# ---------------------------------------------------------------- password

@route(EDIT, method='FindPassword')
def find_password(req):
    mobile = (req.get('mobile') or '').strip()
    if not mobile:
        return _fail(1, '请输入手机号')
    if user_by(mobile) is None:
        return _fail(2, '该手机号还未注册')
    send_code(mobile, 'password')
    return {'result': 1}


def _set_password(mobile, code, password):
    if not mobile:
        return _fail(1, '请输入手机号')
    if not password:
        return _fail(1, '请输入新密码')
    if len(password) < 6 or len(password) > 20:
        return _fail(4, '密码长度应为6-20位')
    u = user_by(mobile)
    if u is None:
        return _fail(2, '该手机号还未注册')
    if not check_code(mobile, 'password', code):
        return _fail(3, '验证码错误或已失效')
    u['password'] = password
    log('password of %s changed' % u['userID'])
    return {'result': 1}


@route(EDIT, method='UpdatePwdByCode')
def update_pwd_by_code(req):
    # NetUtil.UpdatePwdByCode sends the new password under the empty name ""
    return _set_password((req.get('mobile') or '').strip(), (req.get('checkCode') or '').strip(),
                         req.get('newPwd') or (req.multi.get('') or [''])[0])


@route(ACCOUNT, method='ChangePassword20200615')
def change_password(req):
    return _set_password((req.get('mobile') or '').strip(), (req.get('checkCode') or '').strip(),
                         req.get('password') or '')


@route(EDIT, method='UpdatePassword')
def update_password(req):
    u = user_by(req.get('userID'))
    # NetUtil.UpdatePassword sends the old and the new password both under the empty name "",
    # in that order
    blank = (req.multi.get('') or []) + ['', '']
    old, new = req.get('oldPwd') or blank[0], req.get('newPwd') or blank[1]
    if u is None:
        return _fail(2, '用户不存在')
    if not old:
        return _fail(1, '请输入原密码')
    if not new:
        return _fail(1, '请输入新密码')
    if u.get('password', '') != old:
        return _fail(3, '原密码错误')
    u['password'] = new
    return {'result': 1}


# ---------------------------------------------------------------- start and home tab

def _today():
    return time.strftime('%Y-%m-%d')


@route('/AD/A_AD.ashx', method='StartPics')
def start_pics(req):
    """The start pictures shown today: run_number 1 when there is at least one, each with its
    device type and picture address (sized to the screen when w and h are given)."""
    size = ''
    if req.int('w') > 0 and req.int('h') > 0:
        size = '?w=%d&h=%d' % (req.int('w'), req.int('h'))
    starts = [{'id': s['id'], 'type': s['type'], 'pic': s['pic'] + size}
              for s in data('start') if s['begin'] <= _today() <= s['end']]
    return {'result': 1, 'run_number': 1 if starts else 0, 'starts': starts}


def _ad_json(a):
    return {'_Id': a['id'], '_Name': a['name'], '_ImageUrl': a['image'], '_LinkUrl': a['link'],
            'href_link_type': a['linkType'],
            'href_link': {'android': a.get('android', ''), 'paras': a.get('paras', [])},
            '_PositionCode': a['position'], '_Sort': a['sort']}


@route('/AD/A_AD.ashx', method='List')
def ad_list(req):
    position = req.get('positionCode') or ''
    if not position:
        return _fail(1, '缺少广告位')
    ads = [a for a in data('ads') if a['position'].lower() == position.lower()]
    if req.get('isValid') == '1':
        ads = [a for a in ads if a.get('valid') == 1]
    ads.sort(key=lambda a: a['sort'])
    if req.int('pageSize') > 0:
        ads = ads[:req.int('pageSize')]
    return {'result': 1, 'list': [_ad_json(a) for a in ads]}


def _bulletin(n):
    """A news item as the bulletin parsers read it: the date as /Date(ms)/, Dotted its reads."""
    ms = int(time.mktime(time.strptime(n['date'], '%Y-%m-%d %H:%M:%S')) * 1000)
    return {'Id': n['id'], 'Title': n['title'], 'PubDate': '/Date(%d)/' % ms, 'PageUrl': n['url'], 'Dotted': n.get('reads', 0)}


def _app_news():
    return sorted((n for n in data('news') if n.get('appShow') == 1), key=lambda n: n['date'], reverse=True)


@route('/app/Bulletin/Bulletin.ashx', method='List')
def bulletin_list(req):
    items = data('news')
    if req.get('isAppXuexiShow') == '1' or req.get('isAppShow') == '1':
        items = _app_news()
    items = sorted(items, key=lambda n: n['date'], reverse=True)
    size = req.int('pageSize', len(items)) or len(items)
    page = max(req.int('pageIndex', 1), 1)
    return {'result': 1, 'total': len(items), 'pageCount': (len(items) + size - 1) // size,
            'list': [_bulletin(n) for n in items[(page - 1) * size: page * size]]}


def _category_json(c):
    cats = data('categories')
    return {'Id': c['id'], 'EbookClass': c['id'], 'Name': c['name'], 'ShortName': c['shortName'],
            'FullName': c['fullName'], 'ParentId': c['parentId'],
            'HaveChild': 1 if any(x['parentId'] == c['id'] for x in cats) else 0}


@route('/App/RecommCategory.ashx', method='getList')
def category_list(req):
    pid = req.get('pId')
    parent = 0 if pid in (None, '', '-1', '0') else req.int('pId', -1)
    if parent and find('categories', id=parent) is None:
        return _fail(2, '分类不存在')
    cats = data('categories')
    return {'result': 1, 'list': [dict(_category_json(c), childList=[_category_json(x) for x in cats if x['parentId'] == c['id']])
                                  for c in cats if c['parentId'] == parent]}


@route('/App/RecommCategory.ashx', method='getUserCategory')
def user_category(req):
    u = user_by(req.get('userId'))
    if u is None:
        return _fail(2, '用户不存在')
    cats = [find('categories', id=i) for i in u.get('followClass', [])]
    return {'result': 1, 'list': [_category_json(c) for c in cats if c]}


@route('/App/RecommCategory.ashx', method='setUserCategory')
def set_user_category(req):
    u = user_by(req.get('userId'))
    if u is None:
        return _fail(2, '用户不存在')
    ids = [] if (req.get('ids') or 'null') == 'null' else [x for x in req.get('ids').split(',') if x]
    cats = [find('categories', id=i) for i in ids]
    if None in cats:
        return _fail(3, '分类不存在')
    u['followClass'] = [c['id'] for c in cats]
    return {'result': 1, 'list': [_category_json(c) for c in cats]}


def _in_class(cat_id, class_ids):
    c = find('categories', id=cat_id)
    while c is not None:
        if c['id'] in class_ids:
            return True
        c = find('categories', id=c['parentId']) if c['parentId'] else None
    return False


@route('/app/ProductHandler/ProductQuery.ashx', method='GetUserReCommProductList_V3')
def recommended_products(req):
    """The home tab's products: books and question banks, in the chosen classes (classArray) or
    all, in an order fixed by randomOrder, a page at a time; a signed-in user's followed classes
    come first, and VIP users see the VIP mark (IsVipBuy 0) on priced items."""
    u = user_by(req.get('userId'))
    items = []
    for b in data('books'):
        items.append({'Package': b['package'], 'BookID': b['id'], 'BookName': b['name'],
                      'TypeName': b['typeName'], 'Pic': b['cover'], 'Price': b['price'],
                      'ViewNum': b['viewNum'], 'W_H': b.get('w_h', 0.75), '_class': b['category']})
    banks = {}
    for p in data('papers'):
        banks.setdefault(p['bankId'], p)
    for bank_id, p in banks.items():
        items.append({'Package': 9, 'BookID': bank_id, 'BookName': p['bankName'], 'TypeName': '题库',
                      'Pic': 'https://tk.learnsite.example/upload/tiku/%d.jpg' % bank_id,
                      'Price': p['price'], 'ViewNum': 0, 'W_H': 1.0, '_class': p['category']})
    if req.get('classArray'):
        wanted = [int(x) for x in re.findall(r'\d+', req.get('classArray'))]
        items = [i for i in items if _in_class(i['_class'], wanted)]
    order = req.int('randomOrder', 11)
    items.sort(key=lambda i: hashlib.md5(('%d-%d-%d' % (order, i['Package'], i['BookID'])).encode()).hexdigest())
    if u is not None and not req.get('classArray'):
        follow = u.get('followClass', [])
        items.sort(key=lambda i: 0 if _in_class(i['_class'], follow) else 1)
    for i in items:
        i['IsVipBuy'] = 0 if (u is not None and u.get('vip') and i['Price'] > 0) else 1
        del i['_class']
    size = max(req.int('pageSize', 20), 1)
    page = max(req.int('pageIndex', 1), 1)
    page_count = (len(items) + size - 1) // size
    rows = items[(page - 1) * size: page * size]
    if page == 1 and not req.get('classArray'):  # 推荐's news row (Package -3, 快讯) after its first three
        rows[3:3] = [{'Package': -3, 'list': [_bulletin(n) for n in _app_news()[:3]]}]
    return {'result': 1, 'pageCount': page_count, 'pageIndex': page, 'list': rows}


@route('/App/StatisticsHandler/Statistics.ashx', method='GetTotalStatic')
def total_static(req):
    books = data('books')
    return {'result': 1, 'totalNum': {
        'ebookCT': len([b for b in books if b['package'] in (1, 2)]),
        'videoCT': len([b for b in books if b['package'] in (4, 6)]),
        'tkCT': len(data('papers'))}}


def _plugin_file(p):
    import os
    # a plug-in a test added (plugins.py) lies where the test's upload was kept
    return p.get('path') or os.path.join(os.path.dirname(__file__), 'data', 'files', 'plugins', p['file'])


@route('/app/AppTopic/ApkPackHandle.ashx', method='GetList')
def plug_list(req):
    """The plug-ins on offer (data/plugins.json: id, name, packageName, version, file), each with
    the MD5 of its file under data/files/plugins/ and the address it is downloaded from."""
    import os
    out = []
    for p in data('plugins'):
        path = _plugin_file(p)
        if not os.path.isfile(path):
            continue
        out.append({'_Id': p['id'], '_Name': p['name'], '_PackageName': p['packageName'],
                    '_Version': p['version'], '_MD5': hashlib.md5(open(path, 'rb').read()).hexdigest(),
                    '_DownUrl': '%s/plugins/%s' % (base_url(req), p['file'])})
    return {'result': 1, 'list': out}


@route('/plugins/*')
def plug_file(req):
    from server import file_answer
    name = req.path.rsplit('/', 1)[-1]
    p = find('plugins', file=name)
    if p is None:
        return Answer('no such plug-in', 404)
    return file_answer(_plugin_file(p))
