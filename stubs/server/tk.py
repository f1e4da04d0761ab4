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
  Question/getJurisdiction (form id)   how many questions of a paper one may do unbought
  Question/answerSheet (form id)       a paper's answer card: question ids grouped by type name
                                       ({keys, list}; under tmobile.tiku-site.example, where the
                                       handed-in paper is read back, {type name: ids})
  Question/questions (form id)         one question: content, choices, answer, analysis
  Question/checkPay (form MemberId, ProductId)  whether the user bought the bank (orders.json)
"""
from server import route, data, find, now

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
    return {'status': '1', 'info': 'ok', 'data': {
        'PaperAnserNum': str(max(len(p.get('questions', [])) for p in papers)), 'AllowVideoNum': '0'}}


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
