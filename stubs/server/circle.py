"""Stand-in endpoints for the circle part (see server.py): friends' posts ("talks") with their
comments and likes, friends and friend requests, user search, the face-to-face radar, the circles (groups) list, hot
articles, live courses and the user's tracks. Computed from the request and data/users.json,
circles.json, indep_friend_messages.json and the circle_*.json files; requests that change things
(post, comment, like, friend request, remove friend, ...) change the data in memory.

Answers have the shapes ParserJson reads: {"result": 1, ...} on success and {"result": 0,
"errMsg": "..."} on failure (getCreateGroupResult / getJsonResult / addFriendResult).
Tokens are the MD5 the app's code sends (method name, ids and the salt text written in the code).
"""
import hashlib
import math
import time

from server import route, data, find, find_all, new_id, now, user_by, log

APP = 'app.learnsite.example'
TALK_QUERY = '/app/TalkHandler/TalkQuery.ashx'
TALK_REPLY = '/app/TalkHandler/TalkReply.ashx'


def _md5(s):
    return hashlib.md5(s.encode('utf-8')).hexdigest()


def _token_ok(req, *texts, name='token'):
    sent = (req.get(name) or '').lower()
    return any(sent == _md5(t) for t in texts)


def _fail(msg):
    return {'result': 0, 'errMsg': msg}


def _user(uid):
    """A user of users.json by friend id (userID), else None."""
    if uid in (None, ''):
        return None
    return find('users', userID=uid)


GUEST = '10009'  # the id the app sends for a visitor who has not signed in


def _nick(uid):
    if str(uid) == GUEST:
        return '游客'
    u = _user(uid)
    return u.get('nickName', '') if u else ''


def _head(uid):
    u = _user(uid)
    return (u.get('headPic') or '') if u else ''


def _viewer(req, *names):
    for n in names:
        v = req.get(n)
        if v not in (None, ''):
            return str(v)
    return ''


# ---------------------------------------------------------------- talks (posts)

FEEDBACK_BASE = 900000  # talk ids of the users' feedback (core_feedback id + this)


def _feedback_talks(uid=None):
    """The feedback of data/core_feedback.json (the core part's) as talks of type 问题反馈, kept in
    circle_feedback so that replies to them stay; uid limits them to one user's."""
    kept = data('circle_feedback')
    for f in data('core_feedback'):
        if not any(t['feedbackId'] == f['id'] for t in kept):
            kept.append({'id': FEEDBACK_BASE + f['id'], 'feedbackId': f['id'], 'userId': str(f.get('userId') or GUEST),
                         'type': '问题反馈', 'content': f.get('content', ''), 'time': f.get('time', now()),
                         'device': 'android', 'address': '', 'images': [], 'likes': [], 'bad': 0, 'replies': []})
    return [t for t in kept if uid is None or t['userId'] == uid]


def _talk(tid):
    if tid in (None, ''):
        return None
    return find('circle_talks', id=tid) or next((t for t in _feedback_talks() if str(t['id']) == str(tid)), None)


def _reply_json(t, r):
    to = r.get('toUserId') or ''
    return {'Images': r.get('images', []), 'ReplyType': 1 if to else 0, 'ID': str(r['id']),
            'TalkID': str(t['id']), 'ParentID': str(r.get('parentId', 0)), 'ReplyContent': r['content'],
            'ReplyTimeString': r['time'], 'ReplyUserType': 0, 'UserID': str(r['userId']),
            'NickName': _nick(r['userId']), 'UserHead': _head(r['userId']), 'ToNickName': _nick(to) if to else ''}


def _talk_json(t, viewer, listed=3):
    likes = [str(u) for u in t.get('likes', [])]
    return {'talkID': t['id'], 'talkTarget': 0, 'talkType': t.get('type', '说说'), 'talkTime': t['time'][:16],
            'talkTime1': t['time'], 'device': t.get('device', 'android'), 'content': t.get('content', ''),
            'images': t.get('images', []), 'replies': [_reply_json(t, r) for r in t.get('replies', [])],
            'userCount': len(likes), 'userAddGood': viewer in likes,
            'userList': [{'userId': u, 'userNickName': _nick(u)} for u in likes[:listed]],
            'good': len(likes), 'bad': t.get('bad', 0), 'userID': int(t['userId']), 'nickName': _nick(t['userId']),
            'userHead': _head(t['userId']), 'productPlat': int(t.get('productPlat', 0)),
            'productID': int(t.get('productId', 0)), 'productName': t.get('productName', ''),
            'cutOut': t.get('cutOut', ''), 'page': int(t.get('page', 0)), 'Address': t.get('address', ''),
            'paperID': t.get('paperId', ''), 'questionID': t.get('questionId', ''), 'mediaUrl': t.get('mediaUrl', '')}


def _talk_page(talks, req, viewer):
    talks = sorted(talks, key=lambda t: t['time'], reverse=True)
    size = max(1, req.int('pageSize', 20))
    index = max(0, req.int('pageIndex', 0))
    page = talks[index * size:(index + 1) * size]
    listed = req.int('userListNum', 3)
    return {'result': 1, 'page': {'RecordCount': len(talks), 'PageCount': (len(talks) + size - 1) // size},
            'talks': [_talk_json(t, viewer, listed) for t in page]}


@route(TALK_QUERY, method='GetAllByParam2')
def talks_of_user(req):
    """One talk (talkID), the comments on a product (productID, platID) or a user's talks (UserID),
    newest first, a page at a time; userAddGood
    tells whether getGoodUserID likes each."""
    viewer = _viewer(req, 'getGoodUserID')
    tid = req.get('talkID')
    if tid not in (None, ''):
        t = _talk(tid)
        if t is None:
            return _fail('该动态已删除')
        return _talk_page([t], req, viewer)
    pid = req.get('productID')
    if pid not in (None, ''):
        plat = str(req.get('platID') or '1')
        return _talk_page([t for t in data('circle_talks') if str(t.get('productId')) == str(pid)
                           and str(t.get('productPlat', 1)) == plat], req, viewer)
    uid = _viewer(req, 'UserID')
    if not uid:
        return _fail('参数错误')
    return _talk_page(find_all('circle_talks', userId=uid), req, viewer)


@route(TALK_REPLY, method='AddGood')
def talk_good(req):
    """A like (赞/顶) of userID on talkID; a second like of the same user changes nothing."""
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'AddGood_%s_SALT_PLACEHOLDER' % uid):
        return _fail('验证失败')
    t = _talk(req.get('talkID'))
    if t is None:
        return _fail('该动态已删除')
    likes = t.setdefault('likes', [])
    if uid not in [str(u) for u in likes]:
        likes.append(uid)
    return {'result': 1, 'good': len(likes)}


@route(TALK_REPLY, method='AddBad')
def talk_bad(req):
    """踩, or taking back one's like: a user who likes the talk no longer does; anyone else adds a
    踩."""
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'AddBad_%s_SALT_PLACEHOLDER' % uid):
        return _fail('验证失败')
    t = _talk(req.get('talkID'))
    if t is None:
        return _fail('该动态已删除')
    likes = [str(u) for u in t.get('likes', [])]
    if uid in likes:
        likes.remove(uid)
        t['likes'] = likes
    else:
        t['bad'] = t.get('bad', 0) + 1
    return {'result': 1, 'good': len(t['likes']), 'bad': t.get('bad', 0)}


def _images(text):
    """The app's "big,small;big,small" image list."""
    out = []
    for part in (text or '').split(';'):
        if ',' in part:
            big, small = part.split(',', 1)
            out.append({'ImageUrl': big, 'SmallImageUrl': small})
    return out


def _add_reply(req, t, to_user, parent):
    uid = _viewer(req, 'userID')
    content = (req.get('content') or '').strip()
    if not content:
        return _fail('回复内容不能为空')
    if _user(uid) is None and uid != GUEST:
        return _fail('用户不存在')
    replies = t.setdefault('replies', [])
    rid = max([x['id'] for other in data('circle_talks') + _feedback_talks() for x in other.get('replies', [])] + [0]) + 1
    r = {'id': rid, 'parentId': parent,
         'userId': uid, 'toUserId': to_user, 'content': content, 'time': now(), 'images': _images(req.get('images'))}
    replies.append(r)
    return {'result': 1, 'reply': _reply_json(t, r)}


@route(TALK_REPLY, method='AddTalkReply')
def talk_reply(req):
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'AddTalkReply_%s_SALT_PLACEHOLDER' % uid, 'AddTalkReply_%s_SECRET_SALT' % uid):
        return _fail('验证失败')
    t = _talk(req.get('talkID'))
    if t is None:
        return _fail('该动态已删除')
    return _add_reply(req, t, '', 0)


