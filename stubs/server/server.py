#!/usr/bin/env python3
"""Stand-in for the app's servers (the hosts in com.alrovia.util.URL, tk.learnsite.example, the
*.legacysite.example hosts and every other host the code names). Those servers cannot be had, so
this one small server answers the requests the app's code sends, computed from what each request
carries and from the small data files in data/; requests that change things change them, in
memory only (a restart, or GET /__stub__/reset, goes back to the files). Python 3, standard
library only.

How the app reaches it (settings only, no URL in the app is changed):
  - hosts: every host name the code uses -> 127.0.0.1, given to the JVM with
    -Djdk.net.hosts.file=stubs/server/hosts. `python3 server.py --hosts` adds the names it finds
    in src/main (never removes one); a part may also add a line by hand. After a change,
    `run.sh restart` (the certificate is made again) and restart the JVM (new trust store).
  - https: at start the server makes its certificate (every name in hosts, plus *.learnsite.example
    style wildcards, as SANs) and the trust store target/stub-server/truststore.jks (password
    changeit) when missing or when hosts has a name the certificate lacks.
  - ips: the literal IP addresses the code names; run.sh puts them on the loopback device
    (ip addr add IP/32 dev lo) so that no run calls the real address, and the server listens on
    them too.
  - ports: HTTP on 80 and on every other port the code names (HTTP_PORTS below), HTTPS on 443.

Start and stop: `bash stubs/server/run.sh start|stop|restart|status` (start returns once the server
answers; log in target/stub-server/server.log, one line per request, "NO ROUTE" for requests that
no module answers). Tests: com.alrovia.testing.StubServer.start().

CONVENTIONS FOR THE PARTS (stable; add, don't change):
  1. One module per part in this directory: account.py (start, sign-in, registration, password,
     the home tab; written with this file), core.py, tk.py, readers.py, plugins.py, indep.py.
     Every *.py here other than server.py is loaded at start, and loaded again when its file
     changes (so a running server picks up your edits; a change to server.py needs a restart).
     A module starts with `from server import route, data, ...` and registers handlers:

         @route('/app/UserHandler/UserAccount.ashx', method='MobileUserLogin')
         def login(req): ...

     route(path, method=None, hosts='*', **params):
       path    the URL path, matched without regard to case (the .ashx servers ignore case);
               may hold * wildcards (fnmatch), e.g. '/upload/*'.
       method  the value of the `method` parameter (query or form), case ignored; None = any.
       hosts   '*' (any host: the code reaches one handler under several host names from other
               versions of the app), or a host name / glob / list of them, e.g.
               'tk.learnsite.example' or ['app.learnsite.example', 'app.learning.example'].
               Give the host when two servers use the same path for different things.
       params  other parameters that must have this value, e.g. Action='GetLiveCourse'.
     The most specific route wins (more params, then a named host, then a path without *).
     Registering the same (path, method, hosts, params) twice: the last one loaded wins, with a
     warning in the log. Prefix your helper functions with _ or keep them inside the handler.
  2. The handler gets a Request `req`:
       req.host (no port), req.port, req.scheme, req.path, req.command ('GET'/'POST'),
       req.headers, req.body (bytes), req.query / req.form (dict name -> first value),
       req.params (query, then form and JSON-body keys on top), req.multi (name -> all values),
       req.files (multipart: name -> (filename, bytes)),
       req.get(name, default=None) -- parameter lookup, exact name first, then ignoring case.
       req.int(name, default=0).
     It returns: a dict or list (-> JSON, utf-8, with a leading U+FEFF byte order mark as the
     app's .ashx servers send it: the app's NetUtil.JSONTokener and JsonUtil.getJsonObject drop
     the first character of every answer, and org.json skips a BOM), a str (-> text/html;
     charset=utf-8, as is), bytes (-> application/octet-stream), or an
     Answer(body, status=200, ctype=None, headers=None).
     Helpers: json_answer(obj, bom=True) -- bom=False for readers that don't skip a BOM (Gson,
     code that compares the text); xml_answer(text); file_answer(path, ctype);
     png(w, h, seed) -- a solid-colour PNG whose colour comes from seed.
     An exception in a handler answers 500 with the traceback in the log.
  3. Answers are computed from the request and the data, never canned; requests that change
     things change the data in memory; errors go where the app's code checks for them (wrong
     password, empty field, unknown id), in the shape its parser reads.
  4. Data: data/<name>.json, small, shared by all parts; add your own files (e.g.
     data/tk_papers.json) or add records/fields to the shared ones (additively: don't rename or
     remove a field others read). Shared files: users, books (with chapters), authors,
     categories, papers (question papers with questions), circles (with messages), coupons,
     orders, comments, start (start pictures), plugins, ads.
       data(name)                 the loaded object (kept in memory, mutable, shared)
       find(name, **fields)       first record of a list file whose fields equal the values
                                  (compared as strings), or None
       find_all(name, **fields)   all such records
       new_id(name, field='id')   1 + the largest integer id in the list (as int)
       user_by(account)           the user whose account, mobile, email, id, userID, tkUID or
                                  client_ID equals the value
       now()                      'YYYY-MM-DD HH:MM:SS'
       base_url(req)              scheme://host of the request, for links in answers
     A data file changed on disk is loaded again at the next data() call.
     Fields of the shared files (ids are numbers unless quoted):
       users       id (eBookUID), userID (friend id, "5000n"), tkUID, client_ID (user key), account,
                   mobile, email, password, nickName, headPic, sex, sign, birthday, balance, vip,
                   followClass [category ids], openBindings [{openType, openID}], registered
       books       id, name, authorId, category, package (the app's product type: 0 paper, 1 ebook,
                   4 video, ...), typeName, price, free, viewNum, cover, w_h, publisher,
                   publishDate, isbn, intro, chapters [{id, title, free, content (HTML)}],
                   makeTool (optional; "AppMakerPlat": a free one is read in the web reader),
                   commission (optional: what a user who shares the book earns on a sale, yuan)
       authors     id, name, intro, pic          categories  id, name, shortName, fullName, parentId
       papers      id, bankId, bankName, name, category, price, minutes, totalScore,
                   questions [{id, type, typeName, score, stem, options [..], answer, analysis}]
       circles     id, name, hxGroupId, ownerId, pic, intro, productId, members ["userID"],
                   messages [{id, from, text, time}]
       coupons     id, name, amount, minPrice, scope, start, end, total, holders ["userID"]
       orders, comments (empty lists to fill), start, ads, news, plugins: see account.py.
     account.py's account_json(user) is the "account" object the app's user parsers read, and
     new_user(mobile, password, nick) adds a user (`import account` in your module).
  5. Pictures, files: any GET for a path ending in .png/.jpg/.jpeg/.gif/.bmp/.webp that no route
     answers gets a generated PNG (size from w/h parameters, else 200x200; colour from the path),
     so answers may point pictures at any host in hosts, e.g. https://app.learnsite.example/
     upload/cover/3.jpg. Files a part serves for real (EPUB, PDF, zip) go under data/files/ and
     are served by its own route (file_answer).
  6. Internal: GET /__stub__/ping (any host) answers "pong"; GET /__stub__/reset drops all
     in-memory changes; GET /__stub__/routes lists the routes; GET /__stub__/sms?mobile=M the
     last code "sent by SMS" to M, GET /__stub__/captcha?equipmentId=E the code of E's last
     picture code (account.py), so a test can type them as a user reads them. Tests share one
     server: use your own numbers/names for things a test creates.
"""
import fnmatch
import glob
import hashlib
import importlib.util
import io
import json
import os
import re
import socket
import ssl
import struct
import subprocess
import sys
import threading
import time
import traceback
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

