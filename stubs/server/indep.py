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
