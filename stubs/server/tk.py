"""Stand-in endpoints for the "tk" part (see server.py): the question-bank server of com.sc.tk and
com.sc.tk2 (/index.php/Admin/<Controller>/<action>, reached under mobile.quizbank.example,
api.example, tiku.example and the other bank hosts, so any host is accepted).

Banks come from data/papers.json: every paper names its bank (bankId, bankName); a bank's papers
are its "chapter" papers, its price the highest price of its papers. Question ids are the papers'
question ids. Answers are JSON the way the app's parsers read them ("status" 1 = success; an
unknown bank, paper or question answers status 0 with a message in "info").

  Question/detail?tikuId=&userId=      one bank: name, counts, price, whether the user bought it,
                                       its menu (QuemMenu)
  Question/paperMenu?tikuId=           the paper menu: a "Chapter" group holding the papers
                                       (Type 2 = a paper to do) and the chapters (Type 1, a paper's
                                       "chapter": its levels' names), an "Examtest" group holding the
                                       timed papers (done as an exam and handed in), and the
                                       "more" entries (flag < 0)
  Question/getJurisdiction (form id)   how many answers of a paper one may see unbought (all in a
                                       free bank, the first in a paid one)
  Question/answerSheet (form id)       a paper's answer card: question ids grouped by type name
                                       ({keys, list}; under tmobile.tiku-site.example, where the
                                       handed-in paper is read back, {type name: ids})
  Question/getTemp (form questionID, ClassTypeid)  a chapter level: status 1 its sub-levels,
                                       status 2 its papers (ExerciseActivity)
  Question/questions (form id)         one question: content, choices, answer, analysis (type 4
                                       in papers.json: a written answer)
  Question/checkPay (form MemberId, ProductId)  whether the user bought the bank (orders.json)
  Question/recommend?tikuId=           {"BookInfo": [...]}: the other banks under the same top
                                       category (categories.json) as this bank's papers
  Question/other?tikuId=               {"BookInfo": [...]}: all other banks, most questions first
  Question/freeTomorrow                tomorrow's free banks (AppFreeEbook): those that cost nothing
  Question/serviceTerms (form type)    the More tab's about (1) and help (2) pages (tk_notices.json)
  Question/bought?userId=              {"BookInfo": [...]}: the banks the user bought
  Pay/buyFree (form UserId, BookId)    claims a free bank for the user (an order at no cost)
  Pay/index/id/<bank>/fee/<fee>/U_Id/<user>, /Pay/Mode/mobilePay/MessageService.aspx (MemberId,
                                       Price, ProductId): the web and phone-bill payments, an
                                       unpaid order that stays unpaid
  login/login, login/register (name, password)  the bank app's sign-in (users.json; user_id is
                                       the user's tkUID) and registration with a mobile number
  Feedback/unreadUserReplies, setUserReplyRead, and AppFeedback.ashx SaveUserFeedBack (feedback
                                       service host): the bank app's 意见反馈 and its replies;
                                       Feedback/unreadQuestionReplies, setQuestionReplyRead: the
                                       replies to its question reports (SaveTKFeedBack). Both are
                                       keyed by the phone's push id (pushUserId, "" unbound).
  POST /__stub__/tk/reply  reply, and questionID (the newest unreplied report of that question)
                           or contact (the newest unreplied 意见反馈 left with it): a teacher's reply
  /<file>.mp4 (video.quizbank.example, videofms.example)  a question's video (papers.json "video")
A question's "picture" (a URL) follows its stem in every question answer, as an <img> whose tap
the page hands to the app (fun(this)).

Offline banks (DownloadVideoThread under tiku-files.example and mobiletk.legacysite.example,
CheckUpdateThread under tiku.example and mobile.example; any host):
  TK/TKDownload.ashx GetVersions       a downloaded bank's version and the time its questions changed
  /<bank>/update.xml._.zip             a zip holding update.xml: <update><file ver= path=/></update>,
                                       one file, the bank's question database; its ver is a hash of
                                       the bank's papers, so a changed bank shows as an update
  /<bank>/sctk_update.db._.zip         a zip holding that database (SQLite, the tables and columns
                                       DownloadDBHelper reads), built from the bank's papers; a
                                       Range header answers 206 with that part (the download resumes)
An unknown bank or file answers 404.
"""
import base64
import hashlib
import io
import json
import os
import re
import sqlite3
import tempfile
import time as _time
import urllib.parse
import zipfile

from server import route, data, find, new_id, now, Answer, DATA_DIR

_P = '/index.php/Admin/Question/'
_KINDS = {1: 'single', 2: 'multi', 3: 'judge', 4: 'answer'}  # papers.json type -> the page the app builds
_MORE = [('-1', '错题重做'), ('-2', '我的收藏'), ('-3', '成绩统计')]


def _papers(bank_id):
    return [p for p in data('papers') if str(p.get('bankId')) == str(bank_id)]


def _paper(paper_id):
    return find('papers', id=paper_id)


def _question(qid):
    for p in data('papers'):
        for q in p.get('questions', []):
            if str(q['id']) == str(qid):
                return p, q
    return None, None


def _bought(user_id, bank_id):
    for o in data('orders'):
        if str(o.get('userId', o.get('userID'))) == str(user_id) and str(o.get('productId', o.get('bookId'))) == str(bank_id) \
                and str(o.get('state', o.get('paid', ''))) in ('1', 'paid', 'True', 'true'):
            return True
    return False


def _choice(option):
    """'A. text' -> 'text' (the app letters the choices itself)."""
    head, dot, rest = option.partition('.')
    return rest.strip() if dot and len(head.strip()) == 1 else option


def _content(q):
    """The question's HTML: its stem, and its picture (papers.json "picture", a URL) as the pages
    show one: a tap on it calls the page's fun(this), which hands its src to the app."""
    pic = q.get('picture')
    return '<p>%s</p>' % q.get('stem', '') + ('<p><img src="%s" alt="示意图" onclick="fun(this)"/></p>' % pic if pic else '')


def _video(q, host):
    """The question's video (papers.json "video", a file name) as the bank app's RTMP address on
    host; its player plays http://<host>/<file> (video_file)."""
    return 'rtmp://%s/xxv/mp4:streams/%s' % (host, q['video']) if q.get('video') else ''


def _price(papers):
    return max([p.get('price', 0) for p in papers] or [0])


@route(_P + 'detail')
def detail(req):
    bank = req.get('tikuId', '')
    papers = _papers(bank)
    if not papers:
        return {'status': 0, 'info': '题库不存在', 'data': None}
    price = _price(papers)
    user = req.get('userId')
    bought = price == 0 or (user is not None and _bought(user, bank))
    count = sum(len(p.get('questions', [])) for p in papers)
    return {'status': 1, 'info': 'ok', 'data': {
        'questionID': str(bank), 'questionName': papers[0]['bankName'], 'questionCount': str(count),
        'questionSize': '%.2f' % (0.01 * count), 'questionLoadCount': str(len(papers) * 10),
        'questionCharge': str(price), 'questionImage': '%s.png' % bank, 'questionImagemax': '%s.png' % bank,
        'questionList': ''.join('<p>%s</p>' % p['name'] for p in papers),
        'questionInfo': '<p>%s，共%d套试卷。</p>' % (papers[0]['bankName'], len(papers)),
        'isBuy': '1' if bought else '0',
        'QuemMenu': [{'MenuManageButtonID': str(bank) + '1', 'flag': '1', 'name': '章节练习', 'imgURL': '',
                      'ModuleName': 'Chapter'}]}}


@route(_P + 'paperMenu')
def paper_menu(req):
    bank = req.get('tikuId', '')
    papers = _papers(bank)
    if not papers:
        return {'status': '0', 'info': '题库不存在'}
    def entry(p, paper_type):
        return {'ClassTypeid': str(p['id']), 'Name': p['name'], 'Type': '2', 'typeID': str(p['id']),
                'typeName': p['name'], 'ExamCount': str(p.get('minutes', '')), 'PaperType': paper_type}
    listed = []
    for p in papers:  # a paper in a chapter (papers.json "chapter": its levels) under the chapter's entry
        if not p.get('chapter'):
            listed.append(entry(p, '1'))
        elif not any(e['Name'] == p['chapter'][0] and e['Type'] == '1' for e in listed):
            listed.append({'ClassTypeid': _level(bank, p['chapter'][:1]), 'Name': p['chapter'][0], 'Type': '1'})
    groups = [{'imgURL': '', 'flag': '1', 'ModuleName': 'Chapter', 'MenuManageButtonID': str(bank) + '1',
               'name': '章节练习', 'data': listed}]
    timed = [p for p in papers if p.get('minutes')]
    if timed:  # a paper with a time limit is also a mock exam, handed in as a whole
        groups.append({'imgURL': '', 'flag': '2', 'ModuleName': 'Examtest', 'MenuManageButtonID': str(bank) + '2',
                       'name': '模拟考试', 'data': [entry(p, '2') for p in timed]})
    more = [{'imgURL': '', 'flag': f, 'ModuleName': 'More', 'MenuManageButtonID': str(bank) + f, 'name': n,
             'data': []} for f, n in _MORE]
    return {'status': '1', 'info': 'ok', 'QuemMenu': groups + more}


