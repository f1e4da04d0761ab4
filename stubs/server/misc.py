"""Stand-in endpoints for the "misc" part (see server.py): update check, QR pictures, author
certification and its agreement.

Update check (UpdateApk.ashx?code=scebook|sctiku, on any host the app sends it to): the newest
release of that code in data/misc_releases.json (code, name, version, versionCode, lowestVersion,
memo "|"-separated lines, date). The app compares the answer's Version (and the tk app ApkCode)
with its own version, so a release equal to the app's own means "up to date". The release file
is made here (a small zip naming the package and version) and "path" carries its MD5, which the
app checks after the download. A test or a user publishes a newer release with

  POST /__stub__/release   code, version, versionCode[, memo, lowestVersion]
                           -> {"result": 1}   (in memory; GET /__stub__/reset drops it)
  POST /__stub__/release   code, version, withdraw=1 -> takes that release back

QR pictures (BookService.ashx?method=Get2DUrl&url=..., and the add-friend screen's
TwoDHandler.aspx?type=addfriend&frendid=N): the QR code (byte mode, level M) of url, or of that address.

Agreements (XieYi/A_XieYiHtml.ashx?method=GetReplace&id=N): data/misc_agreements.json.

Author certification (app/Certification/AuthorCertification.ashx), one record a user in
data/misc_certifications.json (in memory): userId, state (the app's _CerState: 1 phone checked,
2 agreement signed, 3 head taken, 4 under review, 5 passed, 6 turned down), mobile, type (0 a
person, 1 a company), license, companyName, companyCode, sign, head, name, idCard, msg. The code
of the phone step goes "by SMS" to the user's mobile (account.py: GET /__stub__/sms?mobile=M).
No one reviews the papers here, so an application stays under review (4).

Unicom SMS monthly packages (UniCom/UnicomPackage.ashx): packageList and packageProducts from
data/misc_packages.json (id, name, price a month, remark, serviceId, fullServiceId, products: book
ids of data/books.json). No SMS order is ever paid here (the gateway in plugins.py answers
unpaid), so userBuy lists no package for anyone.
"""
import hashlib
import io
import struct
import zipfile
import zlib

import account
from server import route, data, find, base_url, now, user_by, Answer

_UPDATE = '/Topper/ajax/UpdateApk.ashx'


def _latest(code):
    releases = [r for r in data('misc_releases') if r['code'] == code]
    return max(releases, key=lambda r: int(r['versionCode'])) if releases else None


def _apk(r):
    """The release file: a zip holding the package name and version it stands for."""
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w') as z:
        info = zipfile.ZipInfo('META-INF/RELEASE', date_time=(2026, 1, 1, 0, 0, 0))
        z.writestr(info, 'code=%s\nversionName=%s\nversionCode=%s\n' % (r['code'], r['version'], r['versionCode']))
    return out.getvalue()


@route(_UPDATE)
def update_check(req):
    r = _latest(req.get('code') or '')
    if r is None:
        return {'Status': '0', 'Msg': '没有该应用'}
    apk = _apk(r)
    return {'Status': '1', 'path': hashlib.md5(apk).hexdigest(),
            'Data': {'ApkCode': str(r['versionCode']), 'Version': r['version'], 'LowestVersion': r['lowestVersion'],
                     'ApkUrl': '%s/Topper/apk/%s-%s.apk' % (base_url(req), r['code'], r['version']),
                     'Memo': r['memo'], 'UpdateTime': r['date'], 'Name': r['name'],
                     'SoftSize': '%.2fKB' % (len(apk) / 1024.0)}}


@route('/Topper/apk/*')
def update_file(req):
    name = req.path.rsplit('/', 1)[-1][:-len('.apk')]
    for r in data('misc_releases'):
        if '%s-%s' % (r['code'], r['version']) == name:
            return Answer(_apk(r), ctype='application/vnd.android.package-archive')
    return Answer('no such release', 404)


@route('/__stub__/release')
def add_release(req):
    code, version, vcode = req.get('code'), req.get('version'), req.get('versionCode')
    if req.get('withdraw') == '1':
        releases = data('misc_releases')
        kept = [r for r in releases if not (r['code'] == code and r['version'] == version)]
        found = len(kept) < len(releases)
        releases[:] = kept
        return {'result': 1 if found else 0}
    if not (code and version and vcode and vcode.isdigit()):
        return {'result': 0, 'msg': 'code, version and a numeric versionCode are required'}
    old = _latest(code) or {}
    data('misc_releases').append({'code': code, 'name': old.get('name', code), 'version': version,
                                  'versionCode': int(vcode), 'lowestVersion': req.get('lowestVersion') or old.get('lowestVersion', version),
                                  'memo': req.get('memo') or '', 'date': now()[:10]})
    return {'result': 1}


