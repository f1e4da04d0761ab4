"""The reader part's answers (part of the stand-in server, see server.py): the product detail with
every field ParserJson.bookDetailParser_V2 reads, and the books' files for download: an EPUB
built from the book's chapters (data/books.json), and for a book whose "file" is "pdf" a PDF with
one page and one outline entry a chapter, XOR-encrypted in the block form of the app's
com.artifex.mupdfdemo.EncryptP (the PDF reader decrypts the downloaded o.pdf that way).
The detail is read by RSAResquest.desDecrypt, which with the app's blank DES key hands the answer
on as it comes: it is sent as plain JSON."""
import hashlib
import html
import io
import os
import re
import struct
import time
import zipfile

from server import route, data, find, find_all, new_id, now, Answer, file_answer, json_answer

import core
import rsakey


def _file_kind(b):
    return 'pdf' if b.get('file') == 'pdf' else 'epub'


def _owner(user_id, b):
    return bool(user_id) and find('orders', userId=user_id, productId=b['id'], state='paid') is not None


@route('/app/GetBookDetail_Rsa_Include_LimitTime.ashx', hosts='service.learnsite.example')
def book_detail(req):
    """A product's detail (core.py's fields and the rest the parser reads: copyright, the owner's
    purchase and validity, limited-time reading). The body {"id", "userId", "user_key"} comes
    RSA-encrypted; an unknown id answers run_number 0."""
    body = rsakey.json_body(req)
    b = core._book(body.get('id') or req.get('id'))
    if b is None:
        return {'query': {'run_number': 0}}
    user_id = body.get('userId') or ''
    book = core._detail_book(b, req, user_id)
    book['book_file'] = '%s/books/%s.%s' % (core.base_url(req), b['id'], _file_kind(b))
    book.update({'isHaveBanquan': 0, 'isHaveJiaoFuBanquan': 0, 'isMoneyOpen': 1 if _owner(user_id, b) else 0,
                 'isExpired': 0, 'endTime': '', 'useYear': 0})
    return {'query': {'run_number': 1}, 'book': book}


# ---------------------------------------------------------------- EPUB

def _xhtml(title, body):
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml"><head><title>%s</title>'
            '</head><body><h2>%s</h2>%s</body></html>' % (html.escape(title), html.escape(title), body))


def _epub(b):
    chapters = b.get('chapters', [])
    out = io.BytesIO()
    z = zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED)
    z.writestr(zipfile.ZipInfo('mimetype'), 'application/epub+zip')
    z.writestr('META-INF/container.xml', '<?xml version="1.0" encoding="UTF-8"?><container version="1.0" '
               'xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" '
               'media-type="application/oebps-package+xml"/></rootfiles></container>')
    items = ''.join('<item id="c%s" href="c%s.xhtml" media-type="application/xhtml+xml"/>' % (c['id'], c['id']) for c in chapters)
    spine = ''.join('<itemref idref="c%s"/>' % c['id'] for c in chapters)
    z.writestr('OEBPS/content.opf', '<?xml version="1.0" encoding="UTF-8"?><package xmlns="http://www.idpf.org/2007/opf" '
               'version="2.0" unique-identifier="bookid"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/">'
               '<dc:title>%s</dc:title><dc:identifier id="bookid">%s</dc:identifier><dc:language>zh</dc:language></metadata>'
               '<manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>%s</manifest>'
               '<spine toc="ncx">%s</spine><guide></guide></package>' % (html.escape(b['name']), b.get('isbn') or b['id'], items, spine))
    points = ''.join('<navPoint id="n%s" playOrder="%d"><navLabel><text>%s</text></navLabel><content src="c%s.xhtml"/></navPoint>'
                     % (c['id'], i + 1, html.escape(c['title']), c['id']) for i, c in enumerate(chapters))
    z.writestr('OEBPS/toc.ncx', '<?xml version="1.0" encoding="UTF-8"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" '
               'version="2005-1"><head><meta name="dtb:uid" content="%s"/></head><docTitle><text>%s</text></docTitle>'
               '<navMap>%s</navMap></ncx>' % (b['id'], html.escape(b['name']), points))
    for c in chapters:
        z.writestr('OEBPS/c%s.xhtml' % c['id'], _xhtml(c['title'], c.get('content', '')))
    z.close()
    return out.getvalue()


# ---------------------------------------------------------------- PDF

def _pdf_text(s):
    return s.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')


def _lines(content, width=70):
    """The chapter's text (its HTML without tags) cut into lines of at most width characters."""
    words = re.sub(r'<[^>]+>', ' ', html.unescape(content)).split()
    lines, line = [], ''
    for w in words:
        if line and len(line) + 1 + len(w) > width:
            lines.append(line)
            line = w
        else:
            line = (line + ' ' + w).strip()
    return lines + ([line] if line else [])