def _levels(bank, depth, path):
    """The names, in paper order, of a bank's chapter levels at depth under path."""
    out = []
    for p in _papers(bank):
        c = p.get('chapter') or []
        if len(c) > depth and c[:depth] == path and c[depth] not in out:
            out.append(c[depth])
    return out


def _level(bank, path):
    """A chapter level's ClassTypeid: the bank and the level's place (from 1) at each depth, 901.1.2."""
    return '.'.join([str(bank)] + [str(_levels(bank, i, path[:i]).index(path[i]) + 1) for i in range(len(path))])


@route(_P + 'getTemp')
def chapter_level(req):
    """A chapter level (ExerciseActivity: questionID the bank, ClassTypeid): status 1 and its
    sub-levels, or status 2 and its papers."""
    bank, path = str(req.get('questionID', '')), []
    for n in (req.get('ClassTypeid') or '').split('.')[1:]:
        names = _levels(bank, len(path), path)
        if not n.isdigit() or not 0 < int(n) <= len(names):
            return {'status': 0, 'info': '章节不存在', 'data': []}
        path.append(names[int(n) - 1])
    subs = _levels(bank, len(path), path)
    if not path:
        return {'status': 0, 'info': '章节不存在', 'data': []}
    if subs:
        return {'status': 1, 'info': 'ok', 'data': [{'ClassTypeid': _level(bank, path + [n]), 'Name': n} for n in subs]}
    return {'status': 2, 'info': 'ok', 'data': [
        {'typeID': str(p['id']), 'typeName': p['name'], 'PaperType': '1', 'ExamCount': str(p.get('minutes', ''))}
        for p in _papers(bank) if p.get('chapter') == path]}


@route(_P + 'getJurisdiction')
def jurisdiction(req):
    papers = _papers(req.get('id', ''))
    if not papers:
        return {'status': '0', 'info': '题库不存在'}
    most = max(len(p.get('questions', [])) for p in papers)
    trial = most if _price(papers) == 0 else min(1, most)  # a paid bank shows the first answer only
    return {'status': '1', 'info': 'ok', 'data': {'PaperAnserNum': str(trial), 'AllowVideoNum': '0'}}


def _sheet(paper_id):
    """The paper's question ids grouped by type name, in paper order: (names, {name: [ids]})."""
    paper = _paper(paper_id)
    if paper is None:
        return None, None
    keys, groups = [], {}
    for q in paper.get('questions', []):
        name = q.get('typeName', '题目')
        if name not in groups:
            keys.append(name)
            groups[name] = []
        groups[name].append(str(q['id']))
    return keys, groups


@route(_P + 'answerSheet')
def answer_sheet(req):
    keys, groups = _sheet(req.get('id', ''))
    if keys is None:
        return {'status': 0, 'info': '试卷不存在', 'data': 'null'}
    return {'status': 1, 'info': 'ok', 'data': {'keys': keys, 'list': {k: {'0': groups[k]} for k in keys}}}


@route(_P + 'answerSheet', hosts='tmobile.tiku-site.example')
def answer_sheet_by_type(req):
    """The handed-in paper's card (ResultDoActivity): the groups themselves, keyed by type name."""
    keys, groups = _sheet(req.get('id', ''))
    if keys is None:
        return {'status': 0, 'info': '试卷不存在', 'data': 'null'}
    return {'status': 1, 'info': 'ok', 'data': groups}


@route(_P + 'questions')
def question(req):
    paper, q = _question(req.get('id', ''))
    if q is None:
        return {'status': 0, 'info': '试题不存在', 'data': None}
    no = paper['questions'].index(q) + 1
    kind = _KINDS.get(int(q.get('type', 1)), 'single')
    answer = q.get('answer', '')
    if kind == 'judge':
        answer = {'A': 'Y', 'B': 'N'}.get(answer, answer)
    return {'status': 1, 'info': 'ok', 'data': {
        'qNO': str(no), 'typeName': kind,
        'selectAnswer': '|'.join(_choice(o) for o in q.get('options', [])),
        'answer': answer, 'QuestionContent': _content(q),
        'QuestionAnalysis': q.get('analysis', ''), 'videoURL': _video(q, 'video.quizbank.example'), 'QuestionScore': str(q.get('score', 1))}}


@route(_P + 'checkPay')
def check_pay(req):
    user, bank = req.get('MemberId'), req.get('ProductId')
    if not user or not bank:
        return {'status': '0', 'info': '参数错误'}
    papers = _papers(bank)
    if papers and (_price(papers) == 0 or _bought(user, bank)):
        return {'status': '1', 'info': '已购买'}
    return {'status': '0', 'info': '未购买'}



@route('/index.php/Admin/Pay/buyFree')
def buy_free(req):
    """Claims a free bank: BookId is base64 twice of "<n>(<bank id>)"; run_number 1 claimed, 2 had it, 0 not free."""
    try:
        bank = re.search(r'\((\d+)\)', base64.b64decode(base64.b64decode(req.get('BookId', ''))).decode()).group(1)
    except Exception:
        bank = None
    user, papers = req.get('UserId'), _papers(bank) if bank else None
    if not user or not papers or _price(papers) > 0:
        return {'query': {'run_number': '0'}}
    if _bought(user, bank):
        return {'query': {'run_number': '2'}}
    data('orders').append({'id': new_id('orders'), 'payType': 'tk', 'productId': bank, 'name': papers[0]['bankName'],
                           'price': 0, 'userId': user, 'state': 'paid', 'time': now()})
    return {'query': {'run_number': '1'}}


def _tk_user(u):
    return {'user_name': u['account'], 'user_id': str(u['tkUID'])}


@route('/index.php/Admin/login/login')
def tk_login(req):
    """The bank app's sign-in: name (account or mobile), password as LoginActivity sends it (the
    MD5 of what was typed) or as Splash sends the kept one again (typed, or a registration's MD5)."""
    from server import user_by
    u, sent = user_by(req.get('name')), req.get('password') or ''
    pw = (u or {}).get('password') or ''
    if not pw or sent not in (pw, hashlib.md5(pw.encode()).hexdigest()):
        return {'status': 0, 'info': '用户名或密码错误'}
    return {'status': 1, 'info': '登录成功', 'data': _tk_user(u)}


@route('/index.php/Admin/login/register')
def tk_register(req):
    """注册 with a mobile number (name, and password: the number again): a new user; a number
    already taken answers no "user"."""
    import account
    from server import user_by
    mobile = req.get('name') or ''
    if not re.match(r'^1\d{10}$', mobile) or user_by(mobile) is not None:
        return {'status': 0, 'info': '该手机号已注册'}
    return {'status': 1, 'info': '注册成功', 'user': _tk_user(account.new_user(mobile, req.get('password') or mobile))}


@route(_P + 'bought')
def tk_bought(req):
    """The banks the user (userId, the bank app's user_id) bought."""
    uid = req.get('userId') or ''
    return {'status': 1, 'BookInfo': [_book_info(b, ps) for b, ps in _banks().items()
                                      if _bought(uid, b) or _owns(_user(uid), b)]}


@route(_P + 'serviceTerms')
def service_terms(req):
    """The about (type 1) and help (type 2) pages of the bank app's More tab."""
    page = data('tk_notices').get('pages', {}).get(req.get('type', '1'))
    if not page:
        return {'status': 0, 'info': '无此页面', 'data': {}}
    return {'status': 1, 'info': 'ok', 'data': {'content': page}}