# ---------------------------------------------------------------- QR pictures

# error correction level M, versions 1-10: (data codewords per block for each block, EC codewords per block)
_QR_BLOCKS = {1: ([16], 10), 2: ([28], 16), 3: ([44], 26), 4: ([32] * 2, 18), 5: ([43] * 2, 24),
              6: ([27] * 4, 16), 7: ([31] * 4, 18), 8: ([38] * 2 + [39] * 2, 22),
              9: ([36] * 3 + [37] * 2, 22), 10: ([43] * 4 + [44], 26)}
_QR_ALIGN = {2: [6, 18], 3: [6, 22], 4: [6, 26], 5: [6, 30], 6: [6, 34], 7: [6, 22, 38], 8: [6, 24, 42],
             9: [6, 26, 46], 10: [6, 28, 50]}
_EXP = [0] * 512
_LOG = [0] * 256
_x = 1
for _i in range(255):
    _EXP[_i] = _x
    _LOG[_x] = _i
    _x = (_x << 1) ^ (0x11d if _x & 0x80 else 0)
for _i in range(255, 512):
    _EXP[_i] = _EXP[_i - 255]


def _rs(data, n):
    """The n Reed-Solomon error correction codewords of data (generator roots a^0..a^(n-1))."""
    gen = [1]
    for i in range(n):
        gen = [a ^ (_EXP[_LOG[b] + i] if b else 0) for a, b in zip(gen + [0], [0] + gen)]
    rem = list(data) + [0] * n
    for i in range(len(data)):
        c = rem[i]
        if c:
            for j in range(1, n + 1):
                if gen[j]:
                    rem[i + j] ^= _EXP[_LOG[gen[j]] + _LOG[c]]
    return rem[len(data):]


def _bch(value, poly, bits):
    v = value << bits
    while v.bit_length() > bits:
        v ^= poly << (v.bit_length() - poly.bit_length())
    return (value << bits) | v


