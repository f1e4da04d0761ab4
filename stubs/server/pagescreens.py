"""Stand-in endpoints: the screens that the app's page interface (do_question,
com.alrovia.JavaBridgeCommon) opens, and the page entries that call it where no native control
reaches the screen.

  - the discover page's entries (discover_entries, added to store.py's /faxian): the classes
    (openBookClass), the live courses' page (openLiving), image and imported articles
    (openImgArticle, openImportArticle) and the link to the making page;
  - the question-bank page's entries (bank_entries, added to store.py's /yiduiyi/index.html): the banks'
    exam class (openBookClassKaoyan);
  - the live page (https://zhibo.learnsite.example/, which openLiving opens in BookWebActivity): the
    live courses (openLivingDetail, circle.py's circle_courses.json) and the authors' live shows
    (openLiveOrRecord);
  - the making page (wx /lightPages/makeBook.html, in BookWebActivity): a new book (openMyBookEdit),
    the book maker (openNewEditBooks), the works (openMyEditBooks), a new video (createNewVideo), a
    new live show (createNewLive) and a new article (createNewArticle);
  - app/ImageTextDetail.ashx: an article of data/pagescreens_articles.json (kind ImageText: written in the
    app; ZhuanFa: imported from a page, with its original);
  - app/LiveDetail.ashx: a live show of data/pagescreens_lives.json, or one made in the editor (createNewLive:
    editor.py's drafts of bookType Live, open from the start); liveState 1 while it runs (start to
    end), then 2 with its recording, or 0 while the recording is not there; /live/<ebookId>.mp4 is
    the recording. AppMakerPublish_LiveRecord.ashx: whether a show is over (GetLiveVideoState) and
    its author's new title (ModifyLiveName).
  - UserAccount.ashx method=ThirdOpened: the accounts bound to a user, for the profile editor
    (openEditDataActivity, or 我的's head row).
  - App/ImageUpload.ashx method=Upload: a picture the app uploads (the signature of SignActivity, which
    signStart and the certification's agreement open), served back under /upload/image/.
Loaded by server.py (see its docs for route, data and the conventions)."""
import hashlib
import html

from server import route, data, find, now, user_by, Answer

ARTICLES = 'pagescreens_articles'
LIVES = 'pagescreens_lives'


def _user(uid):
    return find('users', userID=uid) or {}


def _js(s):
    return html.escape(str(s).replace('\\', '\\\\').replace("'", "\\'"))


def _page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>%s</title></head><body>%s</body></html>' % (html.escape(title), body))


# ---------------------------------------------------------------- page entries

def discover_entries():
    """The discover page's classes, live courses, articles and making page."""
    tops = [c for c in data('categories') if not c.get('parentId')]
    classes = ' '.join('<span onclick="do_question.openBookClass(\'%s\',\'%s\',\'%s\')">%s</span>' % (
        c['id'], _js(c['shortName']), 'https://app.learnsite.example/upload/class/%s.png' % c['id'],
        html.escape(c['shortName']) + '图书') for c in tops)
    arts = sorted(data(ARTICLES), key=lambda a: a['publishTime'], reverse=True)
    rows = ''.join('<li onclick="do_question.%s(\'%s\')"><p>%s</p><small>%s · %s · %d阅读</small></li>' % (
        'openImgArticle' if a['kind'] == 'ImageText' else 'openImportArticle', a['ebookId'], html.escape(a['name']),
        '图文' if a['kind'] == 'ImageText' else '转载', html.escape(_user(a['authorId']).get('nickName', '')), a['plays'])
        for a in arts)
    return ('<h2>分类</h2><p>%s</p><h2>直播</h2><p onclick="do_question.openLiving()">直播课堂</p>'
            '<h2>文章</h2><ul>%s</ul><h2>创作</h2><p><a href="https://wx.learnsite.example/lightPages/makeBook.html">'
            '我来创作</a></p>' % (classes, rows))


def bank_entries():
    """The question-bank page's exam classes: for each top class above the banks' categories, the
    class page (the first bank's category as the exam source)."""
    out, seen = [], set()
    for p in data('papers'):
        c = find('categories', id=p.get('category'))
        top = find('categories', id=c['parentId']) if c and c.get('parentId') else c
        if top is None or top['id'] in seen:
            continue
        seen.add(top['id'])
        out.append('<p onclick="do_question.openBookClassKaoyan(\'%s\',\'%s\',\'%s\',\'%s\')">%s分类</p>' % (
            _js(c['shortName']), top['id'], _js(top['shortName']),
            'https://app.learnsite.example/upload/class/%s.png' % top['id'], html.escape(top['shortName'])))
    return '<h2>分类</h2>%s' % ''.join(out) if out else ''


# ---------------------------------------------------------------- live page and live shows

