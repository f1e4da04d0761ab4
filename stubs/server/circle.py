"""Stand-in endpoints for the circle part (see server.py): friends' posts ("talks") with their
comments and likes, friends and friend requests, user search, the circles (groups) list, hot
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

def _talk(tid):
    return find('circle_talks', id=tid) if tid not in (None, '') else None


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
    """One talk (talkID) or a user's talks (UserID), newest first, a page at a time; userAddGood
    tells whether getGoodUserID likes each."""
    viewer = _viewer(req, 'getGoodUserID')
    tid = req.get('talkID')
    if tid not in (None, ''):
        t = _talk(tid)
        if t is None:
            return _fail('该动态已删除')
        return _talk_page([t], req, viewer)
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
    rid = max([x['id'] for other in data('circle_talks') for x in other.get('replies', [])] + [0]) + 1
    r = {'id': rid, 'parentId': parent,
         'userId': uid, 'toUserId': to_user, 'content': content, 'time': now(), 'images': _images(req.get('images'))}
    replies.append(r)
    return {'result': 1, 'reply': _reply_json(t, r)}


@route(TALK_REPLY, method='AddTalkReply')
def talk_reply(req):
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'AddTalkReply_%s_SALT_PLACEHOLDER' % uid):
        return _fail('验证失败')
    t = _talk(req.get('talkID'))
    if t is None:
        return _fail('该动态已删除')
    return _add_reply(req, t, '', 0)


@route(TALK_REPLY, method='AddReplyReply')
def reply_reply(req):
    uid = _viewer(req, 'userID')
    if not _token_ok(req, 'AddReplyReply_%s_SALT_PLACEHOLDER' % uid):
        return _fail('验证失败')
    rid = str(req.get('replyID') or '')
    for t in data('circle_talks'):
        for r in t.get('replies', []):
            if str(r['id']) == rid:
                return _add_reply(req, t, r['userId'], r['id'])
    return _fail('该回复已删除')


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