def qr_matrix(text):
    """The QR code of text (byte mode, level M, mask 0) as rows of 0/1."""
    raw = text.encode('utf-8')
    for version in range(1, 11):
        blocks, ecn = _QR_BLOCKS[version]
        if 4 + (8 if version < 10 else 16) + 8 * len(raw) <= 8 * sum(blocks):
            break
    else:
        raise ValueError('text too long for a QR picture: %d bytes' % len(raw))
    bits = '0100' + format(len(raw), '08b' if version < 10 else '016b') + ''.join(format(b, '08b') for b in raw)
    capacity = 8 * sum(blocks)
    bits += '0' * min(4, capacity - len(bits))
    bits += '0' * (-len(bits) % 8)
    words = [int(bits[i:i + 8], 2) for i in range(0, len(bits), 8)]
    words += [0xec, 0x11] * ((sum(blocks) - len(words)) // 2 + 1)
    words = words[:sum(blocks)]
    data_blocks, ec_blocks, pos = [], [], 0
    for n in blocks:
        data_blocks.append(words[pos:pos + n])
        ec_blocks.append(_rs(words[pos:pos + n], ecn))
        pos += n
    stream = [b[i] for i in range(max(blocks)) for b in data_blocks if i < len(b)]
    stream += [b[i] for i in range(ecn) for b in ec_blocks]

    size = 17 + 4 * version
    m = [[None] * size for _ in range(size)]

    def finder(r, c):
        for dr in range(-1, 8):
            for dc in range(-1, 8):
                if 0 <= r + dr < size and 0 <= c + dc < size:
                    ring = max(abs(dr - 3), abs(dc - 3))
                    m[r + dr][c + dc] = 1 if ring in (0, 1, 3) else 0
    finder(0, 0)
    finder(0, size - 7)
    finder(size - 7, 0)
    for i in range(8, size - 8):
        m[6][i] = m[i][6] = 1 - i % 2
    centers = _QR_ALIGN.get(version, [])
    for r in centers:
        for c in centers:
            if (r, c) not in ((centers[0], centers[0]), (centers[0], centers[-1]), (centers[-1], centers[0])):
                for dr in range(-2, 3):
                    for dc in range(-2, 3):
                        m[r + dr][c + dc] = 1 if max(abs(dr), abs(dc)) != 1 else 0
    fmt = _bch(0b00000, 0b10100110111, 10) ^ 0b101010000010010   # level M (00), mask 0 (000)
    fbits = [(fmt >> i) & 1 for i in range(15)]
    for i in range(15):
        # the copy around the upper left finder
        if i < 6:
            m[i][8] = fbits[i]
        elif i < 8:
            m[i + 1][8] = fbits[i]
        else:
            m[8][14 - i + (1 if i == 8 else 0)] = fbits[i]
        # the copy split between the other two finders
        if i < 8:
            m[8][size - 1 - i] = fbits[i]
        else:
            m[size - 15 + i][8] = fbits[i]
    m[size - 8][8] = 1
    if version >= 7:
        vinfo = _bch(version, 0b1111100100101, 12)
        for i in range(18):
            m[size - 11 + i % 3][i // 3] = m[i // 3][size - 11 + i % 3] = (vinfo >> i) & 1
    dbits = ''.join(format(w, '08b') for w in stream)
    k = 0
    upward = True
    col = size - 1
    while col > 0:
        if col == 6:
            col -= 1
        rows = range(size - 1, -1, -1) if upward else range(size)
        for r in rows:
            for c in (col, col - 1):
                if m[r][c] is None:
                    bit = int(dbits[k]) if k < len(dbits) else 0
                    k += 1
                    m[r][c] = bit ^ ((r + c) % 2 == 0)
        upward = not upward
        col -= 2
    return [[int(v) for v in row] for row in m]


def qr_png(text, scale=4, border=4):
    """A black-on-white PNG of text's QR code."""
    mx = qr_matrix(text)
    n = len(mx) + 2 * border
    rows = []
    for r in range(n):
        line = bytearray()
        for c in range(n):
            dark = border <= r < n - border and border <= c < n - border and mx[r - border][c - border]
            line += (b'\x00' if dark else b'\xff') * scale
        rows += [b'\x00' + bytes(line)] * scale

    def chunk(t, b):
        c = t + b
        return struct.pack('>I', len(b)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)
    w = n * scale
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, w, 8, 0, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


@route('/app/BookService.ashx', method='Get2DUrl')
def qr_picture(req):
    """URL.Get2DUrl + the address to share: the QR picture of that address."""
    url = req.get('url') or ''
    if not url:
        return Answer('url is required', 400)
    return Answer(qr_png(url), ctype='image/png')


@route('/TwoDManager/TwoDHandler.aspx')
def qr_friend(req):
    """The add-friend screen's picture (type=addfriend&frendid=N): the QR picture of that address."""
    if req.get('type') != 'addfriend' or not req.get('frendid'):
        return Answer('type=addfriend and frendid are required', 400)
    return Answer(qr_png('http://%s%s?type=addfriend&frendid=%s' % (req.host, req.path, req.get('frendid'))),
                  ctype='image/png')



# ---------------------------------------------------------------- agreements, certification

@route('/XieYi/A_XieYiHtml.ashx', method='GetReplace')
def agreement(req):
    a = find('misc_agreements', id=req.get('id'))
    if a is None:
        return {'result': 0, 'errMsg': '协议不存在'}
    return {'result': 1, 'model': {'_Id': a['id'], '_Title': a['title'], '_Content': a['content']}}


_CER = '/app/Certification/AuthorCertification.ashx'


def _cer_user(req):
    return user_by(req.get('UserId') or req.get('userID'))


def _cer(u, create=False):
    rec = find('misc_certifications', userId=u['userID'])
    if rec is None and create:
        rec = {'userId': u['userID'], 'state': 0, 'mobile': u.get('mobile', ''), 'type': 0}
        data('misc_certifications').append(rec)
    return rec


def _md5(text):
    return hashlib.md5(text.encode('utf-8')).hexdigest()


def _cer_json(rec):
    return {'_CerState': rec['state'], '_CerMobile': rec.get('mobile', ''), '_CerType': rec.get('type', 0),
            '_LicenseUrl': rec.get('license', ''), '_SignatureUrl': rec.get('sign', ''), '_HeadUrl': rec.get('head', ''),
            '_Name': rec.get('name', ''), '_IDCard': rec.get('idCard', ''), '_InfoMsg': rec.get('msg', '')}


def _id_card_ok(card):
    """An 18-character resident ID: 17 digits and the GB 11643 check character."""
    if len(card) != 18 or not card[:17].isdigit():
        return False
    weights = [7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2]
    return '10X98765432'[sum(int(c) * w for c, w in zip(card, weights)) % 11] == card[17].upper()


@route(_CER)
def certification(req):
    u = _cer_user(req)
    if u is None:
        return {'result': 0, 'errMsg': '用户不存在'}
    method = (req.get('method') or '').lower()
    rec = _cer(u)
    if method == 'querycerinfo':
        return {'result': 1, 'list': [_cer_json(rec)] if rec else []}
    if method == 'getcertifyinfo':
        if rec is None or rec['state'] != 5:
            return {'result': 0, 'errMsg': '尚未实名认证'}
        return {'result': 1, 'authorInfo': dict(_cer_json(rec), _UserMobile=rec.get('mobile', ''))}
    if method == 'getcervalidatecode':
        if (req.get('token') or '').upper() != _md5('getCerValidateCode_%s_TOKEN_SALT_PLACEHOLDER' % u['userID']).upper():
            return {'result': 0, 'errMsg': '请求无效'}
        if not u.get('mobile'):
            return {'result': 0, 'errMsg': '账号未绑定手机号'}
        account.send_code(u['mobile'], 'certify')
        return {'result': 1, 'errMsg': '验证码已发送至%s****%s' % (u['mobile'][:3], u['mobile'][-4:])}
    if method == 'nextstatewithgetvalidatecode':
        if not account.check_code(u.get('mobile'), 'certify', req.get('ValidateCode')):
            return {'result': 0, 'errMsg': '验证码错误'}
        company = req.get('CerType') == '1'
        if company and not (req.get('CompanyName') and req.get('CompanyLicenseUrl') and req.get('CompanyCreditCode')
                            and req.get('LicenseUrl')):
            return {'result': 0, 'errMsg': '请填写完整的单位信息'}
        rec = _cer(u, True)
        rec.update(state=max(rec['state'], 1), mobile=u['mobile'], type=1 if company else 0,
                   companyName=req.get('CompanyName') or '', companyCode=req.get('CompanyCreditCode') or '',
                   companyLicense=req.get('CompanyLicenseUrl') or '', license=req.get('LicenseUrl') or '')
        return {'result': 1}
    if rec is None or rec['state'] < 1:
        return {'result': 0, 'errMsg': '请先验证手机号'}
    if method == 'savesigninfo':
        if not req.get('signUrl'):
            return {'result': 0, 'errMsg': '请先签名'}
        rec.update(state=max(rec['state'], 2), sign=req.get('signUrl'))
        return {'result': 1}
    if method == 'saveheadinfo':
        if rec['state'] < 2:
            return {'result': 0, 'errMsg': '请先签署协议'}
        if not req.get('headUrl'):
            return {'result': 0, 'errMsg': '请先拍摄头像'}
        rec.update(state=max(rec['state'], 3), head=req.get('headUrl'))
        return {'result': 1}
    if method == 'saveidcardinfo':
        if rec['state'] < 3:
            return {'result': 0, 'errMsg': '请先拍摄头像'}
        if not req.get('name'):
            return {'result': 0, 'errMsg': '请填写姓名'}
        if not _id_card_ok(req.get('idCard') or ''):
            return {'result': 0, 'errMsg': '身份证号码有误'}
        rec.update(state=4, name=req.get('name'), idCard=req.get('idCard'), msg='')
        return {'result': 1}
    if method == 'recertify':
        if (req.get('token') or '').lower() != _md5('reCertify_%s_scxuexi' % u['userID']):
            return {'result': 0, 'errMsg': '请求无效'}
        data('misc_certifications').remove(rec)
        return {'result': 1}
    return {'result': 0, 'errMsg': '未知的方法'}


# ---------------------------------------------------------------- Unicom SMS packages

_PACKAGE = '/UniCom/UnicomPackage.ashx'


def _package_json(p):
    return {'Id': p['id'], 'Name': p['name'], 'Price': p['price'], 'Remark': p['remark'],
            'BuyCode': 'DG%s' % p['serviceId'], 'CancelBuyCode': 'TD%s' % p['serviceId'],
            'serviceId': p['serviceId'], 'fullServiceId': p['fullServiceId']}


@route(_PACKAGE, method='packageList')
def package_list(req):
    return {'result': 1, 'data': [_package_json(p) for p in data('misc_packages')]}


@route(_PACKAGE, method='userBuy')
def package_user_buy(req):
    if user_by(req.get('ebookUID')) is None:
        return {'result': 0, 'errMsg': '用户不存在'}
    return {'result': 1, 'data': []}


@route(_PACKAGE, method='packageProducts')
def package_products(req):
    import core
    p = find('misc_packages', id=req.get('packageId'))
    if p is None:
        return {'result': 0, 'errMsg': '套餐不存在'}
    books = [find('books', id=i) for i in p['products']]
    return {'result': 1, 'data': {'packageId': p['id'], 'productList': [
        {'BookId': b['id'], 'PlatNum': 1, 'BookName': b['name'], 'CoverUrl': b.get('cover', ''),
         'IsPackage': core._product_type(b)} for b in books if b]}}