@route('/Topper/Ajax/AppFeedback.ashx', method='SaveUserFeedBack')
def user_feedback(req):
    """The bank app's 意见反馈 (UserFeedBackActivity, multipart: feedContent, userContactWay,
    pictures img<n>.jpeg): kept (data('tk_user_feedback')) with the pictures' names; Result "1".
    One with neither words nor pictures, or without a way to reply, answers "0"."""
    content, contact = (req.get('feedContent') or '').strip(), (req.get('userContactWay') or '').strip()
    if not (content or req.files) or not contact:
        return {'Result': '0', 'Msg': '请填写反馈内容和联系方式'}
    fb = {'id': new_id('tk_user_feedback'), 'content': content, 'contact': contact, 'userName': req.get('userName', ''),
          'pushUserId': req.get('userid', ''), 'pictures': sorted(req.files), 'time': now(), 'reply': '', 'read': False}
    data('tk_user_feedback').append(fb)
    return {'Result': '1', 'Msg': 'ok', 'id': fb['id']}


@route('/index.php/Admin/Feedback/unreadUserReplies')
def feedback_replies(req):
    """The replies to a phone's (pushUserId) feedback that it has not read (none until one is replied)."""
    mine = [f for f in data('tk_user_feedback') if f['pushUserId'] == req.get('pushUserId', '') and f['reply'] and not f['read']]
    return {'Result': '1', 'ReplyList': [{'id': str(f['id']), 'Title': f['content'][:20], 'ReplyContent': f['reply']}
                                         for f in mine]}


@route('/index.php/Admin/Feedback/setUserReplyRead')
def feedback_reply_read(req):
    for f in data('tk_user_feedback'):
        if str(f['id']) == str(req.get('id')) and f['pushUserId'] == req.get('pushUserId', ''):
            f['read'] = True
            return {'Result': '1'}
    return {'Result': '0'}


def _banks():
    """bank id -> its papers, in papers.json order."""
    out = {}
    for p in data('papers'):
        out.setdefault(str(p.get('bankId')), []).append(p)
    return out


def _top_category(cat_id):
    cat = find('categories', id=cat_id)
    while cat is not None and str(cat.get('parentId', 0)) not in ('0', ''):
        cat = find('categories', id=cat['parentId'])
    return None if cat is None else str(cat['id'])


def _book_info(bank, papers):
    count = sum(len(p.get('questions', [])) for p in papers)
    return {'id': bank, 'name': papers[0]['bankName'], 'pic': '%s.png' % bank, 'size': str(count * 10240),
            'downNum': str(len(papers) * 10), 'price': str(_price(papers))}


@route(_P + 'recommend')
def recommend(req):
    bank = str(req.get('tikuId', ''))
    banks = _banks()
    if bank not in banks:
        return {'status': 0, 'info': '题库不存在', 'BookInfo': []}
    tops = {_top_category(p.get('category')) for p in banks[bank]}
    return {'status': 1, 'info': 'ok', 'BookInfo': [
        _book_info(b, ps) for b, ps in banks.items()
        if b != bank and tops & {_top_category(p.get('category')) for p in ps}]}


@route(_P + 'other')
def other(req):
    bank = str(req.get('tikuId', ''))
    banks = _banks()
    if bank not in banks:
        return {'status': 0, 'info': '题库不存在', 'BookInfo': []}
    rest = sorted((b for b in banks if b != bank), key=lambda b: -sum(len(p.get('questions', [])) for p in banks[b]))
    return {'status': 1, 'info': 'ok', 'BookInfo': [_book_info(b, banks[b]) for b in rest]}


# ---------------------------------------------------------------- offline banks

_DB = 'sctk_update.db'
_built = {}  # (bank, ver) -> the database file's bytes
_SCHEMA = """
CREATE TABLE tb_L_QueMenu (Flag TEXT, ModuleName TEXT, ImageUrl TEXT, Name TEXT, QuePlanID TEXT, "Order" INTEGER,
    tb_dic_MenuManageID TEXT);
CREATE TABLE tb_E_Authority (Flag TEXT, NoPayCheckStandardAnswer TEXT, NoPayCheckVideoNum TEXT);
CREATE TABLE tb_E_Config (Key TEXT, KeyValue TEXT);
CREATE TABLE tb_l_DownPaperQuePlan (PaperID TEXT, Flag TEXT, ClassTypeid TEXT, "Order" INTEGER);
CREATE TABLE tb_E_ExamPaper (ExamPaperID TEXT, PaperName TEXT, Description TEXT, TestsSort INTEGER);
CREATE TABLE Tb_E_ChapterClassTypeID (ClassTypeid TEXT, ChildState INTEGER, Name TEXT, Flag TEXT, Deep TEXT,
    ParentId TEXT, OrdetList INTEGER);
CREATE TABLE tb_E_ExamPaperNode (PaperNodeID TEXT, PaperID TEXT, PaperNodeName TEXT, PaperNodeDesc TEXT, ListOrder INTEGER);
CREATE TABLE tb_E_ExamPaperNodeQuestion (PaperID TEXT, PaperNodeID TEXT, QuestionID TEXT, ListOrder INTEGER);
CREATE TABLE tb_Dic_QuestionType (QuestionTypeID TEXT, Name TEXT);
CREATE TABLE tb_E_Question (QuestionID TEXT, PID TEXT, QuestionBaseTypeCode TEXT, QuestionTypeID TEXT,
    QuestionCode TEXT, QuestionScore TEXT, SelectAnswer TEXT, StandardAnswer TEXT, QuestionContent TEXT,
    QuestionAnalysis TEXT, VideoPath TEXT, VideoImagePath TEXT, VideoTitle TEXT, AnswerNum TEXT,
    A_KnowledgeClassName TEXT, ListOrder INTEGER);
"""


def _version(bank):
    text = json.dumps(_papers(bank), ensure_ascii=False, sort_keys=True)
    return hashlib.md5(text.encode('utf-8')).hexdigest()[:12]



@route('/TK/TKDownload.ashx', method='GetVersions')
def tk_versions(req):
    """A downloaded bank's version and when its questions last changed (the time papers.json was written)."""
    bank = req.get('QuePlans', '')
    if not _papers(bank):
        return {'result': 0, 'data': []}
    changed = _time.strftime('%Y-%m-%d %H:%M:%S', _time.localtime(os.path.getmtime(os.path.join(DATA_DIR, 'papers.json'))))
    return {'result': 1, 'data': [{'QuePlanID': bank, 'Version': int(_version(bank)[:7], 16),
                                   'tkTime': {'status': '1', 'time': changed}}]}

def _zip(name, content):
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr(name, content)
    return out.getvalue()


def _bank_db(bank):
    """The bank's question database as the DownloadDBHelpers of com.sc.tk and com.alrovia.tk read it:
    the menu (章节练习 with the untimed papers, 模拟考试 with the timed ones, the three "more" entries), the
    config (tksubtype 0: the bank is done on the phone), each paper's nodes (one per
    question type) and its questions."""
    papers = _papers(bank)
    fd, path = tempfile.mkstemp(suffix='.db')
    os.close(fd)
    try:
        db = sqlite3.connect(path)
        db.executescript(_SCHEMA)
        # each paper under one menu (the helpers' searches and lookups join papers to menus): a
        # timed one under 模拟考试, the others under 章节练习
        menu = [('1', 'Chapter', '章节练习', [p for p in papers if not p.get('minutes')]),
                ('2', 'Examtest', '模拟考试', [p for p in papers if p.get('minutes')])]
        menu += [(f, 'More', n, []) for f, n in _MORE]
        for order, (flag, module, name, listed) in enumerate(menu):
            db.execute('INSERT INTO tb_L_QueMenu VALUES (?,?,?,?,?,?,?)', (flag, module, 'menu/%s.png' % module, name, str(bank), order, flag))
            most = max([len(p.get('questions', [])) for p in papers] or [0])
            trial = most if _price(papers) == 0 else min(1, most)  # as getJurisdiction
            db.execute('INSERT INTO tb_E_Authority VALUES (?,?,?)', (flag, str(trial), '0'))
            for i, p in enumerate(listed):
                db.execute('INSERT INTO tb_l_DownPaperQuePlan VALUES (?,?,?,?)', (str(p['id']), flag, '', i))
        types = {}
        for p in papers:
            db.execute('INSERT INTO tb_E_ExamPaper VALUES (?,?,?,?)', (str(p['id']), p['name'], '', 0))
            nodes = []
            for n, q in enumerate(p.get('questions', [])):
                name = q.get('typeName', '题目')
                if name not in nodes:
                    nodes.append(name)
                    db.execute('INSERT INTO tb_E_ExamPaperNode VALUES (?,?,?,?,?)',
                               ('%s-%d' % (p['id'], len(nodes)), str(p['id']), name, '', len(nodes)))
                kind = _KINDS.get(int(q.get('type', 1)), 'single')
                types.setdefault(kind, name)
                answer = q.get('answer', '')
                if kind == 'judge':
                    answer = {'A': 'Y', 'B': 'N'}.get(answer, answer)
                db.execute('INSERT INTO tb_E_ExamPaperNodeQuestion VALUES (?,?,?,?)',
                           (str(p['id']), '%s-%d' % (p['id'], nodes.index(name) + 1), str(q['id']), n))
                db.execute('INSERT INTO tb_E_Question VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)',
                           (str(q['id']), '0', kind, kind, str(n + 1), str(q.get('score', 1)),
                            '|'.join(_choice(o) for o in q.get('options', [])), answer,
                            _content(q), q.get('analysis', ''), _video(q, 'videofms.example'), '', '', '0',
                            ';'.join(q.get('knowledge', [])), n))
        db.execute('INSERT INTO tb_E_Config VALUES (?,?)', ('tksubtype', '0'))  # 0: done on the phone too
        for kind, name in types.items():
            db.execute('INSERT INTO tb_Dic_QuestionType VALUES (?,?)', (kind, name))
        db.commit()
        db.close()
        with open(path, 'rb') as f:
            return f.read()
    finally:
        os.remove(path)