@route(TALK_REPLY, method='AddReplyReply')
def reply_reply(req):
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'AddReplyReply_%s_SALT_PLACEHOLDER' % uid, 'AddReplyReply_%s_SECRET_SALT' % uid):
        return _fail('验证失败')
    rid = str(req.get('replyID') or '')
    for t in data('circle_talks') + _feedback_talks():
        for r in t.get('replies', []):
            if str(r['id']) == rid:
                return _add_reply(req, t, r['userId'], r['id'])
    return _fail('该回复已删除')


def _new_talk(uid, kind, req, **fields):
    talks = data('circle_talks')
    t = {'id': new_id('circle_talks'), 'userId': uid, 'type': kind, 'content': (req.get('content') or '').strip(),
         'time': now(), 'device': req.get('device') or 'android', 'address': req.get('strAddress') or '',
         'images': _images(req.get('images')), 'likes': [], 'bad': 0, 'replies': []}
    t.update(fields)
    talks.append(t)
    return t


@route(TALK_REPLY, method='AddTalk')
def add_talk(req):
    """A post of userID: text with pictures ("big,small;..."), or a shared link (strUrl, shown as
    the post's article)."""
    uid = _viewer(req, 'userID')
    if _user(uid) is None and uid != GUEST:
        return _fail('用户不存在')
    link = (req.get('strUrl') or '').strip()
    if not (req.get('content') or '').strip() and not link and not _images(req.get('images')):
        return _fail('内容不能为空')
    t = _new_talk(uid, '说说', req, cutOut=link, categoryId=req.get('categoryId') or '')
    return {'result': 1, 'talkID': t['id']}


@route('/app/TalkHandler/TalkProduct.ashx', method='AddComment')
def add_product_comment(req):
    """A comment of userID on a product (productPlat, productID); answers the comment as a talk."""
    uid = _viewer(req, 'userID')
    pid, plat = req.get('productID') or '', req.get('productPlat') or '1'
    if _user(uid) is None and uid != GUEST:
        return _fail('请先登录')
    if not (req.get('content') or '').strip():
        return _fail('内容不能为空')
    if not str(pid).isdigit():
        return _fail('产品不存在')
    video = find('circle_videos', ebookId=pid)
    book = find('books', id=pid)
    name = video['name'] if video else (book or {}).get('name', '')
    t = _new_talk(uid, '评论', req, productPlat=int(plat), productId=int(pid), productName=name)
    return {'result': 1, 'talk': _talk_json(t, uid)}


@route('/app/userhandler/UserInfo.ashx', method='UserHeads')
def user_heads(req):
    """A user's pictures: the head picture, then the cover of his posts page when he has one."""
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'UserHeads_%s_YOUR_TOKEN_SALT' % uid):
        return _fail('验证失败')
    u = _user(uid)
    if u is None:
        return _fail('用户不存在')
    heads = []
    if u.get('headPic'):
        heads.append(u['headPic'])
    extra = find('circle_users', userID=uid) or {}
    if extra.get('cover'):
        heads.append(extra['cover'])
    return {'result': 1, 'headPics': [{'UserID': uid, 'ID': i + 1, 'ImageUrl': h,
                                       'SmallUrl': h.replace('.jpg', '_s.jpg'), 'Sort': i} for i, h in enumerate(heads)]}


# ---------------------------------------------------------------- hot articles (热点: 爆笑, 奇闻, 测试)

_TOPICS = {'/B23F40': ('2', '爆笑'), '/1F788B': ('3', '奇闻'), '/2645BE': ('4', '测试')}


@route('/App/ArticleHandle.ashx', method='AddHot2')
def add_hot(req):
    """An article sent to a topic (articleType): text, or pictures / videos / audio sent as JSON
    arrays of uploaded URLs. It waits for review (state 0) before the topic page shows it."""
    import json
    uid = _viewer(req, 'UserId')
    kind = req.get('articleType') or ''
    if (req.get('token') or '') != _md5('%s|%s|SALT_PLACEHOLDER' % (kind, uid)).upper():
        return _fail('验证失败')
    if kind not in ('0', '2', '3', '4'):
        return _fail('文章类型错误')
    title = (req.get('title') or '').strip()
    media = {}
    for name in ('hotImage', 'hotVideo', 'hotAudio'):
        try:
            media[name] = json.loads(req.get(name) or '[]')
        except ValueError:
            return _fail('参数错误')
    text = (req.get('text') or '').strip()
    if not title:
        return _fail('标题不能为空')
    if not text and not any(media.values()):
        return _fail('内容不能为空')
    hot = data('circle_hot')
    rec = {'id': new_id('circle_hot'), 'articleType': kind, 'title': title, 'text': text, 'userId': uid,
           'time': now(), 'state': 0, 'images': media['hotImage'], 'videos': media['hotVideo'],
           'audios': media['hotAudio'], 'tempClass': req.get('tempClass', ''), 'device': req.get('device', '')}
    hot.append(rec)
    log('hot article %s (%s) waits for review' % (rec['id'], title))
    return {'result': 1, 'id': rec['id']}


@route('/App/ArticleHandle.ashx', method='AddHotFromFile')
def add_hot_file(req):
    """A 图文 article sent to a topic (articleType) as the page the app built (file.html) with its
    cover (image.jpg); its text is the page's body. It waits for review as AddHot2's do."""
    import html
    import re
    uid, kind, title = _viewer(req, 'userId'), req.get('articleType') or '', (req.get('title') or '').strip()
    page = next((body for name, (fname, body) in req.files.items() if name.endswith('.html')), None)
    if _user(uid) is None and uid != GUEST:
        return _fail('用户不存在')
    if kind not in ('0', '2', '3', '4'):
        return _fail('文章类型错误')
    if not title:
        return _fail('标题不能为空')
    if page is None:
        return _fail('内容不能为空')
    body = re.sub(r'(?s)<(script|style|title)[^>]*>.*?</\1>', '', page.decode('utf-8', 'replace'))
    text = html.unescape(re.sub(r'\s+', ' ', re.sub(r'<[^>]+>', ' ', body))).strip()
    rec = {'id': new_id('circle_hot'), 'articleType': kind, 'title': title, 'text': text, 'userId': uid,
           'time': now(), 'state': 0, 'images': [], 'videos': [], 'audios': [], 'device': req.get('device', ''),
           'cover': 'image.jpg' in req.files}
    data('circle_hot').append(rec)
    log('hot article %s (%s) waits for review' % (rec['id'], title))
    return {'result': 1, 'id': rec['id']}


@route(TALK_QUERY, method='GetQuestion')
def talk_question(req):
    """The question a post asks about (paperID, questionID of data/papers.json), as the question
    page reads it."""
    paper = find('papers', id=req.get('paperID'))
    q = next((q for q in (paper or {}).get('questions', []) if str(q['id']) == str(req.get('questionID'))), None)
    if q is None:
        return _fail('试题不存在')
    options = [{'Code': o.split('.', 1)[0].strip(), 'Answer': o.split('.', 1)[-1].strip()} for o in q.get('options', [])]
    return {'result': 1, 'paper': paper['name'], 'questions': [{
        'QuestionContent': q['stem'], 'StandardAnswer': q.get('answer', ''), 'QuestionAnalysis': q.get('analysis', ''),
        'IsFeedback': False, 'HasSelectAnswer': bool(options), 'SelectAnswer': options}]}


def _topic_page(req):
    import html
    kind, name = {k.lower(): v for k, v in _TOPICS.items()}[req.path.lower()]
    items = [h for h in data('circle_hot') if str(h.get('articleType')) == kind and h.get('state') == 1]
    items.sort(key=lambda h: h['time'], reverse=True)
    rows = ''.join('<li><h3>%s</h3><p>%s</p><small>%s · %s</small></li>' % (
        html.escape(h['title']), html.escape(h.get('text', '')), html.escape(_nick(h['userId'])), h['time'][:10])
        for h in items) or '<li>还没有文章</li>'
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body><h2>%s</h2>'
            '<ul>%s</ul></body></html>' % (name, name, rows))


for _path in _TOPICS:
    route(_path, hosts='learnsite.example')(_topic_page)