if __name__ == '__main__':
    sys.modules['server'] = sys.modules['__main__']  # modules import this file as `server`

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
OUT = os.environ.get('STUB_OUT', os.path.join(ROOT, 'target', 'stub-server'))
DATA_DIR = os.path.join(HERE, 'data')
HOSTS_FILE = os.path.join(HERE, 'hosts')
IPS_FILE = os.path.join(HERE, 'ips')
HTTP_PORTS = [80, 8000, 8020, 8088, 8089, 9055, 9080, 9098]
HTTPS_PORTS = [443]
WILDCARDS = ['*.learnsite.example', '*.legacysite.example']

_log_lock = threading.Lock()


def log(msg):
    line = time.strftime('%H:%M:%S ') + msg
    with _log_lock:
        sys.stderr.write(line + '\n')
        sys.stderr.flush()


# ---------------------------------------------------------------- data

_data = {}            # name -> [mtime, object]
_data_lock = threading.RLock()


def data(name):
    """The object of data/<name>.json, kept in memory; reloaded when the file changes on disk."""
    path = os.path.join(DATA_DIR, name + '.json')
    with _data_lock:
        mtime = os.path.getmtime(path) if os.path.exists(path) else None
        ent = _data.get(name)
        if ent is None or ent[0] != mtime:
            obj = json.load(open(path, encoding='utf-8')) if mtime is not None else []
            ent = _data[name] = [mtime, obj]
        return ent[1]