@route('/*/update.xml._.zip')
def offline_update_list(req):
    bank = req.path.strip('/').split('/')[0]
    if not _papers(bank):
        return Answer('no such bank', 404)
    xml = '<?xml version="1.0" encoding="utf-8"?>\n<update>\n  <file ver="%s" path="/%s"/>\n</update>\n' % (_version(bank), _DB)
    return _zip('update.xml', xml.encode('utf-8'))


@route('/*/' + _DB + '._.zip')
def offline_bank(req):
    bank = req.path.strip('/').split('/')[0]
    if not _papers(bank):
        return Answer('no such bank', 404)
    key = (bank, _version(bank))
    if key not in _built:
        _built[key] = _zip(_DB, _bank_db(bank))
    body = _built[key]
    m = re.match(r'bytes=(\d+)-(\d*)', req.headers.get('Range') or '')
    if m and int(m.group(1)) > 0:
        start = int(m.group(1))
        end = min(int(m.group(2)) if m.group(2) else len(body) - 1, len(body) - 1)
        if start >= len(body):
            return Answer('', 416, headers={'Content-Range': 'bytes */%d' % len(body)})
        return Answer(body[start:end + 1], 206, 'application/zip',
                      {'Content-Range': 'bytes %d-%d/%d' % (start, end, len(body))})
    return Answer(body, ctype='application/zip')


# ---------------------------------------------------------------- com.alrovia.tk (the app's own bank screens)
# The same banks (papers.json) under the app's hosts: the bank page (TKDetailActivity), its paper
# list (DoTiKu1Activity), a paper and its questions (ChooseModeActivity, PaperActivity and the
# models), and the user's records, collected and wrong questions. Request bodies sent by
# RSAResquest are RSA-encrypted JSON (rsakey.json_body).

def _body(req):
    import rsakey
    body = dict(req.params)
    body.update(rsakey.json_body(req))
    return body


def _user(uid):
    from server import user_by
    return user_by(uid) if uid not in (None, '', '10009') else None


def _owns(user, bank):
    """A paid order of the bank (orders.json, by the user's userID or tkUID)."""
    return user is not None and any(_bought(user.get(k), bank) for k in ('userID', 'tkUID'))


def _bank_info(bank):
    """The bank's own record in data/tk_banks.json (add time, intro), or {}."""
    return find('tk_banks', id=bank) or {}


@route('/app/GetTikuDetails_Rsa_IncludeTimeLimit.ashx')
def tk_detail(req):
    """The bank page (TKDetailActivity): {"id", "userId" (tkUID)} -> status 1 and the bank."""
    body = _body(req)
    bank = str(body.get('id', ''))
    papers = _papers(bank)
    if not papers:
        return {'status': 0, 'info': '题库不存在', 'data': None}
    price = _price(papers)
    user = _user(body.get('userId'))
    bought = _owns(user, bank)
    info = _bank_info(bank)
    count = sum(len(p.get('questions', [])) for p in papers)
    base = 'https://tk.learnsite.example'
    return {'status': 1, 'info': 'ok', 'data': {
        'isComputer': False, 'questionID': bank, 'questionName': papers[0]['bankName'], 'questionCount': str(count),
        'version': _version(bank), 'shareDescription': info.get('intro', ''),
        'questionSize': '%.2f' % (0.01 * count), 'questionLoadCount': str(info.get('doneNum', 0)),
        'questionCharge': str(price), 'isXiaJia': 0,
        'questionImage': '%s.png' % bank, 'questionImagemax': '%s.png' % bank,
        'questionList': ''.join('<p>%s</p>' % p['name'] for p in papers), 'questionInfo': info.get('intro', ''),
        'dir': '%s/app/TikuCatalog.aspx?id=%s' % (base, bank), 'abstract': '%s/app/TikuIntro.aspx?id=%s' % (base, bank),
        'isBuy': '1' if bought else '0', 'isExpired': 0 if bought else -1, 'endTime': '', 'isLimitTime': 0,
        'QuemMenu': [{'MenuManageButtonID': '1', 'flag': '1', 'name': '章节练习', 'imgURL': '', 'ModuleName': 'Chapter'},
                     {'MenuManageButtonID': '2', 'flag': '2', 'name': '模拟考试', 'imgURL': '', 'ModuleName': 'Examtest'}],
        'AddTime': {'data': info.get('addTime', '')},
        'bigCoverImageUrl': '%s/UploadFile/QuestionImage/Big/%s.png' % (base, bank),
        'smallCoverImageUrl': '%s/UploadFile/QuestionImage/Small/%s.png' % (base, bank),
        'commentUrl': '%s/app/TikuComment.aspx?id=%s' % (base, bank),
        'isBuyPrint': 0, 'isPrint': 0, 'pages': 0, 'printFee': 0, 'printBuyUrl': '', 'coverTipDesc': '',
        'categoryId': str(papers[0].get('category', ''))}}


@route('/app/Tiku*.aspx')
def tk_pages(req):
    """The bank page's catalogue, intro and comment pages (dir, abstract, commentUrl)."""
    papers = _papers(req.get('id', ''))
    if not papers:
        return Answer('<html><body><p>题库不存在</p></body></html>', 404, ctype='text/html; charset=utf-8')
    info = _bank_info(req.get('id'))
    if 'catalog' in req.path.lower():
        body = ''.join('<p>%s（%d题）</p>' % (p['name'], len(p.get('questions', []))) for p in papers)
    elif 'intro' in req.path.lower():
        body = '<p>%s</p>' % info.get('intro', papers[0]['bankName'])
    else:
        body = '<p>暂无评论</p>'
    return '<html><head><meta charset="utf-8"></head><body>%s</body></html>' % body


def _allow(bank):
    """Questions of a paper one may do unbought: all in a free bank, the first in a paid one."""
    papers = _papers(bank)
    most = max([len(p.get('questions', [])) for p in papers] or [0])
    return most if _price(papers) == 0 else min(1, most)


@route('/TK/QuePlanPractice.ashx', method='GetPapersForClient_v2')
def tk_paper_list(req):
    """A bank's papers (DoTiKu1Activity): module 1 章节练习 holds every paper, module 2 模拟考试 the
    timed ones (remainingTime, minutes)."""
    body = _body(req)
    bank = str(body.get('tkId', ''))
    papers = _papers(bank)
    if not papers:
        return {'result': 0, 'errMsg': '题库不存在', 'data': []}
    user = _user(body.get('userId'))
    right = 1 if _price(papers) == 0 or _owns(user, bank) else 0

    def item(p):
        return {'paperID': str(p['id']), 'paperName': p['name'], 'parentID': '0', 'paperType': '1',
                'pCount': str(len(p.get('questions', [])))}
    timed = [p for p in papers if p.get('minutes')]
    modules = [{'moduleID': '1', 'moduleFlag': '1', 'name': '章节练习', 'allowItem': {'allowViewQuestionNum': _allow(bank)},
                'paperList': [item(p) for p in papers]}]
    if timed:
        modules.append({'moduleID': '2', 'moduleFlag': '2', 'name': '模拟考试', 'remainingTime': max(p['minutes'] for p in timed),
                        'allowItem': {'allowViewQuestionNum': _allow(bank)}, 'paperList': [item(p) for p in timed]})
    count = sum(len(p.get('questions', [])) for p in papers)
    return {'result': '1', 'errMsg': '', 'doRight': right, 'count': str(count), 'data': modules}