def _live_state(v):
    stamp = now()
    if stamp <= v['end']:
        return 1
    return 2 if v.get('record') else 0


@route('/', hosts='zhibo.learnsite.example')
def live_page(req):
    """The live courses (circle_courses.json), then the authors' live shows, running ones first."""
    courses = ''.join('<li onclick="do_question.openLivingDetail(\'%s\')"><p>%s</p><small>%s · %s · %s</small></li>' % (
        c['id'], html.escape(c['name']), html.escape(c.get('speaker', '')), c['start'][:16],
        '免费' if c.get('overt') else '¥%.2f' % c.get('salePrice', 0))
        for c in sorted(data('circle_courses'), key=lambda c: c['start'], reverse=True))
    shows = sorted(data(LIVES), key=lambda v: (_live_state(v) != 1, v['start']))
    lives = ''.join('<li onclick="do_question.openLiveOrRecord(\'%s\',\'%s\')"><p>%s</p><small>%s · %s</small></li>' % (
        _js(v['liveId']), v['ebookId'], html.escape(v['name']), html.escape(_user(v['authorId']).get('nickName', '')),
        {1: '直播中', 2: '回放'}.get(_live_state(v), '回放准备中')) for v in shows)
    return _page('直播', '<h2>直播课</h2><ul>%s</ul><h2>主播直播</h2><ul>%s</ul>' % (courses, lives))


def _draft_live(tid):
    """A live show made in the editor (editor.py's editor_drafts.json, bookType Live): its room is open
    from the start, at its own stream address, under the name it was given (else the author's)."""
    d = find('editor_drafts', tempBookId=tid) if tid else None
    if d is None or d.get('bookType') != 'Live':
        return None
    u = user_by(d['uid']) or {}
    return {'ebookId': int(d['tempBookId']), 'tempBookId': d['tempBookId'], 'liveId': 'L' + d['tempBookId'],
            'name': d.get('name') or '%s发布的直播' % u.get('nickName', ''), 'authorId': u.get('userID', '0'),
            'pic': 'https://app.learnsite.example/upload/live/%s.jpg' % d['tempBookId'],
            'stream': 'rtmp://live.learnsite.example/app/%s' % d['tempBookId'], 'record': '',
            'start': d['draftTime'], 'end': '2099-12-31 23:59:59', 'duration': 0, 'plays': 0, 'good': [], 'bad': []}


def _live(ebook_id):
    return find(LIVES, ebookId=ebook_id) or _draft_live(ebook_id)


@route('/app/LiveDetail.ashx', hosts='service.learnsite.example')
def live_detail(req):
    v = _live(req.get('ebookId'))
    if v is None:
        return {'result': -2, 'msg': '该内容已被作者删除'}
    u = _user(v['authorId'])
    state = _live_state(v)
    return {'result': 1, 'Live': {'ebookId': v['ebookId'], 'tempBookId': v['tempBookId'], 'name': v['name'],
                                  'liveState': state, 'liveRecordPic': v['pic'], 'liveRecordDuration': v['duration'],
                                  'liveRecordUrl': v['stream'] if state == 1 else v['record'],
                                  'playCount': v['plays'], 'goodCount': len(v['good']), 'badCount': len(v['bad']),
                                  'publishTime': v['start'], 'author': u.get('nickName', ''),
                                  'authorHead': u.get('headPic') or '', 'authorId': int(v['authorId'])}}


_LIVE_SERVICE = '/AppMakerPublish_LiveRecord.ashx'


@route(_LIVE_SERVICE, method='GetLiveVideoState', hosts='service.learnsite.example')
def live_state(req):
    """Whether a live show (by tempBookId) is over: IsComplete 1 once it ended."""
    tid = req.get('tempBookId')
    v = next((x for x in data(LIVES) if x['tempBookId'] == tid), None) or _draft_live(tid)
    if v is None:
        return {'result': 0, 'msg': '直播不存在'}
    return {'result': 1, 'IsComplete': 0 if _live_state(v) == 1 else 1, 'Interval': 0}


@route(_LIVE_SERVICE, method='ModifyLiveName', hosts='service.learnsite.example')
def live_rename(req):
    """The author (ebookUID) renames his live show id (a show's ebookId or a new one's tempBookId)."""
    uid, lid = req.get('ebookUID', ''), req.get('id', '')
    if (req.get('token') or '').lower() != hashlib.md5(
            ('ModifyLiveName_%s_%s_YOUR_TOKEN_SALT' % (uid, lid)).encode('utf-8')).hexdigest():
        return {'result': 0, 'msg': '验证失败'}
    u = user_by(uid)
    name = (req.get('name') or '').strip()
    if u is None or not name:
        return {'result': 0, 'msg': '参数有误'}
    v = find(LIVES, ebookId=lid)
    if v is not None and v['authorId'] == u['userID']:
        v['name'] = name
        return {'result': 1}
    d = find('editor_drafts', tempBookId=lid)
    if d is not None and d.get('bookType') == 'Live' and str(d['uid']) == str(u['id']):
        d['name'] = name
        return {'result': 1}
    return {'result': 0, 'msg': '直播不存在'}


