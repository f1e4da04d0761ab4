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
                                       (Type 2 = a paper to do) and the "more" entries (flag < 0)
  Question/getJurisdiction (form id)   how many questions of a paper one may do unbought
  Question/answerSheet (form id)       a paper's answer card: question ids grouped by type name
  Question/questions (form id)         one question: content, choices, answer, analysis
  Question/checkPay (form MemberId, ProductId)  whether the user bought the bank (orders.json)
"""
from server import route, data, find, now

_P = '/index.php/Admin/Question/'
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
    group = {'imgURL': '', 'flag': '1', 'ModuleName': 'Chapter', 'MenuManageButtonID': str(bank) + '1',
             'name': '章节练习', 'data': [
                 {'ClassTypeid': str(p['id']), 'Name': p['name'], 'Type': '2', 'typeID': str(p['id']),
                  'typeName': p['name'], 'ExamCount': str(p.get('minutes', '')), 'PaperType': '1'} for p in papers]}
    more = [{'imgURL': '', 'flag': f, 'ModuleName': 'More', 'MenuManageButtonID': str(bank) + f, 'name': n,
             'data': []} for f, n in _MORE]
    return {'status': '1', 'info': 'ok', 'QuemMenu': [group] + more}


@route(_P + 'getJurisdiction')
def jurisdiction(req):
    papers = _papers(req.get('id', ''))
    if not papers:
        return {'status': '0', 'info': '题库不存在'}
    return {'status': '1', 'info': 'ok', 'data': {
        'PaperAnserNum': str(max(len(p.get('questions', [])) for p in papers)), 'AllowVideoNum': '0'}}


@route(_P + 'answerSheet')
def answer_sheet(req):
    paper = _paper(req.get('id', ''))
    if paper is None:
        return {'status': 0, 'info': '试卷不存在', 'data': 'null'}
    keys, groups = [], {}
    for q in paper.get('questions', []):
        name = q.get('typeName', '题目')
        if name not in groups:
            keys.append(name)
            groups[name] = {'0': []}
        groups[name]['0'].append(str(q['id']))
    return {'status': 1, 'info': 'ok', 'data': {'keys': keys, 'list': groups}}


@route(_P + 'questions')
def question(req):
    paper, q = _question(req.get('id', ''))
    if q is None:
        return {'status': 0, 'info': '试题不存在', 'data': None}
    no = paper['questions'].index(q) + 1
    choices = ''.join('<p>%s</p>' % o for o in q.get('options', []))
    return {'status': 1, 'info': 'ok', 'data': {
        'qNO': str(no), 'typeName': q.get('typeName', ''),
        'selectAnswer': ','.join(o.split('.')[0].strip() for o in q.get('options', [])),
        'answer': q.get('answer', ''), 'QuestionContent': '<p>%s</p>%s' % (q.get('stem', ''), choices),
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