def discover_entries():
    """The circle's part of the discover page (/faxian, store.py): the hot posts (most liked and
    commented first; a post on a product only when it asks about a bank's question), the circles entry, the video articles and the hot-article topics; posts,
    circles and videos open through the page's app interface (do_question), topics as links."""
    import html
    talks = [t for t in data('circle_talks') if t.get('productId') in (None, '', 0) or t.get('questionId')]
    talks.sort(key=lambda t: (len(t.get('likes', [])) + len(t.get('replies', [])), t['time']), reverse=True)
    posts = ''.join('<li onclick="do_question.openSpeekDetail(\'%s\')"><p>%s</p><small>%s · %d赞 · %d评论</small></li>' % (
        t['id'], html.escape(t.get('content', '')), html.escape(_nick(t['userId'])), len(t.get('likes', [])),
        len(t.get('replies', []))) for t in talks[:5])
    videos = ''.join('<li onclick="do_question.openVideoArticle(\'%s\')"><p>%s</p><small>%s · %d分钟</small></li>' % (
        v['ebookId'], html.escape(v['name']), html.escape(_nick(v['authorId'])), v.get('duration', 0) // 60)
        for v in sorted(data('circle_videos'), key=lambda v: v['publishTime'], reverse=True))
    topics = ''.join('<a href="%s">%s</a> ' % (path, name) for path, (kind, name) in _TOPICS.items())
    return ('<h2>热门动态</h2><ul>%s</ul><h2>学友群</h2><p onclick="do_question.openGroup()">全部学友群</p>'
            '<h2>视频</h2><ul>%s</ul><h2>热点</h2><p>%s</p>' % (posts, videos, topics))


# ---------------------------------------------------------------- live courses (zhibo)

def _course(cid):
    return find('circle_courses', id=cid) if str(cid or '').isdigit() else None


def _ms(stamp):
    return '/Date(%d)/' % int(time.mktime(time.strptime(stamp, '%Y-%m-%d %H:%M:%S')) * 1000)


def _live_status(start, end):
    """1 not started, 2 live now, 3 over (the app's Status)."""
    stamp = now()
    return 1 if stamp < start else (2 if stamp <= end else 3)


def _rights_key(cid, uid):
    return _md5('LiveCheckRightKey_%s_%s' % (cid, uid))


def _key_user(cid, key):
    """The user whose rights key for course cid is key ('' for none)."""
    for u in data('users'):
        if _rights_key(cid, u['userID']) == key:
            return u['userID']
    return ''


def live_search_items(words):
    """The live courses whose name holds every word, as the search lists them (objectType zhibo)."""
    return [{'objectType': 'zhibo', 'objectId': str(c['id']), 'objectName': c['name'],
             'objectImage': c.get('cover', ''), 'price': c.get('salePrice', 0), 'buyNum': c.get('views', 0)}
            for c in data('circle_courses') if words and all(w in c['name'] for w in words)]


@route('/app/CourseService.ashx', hosts='zhibo.learnsite.example', Action='GetCourseDetail')
def course_detail(req):
    c = _course(req.get('id'))
    if c is None:
        return {'Result': 0, 'Data': '直播不存在'}
    uid = _viewer(req, 'UserId')
    u = _user(uid) or {}
    return {'Result': 1, 'isRight': 1 if uid in c.get('buyers', []) else 0,
            'isZhubo': 1 if uid in c.get('hosts', []) else 0, 'isGuest': 1 if uid in c.get('guests', []) else 0,
            'isSignUp': 1 if uid in c.get('signUps', []) else 0, 'totalCountJoinUp': len(c.get('signUps', [])),
            'totalCount': c.get('views', 0), 'vipBuyPrice': c.get('vipPrice', 0),
            'isVip': 1 if u.get('vip') else 0, 'vipEndTime': _ms('2099-12-31 00:00:00') if u.get('vip') else '',
            'Data': {'Id': c['id'], 'Name': c['name'], 'CoverUrl': c.get('cover', ''), 'Description': c.get('description', ''),
                     'OwenrPublisher': c.get('publisher', ''), 'Speaker': c.get('speaker', ''),
                     'Status': _live_status(c['start'], c['end']), 'SalePrice': c.get('salePrice', 0),
                     'Price': c.get('price', 0), 'IsOvert': c.get('overt', 0), 'StartTime': _ms(c['start']),
                     'LiveCourseType': c.get('type', 'single')}}


@route('/app/CourseService.ashx', hosts='zhibo.learnsite.example', Action='AddViewNum')
def course_view(req):
    c = _course(req.get('id'))
    if c is None:
        return {'Result': 0, 'Data': '直播不存在'}
    c['views'] = c.get('views', 0) + 1
    return {'Result': 1, 'Data': c['views']}


@route('/CssModel/100eshu/app/GetLiveInfoFormat.css')
def live_info_css(req):
    """The style sheet of a live course's introduction (LivingDetailActivity's page)."""
    import os
    from server import file_answer
    return file_answer(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'files', 'circle',
                                    'GetLiveInfoFormat.css'), 'text/css; charset=utf-8')


@route('/app/CourseService.ashx', hosts='zhibo.learnsite.example', Action='GetLiveCoursePlanExt')
def course_plans(req):
    c = _course(req.get('mainId'))
    if c is None:
        return {'result': 0, 'errMsg': '直播不存在'}
    plans = [{'Id': p['id'], 'Name': p['name'],
              'Play': [{'Id': x['id'], 'Name': x['name'], 'StartDateTime': x['start'][:16],
                        'Status': _live_status(x['start'], x['end']), 'Speaker': x.get('speaker', ''),
                        'IsFreePlay': bool(x.get('freePlay'))} for x in p.get('plays', [])]}
             for p in c.get('plans', [])]
    return {'result': 1, 'liveCoursePlanList': plans}


@route('/handle/LiveCourseService.ashx', hosts='wx.learnsite.example', action='getLiveCheckRightKey')
def course_rights_key(req):
    """The key that stands for the user in the rights check (plain text); none for a visitor."""
    uid = _viewer(req, 'userId')
    if _course(req.get('id')) is None or _user(uid) is None:
        return ''
    return _rights_key(req.get('id'), uid)


@route('/app/CourseService.ashx', hosts='zhibo.learnsite.example', Action='CheckUserRight')
def course_right(req):
    """Result 1 when the key's user has bought the course, -1 when not; with method=signUp it signs
    the user up for a free course (Result -2: already signed up)."""
    c = _course(req.get('id'))
    if c is None:
        return {'Result': 0, 'Data': '直播不存在'}
    uid = _key_user(c['id'], req.get('euserid') or '') or _viewer(req, 'userid')
    if _user(uid) is None:
        return {'Result': 0, 'Data': '请先登录'}
    if (req.get('method') or '').lower() == 'signup':
        if not c.get('overt'):
            return {'Result': 0, 'Data': '该直播需要购买'}
        if uid in c['signUps']:
            return {'Result': -2, 'Data': '已报名'}
        c['signUps'].append(uid)
        return {'Result': 1, 'Data': '报名成功'}
    return {'Result': 1 if uid in c.get('buyers', []) else -1}


@route('/handle/LiveCourseService.ashx', hosts='wx.learnsite.example', action='checkedZhiboCodeExt')
def course_code(req):
    c = _course(req.get('liveCourseId'))
    code = (req.get('code') or '').strip()
    rec = next((x for x in (c or {}).get('codes', []) if x['code'] == code), None)
    if rec is None:
        return {'result': 0, 'error': '直播码不存在'}
    if rec.get('usedBy'):
        return {'result': 0, 'error': '直播码已使用'}
    return {'result': 1, 'price': rec['price']}


@route('/handle/LiveCourseService.ashx', hosts='wx.learnsite.example', action='createLiveCourseOrderInfo')
def course_order(req):
    """An unpaid order for the course (orders.json, payType "live"). Live codes pay part of the
    price; when they pay all of it the course is the user's at once (isZhiboCodePay)."""
    c = _course(req.get('liveCourseId'))
    uid = _viewer(req, 'userId')
    if c is None:
        return {'result': 0, 'errMsg': '直播不存在'}
    if _user(uid) is None:
        return {'result': 0, 'errMsg': '请先登录'}
    if uid in c.get('buyers', []):
        return {'result': 0, 'errMsg': '您已购买该直播'}
    price = c.get('salePrice', 0)
    used = []
    for code in [x for x in (req.get('zhiboCode') or '').split(',') if x]:
        rec = next((x for x in c.get('codes', []) if x['code'] == code and not x.get('usedBy')), None)
        if rec is None:
            return {'result': 0, 'errMsg': '直播码 %s 不可用' % code}
        used.append(rec)
        price -= rec['price']
    price = round(max(price, 0), 2)
    order_no = 'L%s%s%03d' % (c['id'], time.strftime('%Y%m%d%H%M%S'), new_id('orders') % 1000)
    paid = price == 0
    data('orders').append({'id': new_id('orders'), 'orderNo': order_no, 'payType': 'live', 'productId': c['id'],
                           'name': c['name'], 'price': price, 'userId': uid, 'state': 'paid' if paid else 'unpaid',
                           'time': now()})
    if paid:
        for rec in used:
            rec['usedBy'] = uid
        c['buyers'].append(uid)
    return {'result': 1, 'orderNo': order_no, 'payCenterBusinessCode': 'LIVE', 'isZhiboCodePay': paid,
            'payCenterToken': _md5('PayCenter_%s_%s' % (order_no, uid))}