@route('/live/*.mp4', hosts='videofms.learnsite.example')
def live_record(req):
    """A live show's recording, as long as the show ran."""
    import circle
    v = next((x for x in data(LIVES) if x['record'] == 'https://videofms.learnsite.example' + req.path), None)
    if v is None:
        return Answer('not found', status=404)
    return Answer(circle._mp4(v['duration']), ctype='video/mp4')


# ---------------------------------------------------------------- articles

@route('/app/ImageTextDetail.ashx', hosts='service.learnsite.example')
def article_detail(req):
    a = find(ARTICLES, ebookId=req.get('ebookId'))
    if a is None:
        return {'result': -2, 'msg': '该内容已被作者删除'}
    u = _user(a['authorId'])
    o = a.get('original')
    import json
    return {'result': 1, 'imageText': {
        'ebookId': str(a['ebookId']), 'tempBookId': a['tempBookId'], 'name': a['name'], 'Html': a['html'],
        'playCount': a['plays'], 'goodCount': len(a['good']), 'badCount': len(a['bad']),
        'publishTime': a['publishTime'], 'author': u.get('nickName', ''), 'authorId': int(a['authorId']),
        'authorHead': u.get('headPic') or '', 'description': a['description'], 'summary': a['summary'],
        'pic': a['pic'], 'musicUrl': '', 'intro': '',
        'zhuanFaObj': json.dumps(o, ensure_ascii=False) if o else ''}}


# ---------------------------------------------------------------- the making page

@route('/lightPages/makeBook.html', hosts='wx.learnsite.example')
def make_page(req):
    return _page('创作', '<h2>出书</h2><ul><li onclick="do_question.openMyBookEdit()">我要出书</li>'
                       '<li onclick="do_question.openNewEditBooks()">出书工具</li>'
                       '<li onclick="do_question.openMyEditBooks()">我的作品</li></ul>'
                       '<h2>视频与直播</h2><ul><li onclick="do_question.createNewVideo()">拍视频</li>'
                       '<li onclick="do_question.createNewLive()">开直播</li></ul>'
                       '<h2>图文</h2><ul><li onclick="do_question.createNewArticle()">写图文</li></ul>')


# ---------------------------------------------------------------- the profile editor

@route('/app/UserHandler/UserAccount.ashx', method='ThirdOpened')
def third_bindings(req):
    """The accounts bound to a user (users.json openBindings; OpenUserType 0 QQ, 1 Weibo, 2 WeChat, as
    the profile editor shows them), his mobile and e-mail."""
    uid = req.get('UserId', '')
    if (req.get('token') or '').lower() != hashlib.md5(('ThirdOpened_%s_scxuexi' % uid).encode('utf-8')).hexdigest():
        return {'status': 0, 'msg': '验证失败'}
    u = find('users', userID=uid)
    if u is None:
        return {'status': 0, 'msg': '用户不存在'}
    bound = [str(b.get('openType')) for b in u.get('openBindings', [])]
    return {'status': 1, 'data': {'UserMobile': u.get('mobile', ''), 'UserEmail': u.get('email', ''),
                                  'thirdOpenClasses': [{'OpenUserType': t, 'IsOpen': 'true' if str(t) in bound else 'false',
                                                        'CT': str(bound.count(str(t)))} for t in (0, 1, 2)]}}


# ---------------------------------------------------------------- uploaded pictures

@route('/App/ImageUpload.ashx', method='Upload', hosts='app.learnsite.example')
def image_upload(req):
    """A picture the app uploads (the signature of SignActivity, which signStart opens): kept in memory
    (pagescreens_uploads) and served back at the address answered."""
    if not req.files:
        return {'result': 0, 'msg': '没有上传的图片'}
    name, body = next(iter(req.files.values()))
    if not body:
        return {'result': 0, 'msg': '图片是空的'}
    uploads = data('pagescreens_uploads')
    n = len(uploads) + 1
    uploads.append({'id': n, 'name': name, 'body': body, 'time': now()})
    url = 'https://app.learnsite.example/upload/image/%d.jpg' % n
    return {'result': 1, 'imageUrl': url, 'smallImageUrl': url}


@route('/upload/image/*.jpg', hosts='app.learnsite.example')
def uploaded_image(req):
    n = req.path.rsplit('/', 1)[-1][:-4]
    rec = next((u for u in data('pagescreens_uploads') if str(u['id']) == n), None)
    if rec is None:
        return Answer('not found', status=404)
    return Answer(rec['body'], ctype='image/png' if rec['body'][:4] == b'\x89PNG' else 'image/jpeg')
