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
                                       (Type 2 = a paper to do), an "Examtest" group holding the
                                       timed papers (done as an exam and handed in), and the
                                       "more" entries (flag < 0)
  Question/getJurisdiction (form id)   how many answers of a paper one may see unbought (all in a
                                       free bank, the first in a paid one)
  Question/answerSheet (form id)       a paper's answer card: question ids grouped by type name
                                       ({keys, list}; under tmobile.tiku-site.example, where the
                                       handed-in paper is read back, {type name: ids})
  Question/questions (form id)         one question: content, choices, answer, analysis
  Question/checkPay (form MemberId, ProductId)  whether the user bought the bank (orders.json)
  Question/recommend?tikuId=           {"BookInfo": [...]}: the other banks under the same top
                                       category (categories.json) as this bank's papers
  Question/other?tikuId=               {"BookInfo": [...]}: all other banks, most questions first

Offline banks (DownloadVideoThread under tiku-files.example, CheckUpdateThread under tiku.example):
  /<bank>/update.xml._.zip             a zip holding update.xml: <update><file ver= path=/></update>,
                                       one file, the bank's question database; its ver is a hash of
                                       the bank's papers, so a changed bank shows as an update
  /<bank>/sctk_update.db._.zip         a zip holding that database (SQLite, the tables and columns
                                       DownloadDBHelper reads), built from the bank's papers; a
                                       Range header answers 206 with that part (the download resumes)
An unknown bank or file answers 404.
"""
import hashlib
import io
import json
import os
import re
import sqlite3
import tempfile
import zipfile

from server import route, data, find, now, Answer

_P = '/index.php/Admin/Question/'
_KINDS = {1: 'single', 2: 'multi', 3: 'judge'}  # papers.json type -> the page the app builds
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
    groups = [{'imgURL': '', 'flag': '1', 'ModuleName': 'Chapter', 'MenuManageButtonID': str(bank) + '1',
               'name': '章节练习', 'data': [entry(p, '1') for p in papers]}]
    timed = [p for p in papers if p.get('minutes')]
    if timed:  # a paper with a time limit is also a mock exam, handed in as a whole
        groups.append({'imgURL': '', 'flag': '2', 'ModuleName': 'Examtest', 'MenuManageButtonID': str(bank) + '2',
                       'name': '模拟考试', 'data': [entry(p, '2') for p in timed]})
    more = [{'imgURL': '', 'flag': f, 'ModuleName': 'More', 'MenuManageButtonID': str(bank) + f, 'name': n,
             'data': []} for f, n in _MORE]
    return {'status': '1', 'info': 'ok', 'QuemMenu': groups + more}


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
        'answer': answer, 'QuestionContent': '<p>%s</p>' % q.get('stem', ''),
        'QuestionAnalysis': q.get('analysis', ''), 'videoURL': '', 'QuestionScore': str(q.get('score', 1))}}


@route(_P + 'checkPay')
def check_pay(req):
    user, bank = req.get('MemberId'), req.get('ProductId')
    if not user or not bank:
        return {'status': '0', 'info': '参数错误'}
    papers = _papers(bank)
    if papers and (_price(papers) == 0 or _bought(user, bank)):
        return {'status': '1', 'info': '已购买'}
    return {'status': '0', 'info': '未购买'}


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
CREATE TABLE tb_L_QueMenu (Flag TEXT, ModuleName TEXT, ImageUrl TEXT, Name TEXT, QuePlanID TEXT, "Order" INTEGER);
CREATE TABLE tb_E_Authority (Flag TEXT, NoPayCheckStandardAnswer TEXT, NoPayCheckVideoNum TEXT);
CREATE TABLE tb_l_DownPaperQuePlan (PaperID TEXT, Flag TEXT, ClassTypeid TEXT, "Order" INTEGER);
CREATE TABLE tb_E_ExamPaper (ExamPaperID TEXT, PaperName TEXT);
CREATE TABLE Tb_E_ChapterClassTypeID (ClassTypeid TEXT, ChildState INTEGER, Name TEXT, Flag TEXT, Deep TEXT,
    ParentId TEXT, OrdetList INTEGER);
CREATE TABLE tb_E_ExamPaperNode (PaperNodeID TEXT, PaperID TEXT, PaperNodeName TEXT, ListOrder INTEGER);
CREATE TABLE tb_E_ExamPaperNodeQuestion (PaperID TEXT, PaperNodeID TEXT, QuestionID TEXT, ListOrder INTEGER);
CREATE TABLE tb_Dic_QuestionType (QuestionTypeID TEXT, Name TEXT);
CREATE TABLE tb_E_Question (QuestionID TEXT, PID TEXT, QuestionBaseTypeCode TEXT, QuestionTypeID TEXT,
    QuestionCode TEXT, QuestionScore TEXT, SelectAnswer TEXT, StandardAnswer TEXT, QuestionContent TEXT,
    QuestionAnalysis TEXT, VideoPath TEXT, ListOrder INTEGER);
"""