def reset_data():
    with _data_lock:
        _data.clear()


def _same(a, b):
    return str(a) == str(b)


def find(name, **fields):
    for rec in data(name):
        if all(_same(rec.get(k), v) for k, v in fields.items()):
            return rec
    return None


def find_all(name, **fields):
    return [rec for rec in data(name) if all(_same(rec.get(k), v) for k, v in fields.items())]


def new_id(name, field='id'):
    ids = [int(r[field]) for r in data(name) if str(r.get(field, '')).lstrip('-').isdigit()]
    return max(ids + [0]) + 1


def user_by(account):
    if account is None or str(account) == '':
        return None
    for u in data('users'):
        for k in ('account', 'mobile', 'email', 'id', 'userID', 'tkUID', 'client_ID'):
            if k in u and str(u[k]) != '' and str(u[k]) == str(account):
                return u
    return None


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def base_url(req):
    return '%s://%s' % (req.scheme, req.host)


# ---------------------------------------------------------------- answers

class Answer:
    def __init__(self, body, status=200, ctype=None, headers=None):
        self.body = body
        self.status = status
        self.ctype = ctype
        self.headers = headers or {}


def json_answer(obj, bom=True):
    text = json.dumps(obj, ensure_ascii=False)
    return Answer(('\ufeff' if bom else '') + text, ctype='application/json; charset=utf-8')


def xml_answer(text):
    return Answer(text, ctype='text/xml; charset=utf-8')


def file_answer(path, ctype='application/octet-stream'):
    if not os.path.isfile(path):
        return Answer('no such file', 404)
    return Answer(open(path, 'rb').read(), ctype=ctype)