@route('/TK/ZuoTiRight.ashx', method='GetRight')
def tk_free_count(req):
    """How many questions of a paper an unbought user may do (PaperBaseModel.getFreeCount): id the
    bank, token = md5("GetRight_<id>_<MenuManageButtonID>_TOKEN_SALT")."""
    bank, mmb = req.get('id') or '', req.get('MenuManageButtonID') or ''
    if req.get('token') != hashlib.md5(('GetRight_%s_%s_TOKEN_SALT' % (bank, mmb)).encode()).hexdigest() or not _papers(bank):
        return {'status': '0', 'data': []}
    return {'status': '1', 'data': [{'PaperAnserNum': str(_allow(bank)), 'AllowVideoNum': '0'}]}


@route('/TK/QuePlanPractice.ashx', method='RefreshTKRight')
def tk_refresh_right(req):
    body = _body(req)
    papers = _papers(body.get('tkId', ''))
    if not papers:
        return {'result': 0, 'errMsg': '题库不存在'}
    return {'result': 1, 'errMsg': '', 'data': 1 if _price(papers) == 0 or _owns(_user(body.get('userId')), body.get('tkId')) else 0}


def _kind(q):
    return _KINDS.get(int(q.get('type', 1)), 'single')


@route('/TK/QuePlanPractice.ashx', method='GetQustionsForClient')
def tk_paper(req):
    """A paper ({"tkId", "paperId"}): its nodes, one per question type name, each listing its
    questions (id, score, base type)."""
    body = _body(req)
    paper = _paper(body.get('paperId', ''))
    if paper is None or str(paper.get('bankId')) != str(body.get('tkId', paper.get('bankId'))):
        return {'result': 0, 'errMsg': '试卷不存在'}
    nodes = []
    for q in paper.get('questions', []):
        name = q.get('typeName', '题目')
        if not nodes or nodes[-1]['name'] != name:
            nodes.append({'name': name, 'desc': '', 'questionLists': []})
        nodes[-1]['questionLists'].append({'questionId': str(q['id']), 'QuestionScore': str(q.get('score', 1)),
                                           'QBaseType': _kind(q), 'groupListObj': []})
    return {'result': 1, 'errMsg': '', 'data': {'name': paper['name'], 'desc': '', 'testsSort': 0, 'nodeList': nodes}}


@route('/TK/QuePlanPractice.ashx', method='GetQuestionDetailForClient')
def tk_question(req):
    body = _body(req)
    paper, q = _question(body.get('questionId', ''))
    if q is None:
        return {'result': 0, 'errMsg': '试题不存在'}
    answer = q.get('answer', '')
    if _kind(q) == 'judge':
        answer = {'A': 'Y', 'B': 'N'}.get(answer, answer)
    return {'result': 1, 'errMsg': '', 'data': {
        'qNO': str(paper['questions'].index(q) + 1), 'typeName': _kind(q),
        'selectAnswer': '|'.join(_choice(o) for o in q.get('options', [])), 'answer': answer,
        'QuestionContent': _content(q), 'QuestionAnalysis': q.get('analysis', ''),
        'videoURL': '', 'QuestionScore': str(q.get('score', 1)), 'Knowledge': q.get('knowledge', [])}}


@route('/TK/QuePlanPractice.ashx', method='GetAllQuestinByKeyPlan')
def tk_search(req):
    """试题搜索 (QuestionSearchActivity, OnSearchPaperActivity): the bank's questions whose stem,
    choices, answer or analysis hold keyWord, a page (pageIndex from 1, pageSize) at a time."""
    word, bank = req.get('keyWord') or '', str(req.get('questionPlanID'))
    found = [(p, q) for p in _papers(bank) for q in p.get('questions', [])
             if word and word in ' '.join([q.get('stem', ''), ' '.join(q.get('options', [])), q.get('answer', ''),
                                           q.get('analysis', '')])]
    size, page = max(req.int('pageSize', 20), 1), max(req.int('pageIndex', 1), 1)

    def item(p, q):
        answer = {'A': 'Y', 'B': 'N'}.get(q.get('answer', ''), q.get('answer', '')) if _kind(q) == 'judge' else q.get('answer', '')
        return {'_QuestionID': str(q['id']), '_PID': '0', '_QuestionBaseTypeCode': _kind(q),
                '_QuestionTypeName': q.get('typeName', '题目'), '_PaperID': str(p['id']),
                '_SelectAnswer': '|'.join(_choice(o) for o in q.get('options', [])), '_StandardAnswer': answer,
                '_QuestionContent': _content(q), '_QuestionAnalysis': q.get('analysis', '')}
    return {'result': 1, 'errMsg': '', 'data': {'totalPage': (len(found) + size - 1) // size, 'totalRecord': len(found),
                                                 'qList': [item(p, q) for p, q in found[(page - 1) * size: page * size]]}}


@route('/*.mp4', hosts=['video.quizbank.example', 'videofms.example'])
def video_file(req):
    """A question's video (papers.json "video", "videoSeconds"): an MP4 as long as its record says."""
    from circle import _mp4
    name = req.path.rsplit('/', 1)[-1]
    q = next((q for p in data('papers') for q in p.get('questions', []) if q.get('video') == name), None)
    if q is None:
        return Answer('no such video', 404)
    return Answer(_mp4(q.get('videoSeconds', 60)), ctype='video/mp4')


# ---------------------------------------------------------------- com.sc.tk / com.sc.tk2 start, types and lists
# (mobile.quizbank.example and the other hosts of com.sc.tk.constants.Constants): the pushed notices the
# Splash keeps (data/tk_notices.json), the guide's pictures, the type tree (data/categories.json) and
# the bank lists, each bank made from its papers (papers.json) as detail() does.


@route('/index.php/Admin/index/adv')
def notices(req):
    """The notices AdService pushes: PI_Brand 0 are this app's."""
    return {'status': 1, 'info': 'ok', 'data': data('tk_notices').get('notices', [])}


@route('/index.php/Admin/index/index')
def guide_pages(req):
    """The guide's extra pictures (MA_Terminal 0 = the phone's), after its five own pages."""
    return {'status': 1, 'info': 'ok', 'data': data('tk_notices').get('guides', [])}


def _subtree(cat_id):
    ids = {str(cat_id)}
    for c in data('categories'):
        if str(c.get('parentId')) in ids and str(c['id']) not in ids:
            ids |= _subtree(c['id'])
    return ids


def _banks_in(cat_ids):
    ids = set()
    for c in cat_ids:
        ids |= _subtree(c)
    return {b: ps for b, ps in _banks().items() if any(str(p.get('category')) in ids for p in ps)}


def _children(cat_id):
    return [c for c in data('categories') if str(c.get('parentId')) == str(cat_id)]


def _type(c):
    return {'typeID': str(c['id']), 'typeName': c['name'], 'ShowName': c.get('shortName', c['name']),
            'is_cun': '1' if _children(c['id']) else '0', 'TikuNum': str(len(_banks_in([c['id']])))}


@route('/index.php/Admin/Type/getType_one')
@route('/index.php/Admin/Index/typeOne')
def type_one(req):
    return {'status': 1, 'info': 'ok', 'data': [_type(c) for c in _children(0)]}


@route('/index.php/Admin/Type/getType_two')
def type_two(req):
    """A type and its children (the second and third levels the list groups)."""
    cat = find('categories', id=req.int('id'))
    if cat is None:
        return {'status': 0, 'info': '分类不存在', 'data': []}
    return {'status': 1, 'info': 'ok', 'data': [dict(_type(cat), type=[_type(c) for c in _children(cat['id'])])]}


@route('/index.php/Admin/Type/getType_three')
def type_three(req):
    return {'status': 1, 'info': 'ok', 'data': [_type(c) for c in _children(req.int('id'))]}


@route('/index.php/Admin/Type/searchType')
def type_search(req):
    word = req.get('keyword', '')
    return {'status': 1, 'info': 'ok', 'data': [_type(c) for c in data('categories') if word and word in c['name']]}


def _list_item(bank, papers):
    info = data('tk_banks')
    extra = next((b for b in info if str(b['id']) == str(bank)), {})
    count = sum(len(p.get('questions', [])) for p in papers)
    return {'id': str(bank), 'name': papers[0]['bankName'], 'pic': '%s.png' % bank, 'author': papers[0].get('author', ''),
            'size': str(count * 10240), 'downum': str(extra.get('doneNum', 0)), 'price': str(_price(papers)),
            'user': '', 'date': extra.get('addTime', ''), 'version': '1'}