def _version(bank):
    text = json.dumps(_papers(bank), ensure_ascii=False, sort_keys=True)
    return hashlib.md5(text.encode('utf-8')).hexdigest()[:12]


def _zip(name, content):
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr(name, content)
    return out.getvalue()


def _bank_db(bank):
    """The bank's question database as DownloadDBHelper reads it: the menu (章节练习 with every
    paper, 模拟考试 with the timed ones, the three "more" entries), each paper's nodes (one per
    question type) and its questions."""
    papers = _papers(bank)
    fd, path = tempfile.mkstemp(suffix='.db')
    os.close(fd)
    try:
        db = sqlite3.connect(path)
        db.executescript(_SCHEMA)
        menu = [('1', 'Chapter', '章节练习', papers), ('2', 'Examtest', '模拟考试', [p for p in papers if p.get('minutes')])]
        menu += [(f, 'More', n, []) for f, n in _MORE]
        for order, (flag, module, name, listed) in enumerate(menu):
            db.execute('INSERT INTO tb_L_QueMenu VALUES (?,?,?,?,?,?)', (flag, module, 'menu/%s.png' % module, name, str(bank), order))
            most = max([len(p.get('questions', [])) for p in papers] or [0])
            trial = most if _price(papers) == 0 else min(1, most)  # as getJurisdiction
            db.execute('INSERT INTO tb_E_Authority VALUES (?,?,?)', (flag, str(trial), '0'))
            for i, p in enumerate(listed):
                db.execute('INSERT INTO tb_l_DownPaperQuePlan VALUES (?,?,?,?)', (str(p['id']), flag, '', i))
        types = {}
        for p in papers:
            db.execute('INSERT INTO tb_E_ExamPaper VALUES (?,?)', (str(p['id']), p['name']))
            nodes = []
            for n, q in enumerate(p.get('questions', [])):
                name = q.get('typeName', '题目')
                if name not in nodes:
                    nodes.append(name)
                    db.execute('INSERT INTO tb_E_ExamPaperNode VALUES (?,?,?,?)',
                               ('%s-%d' % (p['id'], len(nodes)), str(p['id']), name, len(nodes)))
                kind = _KINDS.get(int(q.get('type', 1)), 'single')
                types.setdefault(kind, name)
                answer = q.get('answer', '')
                if kind == 'judge':
                    answer = {'A': 'Y', 'B': 'N'}.get(answer, answer)
                db.execute('INSERT INTO tb_E_ExamPaperNodeQuestion VALUES (?,?,?,?)',
                           (str(p['id']), '%s-%d' % (p['id'], nodes.index(name) + 1), str(q['id']), n))
                db.execute('INSERT INTO tb_E_Question VALUES (?,?,?,?,?,?,?,?,?,?,?,?)',
                           (str(q['id']), '0', kind, kind, str(n + 1), str(q.get('score', 1)),
                            '|'.join(_choice(o) for o in q.get('options', [])), answer,
                            '<p>%s</p>' % q.get('stem', ''), q.get('analysis', ''), '', n))
        for kind, name in types.items():
            db.execute('INSERT INTO tb_Dic_QuestionType VALUES (?,?)', (kind, name))
        db.commit()
        db.close()
        with open(path, 'rb') as f:
            return f.read()
    finally:
        os.remove(path)


@route('/*/update.xml._.zip', hosts=['tiku-files.example', 'tiku.example'])
def offline_update_list(req):
    bank = req.path.strip('/').split('/')[0]
    if not _papers(bank):
        return Answer('no such bank', 404)
    xml = '<?xml version="1.0" encoding="utf-8"?>\n<update>\n  <file ver="%s" path="/%s"/>\n</update>\n' % (_version(bank), _DB)
    return _zip('update.xml', xml.encode('utf-8'))


@route('/*/' + _DB + '._.zip', hosts=['tiku-files.example', 'tiku.example'])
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