def png(w=200, h=200, seed=''):
    """A solid-colour PNG of w x h whose colour is taken from seed."""
    d = hashlib.md5(str(seed).encode()).digest()
    rgb = bytes([64 + d[0] % 160, 64 + d[1] % 160, 64 + d[2] % 160])
    raw = b''.join(b'\x00' + rgb * w for _ in range(h))

    def chunk(t, b):
        c = t + b
        return struct.pack('>I', len(b)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------- routes

_routes = {}          # key -> (module, path, method, hosts, params, fn)
_routes_lock = threading.RLock()
_loading = [None]


def route(path, method=None, hosts='*', **params):
    if isinstance(hosts, str):
        hosts = [hosts]
    hosts = tuple(h.lower() for h in hosts)
    key = (path.lower(), (method or '').lower(), hosts,
           tuple(sorted((k, str(v).lower()) for k, v in params.items())))

    def deco(fn):
        with _routes_lock:
            old = _routes.get(key)
            if old is not None and old[0] != _loading[0]:
                log('WARNING route %s method=%s hosts=%s of %s replaced by %s' % (
                    path, method, ','.join(hosts), old[0], _loading[0]))
            _routes[key] = (_loading[0], path.lower(), (method or '').lower(), hosts, key[3], fn)
        return fn
    return deco


def _match(req):
    path = req.path.lower()
    method = (req.get('method') or '').lower()
    best = None
    with _routes_lock:
        entries = list(_routes.values())
    for mod, rpath, rmethod, hosts, params, fn in entries:
        if rmethod and rmethod != method:
            continue
        if not (rpath == path or ('*' in rpath and fnmatch.fnmatchcase(path, rpath))):
            continue
        if hosts != ('*',) and not any(fnmatch.fnmatchcase(req.host, h) for h in hosts):
            continue
        if any((req.get(k) or '').lower() != v for k, v in params):
            continue
        score = (bool(rmethod) + len(params), hosts != ('*',), '*' not in rpath, len(rpath))
        if best is None or score > best[0]:
            best = (score, fn)
    return best[1] if best else None


_mtimes = {}


def load_modules():
    """Loads (again) every module of this directory whose file is new or changed."""
    for path in sorted(glob.glob(os.path.join(HERE, '*.py'))):
        name = os.path.splitext(os.path.basename(path))[0]
        if name == 'server':
            continue
        mtime = os.path.getmtime(path)
        if _mtimes.get(name) == mtime:
            continue
        _mtimes[name] = mtime
        with _routes_lock:
            for k in [k for k, v in _routes.items() if v[0] == name]:
                del _routes[k]
            _loading[0] = name
            try:
                spec = importlib.util.spec_from_file_location(name, path)
                mod = importlib.util.module_from_spec(spec)
                sys.modules[name] = mod
                spec.loader.exec_module(mod)
                log('loaded %s' % name)
            except Exception:
                log('ERROR loading %s:\n%s' % (name, traceback.format_exc()))
            finally:
                _loading[0] = None


_reload_lock = threading.Lock()


def _check_modules():
    with _reload_lock:
        load_modules()


# ---------------------------------------------------------------- requests

class Request:
    def __init__(self, handler, scheme, port):
        self.command = handler.command
        self.headers = handler.headers
        self.scheme = scheme
        self.port = port
        self.host = (handler.headers.get('Host') or '127.0.0.1').split(':')[0].lower()
        raw = handler.path
        try:  # a raw (unescaped) UTF-8 URL arrives as latin-1 text
            raw = raw.encode('latin-1').decode('utf-8')
        except (UnicodeDecodeError, UnicodeEncodeError):
            pass
        if raw.startswith('http://') or raw.startswith('https://'):  # proxy-style request line
            raw = '/' + raw.split('/', 3)[3] if raw.count('/') >= 3 else '/'
        self.raw_path = raw
        path, _, qs = raw.partition('?')
        self.path = urllib.parse.unquote(path) or '/'
        self.body = handler.read_body()
        self.multi = {}
        self.query = self._parse_qs(qs)
        self.form = {}
        self.files = {}
        self.json = None
        ctype = handler.headers.get('Content-Type') or ''
        if self.body:
            if 'multipart/form-data' in ctype:
                self._parse_multipart(ctype)
            elif 'json' in ctype or self.body.lstrip()[:1] in (b'{', b'['):
                try:
                    self.json = json.loads(self.body.decode('utf-8-sig'))
                    if isinstance(self.json, dict):
                        for k, v in self.json.items():
                            if not isinstance(v, (dict, list)):
                                self.form[k] = '' if v is None else str(v)
                except ValueError:
                    pass
            else:
                self.form = self._parse_qs(self._text(self.body))
        self.params = dict(self.query)
        self.params.update(self.form)
        self._lower = {}
        for k, v in self.params.items():
            self._lower.setdefault(k.lower(), v)

    @staticmethod
    def _text(b):
        try:
            return b.decode('utf-8')
        except UnicodeDecodeError:
            return b.decode('latin-1')

    def _parse_qs(self, qs):
        out = {}
        for k, v in urllib.parse.parse_qsl(qs, keep_blank_values=True, errors='replace'):
            out.setdefault(k, v)
            self.multi.setdefault(k, []).append(v)
        return out

    def _parse_multipart(self, ctype):
        m = re.search(r'boundary="?([^";]+)"?', ctype)
        if not m:
            return
        boundary = b'--' + m.group(1).encode()
        for part in self.body.split(boundary)[1:]:
            if part.startswith(b'--'):
                break
            part = part[2:] if part.startswith(b'\r\n') else part
            head, _, content = part.partition(b'\r\n\r\n')
            if content.endswith(b'\r\n'):
                content = content[:-2]
            head = self._text(head)
            name = re.search(r'name="([^"]*)"', head)
            if not name:
                continue
            fname = re.search(r'filename="([^"]*)"', head)
            if fname:
                self.files[name.group(1)] = (fname.group(1), content)
            else:
                self.form.setdefault(name.group(1), self._text(content))
                self.multi.setdefault(name.group(1), []).append(self._text(content))

    def get(self, name, default=None):
        if name in self.params:
            return self.params[name]
        return self._lower.get(name.lower(), default)

    def int(self, name, default=0):
        try:
            return int(str(self.get(name)).strip())
        except (TypeError, ValueError):
            return default

    def __repr__(self):
        return '%s %s://%s:%s%s %s' % (self.command, self.scheme, self.host, self.port, self.path,
                                      urllib.parse.urlencode(self.params)[:300])


def _internal(req):
    p = req.path.lower()
    if p == '/__stub__/ping':
        return 'pong'
    if p == '/__stub__/reset':
        reset_data()
        return 'reset'
    if p == '/__stub__/routes':
        with _routes_lock:
            rows = sorted('%s %s method=%s %s %s' % (v[0], ','.join(v[3]), v[2], v[1], dict(v[4]))
                          for v in _routes.values())
        return Answer('\n'.join(rows), ctype='text/plain; charset=utf-8')
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    scheme = 'http'

    def log_message(self, fmt, *args):
        pass

    def read_body(self):
        if 'chunked' in (self.headers.get('Transfer-Encoding') or '').lower():
            out = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(n) if n > 0 else b''

    def handle_one_request(self):
        try:
            super().handle_one_request()
        except (ConnectionError, ssl.SSLError, socket.timeout):
            self.close_connection = True

    def _serve(self):
        port = self.server.server_address[1]
        req = Request(self, self.scheme, port)
        _check_modules()
        ans = _internal(req)
        if ans is None:
            fn = _match(req)
            if fn is None:
                if req.command == 'GET' and re.search(r'\.(png|jpe?g|gif|bmp|webp)$', req.path, re.I):
                    w = min(max(req.int('w', 200), 1), 2000)
                    h = min(max(req.int('h', 200), 1), 2000)
                    ans = Answer(png(w, h, req.path), ctype='image/png')
                else:
                    log('NO ROUTE %r' % req)
                    ans = Answer('no stand-in for %s%s method=%s' % (req.host, req.path, req.get('method')), 404)
            else:
                try:
                    ans = fn(req)
                except Exception:
                    log('ERROR %r\n%s' % (req, traceback.format_exc()))
                    ans = Answer('stand-in error', 500)
        if not isinstance(ans, Answer):
            if isinstance(ans, (dict, list)):
                ans = json_answer(ans)
            elif isinstance(ans, bytes):
                ans = Answer(ans, ctype='application/octet-stream')
            else:
                ans = Answer('' if ans is None else str(ans))
        body = ans.body.encode('utf-8') if isinstance(ans.body, str) else ans.body
        if not req.path.startswith('/__stub__'):
            ctype = ans.ctype or 'text/html'
            shown = (body[:160].decode('utf-8', 'replace').lstrip('\ufeff').replace('\n', ' ')
                     if re.search(r'text|json|xml', ctype) else '%s, %d bytes' % (ctype, len(body)))
            log('%d %r -> %s' % (ans.status, req, shown))
        self.send_response(ans.status)
        self.send_header('Content-Type', ans.ctype or 'text/html; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        for k, v in ans.headers.items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = _serve


class HttpsHandler(Handler):
    scheme = 'https'


# ---------------------------------------------------------------- hosts, certificate, listeners

def read_list(path):
    if not os.path.exists(path):
        return []
    out = []
    for line in open(path):
        line = line.split('#')[0].strip()
        if line:
            out.append(line.split()[-1] if ' ' in line or '\t' in line else line)
    return out


def update_hosts():
    """Adds to the hosts file every host name found in src/main (URLs and *.example names)."""
    names = set(read_list(HOSTS_FILE))
    found = set()
    pat = re.compile(r'(?:https?|rtmp|wss?)://([A-Za-z0-9_.-]+)|\b([A-Za-z0-9-]+(?:\.[A-Za-z0-9-]+)*\.example)\b')
    for d in ('src/main/java', 'src/main/res', 'src/main/assets', 'stubs/java'):
        for dirpath, _, files in os.walk(os.path.join(ROOT, d)):
            for f in files:
                if not f.endswith(('.java', '.xml', '.html', '.js', '.json', '.txt', '.properties')):
                    continue
                for m in pat.finditer(open(os.path.join(dirpath, f), encoding='utf-8', errors='replace').read()):
                    n = (m.group(1) or m.group(2)).lower().strip('.')
                    if '.' in n and not re.match(r'^[\d.]+$', n):
                        found.add(n)
    new = sorted(found - names)
    with open(HOSTS_FILE, 'a') as f:
        for n in new:
            f.write('127.0.0.1 %s\n' % n)
    print('added %d names to %s' % (len(new), HOSTS_FILE))


def ensure_certificate():
    """Makes target/stub-server/{server.key,server.pem,truststore.jks} when missing or stale."""
    os.makedirs(OUT, exist_ok=True)
    key, pem, store = (os.path.join(OUT, n) for n in ('server.key', 'server.pem', 'truststore.jks'))
    names = sorted(set(read_list(HOSTS_FILE)) | set(WILDCARDS) | {'localhost'})
    ips = ['127.0.0.1'] + read_list(IPS_FILE)
    sans = ','.join(['DNS:' + n for n in names] + ['IP:' + i for i in ips])
    stamp = os.path.join(OUT, 'sans.txt')
    if os.path.exists(pem) and os.path.exists(store) and os.path.exists(stamp) and open(stamp).read() == sans:
        return
    log('making certificate for %d names' % len(names))
    cnf = os.path.join(OUT, 'openssl.cnf')
    with open(cnf, 'w') as f:
        f.write('[req]\ndistinguished_name=dn\nx509_extensions=ext\nprompt=no\n[dn]\nCN=stand-in server\n'
                '[ext]\nbasicConstraints=critical,CA:TRUE\nkeyUsage=digitalSignature,keyEncipherment,keyCertSign\n'
                'extendedKeyUsage=serverAuth\nsubjectAltName=%s\n' % sans)
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
                    '-keyout', key, '-out', pem, '-config', cnf], check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stand-in-server', '-file', pem,
                    '-keystore', store, '-storetype', 'JKS', '-storepass', 'changeit'], check=True, capture_output=True)
    open(stamp, 'w').write(sans)


