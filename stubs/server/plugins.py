"""Stand-in endpoints for the "plugins" part (see server.py).

Plug-ins: the list (ApkPackHandle.ashx?method=GetList) and the files (/plugins/<file>) are
answered by account.py from data/plugins.json and data/files/plugins/. A test adds a plug-in of
its own making with

  POST /__stub__/plugins   multipart: file (the plug-in's bytes), fields name, packageName,
                           version   -> {"result": 1, "id": N}
                           the file is kept under target/stub-server/plugins/ and the plug-in is
                           listed (in memory) with the MD5 of exactly those bytes; adding the
                           same packageName again replaces the entry.

Unicom SMS payment (gateway.service.example/smscharge/rest/openread/thirdfee/...), read by
com.unicom.wounipaysms as JSON {code, message, data}, code "0000" = accepted:

  GET  queryAccode?cpid=&serviceid=&timestamp=&passcode=
       passcode must be the MD5 (lower-case hex) of timestamp; no SMS can be sent or charged
       here, so a well-signed order answers unpaid (code 1001); a wrong passcode answers 9001,
       a missing serviceid 9002 (the stand-in serves one merchant, so cpid is not checked).
  POST quitorderbyusercode/<channel>/<usercode>/<timestamp>/<clientid>/<keyversion>/<sign>
       (form usercode, orderid, ordertype, paytype, paycode): no SMS order was ever paid here,
       so there is none to cancel (code 2001); a missing usercode or orderid answers 9002.
"""
import hashlib
import os

from server import route, data, new_id, json_answer, OUT

_GATEWAY = 'gateway.service.example'
_FEE = '/smscharge/rest/openread/thirdfee/'


@route('/__stub__/plugins')
def add_plugin(req):
    if req.command != 'POST' or 'file' not in req.files:
        return {'result': 0, 'msg': 'POST a multipart file with name, packageName and version'}
    name, package, version = req.get('name'), req.get('packageName'), req.get('version')
    if not (name and package and version):
        return {'result': 0, 'msg': 'name, packageName and version are required'}
    folder = os.path.join(OUT, 'plugins')
    os.makedirs(folder, exist_ok=True)
    fname = '%s-%s.jar' % (package, version)
    path = os.path.join(folder, fname)
    with open(path, 'wb') as f:
        f.write(req.files['file'][1])
    plugins = data('plugins')
    old = [p for p in plugins if p.get('packageName') == package]
    pid = old[0]['id'] if old else new_id('plugins')
    for p in old:
        plugins.remove(p)
    plugins.append({'id': pid, 'name': name, 'packageName': package, 'version': version,
                    'file': fname, 'path': path})
    return {'result': 1, 'id': pid}


def _fee_answer(code, message, payload=''):
    return json_answer({'code': code, 'message': message, 'data': payload}, bom=False)


@route(_FEE + 'queryAccode', hosts=_GATEWAY)
def query_accode(req):
    service, timestamp = req.get('serviceid'), req.get('timestamp', '')
    if not service or service == 'null':
        return _fee_answer('9002', '参数错误')
    if (req.get('passcode') or '').lower() != hashlib.md5(timestamp.encode('utf-8')).hexdigest():
        return _fee_answer('9001', '签名错误')
    return _fee_answer('1001', '未支付')


@route(_FEE + 'quitorderbyusercode/*', hosts=_GATEWAY)
def quit_order(req):
    if not req.get('usercode') or not req.get('orderid') or req.get('orderid') == 'null':
        return _fee_answer('9002', '参数错误')
    return _fee_answer('2001', '订单不存在')