@route('/PayCenter/PayModel/WapAliPay/RedirectWapAliPay.aspx', hosts='user.learnsite.example')
def live_alipay_page(req):
    """The pay center's Alipay page for an order: it shows the order and leaves it unpaid (the
    stand-in takes no payment; the app's call_back_url with result=success never comes)."""
    import html
    order = next((o for o in data('orders') if str(o.get('orderNo')) == str(req.get('orderNo'))), None)
    if order is None:
        return '<!DOCTYPE html><html><head><meta charset="utf-8"></head><body><p>订单不存在</p></body></html>'
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>支付宝支付</title></head><body>'
            '<h3>%s</h3><p>订单号：%s</p><p>金额：¥%.2f</p><p>%s</p></body></html>'
            % (html.escape(order.get('name', '')), html.escape(order['orderNo']), order.get('price', 0),
               '已支付' if order.get('state') == 'paid' else '未支付'))


# ---------------------------------------------------------------- video articles

def _mp4(seconds):
    """An MP4 file as its header states it: the file type box and a movie box whose movie header
    gives the length (time scale 1000); no track holds a picture."""
    import struct
    box = lambda kind, body: struct.pack('>I', 8 + len(body)) + kind + body
    matrix = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    mvhd = struct.pack('>IIIII', 0, 0, 0, 1000, int(seconds * 1000)) + struct.pack('>IH', 0x10000, 0x100) \
        + b'\0' * 10 + matrix + b'\0' * 24 + struct.pack('>I', 1)
    return box(b'ftyp', b'isom' + struct.pack('>I', 512) + b'isomiso2mp41') + box(b'moov', box(b'mvhd', mvhd))


@route('/video/*.mp4', hosts='videofms.learnsite.example')
def video_file(req):
    """The video of a video article (circle_videos.json videoUrl), as long as its record says."""
    url = 'https://videofms.learnsite.example' + req.path
    from server import Answer
    v = next((x for x in data('circle_videos') if x['videoUrl'] == url), None)
    if v is None:
        return Answer('not found', status=404)
    return Answer(_mp4(v.get('duration', 0)), ctype='video/mp4')


@route('/app/VideoDetail.ashx', hosts='service.learnsite.example')
def video_detail(req):
    v = find('circle_videos', ebookId=req.get('ebookId'))
    if v is None:
        return {'result': -2, 'msg': '该内容已被作者删除'}
    return {'result': 1, 'video': {'ebookId': str(v['ebookId']), 'name': v['name'], 'videoPic': v['videoPic'],
                                   'videoDuration': v.get('duration', 0), 'videoUrl': v['videoUrl'],
                                   'playCount': v.get('plays', 0), 'goodCount': len(v.get('good', [])),
                                   'badCount': len(v.get('bad', [])), 'publishTime': v['publishTime'],
                                   'author': _nick(v['authorId']), 'authorId': int(v['authorId']),
                                   'authorHead': _head(v['authorId']), 'description': v.get('description', ''),
                                   'pic': v['videoPic'], 'musicUrl': v.get('musicUrl', '')}}


@route('/app/UserFocusHandler/A_UserFocus.ashx', method='IsMeFocus')
def is_focus(req):
    """Whether userId follows focusUserId (circle_users.json: follows)."""
    me = find('circle_users', userID=_viewer(req, 'userId')) or {}
    return {'result': 1, 'isFocus': 1 if str(req.get('focusUserId')) in me.get('follows', []) else 0}


@route('/app/UserGoodBadHandler/A_UserGoodBad.ashx', method='GetGoodBadDo')
def good_bad_state(req):
    """The reader's 赞/踩 of a video article (circle_videos.json good / bad lists), an article or a live show
    (pagescreens.py's pagescreens_articles.json, pagescreens_lives.json)."""
    v = find('circle_videos', ebookId=req.get('ObjectId')) or find('pagescreens_articles', ebookId=req.get('ObjectId')) \
        or find('pagescreens_lives', ebookId=req.get('ObjectId'))
    uid = _viewer(req, 'userId')
    if v is None:
        return _fail('内容不存在')
    return {'result': 1, 'good': 1 if uid and uid in v.get('good', []) else 0,
            'bad': 1 if uid and uid in v.get('bad', []) else 0}


# ---------------------------------------------------------------- gifts, the author's shop, recommendations

def _gift_json(g):
    pic = 'https://service.learnsite.example/upload/gift/%s.png' % g['Id']
    return {'Id': g['Id'], 'Name': g['Name'], 'Quantifier': g['Quantifier'], 'Price': g['Price'], 'ThumbImg': pic,
            'Img': pic, 'CategoryId': g['CategoryId'], 'IsCanConfigAnimate': 1, 'AnimateType': g['AnimateType'],
            'OrderId': g['OrderId'], 'TimeLen': g['TimeLen']}


@route('/BookGift/Gift.ashx', hosts='service.learnsite.example', method='GetGiftCategory')
def gift_categories(req):
    gifts = data('circle_gifts')
    return {'result': 1, 'list': [dict(c, GiftCount=sum(1 for g in gifts['gifts'] if g['CategoryId'] == c['Id']))
                                  for c in gifts['categories']]}


@route('/BookGift/Gift.ashx', hosts='service.learnsite.example', method='GetGifts')
def gifts_of_category(req):
    gifts = [g for g in data('circle_gifts')['gifts'] if str(g['CategoryId']) == str(req.get('categoryId'))]
    return {'result': 1, 'gifts': [_gift_json(g) for g in sorted(gifts, key=lambda g: g['OrderId'])]}


@route('/BookGift/Gift.ashx', hosts='service.learnsite.example', method='GetEbookGifts')
def gifts_received(req):
    """The gifts readers gave to an article, newest first."""
    store = data('circle_gifts')
    got = sorted([r for r in store['received'] if str(r['ebookId']) == str(req.get('ebookId'))],
                 key=lambda r: r['time'], reverse=True)[:max(1, req.int('pageSize', 20))]
    by_id = {g['Id']: g for g in store['gifts']}
    return {'result': 1, 'recordCount': len(got),
            'receiveGifts': [{'giftSender': {'UserID': r['userId'], 'NickName': _nick(r['userId']),
                                             'UserHead': _head(r['userId'])},
                              'sendOpenNickName': '', 'sendOpenHeadPic': '', 'ebookGift': _gift_json(by_id[r['giftId']])}
                             for r in got if r['giftId'] in by_id]}


@route('/app/ZhishiShopHandler/ZhiShiShop.ashx', method='GetSingleShopFirstPage')
def author_shop(req):
    """An author's knowledge shop: his name, head picture and about text."""
    uid = _viewer(req, 'shopUserId')
    u = _user(uid)
    if u is None:
        return _fail('店铺不存在')
    extra = find('circle_users', userID=uid) or {}
    return {'result': 1, 'basicInfo': {'_UserId': int(uid), '_LogoUrl': u.get('headPic', ''),
                                       '_ShopName': u.get('nickName', ''), '_Intro': extra.get('aboutMe', '')}}


@route('/app/ConfigImageTextEbook.ashx', hosts='service.learnsite.example')
def recommended_videos(req):
    """Other video articles to read next (the one being read left out), a page at a time."""
    others = [v for v in data('circle_videos') if str(v['ebookId']) != str(req.get('id'))]
    size = max(1, req.int('PageSize', 30))
    index = max(1, req.int('PageIndex', 1))
    page = others[(index - 1) * size:index * size]
    return {'result': 1, 'data': [{'ebookId': str(v['ebookId']), 'name': v['name'], 'publishTime': v['publishTime'],
                                   'bookType': 'video', 'imageUrls': v['videoPic'], 'videoUrl': v['videoUrl'],
                                   'videoPic': v['videoPic'], 'viewRight': 'free', 'readCount': v.get('plays', 0),
                                   'videoDuration': str(v.get('duration', 0)), 'author': _nick(v['authorId']),
                                   'authorId': int(v['authorId']), 'authorHeadPic': _head(v['authorId']),
                                   'isPackage': 0, 'makeTool': 'AppMakerPlat', 'platNum': 1} for v in page]}