class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    request_queue_size = 64

    def server_bind(self):  # no reverse lookup of the address (HTTPServer's getfqdn)
        self.socket.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        self.socket.bind(self.server_address)
        self.server_address = self.socket.getsockname()
        self.server_name, self.server_port = self.server_address[:2]


def main():
    if '--hosts' in sys.argv:
        update_hosts()
        return
    ensure_certificate()
    with open(os.path.join(OUT, 'server.pid'), 'w') as f:
        f.write(str(os.getpid()))
    load_modules()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(OUT, 'server.pem'), os.path.join(OUT, 'server.key'))
    servers = []
    for addr in ['127.0.0.1'] + read_list(IPS_FILE):
        for port, handler in [(p, Handler) for p in HTTP_PORTS] + [(p, HttpsHandler) for p in HTTPS_PORTS]:
            try:
                s = Server((addr, port), handler)
            except OSError as e:
                log('cannot listen on %s:%d: %s' % (addr, port, e))
                continue
            if handler is HttpsHandler:
                s.socket = ctx.wrap_socket(s.socket, server_side=True, do_handshake_on_connect=False)
            servers.append(s)
            threading.Thread(target=s.serve_forever, daemon=True).start()
    log('listening on %s' % ', '.join('%s:%d' % s.server_address for s in servers))
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