@route('/index.php/Admin/Question/tikuList')
def tiku_list(req):
    """Banks by order: newest (added), popular (done), recommended, of a type, or searched by name."""
    order = req.get('order', 'newest')
    banks = _banks()
    if order == 'type':
        banks = _banks_in([req.get('typeId', '')])
    elif order == 'search':
        word = urllib.parse.unquote(req.get('keyword', ''))  # the search tab encodes it once more
        banks = {b: ps for b, ps in banks.items() if word and word in ps[0]['bankName']}
    elif req.get('typeIds'):
        banks = _banks_in(req.get('typeIds').split(','))
    info = {str(b['id']): b for b in data('tk_banks')}
    key = {'newest': lambda b: info.get(b, {}).get('addTime', ''),
           'popular': lambda b: info.get(b, {}).get('doneNum', 0)}.get(order, lambda b: sum(len(p.get('questions', [])) for p in banks[b]))
    ordered = sorted(banks, key=key, reverse=True)
    start = max(req.int('start', 1), 1) - 1
    page = ordered[start:start + req.int('count', 15)]
    return {'book': {'item': [_list_item(b, banks[b]) for b in page]}}


@route('/index.php/Admin/Question/freeToday')
def free_today(req):
    """Today's free offer: the banks that cost nothing."""
    free = {b: ps for b, ps in _banks().items() if _price(ps) == 0}
    return {'run_number': str(len(free)), 'AppFreeEbook': {
        'Id': '1', 'Title': '今日免费', 'EndTime': now()[:10] + ' 23:59:59',
        'Notice': '今日免费：' + '、'.join(ps[0]['bankName'] for ps in free.values()), 'Description': '',
        'BookInfo': [_book_info(b, ps) for b, ps in free.items()]}}


@route('/index.php/Admin/Question/freeTomorrow')
def free_tomorrow(req):
    """Tomorrow's free offer: the banks that cost nothing are free tomorrow as well."""
    free = {b: ps for b, ps in _banks().items() if _price(ps) == 0}
    tomorrow = _time.strftime('%Y-%m-%d', _time.localtime(_time.time() + 86400))
    return {'AppFreeEbook': {
        'Id': '2', 'Title': '明日限免', 'EndTime': tomorrow + ' 23:59:59',
        'Notice': '明日限免：' + '、'.join(ps[0]['bankName'] for ps in free.values()), 'Description': '',
        'BookInfo': [_book_info(b, ps) for b, ps in free.items()]}}


@route('/Topper/ajax/AppSpecial.ashx')
def specials(req):
    """The specials of a kind (SpecialType: 2 the bank app's recommended gallery) for a platform
    (Terrace), from data/tk_specials.json (id, type, terrace, title, content HTML, banks): each its
    picture, its page and its banks (their size in MB, as the special's page shows it)."""
    from server import base_url
    base = base_url(req)
    banks = _banks()

    def book(b):
        info = _book_info(b, banks[b])
        info['size'] = str(int(info['size']) / 1048576.0)[:5]
        return info
    return {'AppSpecial': [
        {'Id': str(x['id']), 'Title': x['title'], 'ImgUrl': '%s/Topper/special/%s.png' % (base, x['id']),
         'PageContent': '%s/Topper/special/%s.html' % (base, x['id']),
         'books': [book(str(b)) for b in x['banks'] if str(b) in banks]}
        for x in data('tk_specials')
        if str(x['type']) == str(req.get('SpecialType')) and str(x['terrace']) == str(req.get('Terrace'))]}


@route('/Topper/special/*.html')
def special_page(req):
    """A special's page (its title and content)."""
    import html
    x = find('tk_specials', id=req.path.rsplit('/', 1)[-1][:-len('.html')])
    if x is None:
        return Answer('no such special', 404)
    return '<!DOCTYPE html><html><head><meta charset="utf-8"></head><body><h3>%s</h3>%s</body></html>' % (
        html.escape(x['title']), x['content'])


# ---------------------------------------------------------------- the user's records (app.learnsite.example /TK/...)
# Kept in memory (data/tk_records.json etc. hold none at start): a signed-in user's (userID, the
# friend id) paper records, collected questions, wrong questions and handed-in exams, sent by the
# app after it keeps them locally and read back when it syncs. A request without a user answers
# result 0 (the app keeps the record locally and sends it again later).


def _uid(req):
    return req.get('userID') or req.get('userId') or ''


def _ms_now():
    return int(_time.time() * 1000)


def _slash_time(ms):
    return _time.strftime('%Y/%m/%d %H:%M:%S', _time.localtime(ms / 1000.0))


def _since(req):
    """startTime ('yyyy/MM/dd HH:mm:ss' or 'yyyy/MM/dd') -> ms, 0 when absent."""
    value = req.get('startTime') or ''
    for fmt in ('%Y/%m/%d %H:%M:%S', '%Y/%m/%d'):
        try:
            return int(_time.mktime(_time.strptime(value, fmt)) * 1000)
        except ValueError:
            pass
    return 0


def _paper_name(paper_id):
    p = _paper(paper_id)
    return p['name'] if p else ''


def _node_name(qid):
    _, q = _question(qid)
    return q.get('typeName', '') if q else ''


@route('/TK/TKLearnRecordNewHandler.ashx', method='Add')
def tk_record_add(req):
    """A paper's answers (answer-i, questionID-i, isRight-i, isMark-i, score-i): kept as the
    user's latest record of that paper; data is its ugID (growing, so a newer record sorts after)."""
    uid = _uid(req)
    if not uid:
        return {'result': 0, 'data': '', 'errMsg': '请先登录'}
    records = data('tk_records')
    questions, i = [], 0
    while req.get('questionID-%d' % i) is not None:
        questions.append({'questionID': req.get('questionID-%d' % i), 'answer': req.get('answer-%d' % i, ''),
                          'isRight': req.get('isRight-%d' % i) == '1', 'isMark': req.get('isMark-%d' % i) == '1',
                          'score': req.get('score-%d' % i, '1'), 'paperNodeName': _node_name(req.get('questionID-%d' % i))})
        i += 1
    rec = {'ugID': '%013d' % _ms_now(), 'userID': uid, 'questionPlanID': str(req.get('questionPlanID')),
           'paperID': str(req.get('paperID')), 'PaperName': _paper_name(req.get('paperID')),
           'doQuestionTime': req.int('doQuestionTime'), 'consumeTime': req.int('consumeTime'),
           'latestQuestionID': req.get('latestQuestionID', ''), 'questionList': questions, 'added': _ms_now()}
    records[:] = [r for r in records if not (r['userID'] == uid and r['questionPlanID'] == rec['questionPlanID']
                                             and r['paperID'] == rec['paperID'])] + [rec]
    return {'result': 1, 'data': rec['ugID']}


@route('/TK/TKLearnRecordNewHandler.ashx', method='GetLatestAll')
def tk_record_list(req):
    """The user's paper records of a bank sent since startTime."""
    uid, bank, since = _uid(req), str(req.get('questionPlanID')), _since(req)
    papers = [dict((k, v) for k, v in r.items() if k not in ('userID', 'added')) for r in data('tk_records')
              if uid and r['userID'] == uid and r['questionPlanID'] == bank and r['added'] >= since]
    return {'result': 1, 'data': {'paperList': papers} if papers else ''}


@route('/TK/TKLearnRecordNewHandler.ashx', method='GetFlag')
def tk_record_flag(req):
    """The user's newest record of a bank (another device's work shows as a newer Grid)."""
    uid, bank = _uid(req), str(req.get('questionPlanID'))
    mine = sorted((r for r in data('tk_records') if uid and r['userID'] == uid and r['questionPlanID'] == bank),
                  key=lambda r: r['ugID'], reverse=True)
    return {'result': 1, 'data': [{'Grid': r['ugID'], 'addDate': _slash_time(r['added'])} for r in mine[:1]]}


@route('/TK/TKLearnRecordNewHandler.ashx', method='DeleteRecord')
def tk_record_delete(req):
    uid, paper = _uid(req), str(req.get('examPaperId'))
    records = data('tk_records')
    before = len(records)
    records[:] = [r for r in records if not (uid and r['userID'] == uid and r['paperID'] == paper)]
    return {'result': 1 if uid else 0, 'data': before - len(records)}