# ---------------------------------------------------------------- friends, friend requests, search

_ZODIAC = [((1, 20), '水瓶座'), ((2, 19), '双鱼座'), ((3, 21), '白羊座'), ((4, 20), '金牛座'), ((5, 21), '双子座'),
           ((6, 22), '巨蟹座'), ((7, 23), '狮子座'), ((8, 23), '处女座'), ((9, 23), '天秤座'), ((10, 24), '天蝎座'),
           ((11, 23), '射手座'), ((12, 22), '摩羯座')]


def _zodiac(birthday):
    if len(birthday or '') != 10:
        return ''
    md = (int(birthday[5:7]), int(birthday[8:10]))
    name = '摩羯座'
    for start, z in _ZODIAC:
        if md >= start:
            name = z
    return name


def _age(birthday):
    if len(birthday or '') != 10:
        return 0
    y, md = int(now()[:4]), now()[5:10]
    return y - int(birthday[:4]) - (1 if md < birthday[5:10] else 0)


def _sex(u):
    return {'男': 1, '女': 2}.get(u.get('sex', ''), 0)


def _meters(req, extra):
    """Metres between the position the request sends and the user's last known one; -1 when
    either is unknown."""
    try:
        lat1, lon1 = float(req.get('latitude')), float(req.get('longitude'))
        lat2, lon2 = float(extra['latitude']), float(extra['longitude'])
    except (TypeError, ValueError, KeyError):
        return -1
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return int(6371000 * 2 * math.asin(math.sqrt(a)))


def _distance_text(m):
    if m < 0:
        return ''
    return '%dm' % m if m < 1000 else '%.1fkm' % (m / 1000.0)


def _user_base(u, req):
    """The user fields the friend parsers read (sex, age and meter as the parsers take them)."""
    extra = find('circle_users', userID=u['userID']) or {}
    m = _meters(req, extra)
    login = extra.get('loginTime', u.get('lastLogin', '')) or ''
    return {'userID': str(u['userID']), 'nickName': u.get('nickName', ''), 'headUrl': u.get('headPic', ''),
            'sign': u.get('sign', ''), 'sex': str(_sex(u)), 'online': int(extra.get('online', 0)),
            'age': str(_age(u.get('birthday'))), 'zodiac': _zodiac(u.get('birthday')),
            'distance': _distance_text(m), 'meter': max(m, 0), 'loginTime': login, 'loginTimeString': login[:16],
            'longitude': str(extra.get('longitude', '0')), 'latitude': str(extra.get('latitude', '0')),
            'nearby': extra.get('nearby', '')}


def _friend_store():
    """circle_friends.json, with the requests agreed in the friend messages (indep_friend_messages,
    handleType 1) joined as friends on both sides once."""
    store = data('circle_friends')
    for m in data('indep_friend_messages'):
        if m.get('handleType') == 1 and m['messageID'] not in store['synced']:
            store['synced'].append(m['messageID'])
            _make_friends(store, str(m['fromUserID']), str(m['toUserID']))
    return store


def _make_friends(store, a, b):
    for x, y in ((a, b), (b, a)):
        if not any(p['userID'] == x and p['friendID'] == y for p in store['pairs']):
            store['pairs'].append({'userID': x, 'friendID': y, 'groupID': 0, 'remark': '', 'black': False})


def _pairs_of(uid):
    return [p for p in _friend_store()['pairs'] if p['userID'] == uid]


@route('/app/FriendHandler/Friend.ashx', method='GetFriends')
def friends(req):
    uid = _viewer(req, 'userID')
    # each screen that asks signs with its own salt
    salts = ('_TOKEN_SALT', '_YOUR_API_SALT', '_API_SALT', '_scxuexi', '_YOUR_TOKEN_SALT', '')
    if not _token_ok(req, *('GetFriends_%s%s' % (uid, salt) for salt in salts)):
        return _fail('验证失败')
    if _user(uid) is None:
        return _fail('用户不存在')
    out = []
    for p in _pairs_of(uid):
        f = _user(p['friendID'])
        if f is not None:
            out.append(dict(_user_base(f, req), groupID=str(-1 if p.get('black') else p.get('groupID', 0)),
                            remark=p.get('remark', '')))
    return {'result': 1, 'friends': out}


@route('/app/FriendHandler/Friend.ashx', method='RemoveFriend')
def remove_friend(req):
    """userID and friendID are friends no more, on both sides."""
    uid, fid = _viewer(req, 'userID'), _viewer(req, 'friendID')
    if not _token_ok(req, 'RemoveFriend_%s_%s_YOUR_TOKEN_SALT' % (uid, fid)):
        return _fail('验证失败')
    store = _friend_store()
    gone = [p for p in store['pairs'] if {p['userID'], p['friendID']} == {uid, fid}]
    if not gone:
        return _fail('对方不是你的好友')
    store['pairs'][:] = [p for p in store['pairs'] if p not in gone]
    return {'result': 1}


@route('/app/FriendHandler/Friend.ashx', method='ReportFriend')
def report_friend(req):
    """A report of userID on friendID with its reason (reportType 0-4, the report screen's rows)
    and the user's words; kept for the service staff (circle_reports)."""
    uid, fid = _viewer(req, 'userID'), _viewer(req, 'friendID')
    if not _token_ok(req, 'ReportFriend_%s_%s' % (uid, fid)):
        return _fail('验证失败')
    if _user(uid) is None or _user(fid) is None:
        return _fail('用户不存在')
    if req.get('reportType') not in ('0', '1', '2', '3', '4'):
        return _fail('举报类型错误')
    data('circle_reports').append({'userID': uid, 'friendID': fid, 'reportType': int(req.get('reportType')),
                                   'content': req.get('content') or '', 'time': now()})
    return {'result': 1}


@route('/app/FriendHandler/FriendGroup.ashx', method='GetList')
def friend_groups(req):
    uid = _viewer(req, 'userID')
    if _user(uid) is None:
        return _fail('用户不存在')
    # every user's list starts with the two built-in groups, which the group screen does not let be edited
    groups = [{'groupID': 0, 'groupName': '我的好友'}, {'groupID': -1, 'groupName': '黑名单'}] + \
        [g for g in _friend_store()['groups'] if g['userID'] == uid]
    return {'result': 1, 'groups': [{'groupID': str(g['groupID']), 'groupName': g['groupName'], 'userID': uid}
                                    for g in groups]}


def _group_change(req, token, gid=None):
    """Checks a new group name of userID (groupName) and answers the user's groups after fn."""
    uid, name = _viewer(req, 'userID'), (req.get('groupName') or '').strip()
    if not _token_ok(req, token % uid):
        return None, _fail('验证失败')
    if not name:
        return None, _fail('分组名不能为空')
    groups = _friend_store()['groups']
    if name in ('我的好友', '黑名单') or any(g['userID'] == uid and g['groupName'] == name and str(g['groupID']) != str(gid)
                                          for g in groups):
        return None, _fail('分组名已存在')
    return (uid, name, groups), None


@route('/app/FriendHandler/FriendGroup.ashx', method='CreateGroup')
def create_group(req):
    ok, err = _group_change(req, 'CreateGroup_%s_scxuexi')
    if err:
        return err
    uid, name, groups = ok
    groups.append({'groupID': max([g['groupID'] for g in groups] + [0]) + 1, 'groupName': name, 'userID': uid})
    return friend_groups(req)


@route('/app/FriendHandler/FriendGroup.ashx', method='RenameGroup')
def rename_group(req):
    gid = req.get('groupID') or ''
    uid = _viewer(req, 'userID')
    ok, err = _group_change(req, 'RenameGroup_%%s_%s_scxuexi' % gid, gid)
    if err:
        return err
    g = next((g for g in ok[2] if g['userID'] == uid and str(g['groupID']) == gid), None)
    if g is None:
        return _fail('分组不存在')
    g['groupName'] = ok[1]
    return friend_groups(req)


