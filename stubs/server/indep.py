"""Stand-in endpoints for the "indep" part (see server.py): the PayEco merchant back end that the
question bank's bank-card payment (com.alrovia.tk.pay.unionpay.MerchantClientOrderActivity) sends
its order to.

/payeco_imsi/servlet/MerchantServlet: the body is a URL-encoded XML SubmitOrder.Req; the answer is a
URL-encoded XML SubmitOrder.Rsp whose fields sit one level below the root, as XmlTool.xmlToObject
reads them. The order is stored unpaid in orders.json (payType "payeco"); respCode 0000 on success,
0001 with respDesc naming the field when the amount, merchant id or order id is missing or wrong.
"""
import re
import urllib.parse

from server import route, data, new_id, now, Answer, log

_FIELDS = ('application', 'version', 'merchantId', 'merchantName', 'merchantOrderId', 'merchantOrderTime',
           'merchantOrderAmt', 'merchantOrderDesc', 'transTimeout', 'backEndUrl', 'sign', 'merchantPublicCert')


def _xml_fields(xml):
    out = {}
    for name in _FIELDS:
        m = re.search(r'<%s>(.*?)</%s>' % (name, name), xml, re.S)
        if m:
            out[name] = m.group(1).replace('&lt;', '<').replace('&gt;', '>').replace('&amp;', '&')
    return out


def _esc(s):
    return str(s).replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')


def _rsp(fields):
    body = '<?xml version="1.0" encoding="UTF-8"?><x:NetworkResponse xmlns:x="http://www.payeco.com">'
    for k, v in fields.items():
        body += '<%s>%s</%s>' % (k, _esc(v), k)
    body += '</x:NetworkResponse>'
    return Answer(urllib.parse.quote(body, safe='').encode('utf-8'), ctype='text/plain; charset=utf-8')


@route('/payeco_imsi/servlet/MerchantServlet')
def payeco_submit_order(req):
    xml = urllib.parse.unquote_plus(req.body.decode('utf-8', 'replace'))
    f = _xml_fields(xml)
    rsp = {'application': 'SubmitOrder.Rsp', 'version': f.get('version', '1.1.0'),
           'merchantId': f.get('merchantId', ''), 'merchantOrderId': f.get('merchantOrderId', '')}
    amt = f.get('merchantOrderAmt', '')
    error = None
    if not f.get('merchantId'):
        error = 'merchantId missing'
    elif not f.get('merchantOrderId'):
        error = 'merchantOrderId missing'
    elif not re.match(r'^\d+(\.\d{1,2})?$', amt) or float(amt) <= 0:
        error = 'merchantOrderAmt wrong: ' + amt
    if error:
        rsp.update(respCode='0001', respDesc=error)
        return _rsp(rsp)
    orders = data('orders')
    order = {'id': new_id('orders'), 'orderNo': f['merchantOrderId'], 'payType': 'payeco',
             'price': float(amt), 'name': f.get('merchantOrderDesc', ''), 'state': 0, 'paid': False,
             'time': now()}
    if isinstance(orders, list):
        orders.append(order)
    log('payeco order %s stored unpaid (%s)' % (order['orderNo'], amt))
    rsp.update(merchantOrderAmt=amt, merchantOrderTime=f.get('merchantOrderTime', ''),
               respCode='0000', respDesc='order accepted, unpaid')
    return _rsp(rsp)


# The article editor's publish (com.alrovia.bookeditor.ArticlePublish): tempBookId is the article's
# draft id, tempBookName its title. The published article is kept in indep_articles (in memory);
# publishing the same draft again answers its ebookId. result -1 with msg for a missing id or title
# or a wrong token (MD5 of "Publish_" + tempBookId), as ParserJson.getPublishArticle reads them.
@route('/AppMakerPublish_ImageTextVideo.ashx', method='Publish')
def publish_article(req):
    import hashlib
    draft = req.get('tempBookId', '')
    name = req.get('tempBookName', '')
    if not draft:
        return {'result': -1, 'msg': '作品编号不能为空'}
    if not name.strip():
        return {'result': -1, 'msg': '标题不能为空'}
    if req.get('token', '').lower() != hashlib.md5(('Publish_' + draft).encode('utf-8')).hexdigest():
        return {'result': -1, 'msg': '验证失败'}
    articles = data('indep_articles')
    rec = next((a for a in articles if str(a.get('tempBookId')) == str(draft)), None)
    if rec is None:
        rec = {'ebookId': new_id('indep_articles', 'ebookId'), 'tempBookId': draft}
        articles.append(rec)
    rec.update(name=name, description=req.get('description', ''), categoryId=req.get('categoryId', '0'),
               viewRight=req.get('viewRight', 'free'), time=now())
    return {'result': 1, 'ebookId': rec['ebookId']}