def _new_id(name):
    return max([r['id'] for r in data(name)] or [0]) + 1


@route('/TK/TKFavouritesNewHandle.ashx', method='Add')
def tk_collect_add(req):
    """A collected question; data is its favouritesID (the same one when already collected)."""
    uid = _uid(req)
    if not uid:
        return {'result': 0, 'data': 0}
    favs = data('tk_favourites')
    key = (str(req.get('questionPlanId')), str(req.get('paperId')), str(req.get('questionId')))
    for f in favs:
        if f['userID'] == uid and (f['bank'], f['paper'], f['question']) == key:
            return {'result': 1, 'data': f['id']}
    f = {'id': _new_id('tk_favourites'), 'userID': uid, 'bank': key[0], 'paper': key[1], 'question': key[2], 'added': _ms_now()}
    favs.append(f)
    return {'result': 1, 'data': f['id']}


@route('/TK/TKFavouritesNewHandle.ashx', method='Delete')
def tk_collect_delete(req):
    uid, fid = _uid(req), str(req.get('favouritesID'))
    favs = data('tk_favourites')
    before = len(favs)
    favs[:] = [f for f in favs if not (f['userID'] == uid and str(f['id']) == fid)]
    return {'result': 1 if uid else 0, 'data': 1 if len(favs) < before else 0}


@route('/TK/TKFavouritesNewHandle.ashx', method='DeleteByPaperId')
def tk_collect_delete_paper(req):
    uid, bank, paper = _uid(req), str(req.get('questionPlanID')), str(req.get('paperID'))
    favs = data('tk_favourites')
    favs[:] = [f for f in favs if not (f['userID'] == uid and f['bank'] == bank and f['paper'] == paper)]
    return {'result': 1 if uid else 0, 'data': 1}


@route('/TK/TKFavouritesNewHandle.ashx', method='Exists')
def tk_collect_exists(req):
    """data: the favouritesID of the user's collected question, 0 when not collected."""
    uid = _uid(req)
    key = (str(req.get('questionPlanId')), str(req.get('paperId')), str(req.get('questionId')))
    for f in data('tk_favourites'):
        if uid and f['userID'] == uid and (f['bank'], f['paper'], f['question']) == key:
            return {'result': 1, 'data': f['id']}
    return {'result': 1 if uid else 0, 'data': 0}


@route('/TK/TKFavouritesNewHandle.ashx', method='GetAllbyQuePlanId')
def tk_collect_list(req):
    """The user's collected questions of a bank since startTime, grouped by paper."""
    uid, bank, since = _uid(req), str(req.get('questionPlanID')), _since(req)
    groups = {}
    for f in data('tk_favourites'):
        if uid and f['userID'] == uid and f['bank'] == bank and f['added'] >= since:
            g = groups.setdefault(f['paper'], {'paperId': f['paper'], 'paperName': _paper_name(f['paper']), 'questionList': []})
            g['questionList'].append({'questionId': f['question'], 'fId': str(f['id']), 'addDate': _slash_time(f['added'])})
    return {'result': 1, 'data': {'favouritesList': list(groups.values())} if groups else ''}


def _add_error(uid, bank, paper, question, added):
    errors = data('tk_errors')
    for e in errors:
        if e['userID'] == uid and (e['bank'], e['paper'], e['question']) == (bank, paper, question):
            return e
    e = {'id': _new_id('tk_errors'), 'userID': uid, 'bank': bank, 'paper': paper, 'question': question, 'added': added}
    errors.append(e)
    return e


@route('/TK/QuestionError.ashx', method='Add')
def tk_error_add(req):
    """A question the user answered wrong; outId is its id in the user's wrong questions."""
    uid = _uid(req)
    if not uid:
        return {'result': 0, 'errMsg': '请先登录'}
    e = _add_error(uid, str(req.get('questionPlanID')), str(req.get('paperID')), str(req.get('questionID')),
                   req.int('AddTime') or _ms_now())
    return {'result': 1, 'outId': e['id']}


@route('/TK/QuestionError.ashx', method='Delete')
def tk_error_delete(req):
    """One wrong question (id), or all of a paper's (questionPlanID, paperID), redone right."""
    uid = _uid(req)
    errors = data('tk_errors')
    if req.get('id'):
        gone = lambda e: str(e['id']) == str(req.get('id'))
    else:
        gone = lambda e: e['bank'] == str(req.get('questionPlanID')) and e['paper'] == str(req.get('paperID'))
    errors[:] = [e for e in errors if not (uid and e['userID'] == uid and gone(e))]
    return {'result': 1 if uid else 0}


@route('/TK/QuestionError.ashx', method='List')
def tk_error_list(req):
    uid, bank = _uid(req), str(req.get('questionPlanID'))
    groups = {}
    for e in data('tk_errors'):
        if uid and e['userID'] == uid and e['bank'] == bank:
            g = groups.setdefault(e['paper'], {'paperId': e['paper'], 'paperName': _paper_name(e['paper']), 'questionList': []})
            g['questionList'].append({'questionID': e['question'], 'id': str(e['id']), 'addTime': _slash_time(e['added'])})
    return {'result': 1, 'data': {'paperList': list(groups.values())}}


@route('/TK/QuestionError.ashx', method='AddQuestionFeedBack')
def tk_question_feedback(req):
    """A reader's correction of a question (PaperFeedbackActivity): kept with the question; Result 1."""
    paper, q = _question(req.get('questionID') or req.get('questionId') or '')
    if q is None:
        return {'Result': 0, 'errMsg': '试题不存在'}
    data('tk_feedback').append({'question': str(q['id']), 'userID': _uid(req), 'params': dict(req.params), 'time': now()})
    return {'Result': 1, 'errMsg': ''}


@route('/TK/ExamDetail.ashx', method='Add20190424')
def tk_exam_add(req):
    """A handed-in exam: kept (Get reads it back by id); its wrong questions join the user's
    wrong questions and come back in errorList."""
    uid = _uid(req)
    if not uid:
        return {'result': 0, 'errMsg': '请先登录后交卷'}
    try:
        answers = json.loads(req.get('json') or '[]')
    except ValueError:
        return {'result': 0, 'errMsg': '答卷格式错误'}
    exams = data('tk_exams')
    exam = {'id': _new_id('tk_exams'), 'userID': uid, 'bank': str(req.get('questionPlanID')), 'paper': str(req.get('PaperID')),
            'paperName': req.get('paperName', ''), 'score': float(req.get('score') or 0),
            'rightRate': float(req.get('rightRate') or 0), 'useTime': req.int('useTime'), 'osType': req.get('osType', ''),
            'added': req.int('addTime') or _ms_now(), 'json': req.get('json') or '[]'}
    exams.append(exam)
    wrong = [_add_error(uid, exam['bank'], exam['paper'], str(a['questionID']), exam['added'])
             for a in answers if a.get('answer') and a.get('ansState') == 0]
    return {'result': 1, 'id': exam['id'], 'errorList': {'questionList': [
        {'id': e['id'], 'questionID': e['question'], 'addTime': e['added']} for e in wrong]}}


def _exam_json(e):
    return {'_Id': e['id'], '_OsType': e['osType'], '_RightRate': e['rightRate'], '_Score': e['score'],
            '_QuestionPlanID': int(e['bank']), '_PaperID': e['paper'], '_PaperName': e['paperName'],
            '_UseTime': e['useTime'], '_AddTime': '/Date(%d)/' % e['added'], '_Json': e['json']}


@route('/TK/ExamDetail.ashx', method='Get')
def tk_exam_get(req):
    for e in data('tk_exams'):
        if str(e['id']) == str(req.get('id')):
            return {'result': 1, 'model': _exam_json(e)}
    return {'result': 0, 'errMsg': '答卷不存在'}


@route('/TK/ExamDetail.ashx', method='DistinctList')
def tk_exam_list(req):
    """The user's handed-in exams of a bank, the newest of each paper."""
    uid, bank = _uid(req), str(req.get('questionPlanID'))
    latest = {}
    for e in data('tk_exams'):
        if uid and e['userID'] == uid and e['bank'] == bank:
            latest[e['paper']] = e
    return {'result': 1, 'list': [_exam_json(e) for e in latest.values()]}