@route('/app/userhandler/UserInfo.ashx', method='GetDetails')
def user_details(req):
    fid = _viewer(req, 'friendID')
    f = _user(fid)
    if f is None:
        return _fail('用户不存在')
    extra = find('circle_users', userID=fid) or {}
    base = _user_base(f, req)
    pics = [i['ImageUrl'] for t in sorted(find_all('circle_talks', userId=fid), key=lambda t: t['time'], reverse=True)
            for i in t.get('images', [])][:4]
    return {'result': 1, 'userDetails': {
        'userID': fid, 'nickName': base['nickName'], 'headUrl': base['headUrl'], 'sign': base['sign'],
        'sex': _sex(f), 'age': _age(f.get('birthday')), 'zodiac': base['zodiac'], 'distance': base['distance'],
        'loginTime': base['loginTime'], 'nearby': base['nearby'], 'oftenPlace': extra.get('oftenPlace', extra.get('nearby', '')),
        'scAge': max(0, int(now()[:4]) - int((f.get('registered') or now())[:4])), 'loveState': 0,
        'job': extra.get('job', ''), 'hometown': extra.get('hometown', ''), 'likeBook': '', 'likeMovie': '',
        'likeMusic': '', 'likeHobbies': '', 'completPercent': '60%', 'birthday': f.get('birthday', ''),
        'aboutMe': extra.get('aboutMe', ''), 'friendImgList': pics}}


@route('/app/UserHandler/UserEdit.ashx', method='UpdateInfo')
def update_info(req):
    """The profile editor's save: the user's name, 个性签名, sex (1 男, 2 女), birthday (y-m-d),
    region (oftenPlace) and the details GetDetails answers."""
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'UpdateInfo_%s_scxuexi' % uid):
        return _fail('验证失败')
    u = _user(uid)
    if u is None:
        return _fail('用户不存在')
    name = (req.get('nickName') or '').strip()
    if not name:
        return _fail('昵称不能为空')
    try:
        birthday = time.strftime('%Y-%m-%d', time.strptime(req.get('birthday') or '', '%Y-%m-%d'))
    except ValueError:
        birthday = u.get('birthday', '')
    u.update(nickName=name, sign=req.get('signConent') or '', birthday=birthday,
             sex={'1': '男', '2': '女'}.get(req.get('sex'), ''))
    extra = find('circle_users', userID=uid)
    if extra is None:
        extra = {'userID': uid}
        data('circle_users').append(extra)
    for key in ('job', 'hometown', 'aboutMe', 'oftenPlace'):
        extra[key] = req.get(key) or ''
    return {'result': 1}


@route('/app/userhandler/UserInfo.ashx', method='GetBase')
def user_base(req):
    """A user found by friend id, mobile or account (the add-friend search)."""
    u = user_by(req.get('friendID'))
    if u is None:
        return _fail('未找到该用户')
    base = _user_base(u, req)
    return {'result': 1, 'userBase': dict(base, sex=_sex(u), age=_age(u.get('birthday')))}


def _search_salts(key):
    return ['ByContent_%s_%s' % (key, salt) for salt in ('scxuexi', 'SALT_PLACEHOLDER')]


@route('/app/FriendHandler/FindFriend.ashx', method='ByContent')
def find_users(req):
    """Users whose friend id, mobile or account equals the text, or whose nickname holds it,
    nearest first when the request sends a position."""
    key = (req.get('content') or '').strip()
    if not key:
        return _fail('搜索内容不能为空')
    if not _token_ok(req, *_search_salts(key)):
        return _fail('验证失败')
    found = [u for u in data('users') if key in (str(u.get('userID')), u.get('mobile'), u.get('account'))
             or key in (u.get('nickName') or '')]
    bases = sorted((_user_base(u, req) for u in found), key=lambda b: (b['distance'] == '', b['meter']))
    size = max(1, req.int('PageSize', 10))
    index = max(1, req.int('PageIndex', 1))
    return {'result': 1, 'pageInfo': {'recordCount': len(bases), 'pageIndex': index, 'pageSize': size},
            'userBases': bases[(index - 1) * size:index * size]}


def _relation(uid, other):
    """The relation of other to uid as the add-from-contacts list names it."""
    if other == uid:
        return 'me'
    pair = next((p for p in _pairs_of(uid) if p['friendID'] == other), None)
    if pair is not None:
        return 'blacks' if pair.get('black') else 'friends'
    for m in data('indep_friend_messages'):
        if m.get('messageState') == 0:
            if str(m['fromUserID']) == uid and str(m['toUserID']) == other:
                return 'requests'
            if str(m['fromUserID']) == other and str(m['toUserID']) == uid:
                return 'wait_adds'
    return 'others'


@route('/app/FriendHandler/FindFriend.ashx', method='ByMobilesEx')
def find_by_mobiles(req):
    """The phone's contacts (mobiles, comma separated) that are users, grouped by relation."""
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'ByMobilesEx_%s' % uid):
        return _fail('验证失败')
    out = {k: [] for k in ('me', 'friends', 'blacks', 'wait_adds', 'requests', 'others')}
    for mobile in [m.strip() for m in (req.get('mobiles') or '').split(',') if m.strip()]:
        u = next((x for x in data('users') if x.get('mobile') == mobile), None)
        if u is not None:
            out[_relation(uid, str(u['userID']))].append(dict(_user_base(u, req), mobile=mobile))
    return dict(out, result=1)



@route('/app/FriendHandler/Friend.ashx', method='GetFriendsNickName')
def friends_nick_names(req):
    """The names and head pictures of users by friend id (ids, comma separated; the phone's
    contacts that are users, for AddFromListActivity)."""
    ids = req.get('ids') or ''
    if not _token_ok(req, 'GetFriendsNickName_%s' % ids):
        return _fail('验证失败')
    users = [_user(i.strip()) for i in ids.split(',') if i.strip()]
    return {'result': 1, 'users': [{'id': int(u['userID']), 'nickName': u.get('nickName', ''),
                                    'headPic': u.get('headPic') or ''} for u in users if u]}


# ---------------------------------------------------------------- face to face (面对面, the radar)

RADAR_METERS = 500  # the radar's reach (RadarActivity: OUUER_DISTANCE, 外圈定位距离)
RADAR_SECONDS = 5 * 60  # a user who sent no ByRada for this long is off the radar (RadarActivity.stopRadar)


def _stamp(text):
    return time.mktime(time.strptime(text, '%Y-%m-%d %H:%M:%S'))


def _on_radar(entry):
    """Whether the entry is recent: a record with screenOpen stands for a phone whose face-to-face
    screen stays open (it sends ByRada every 8 seconds, as the screen does), so it is always new."""
    return entry.get('screenOpen') or _stamp(now()) - _stamp(entry['time']) <= RADAR_SECONDS


@route('/app/FriendHandler/FindFriend.ashx', method='ByRada')
def radar(req):
    """Records where and when UserID is (Latitude, longitude) and answers the other users who sent
    ByRada within RADAR_SECONDS and RADAR_METERS of there, nearest first."""
    uid = _viewer(req, 'UserID')
    lat, lon = req.get('Latitude') or '', req.get('longitude') or ''
    if not _token_ok(req, 'ByRada_%s_%s_%s_scxuexi' % (uid, lon, lat)):
        return _fail('验证失败')
    if _user(uid) is None:
        return _fail('用户不存在')
    here = {'latitude': lat, 'longitude': lon}
    if _meters(here, here) < 0:
        return _fail('位置信息不正确')
    entries = data('circle_radar')
    entries[:] = [e for e in entries if e['userID'] != uid]
    entries.append(dict(here, userID=uid, time=now()))
    near = []
    for e in entries:
        m = _meters(here, e)
        u = _user(e['userID'])
        if e['userID'] != uid and u is not None and _on_radar(e) and m <= RADAR_METERS:
            near.append(dict(_user_base(u, req), distance=_distance_text(m), meter=m,
                             latitude=e['latitude'], longitude=e['longitude']))
    near.sort(key=lambda b: b['meter'])
    return {'result': 1, 'userBases': near}


@route('/app/FriendHandler/FindFriend.ashx', method='DeleteRada')
def radar_leave(req):
    """UserID leaves the radar (the face-to-face screen closes)."""
    uid = _viewer(req, 'UserID')
    if not _token_ok(req, 'DeleteRada_%s_scxuexi' % uid):
        return _fail('验证失败')
    entries = data('circle_radar')
    entries[:] = [e for e in entries if e['userID'] != uid]
    return {'result': 1}


@route('/app/FriendHandler/FindFriend.ashx', method='ByUserIDs')
def find_by_ids(req):
    """The users of userIDs (comma separated) grouped by their relation to UserID; UserID himself
    is among the others."""
    uid = _viewer(req, 'UserID')
    if not _token_ok(req, 'ByUserIDs_%s_scxuexi' % uid):
        return _fail('验证失败')
    out = {k: [] for k in ('friends', 'blacks', 'wait_adds', 'requests', 'others')}
    for other in [x.strip() for x in (req.get('userIDs') or '').split(',') if x.strip()]:
        u = _user(other)
        if u is not None:
            kind = _relation(uid, other)
            out['others' if kind == 'me' else kind].append(dict(_user_base(u, req), mobile=u.get('mobile', '')))
    return dict(out, result=1)