# Friend messages (com.alrovia.hudong.FriendMessageActivity / MessageAdapter): the friend requests
# sent to a user, in data/indep_friend_messages.json. GetList pages them (unhandled first, then
# newest); AgreeFriend / RefuseFriend / IgnoreFriend handle one request of the signed-in user
# (messageState 1, handleType 1/2/3). Token: MD5 of "GetList_"+userID, "AgreeFriend_"+userID+"_"+
# messageID (Refuse/Ignore alike), as NetUtil sends it. result 0 with errMsg for a wrong token, an
# unknown message or one already handled; ParserJson.getMessageList / getCreateGroupResult read these.
def _md5(s):
    import hashlib
    return hashlib.md5(s.encode('utf-8')).hexdigest()


def _friend_message(m):
    from server import find
    u = find('users', userID=m['fromUserID']) or {}
    return {'messageID': m['messageID'], 'messageType': m['messageType'], 'messageTitle': m['messageTitle'],
            'messageContect': m['messageContect'], 'messageTime': m['messageTime'],
            'messageState': m['messageState'], 'handleType': m['handleType'], 'handleTime': m['handleTime'],
            'fromUser': {'userID': int(m['fromUserID']), 'nickName': u.get('nickName', ''),
                         'headUrl': u.get('headPic') or ''}}


@route('/app/MessageHandler/FriendMessage.ashx', method='GetList')
def friend_message_list(req):
    user = req.get('userID', '')
    if not user or req.get('token', '').lower() != _md5('GetList_' + user):
        return {'result': 0, 'errMsg': '参数错误'}
    mine = [m for m in data('indep_friend_messages') if str(m['toUserID']) == user]
    mine.sort(key=lambda m: m['messageTime'], reverse=True)
    mine.sort(key=lambda m: m['messageState'] != 0)
    size = max(req.int('pageSize', 10), 1)
    index = max(req.int('pageIndex', 0), 0)
    page = mine[index * size:(index + 1) * size]
    return {'result': 1, 'page': {'recordCount': len(mine), 'pageIndex': index, 'pageSize': size},
            'messages': [_friend_message(m) for m in page]}


def _handle_friend(req, name, handle_type):
    user = req.get('userID', '')
    mid = req.get('messageID', '')
    if req.get('token', '').lower() != _md5('%s_%s_%s' % (name, user, mid)):
        return {'result': 0, 'errMsg': '参数错误'}
    m = next((x for x in data('indep_friend_messages') if str(x['messageID']) == mid and str(x['toUserID']) == user), None)
    if m is None:
        return {'result': 0, 'errMsg': '消息不存在'}
    if m['messageState'] != 0:
        return {'result': 0, 'errMsg': '该请求已处理'}
    m['messageState'] = 1
    m['handleType'] = handle_type
    m['handleTime'] = now()
    return {'result': 1}


@route('/app/MessageHandler/FriendMessage.ashx', method='AgreeFriend')
def friend_agree(req):
    return _handle_friend(req, 'AgreeFriend', 1)


@route('/app/MessageHandler/FriendMessage.ashx', method='RefuseFriend')
def friend_refuse(req):
    return _handle_friend(req, 'RefuseFriend', 2)


@route('/app/MessageHandler/FriendMessage.ashx', method='IgnoreFriend')
def friend_ignore(req):
    return _handle_friend(req, 'IgnoreFriend', 3)