def _pdf(b):
    """A PDF (Helvetica text, so a book made for it has Latin text): a page per chapter with its
    title and text, and an outline entry per chapter pointing at its page."""
    chapters = b.get('chapters', [])
    n = len(chapters)
    # objects: 1 catalog, 2 pages, 3 font, 4 outlines, then per chapter: page, content, outline item
    objs = {1: '<< /Type /Catalog /Pages 2 0 R /Outlines 4 0 R /PageMode /UseOutlines >>',
            2: '<< /Type /Pages /Kids [%s] /Count %d >>' % (' '.join('%d 0 R' % (5 + 3 * i) for i in range(n)), n),
            3: '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>',
            4: '<< /Type /Outlines /First %d 0 R /Last %d 0 R /Count %d >>' % (7, 7 + 3 * (n - 1), n)}
    for i, c in enumerate(chapters):
        page, cont, item = 5 + 3 * i, 6 + 3 * i, 7 + 3 * i
        text = ['BT /F1 20 Tf 72 720 Td (%s) Tj ET' % _pdf_text(c['title'])]
        y = 680
        for line in _lines(c.get('content', '')):
            text.append('BT /F1 12 Tf 72 %d Td (%s) Tj ET' % (y, _pdf_text(line)))
            y -= 18
        stream = '\n'.join(text)
        objs[page] = ('<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents %d 0 R '
                      '/Resources << /Font << /F1 3 0 R >> >> >>' % cont)
        objs[cont] = '<< /Length %d >>\nstream\n%s\nendstream' % (len(stream.encode('latin-1')), stream)
        links = ''.join([' /Prev %d 0 R' % (item - 3) if i > 0 else '', ' /Next %d 0 R' % (item + 3) if i < n - 1 else ''])
        objs[item] = '<< /Title (%s) /Parent 4 0 R /Dest [%d 0 R /Fit]%s >>' % (_pdf_text(c['title']), page, links)
    out = io.BytesIO()
    out.write(b'%PDF-1.4\n')
    offsets = {}
    for k in sorted(objs):
        offsets[k] = out.tell()
        out.write(('%d 0 obj\n%s\nendobj\n' % (k, objs[k])).encode('latin-1'))
    xref = out.tell()
    size = max(objs) + 1
    out.write(('xref\n0 %d\n0000000000 65535 f \n' % size).encode())
    for k in range(1, size):
        out.write(('%010d 00000 n \n' % offsets[k]).encode())
    out.write(('trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (size, xref)).encode())
    return out.getvalue()


def _xor_blocks(raw, block=1024 * 1024):
    """EncryptP.encryptXOR's form: blocks of up to 1 MiB, each a little-endian int length and the
    block's bytes XOR 0x9D."""
    out = io.BytesIO()
    for i in range(0, len(raw), block):
        part = raw[i:i + block]
        out.write(struct.pack('<i', len(part)))
        out.write(bytes(x ^ 0x9D for x in part))
    return out.getvalue()


@route('/books/*')
def book_file(req):
    """A book's file (the detail's book_file): <id>.epub, or <id>.pdf for a PDF book."""
    name = req.path.rstrip('/').rsplit('/', 1)[-1]
    stem, _, ext = name.rpartition('.')
    b = core._book(stem)
    if b is None or ext.lower() != _file_kind(b):
        return Answer('no such book file', 404)
    if ext.lower() == 'pdf':
        return Answer(_xor_blocks(_pdf(b)), ctype='application/pdf')
    return Answer(_epub(b), ctype='application/epub+zip')


@route('/GlobalConfig.ashx', method='GetEbookReaderSecurityDomain')
def reader_security_domains(req):
    """The domains whose links the online reader keeps in a chapter (others become their text):
    the app's own domains (server.py's WILDCARDS)."""
    import server
    return {'result': 1, 'securityDomains': [w.lstrip('*.') for w in server.WILDCARDS]}


# ---------------------------------------------------------------- notes of the online reader

_NOTE_FIELDS = ('cutOut', 'content', 'chapterStartPos', 'chapterEndPos', 'paragraphStartPos', 'paragraphEndPos',
                'wordStartPos', 'wordEndPos')


@route('/app/TalkHandler/TalkEBookPage.ashx', method='AddNotes')
def add_note(req):
    """A note (or highlight) the reader made on a book (userID, eBookID, the selection's places and
    colour): kept in data/readers_notes.json (in memory) under a new talkID."""
    if not req.get('userID') or not req.get('eBookID'):
        return {'result': 0, 'msg': '请先登录'}
    note = {'talkID': new_id('readers_notes', 'talkID'), 'userID': req.get('userID'), 'productID': req.get('eBookID'),
            'colorNo': req.int('eBookNoteColorNo'), 'chapName': req.get('eBookPageUrl', '').rsplit('/', 1)[-1],
            'talkTime1': now()}
    for f in _NOTE_FIELDS:
        note[f] = req.int(f) if f.endswith('Pos') else req.get(f, '')
    data('readers_notes').append(note)
    return {'result': 1, 'talk': {'talkID': note['talkID']}}


@route('/app/TalkHandler/TalkEBookPage.ashx', method='UpdateEbookNote2')
def update_note(req):
    """The user's (userID) note talkID changed (a new colour, its text, its places)."""
    note = next((n for n in data('readers_notes') if str(n['talkID']) == str(req.get('talkID'))
                 and str(n['userID']) == str(req.get('userID'))), None)
    if note is None:
        return {'result': -1, 'errMsg': '笔记已经不存在了'}
    note['colorNo'] = req.int('eBookNoteColorNo')
    for f in _NOTE_FIELDS:
        note[f] = req.int(f) if f.endswith('Pos') else req.get(f, '')
    return {'result': 1}


@route('/App/TalkHandler/TalkQuery.ashx', method='GetSimple', type='3')
def book_notes(req):
    """The user's (userID) notes on a book (productID), pageSize a page from pageIndex 0."""
    notes = [n for n in data('readers_notes') if str(n['userID']) == str(req.get('userID'))
             and str(n['productID']) == str(req.get('productID'))]
    size = max(1, req.int('pageSize', 10))
    index = req.int('pageIndex', 0)
    return {'result': 1, 'talks': notes[index * size:(index + 1) * size],
            'page': {'PageCount': (len(notes) + size - 1) // size, 'PageSize': size, 'RecordCount': len(notes)}}


@route('/Topper/Ajax/AppFeedback.ashx', method='SaveEBookFeedBack', hosts='www.learnsite.example')
def book_correction(req):
    """A correction sent from the reader's selection window (纠错: memberId, eBookId, feedContent, the
    selected text cutOut, the page and its address, the uploaded page picture): kept in
    data/comments.json as a talk of type 2, so that it counts under the user's 笔记评论纠错."""
    b = find('books', id=req.get('eBookId'))
    content = (req.get('feedContent') or '').strip()
    if b is None or not content or not req.get('memberId'):
        return {'Result': -1, 'errMsg': '没有这本书' if b is None else '反馈内容不能为空' if not content else '请先登录'}
    data('comments').append({'id': new_id('comments'), 'productId': b['id'], 'plat': 1, 'type': 2,
                             'userId': req.get('memberId'), 'content': content, 'time': now(), 'good': 0, 'bad': 0,
                             'cutOut': req.get('cutOut', ''), 'page': req.int('eBookPage'),
                             'pageUrl': req.get('eBookPageUrl', ''), 'images': req.get('images', '')})
    return {'Result': 1}


# ---------------------------------------------------------------- FBReader's dictionary
# DictActivity (FBReader's 词典 and 翻译 on a selected word) asks an outside dictionary service
# (openapi.baidu.com, pointed here by the hosts file) for the word q and lists data.symbols[].parts[]
# (part, means); this stand-in looks the word up in its own data/readers_dict.json.

@route('/public/2.0/translate/dict/simple', hosts='openapi.baidu.com')
def dictionary(req):
    """The word q's entry (case ignored), or data [] for a word the file lacks."""
    word = (req.get('q') or '').strip()
    entry = next((e for e in data('readers_dict') if e['word'].lower() == word.lower()), None)
    if entry is None:
        return json_answer({'errno': 0, 'from': req.get('from', 'auto'), 'to': req.get('to', 'auto'), 'data': []}, bom=False)
    return json_answer({'errno': 0, 'from': req.get('from', 'auto'), 'to': req.get('to', 'auto'),
                        'data': {'word_name': entry['word'], 'symbols': [{'parts': entry['parts']}]}}, bom=False)


# ---------------------------------------------------------------- pictures the app uploads

_UPLOADS = {}


@route('/app/CommonFileUpload.ashx')
def upload_file(req):
    """A picture the app uploads (ToolsUtil.uploadPic: the page a reader's note is made on, an
    editor's image): multipart, one file; kept in memory and served at the url answered."""
    if not req.files:
        return {'result': 0, 'errMsg': '没有上传文件'}
    name, body = next(iter(req.files.values()))
    ext = (name.rsplit('.', 1)[-1] if '.' in (name or '') else 'jpg').lower()
    key = '%d.%s' % (len(_UPLOADS) + 1, ext)
    _UPLOADS[key] = body
    url = '%s/upload/files/%s' % (core.base_url(req), key)
    # error 0 and smallUrl: the form NetUtil.uploadFile's callers read (a post's pictures)
    answer = {'result': 1, 'url': url, 'error': 0, 'smallUrl': url}
    if ext in ('mp4', '3gp'):
        # a video: its picture (the JPEG in the clip's data, as the phone's camera writes it) is its poster
        at = body.find(b'\xff\xd8\xff')
        _UPLOADS[key + '.jpg'] = body[at:] if at >= 0 else b''
        answer['videoImageUrl'] = answer['videoSmallImageUrl'] = url + '.jpg'
    return answer


@route('/upload/files/*')
def uploaded_file(req):
    body = _UPLOADS.get(req.path.rsplit('/', 1)[-1])
    if body is None:
        return Answer('no such file', 404)
    return Answer(body, ctype='image/jpeg')


# ---------------------------------------------------------------- the online reader's end page
# EpubReaderEnd loads ReadEnd.html after the last page it may show, sizes it with jQuery ($), sets its
# background (setBgStyle) and page turning (setFlipType), asks it for the comments page's address
# (getCommentListUrl, handed back through do_question.initUrl), and opens that address when a link
# holding "my_errorcorrecting_comment" is followed.

_JQUERY = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'src', 'main', 'assets', 'js', 'jquery-1.8.3.min.js')


@route('/app/js/jquery.min.js', hosts='service.learnsite.example')
def jquery(req):
    return file_answer(_JQUERY, 'text/javascript; charset=utf-8')


# The book pages' style sheets (g.learnsite.example/CssModel/ebookapp/app/): the same sheets the
# app keeps as its own copies (assets css/stylesheet.css, css/M-Art.css).
_CSS = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'src', 'main', 'assets', 'css')


@route('/CssModel/ebookapp/app/stylesheet.css')
def stylesheet(req):
    return file_answer(os.path.join(_CSS, 'stylesheet.css'), 'text/css; charset=utf-8')


@route('/CssModel/ebookapp/app/M-Art.css')
def art_stylesheet(req):
    return file_answer(os.path.join(_CSS, 'M-Art.css'), 'text/css; charset=utf-8')


@route('/app/ReadEnd.html', hosts='service.learnsite.example')
def read_end(req):
    b = find('books', id=req.get('bookId'))
    if b is None:
        return Answer('no such book', 404)
    chapters = b.get('chapters', [])
    end = '全书完' if all(c.get('free') for c in chapters) or b.get('free') else '试读结束，购买后可阅读全书'
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><script src="/app/js/jquery.min.js"></script><script>'
            'function setBgStyle(t){document.body.className="bg"+t;}'
            'function setFlipType(t){document.body.setAttribute("data-flip",t);}'
            'function getCommentListUrl(id){return location.protocol+"//"+location.host+"/app/my_errorcorrecting_comment.html?bookId="+id;}'
            '</script></head><body class="bg%s" data-flip="%s"><h3>%s</h3><p>%s</p>'
            '<p><a href="/app/my_errorcorrecting_comment.html?bookId=%s">笔记评论</a></p></body></html>'
            % (html.escape(req.get('bgColorType', '0')), html.escape(req.get('flipType', 'scroll')), html.escape(b['name']), end, b['id']))
    return Answer(page, ctype='text/html; charset=utf-8')


@route('/app/my_errorcorrecting_comment.html', hosts='service.learnsite.example')
def book_comments_page(req):
    """The book's comments, newest first."""
    items = sorted(find_all('comments', productId=req.get('bookId')), key=lambda c: c['time'], reverse=True)
    rows = ''.join('<li><b>%s</b>：%s <small>%s</small></li>' % (
        html.escape((find('users', userID=c['userId']) or {}).get('nickName', '')), html.escape(c['content']), c['time'])
        for c in items)
    return Answer('<!DOCTYPE html><html><head><meta charset="utf-8"></head><body><ul>%s</ul>%s</body></html>'
                  % (rows, '' if items else '<p>暂无评论</p>'), ctype='text/html; charset=utf-8')


# ---------------------------------------------------------------- reading history
# The reader keeps a record for each chapter read (HistoryEntity: chapter, start, end, the share of
# the chapter read) and GPSService hands them in one by one (EbookStudyRecord.ashx Method=Add);
# 更多 → 阅读历史 opens the user's records of a book as a page of the wx host.

@route('/StudyHistory/EbookStudyRecord.ashx', method='Add', hosts='applit.learnsite.example')
def add_study_record(req):
    """A chapter read (userId, bookId, chapId, chapName, startTime, endTime, useRate 0..1), signed
    with token = MD5 of "Add_<userId>_<bookId>_<chapId>_scxuexi": kept in data/readers_history.json
    (in memory); the same chapter read again from the same start replaces its record."""
    user, book, chap = req.get('userId', ''), req.get('bookId', ''), req.get('chapId', '')
    if not user or not book:
        return {'result': 0, 'msg': '参数错误'}
    sign = hashlib.md5(('Add_%s_%s_%s_scxuexi' % (user, book, chap)).encode('utf-8')).hexdigest()
    if (req.get('token') or '').lower() != sign:
        return {'result': 0, 'msg': '签名错误'}
    records = data('readers_history')
    for r in [r for r in records if (r['userId'], r['bookId'], r['chapId'], r['startTime'])
              == (user, book, chap, req.get('startTime', ''))]:
        records.remove(r)
    try:
        rate = float(req.get('useRate') or 0)
    except ValueError:
        rate = 0.0
    records.append({'id': new_id('readers_history'), 'userId': user, 'bookId': book, 'chapId': chap,
                    'chapName': req.get('chapName', ''), 'startTime': req.get('startTime', ''),
                    'endTime': req.get('endTime', ''), 'useRate': rate})
    return {'result': 1}


def _minutes(r):
    try:
        t = [time.mktime(time.strptime(r[k], '%Y-%m-%d %H:%M:%S')) for k in ('startTime', 'endTime')]
        return max(0, int(round((t[1] - t[0]) / 60)))
    except (KeyError, ValueError):
        return 0


@route('/studyrecord/ebookstudyrecord.html', hosts='wx.learnsite.example')
def study_record_page(req):
    """The reading history of a book (id) for the user the app's web view names in its user agent
    ("userID:<friend id>;"): each chapter read, newest first, when and how long, the share read,
    and the totals."""
    b = find('books', id=req.get('id'))
    m = re.search(r'userID:(\d+)', req.headers.get('User-Agent') or '')
    user = m.group(1) if m else ''
    head = '<!DOCTYPE html><html><head><meta charset="utf-8"><title>阅读历史</title></head><body>'
    if b is None:
        return Answer(head + '<p>没有这本书</p></body></html>', 404, ctype='text/html; charset=utf-8')
    if not user:
        return Answer(head + '<p>请先登录</p></body></html>', ctype='text/html; charset=utf-8')
    records = sorted((r for r in data('readers_history') if r['userId'] == user and str(r['bookId']) == str(b['id'])),
                     key=lambda r: r['startTime'], reverse=True)
    rows = ''.join('<li><b>%s</b> %s 至 %s，%d 分钟，读完 %d%%</li>' % (
        html.escape(r['chapName']), html.escape(r['startTime']), html.escape(r['endTime'][11:] or r['endTime']),
        _minutes(r), round(r['useRate'] * 100)) for r in records)
    total = ('<p>共阅读 %d 分钟，%d 章</p>' % (sum(_minutes(r) for r in records), len({r['chapId'] for r in records}))
             if records else '<p>暂无阅读记录</p>')
    return Answer('%s<h3>%s</h3>%s<ul>%s</ul></body></html>' % (head, html.escape(b['name']), total, rows),
                  ctype='text/html; charset=utf-8')


# ---------------------------------------------------------------- a book's live page
# LivingActivity (更多 → 直播 in the EPUB readers, the book page's 直播课 block) loads the live
# course's CourseUrl (core.py's GetLiveCourse, data/core_lives.json) in its web view.

@route('/live/play/*.html', hosts='wx.learnsite.example')
def book_live_page(req):
    """The live courses of a book (<bookId>.html): each with its time and whether it is on now."""
    book_id = req.path.rsplit('/', 1)[-1][:-len('.html')]
    b = find('books', id=book_id)
    stamp = now()
    rows = ''.join('<li><b>%s</b> %s 至 %s <small>%s</small></li>' % (
        html.escape(l['name']), l['start'][:16], l['end'][:16],
        '未开始' if stamp < l['start'] else ('已结束' if stamp > l['end'] else '直播中'))
        for l in find_all('core_lives', bookId=book_id))
    return Answer('<!DOCTYPE html><html><head><meta charset="utf-8"><title>直播</title></head><body><h3>%s</h3>%s</body></html>'
                  % (html.escape(b['name']) if b else '', '<ul>%s</ul>' % rows if rows else '<p>暂无直播课</p>'),
                  ctype='text/html; charset=utf-8')