@route('/app/MessageHandler/FriendMessage.ashx', method='FriendRequest')
def friend_request(req):
    """A friend request from fromUserID to toUserID, kept in the friend messages (unhandled). When
    toUserID has already asked fromUserID, both become friends at once (state 1)."""
    a, b = _viewer(req, 'fromUserID'), _viewer(req, 'toUserID')
    if not _token_ok(req, 'FriendRequest_%s_%s_TOKEN_SALT' % (b, a), 'FriendRequest_%s_%s' % (b, a)):
        return _fail('验证失败')
    if _user(a) is None:
        return _fail('请先登录')
    if _user(b) is None:
        return _fail('该用户不存在')
    if a == b:
        return _fail('不能加自己为好友')
    if any(p['friendID'] == b for p in _pairs_of(a)):
        return _fail('对方已经是你的好友')
    msgs = data('indep_friend_messages')
    back = next((m for m in msgs if str(m['fromUserID']) == b and str(m['toUserID']) == a and m['messageState'] == 0), None)
    if back is not None:
        back.update(messageState=1, handleType=1, handleTime=now())
        _friend_store()
        return {'result': 1, 'state': 1}
    mine = next((m for m in msgs if str(m['fromUserID']) == a and str(m['toUserID']) == b and m['messageState'] == 0), None)
    if mine is None:
        mine = {'messageID': new_id('indep_friend_messages', 'messageID'), 'messageType': 1, 'messageTitle': '好友请求',
                'fromUserID': a, 'toUserID': b, 'messageState': 0, 'handleType': 0, 'handleTime': ''}
        msgs.append(mine)
    mine.update(messageContect=req.get('message') or '', messageTime=now())
    return {'result': 1, 'state': 0}


# ---------------------------------------------------------------- circles (学友群)

def _circle_json(c, root_id):
    return {'circleID': c['id'], 'name': c['name'], 'descript': c.get('intro', ''), 'type': '0' if root_id else '1',
            'huanXinGroupID': c.get('hxGroupId', ''), 'userCount': len(c.get('members', [])), 'rootId': root_id}


def _root_of(cid):
    return next((r['id'] for r in data('circle_roots') if cid in r.get('circles', [])), 0)


@route('/app/CircleHandler/Circle.ashx', method='GetCircleRoot')
def circle_roots(req):
    roots = data('circle_roots')
    return {'result': 1, 'circleCount': sum(len(r.get('circles', [])) for r in roots),
            'circleRoots': [{'_Id': r['id'], '_Name': r['name'], '_circleCount': len(r.get('circles', []))} for r in roots]}


@route('/app/CircleHandler/Circle.ashx', method='GetCircleByRoot')
def circles_of_root(req):
    root = find('circle_roots', id=req.get('rootId'))
    if root is None:
        return _fail('分类不存在')
    found = [c for c in data('circles') if c['id'] in root.get('circles', [])]
    size = max(1, req.int('pagesize', 20))
    index = max(1, req.int('pageindex', 1))
    return {'result': 1, 'circles': [_circle_json(c, root['id']) for c in found[(index - 1) * size:index * size]]}


@route('/App/CircleHandler/Circle.ashx', method='SearchCircle')
def search_circles(req):
    key = (req.get('keyword') or '').strip()
    if not _token_ok(req, 'SearchCircle_%s_scxuexi' % key):
        return _fail('验证失败')
    found = [c for c in data('circles') if key and (key in c['name'] or key in c.get('intro', ''))]
    size = max(1, req.int('pageSize', 20))
    index = max(1, req.int('pageIndex', 1))
    return {'result': 1, 'circles': [_circle_json(c, _root_of(c['id'])) for c in found[(index - 1) * size:index * size]]}


@route(TALK_QUERY, method='QueryUserFeedback')
def user_feedback(req):
    """A user's feedback (allUserId, else the push id androidUserid) with the replies to it."""
    uid = _viewer(req, 'allUserId', 'androidUserid')
    if not uid:
        return {'result': 1, 'page': {'RecordCount': 0, 'PageCount': 0}, 'talks': []}
    return _talk_page(_feedback_talks(uid), req, uid)


# ---------------------------------------------------------------- a user's own lists