@route('/TK/ExamDetail.ashx', method='List')
def tk_exam_pages(req):
    """The user's handed-in exams of a bank, newest first, a page (pageIndex from 1, pageSize) at
    a time; pageCount is the number of pages."""
    uid, bank = _uid(req), str(req.get('questionPlanID'))
    mine = sorted((e for e in data('tk_exams') if uid and e['userID'] == uid and e['bank'] == bank),
                  key=lambda e: e['added'], reverse=True)
    size, page = max(req.int('pageSize', 10), 1), max(req.int('pageIndex', 1), 1)
    return {'result': 1, 'pageCount': (len(mine) + size - 1) // size,
            'list': [_exam_json(e) for e in mine[(page - 1) * size: page * size]]}


@route('/TK/TKQuestionsHandle.ashx', method='TongJi20190725')
def tk_question_stats(req):
    """How a question was answered (CardView's statistics): by everyone, by this user, the most
    chosen wrong answer; from the kept paper records."""
    qid, uid = str(req.get('id')), req.get('userId') or ''
    _, q = _question(qid)
    if q is None:
        return {'status': 0, 'errorMost': '', 'totalCount': 0, 'totalCountSelf': 0, 'errorCount': 0, 'errorCountSelf': 0}
    answers = [(r['userID'], a) for r in data('tk_records') for a in r['questionList'] if a['questionID'] == qid and a['answer']]
    wrong = [(u, a['answer']) for u, a in answers if not a['isRight']]
    counts = {}
    for _, ans in wrong:
        counts[ans] = counts.get(ans, 0) + 1
    return {'status': 1, 'errorMost': max(counts, key=counts.get) if counts else '',
            'totalCount': len(answers), 'errorCount': len(wrong),
            'totalCountSelf': len([1 for u, _ in answers if uid and u == uid]),
            'errorCountSelf': len([1 for u, _ in wrong if uid and u == uid])}


def _unpaid_order(uid, papers):
    """The user's unpaid order of a bank (its papers) at the bank's price, made when there is none."""
    orders = data('orders')
    bank = int(papers[0]['bankId'])
    order = next((o for o in orders if str(o.get('userId')) == str(uid) and str(o.get('productId')) == str(bank)
                  and o.get('state') == 'unpaid'), None)
    if order is None:
        order = {'id': max([o.get('id', 0) for o in orders] or [0]) + 1, 'userId': str(uid),
                 'productId': bank, 'state': 'unpaid', 'time': now()}
        orders.append(order)
    order['price'] = round(float(_price(papers)), 2)
    return order


@route('/Pay/Mode/mobilePay/MessageService.aspx')
def phone_bill_order(req):
    """话费支付 of a bank (MemberId, Price, ProductId): info is the unpaid order's number, which the
    SMS payment SDK is given (and never pays)."""
    papers, uid = _papers(req.get('ProductId')), req.get('MemberId') or ''
    if not papers or uid in ('', '-1'):
        return {'success': 0, 'info': '订单创建失败'}
    return {'success': 1, 'info': 'ON%08d' % _unpaid_order(uid, papers)['id']}


@route('/index.php/Admin/Pay/index/*')
def web_pay_page(req):
    """The web payment page (id/<bank>/fee/<fee>/U_Id/<user>): the user's unpaid order of the bank."""
    parts = req.path.strip('/').split('/')[4:]
    args = dict(zip(parts[::2], parts[1::2]))
    papers, uid = _papers(args.get('id')), args.get('U_Id', '')
    if not papers or uid in ('', '-1'):
        return Answer('<html><body><p>订单不存在</p></body></html>', 404, ctype='text/html; charset=utf-8')
    order = _unpaid_order(uid, papers)
    return ('<html><head><meta charset="utf-8"></head><body><h3>网页支付</h3><p>题库：%s</p><p>订单号：ON%08d</p>'
            '<p>金额：¥%.2f</p><p>订单状态：未支付</p></body></html>' % (papers[0]['bankName'], order['id'], order['price']))


@route('/EBook/EBookOrderHandle.ashx', method='BuyTK', hosts='app.learnsite.example')
def tk_buy(req):
    """The user's (userKey: key, userID or tkUID) unpaid order for a bank (bookId), at the bank's
    price; the same order again while it is unpaid. Products that are no bank go to the core
    part's order answer."""
    import core
    papers = _papers(req.get('bookId'))
    if not papers:
        return core.buy_product(req)
    u = core._user_by_key(req.get('userKey'))
    if u is None:
        return {'query': {'run_number': 0, 'msg': '请先登录'}}
    order = _unpaid_order(u['userID'], papers)
    return {'query': {'run_number': 1}, 'order': {
        'serial_number': 'SN%08d' % order['id'], 'order_number': 'ON%08d' % order['id'],
        'order_price': '%.2f' % order['price'], 'order_time': order['time'], 'order_type': 'tk', 'isBindCoupon': 0}}


@route('/StudyHistory/TKStudyRecord.ashx', method='Add')
def study_record(req):
    """A bank paper's study record, sent again by GPSService until answered (userId, bookId the
    bank, paperId, paperName, questionCount, rightCount, doType, startTime, endTime, useRate),
    signed token = md5("Add_<userId>_<bookId>_<chapId>_scxuexi"); kept in memory
    (data('tk_study_records')). A wrong token answers result 0."""
    uid, bank, chap = req.get('userId') or '', req.get('bookId') or '', req.get('chapId') or ''
    if req.get('token') != hashlib.md5(('Add_%s_%s_%s_scxuexi' % (uid, bank, chap)).encode()).hexdigest():
        return {'result': 0, 'msg': '签名错误'}
    rec = {k: req.get(k, '') for k in ('userId', 'bookId', 'paperId', 'paperName', 'questionCount', 'rightCount',
                                       'doType', 'startTime', 'endTime', 'useRate')}
    rec['time'] = now()
    data('tk_study_records').append(rec)
    return {'result': 1}


# ---------------------------------------------------------------- a question's feedback (the store part's block)

@route('/Topper/Ajax/AppFeedback.ashx', method='SaveTKFeedBack')
def question_feedback(req):
    """The bank app's 反馈 on a question (com.sc.tk.tiku.activity.FeedBackActivity): feedContent,
    userName, questionID, PaperID, questinPlanID (the bank), examUserId, qFversions, and the push
    ids userid and channelid; kept in memory (data('tk_feedback')). An empty text or a question that
    no paper holds answers Result 0."""
    qid, text = req.get('questionID') or '', (req.get('feedContent') or '').strip()
    if not text or not any(str(q['id']) == str(qid) for p in data('papers') for q in p.get('questions', [])):
        return {'Result': 0, 'Msg': '反馈失败'}
    data('tk_feedback').append({'id': new_id('tk_feedback'), 'questionId': qid, 'paperId': req.get('PaperID', ''),
                                'bankId': req.get('questinPlanID', ''), 'userId': req.get('examUserId', ''),
                                'userName': req.get('userName', ''), 'pushUserId': req.get('userid') or '',
                                'content': text, 'time': now(), 'reply': '', 'read': False})
    return {'Result': 1, 'Msg': '反馈成功'}


@route('/index.php/Admin/Feedback/unreadQuestionReplies')
def question_replies(req):
    """The replies to a phone's (pushUserId) question reports that it has not read."""
    mine = [f for f in data('tk_feedback') if f.get('reply') and not f['read'] and f['pushUserId'] == (req.get('pushUserId') or '')]
    return {'Result': '1', 'ReplyList': [{'id': str(f['id']), 'Title': f['content'][:20], 'ReplyContent': f['reply'],
                                          'QuestionID': f['questionId'], 'PaperID': f['paperId'], 'QuestinPlanID': f['bankId']}
                                         for f in mine]}


@route('/index.php/Admin/Feedback/setQuestionReplyRead')
def question_reply_read(req):
    for f in data('tk_feedback'):
        if str(f.get('id')) == str(req.get('id')) and f.get('pushUserId') == (req.get('pushUserId') or ''):
            f['read'] = True
            return {'Result': '1'}
    return {'Result': '0'}


@route('/__stub__/tk/reply')
def stub_reply(req):
    """A teacher's reply (reply) to the newest unreplied report of a question (questionID, the
    bank app's 反馈) or to the newest 意见反馈 left with a contact way (contact)."""
    text, qid, contact = (req.get('reply') or '').strip(), req.get('questionID'), req.get('contact')
    found = [f for f in data('tk_feedback') if qid and f.get('questionId') == qid] if qid else \
        [f for f in data('tk_user_feedback') if contact and f['contact'] == contact]
    found = [f for f in found if not f['reply']]
    if not text or not found:
        return {'result': 0, 'msg': 'reply and an unreplied report (questionID or contact) are required'}
    found[-1]['reply'] = text
    return {'result': 1, 'id': found[-1]['id']}
