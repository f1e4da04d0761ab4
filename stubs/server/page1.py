"""Stand-in endpoints for the "page1" part: the screens that the app's page interface (do_question,
com.alrovia.JavaBridgeCommon) opens and no native control reaches, and the page entries that call it.

  - the discover page's entries (discover_entries, added to store.py's /faxian): the classes
    (openBookClass), the live courses' page (openLiving), image and imported articles
    (openImgArticle, openImportArticle) and the link to the making page;
  - the question-bank page's entries (bank_entries, added to store.py's /yiduiyi/index.html): the banks'
    exam class (openBookClassKaoyan);
  - the live page (https://zhibo.learnsite.example/, which openLiving opens in BookWebActivity): the
    live courses (openLivingDetail, circle.py's circle_courses.json) and the authors' live shows
    (openLiveOrRecord);
  - the making page (wx /lightPages/makeBook.html, in BookWebActivity): a new book (openMyBookEdit),
    the book maker (openNewEditBooks), the works (openMyEditBooks), a new video (createNewVideo) and a
    new live show (createNewLive);
  - app/ImageTextDetail.ashx: an article of data/page1_articles.json (kind ImageText: written in the
    app; ZhuanFa: imported from a page, with its original);
  - app/LiveDetail.ashx: a live show of data/page1_lives.json; liveState 1 while it runs (start to
    end), then 2 with its recording, or 0 while the recording is not there; /live/<ebookId>.mp4 is
    the recording.
Loaded by server.py (see its docs for route, data and the conventions)."""
import html

from server import route, data, find, now, Answer

ARTICLES = 'page1_articles'
LIVES = 'page1_lives'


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


@route('/app/LiveDetail.ashx', hosts='service.learnsite.example')
def live_detail(req):
    v = find(LIVES, ebookId=req.get('ebookId'))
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
                       '<li onclick="do_question.createNewLive()">开直播</li></ul>')