@route(TALK_QUERY, method='GetAllByParam3')
def my_hot_articles(req):
    """The hot articles a user sent (type 0: all topics), newest first, with their review state."""
    uid = _viewer(req, 'userId')
    mine = sorted([h for h in data('circle_hot') if h['userId'] == uid], key=lambda h: h['time'], reverse=True)
    size = max(1, req.int('pageSize', 10))
    index = max(0, req.int('pageIndex', 0))
    names = {v: k for k, v in {'爆笑': '2', '奇闻': '3', '测试': '4', '热点': '0'}.items()}
    return {'result': 1, 'page': {'RecordCount': len(mine), 'PageCount': (len(mine) + size - 1) // size},
            'talks': [{'talkID': h['id'], 'productName': h['title'], 'cutOut': h.get('text', ''), 'mediaUrl': '',
                       'talkTime': h['time'][:16], 'mediaImgList': h.get('images', []),
                       'mediaFrom': _nick(h['userId']), 'mediaType': h['articleType'],
                       'mediaTypeDisplayName': names.get(h['articleType'], '热点') + ('' if h.get('state') == 1 else '（审核中）')}
                      for h in mine[index * size:(index + 1) * size]]}


# a book's product type as the tracks and notes lists read it with MakeTool EbookPlat (2 a single
# e-book, 4 a video course); data/books.json's package follows the home list's coding (1, 4)
_LIST_TYPES = {1: 2, 4: 4}


def _product(pid, plat=1):
    if int(plat) == 3:
        papers = [p for p in data('papers') if str(p.get('bankId')) == str(pid)]
        if not papers:
            return None
        return {'Name': papers[0]['bankName'], 'Type': 0, 'SmallCoverUrl': 'https://tk.learnsite.example/upload/tiku/%s.jpg' % pid,
                'MakeTool': '', 'Price': max(p.get('price', 0) for p in papers)}
    b = find('books', id=pid)
    if b is None:
        return None
    return {'Name': b['name'], 'Type': _LIST_TYPES.get(b.get('package', 0), b.get('package', 0)), 'SmallCoverUrl': b.get('cover', ''),
            'MakeTool': b.get('makeTool') or 'EbookPlat', 'Price': b.get('price', 0),
            'baseInfo': {'author': (find('authors', id=b.get('authorId')) or {}).get('name', ''), 'imageUrls': ''}}


@route('/app/UserHandler/UserActive.ashx', method='RecordTrack')
def record_track(req):
    """A product the user opened (trackType: 1 read, 4 looked at), with where he was."""
    uid = _viewer(req, 'userID')
    plat, pid = req.get('productPlat') or '1', req.get('productID') or ''
    if not _token_ok(req, 'RecordTrack_%s_%s_%s' % (uid, plat, pid)):
        return _fail('验证失败')
    data('circle_tracks').append({'userId': uid, 'plat': int(plat), 'productId': str(pid),
                                  'trackType': str(req.get('trackType') or '1'), 'time': now()})
    return {'result': 1}


@route('/app/UserHandler/UserActive.ashx', method='GetUserTrack')
def user_tracks(req):
    """A user's tracks of one trackType, newest first; distinct=1 keeps a product once."""
    uid = _viewer(req, 'UserId')
    kind = str(req.get('trackType') or '1')
    plat = str(req.get('platID') or '-1')
    tracks = sorted([t for t in data('circle_tracks') if t['userId'] == uid and t['trackType'] == kind
                     and plat in ('-1', str(t['plat']))], key=lambda t: t['time'], reverse=True)
    if req.get('distinct') == '1':
        seen, kept = set(), []
        for t in tracks:
            if (t['plat'], t['productId']) not in seen:
                seen.add((t['plat'], t['productId']))
                kept.append(t)
        tracks = kept
    size = max(1, req.int('pageSize', 10))
    index = max(0, req.int('pageIndex', 0))
    out = []
    for t in tracks[index * size:(index + 1) * size]:
        item = {'ProductID': t['productId'], 'TrackTime': t['time'], 'ProductPlat': t['plat']}
        product = _product(t['productId'], t['plat'])
        if product is not None:
            item['product'] = product
        out.append(item)
    return {'result': 1, 'page': {'RecordCount': len(tracks), 'PageCount': (len(tracks) + size - 1) // size}, 'track': out}


@route('/handle/UserTrackHandler.ashx', hosts='wx.learnsite.example', method='DeleteFavor')
def delete_favor(req):
    """A product (platnum, id) taken off the user's (user_id) collected ones (trackType 4)."""
    uid, plat, pid = _viewer(req, 'user_id'), str(req.get('platnum') or '1'), str(req.get('id') or '')
    tracks = data('circle_tracks')
    mine = [t for t in tracks if t['userId'] == uid and t['trackType'] == '4' and str(t['plat']) == plat and t['productId'] == pid]
    if not mine:
        return _fail('没有收藏该产品')
    tracks[:] = [t for t in tracks if t not in mine]
    return {'result': 1}


_TALK_KINDS = {'笔记': 'notesNum', '纠错': 'errorFeedBackNum', '评论': 'commentNum'}
_CORE_KINDS = {1: 'notesNum', 2: 'errorFeedBackNum', 3: 'commentNum'}


@route('/handle/userAccountHandler.ashx', hosts='wx.learnsite.example', method='QueryUserTalkNumFor_ErrorFeedBack_Comment_Notes')
def my_talk_counts(req):
    """The products a user wrote notes, corrections or comments on (data/comments.json and the
    circle's talks), with the count of each kind, a page at a time."""
    uid = _viewer(req, 'userid')
    counts = {}
    for c in data('comments'):
        if str(c.get('userId')) == uid and int(c.get('type', 3)) in _CORE_KINDS:
            key = (int(c.get('plat', 1)), int(c['productId']))
            counts.setdefault(key, {'notesNum': 0, 'errorFeedBackNum': 0, 'commentNum': 0})[_CORE_KINDS[int(c.get('type', 3))]] += 1
    for t in data('circle_talks'):
        if t['userId'] == uid and t.get('productId') and t.get('type') in _TALK_KINDS:
            key = (int(t.get('productPlat', 1)), int(t['productId']))
            counts.setdefault(key, {'notesNum': 0, 'errorFeedBackNum': 0, 'commentNum': 0})[_TALK_KINDS[t['type']]] += 1
    rows = []
    for (plat, pid), n in sorted(counts.items()):
        b = find('books', id=pid)
        v = find('circle_videos', ebookId=pid)
        rows.append(dict(n, productPlat=plat, productID=pid, productName=(b or v or {}).get('name', ''),
                         type=_LIST_TYPES.get((b or {}).get('package', 4 if v else 1), (b or {}).get('package')),
                         coverPicUrl=(b or {}).get('cover', (v or {}).get('videoPic', '')),
                         makeTool=(b or {}).get('makeTool') or ('EbookPlat' if b else 'VideoPlat' if v else ''),
                         isDeleted=0 if (b or v) else 1))
    size = max(1, req.int('pageSize', 10))
    index = max(0, req.int('pageIndex', 0))
    return {'result': 1, 'productTotalNum': len(rows),
            'errorFeedBackTotalNum': sum(r['errorFeedBackNum'] for r in rows),
            'commentTotalNum': sum(r['commentNum'] for r in rows), 'notesTotalNum': sum(r['notesNum'] for r in rows),
            'list': rows[index * size:(index + 1) * size]}


@route('/App/TalkHandler/latestReplay.ashx', action='num')
def my_new_replies(req):
    """How many replies others wrote to the user's (userId) notes, corrections and comments."""
    uid = _viewer(req, 'userId')
    num = sum(1 for t in data('circle_talks') if uid and t['userId'] == uid and t.get('productId') and t.get('type') in _TALK_KINDS
              for r in t.get('replies', []) if r.get('userId') != uid)
    return {'result': 1, 'data': {'num': num}}

@route('/handle/usertalk/TalkQuery.ashx', hosts='wx.learnsite.example', method='QueryUserTalkDetialFor_ErrorFeedBack_Comment_Notes')
def product_talk_counts(req):
    """The notes, corrections and comments on one product (productId, productPlat): all of them
    and the user's (userId) own, by kind."""
    pid, plat, uid = str(req.get('productId') or ''), str(req.get('productPlat') or '1'), _viewer(req, 'userId')
    names = {'notesNum': 'Notes', 'errorFeedBackNum': 'FeedBack', 'commentNum': 'Comment'}
    out = {'result': 1}
    for n in names.values():
        out['total%sNum' % n] = out['%s%sNum' % (n[0].lower(), n[1:])] = 0
    kinds = [(str(c.get('userId')), _CORE_KINDS.get(int(c.get('type', 3)))) for c in data('comments')
             if str(c.get('productId')) == pid and str(c.get('plat', 1)) == plat]
    kinds += [(t['userId'], _TALK_KINDS.get(t.get('type'))) for t in data('circle_talks')
              if str(t.get('productId') or '') == pid and str(t.get('productPlat', 1)) == plat]
    for user, kind in kinds:
        if kind is None:
            continue
        n = names[kind]
        out['total%sNum' % n] += 1
        if uid and user == uid:
            out['%s%sNum' % (n[0].lower(), n[1:])] += 1
    return out



# ---------------------------------------------------------------- shake (摇一摇)

@route('/app/UserHandler/UserShake2.ashx', method='GetShakeUserHistory')
def shake_history(req):
    """The users a user met by shaking, last met first."""
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'GetShakeUserHistory_%s' % uid):
        return _fail('验证失败')
    met = sorted([m for m in data('circle_shakes') if m['userID'] == uid], key=lambda m: m['time'], reverse=True)
    users = [_user(m['met']) for m in met]
    return {'result': 1, 'friends': [_user_base(u, req) for u in users if u is not None]}


@route('/App/UserHandler/UserShake2.ashx', method='ShakeProductFriends')
def shake_product_friends(req):
    """Users who study the same product (bought it or opened it), nearest first."""
    plat, pid = req.get('plat') or '1', req.get('productID') or ''
    if not _token_ok(req, 'ShakeProductFriends_%s_%s' % (plat, pid), 'ShakeProductFriends_%s_%s_YOUR_TOKEN_SALT' % (plat, pid)):
        return _fail('验证失败')
    ids = {str(o.get('userId')) for o in data('orders') if str(o.get('productId')) == str(pid)}
    ids |= {t['userId'] for t in data('circle_tracks') if t['productId'] == str(pid) and str(t['plat']) == str(plat)}
    bases = sorted((_user_base(u, req) for u in (_user(i) for i in ids) if u is not None),
                   key=lambda b: (b['distance'] == '', b['meter']))
    size = max(1, req.int('pageSize', 20))
    index = max(0, req.int('pageIndex', 0))
    return {'result': 1, 'pageInfo': {'recordCount': len(bases)}, 'userBases': bases[index * size:(index + 1) * size]}


@route('/App/CourseService.ashx', hosts='zhibo.learnsite.example', Action='GetLiveCommonCategory')
def live_categories(req):
    cats = data('circle_live_categories')
    return {'Result': 1, 'circleCount': len(data('circle_courses')),
            'Data': [{'_Id': c['id'], '_Name': c['name'], '_circleCount': len(c.get('courses', []))} for c in cats]}


# ---------------------------------------------------------------- regions (the profile's 地区)

@route('/xml/province_city.xml', hosts='book.learnsite.example')
def province_city(req):
    """The provinces and their cities (data/circle_regions.json) as the region picker reads them;
    a print-on-demand product's page downloads it (freeShip: posting there is free)."""
    from server import xml_answer
    from xml.sax.saxutils import quoteattr
    rows = ''.join('<province code=%s name=%s freeShip="%d">%s</province>' % (
        quoteattr(p['code']), quoteattr(p['name']), 1 if p.get('freeShip') else 0,
        ''.join('<city code=%s name=%s/>' % (quoteattr(c['code']), quoteattr(c['name'])) for c in p['cities']))
        for p in data('circle_regions')['provinces'])
    return xml_answer('<?xml version="1.0" encoding="utf-8"?><root>%s</root>' % rows)


@route('/ipJson.jsp', hosts='whois.pconline.com.cn')
def ip_region(req):
    """Where the caller's address is (the print product's page sets its postage from it): every
    caller here has a loopback address, which data/circle_regions.json places (loopback)."""
    code, city_code = data('circle_regions')['loopback']
    pro = next(p for p in data('circle_regions')['provinces'] if p['code'] == code)
    city = next(c for c in pro['cities'] if c['code'] == city_code)
    return {'ip': '127.0.0.1', 'pro': pro['name'], 'proCode': pro['code'], 'city': city['name'],
            'cityCode': city['code'], 'addr': pro['name'] + city['name']}
