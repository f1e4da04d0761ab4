"""The stand-in server's own RSA key pair, for the request bodies the app encrypts (part of the
stand-in server, see server.py; shared by the parts' modules, registers no route).

The app's com.alrovia.util.RSAResquest encrypts its JSON body with the server's public key
(RSA/ECB/PKCS1Padding, one block, Base64) and sends that as the body. The build leaves the app's
key blank, so this server makes a key pair of its own when its modules load (at start):
target/stub-server/rsa.key (private, PEM) and rsa_public.txt (the public key as Base64 X.509
SubjectPublicKeyInfo, the form RSAResquest reads). The test helper StubServer.start() hands the
public key to the app (a host-side setting, like the trust store). 4096 bits, so that one PKCS1
block holds a JSON body of up to 501 bytes. Standard-library Python has no RSA: decryption runs
`openssl pkeyutl`.

    import rsakey
    body = rsakey.json_body(req)   # the request's JSON object: plain, or decrypted; {} if neither
"""
import base64
import binascii
import json
import os
import subprocess

from server import OUT, log

KEY = os.path.join(OUT, 'rsa.key')
PUBLIC = os.path.join(OUT, 'rsa_public.txt')


def _ensure_key():
    if os.path.exists(KEY) and os.path.exists(PUBLIC):
        return
    os.makedirs(OUT, exist_ok=True)
    tmp = KEY + '.tmp'
    subprocess.run(['openssl', 'genpkey', '-algorithm', 'RSA', '-pkeyopt', 'rsa_keygen_bits:4096', '-out', tmp],
                   check=True, capture_output=True)
    der = subprocess.run(['openssl', 'pkey', '-in', tmp, '-pubout', '-outform', 'DER'],
                         check=True, capture_output=True).stdout
    os.replace(tmp, KEY)
    with open(PUBLIC + '.tmp', 'w') as f:
        f.write(base64.b64encode(der).decode('ascii'))
    os.replace(PUBLIC + '.tmp', PUBLIC)
    log('made RSA key pair %s, %s' % (KEY, PUBLIC))


def decrypt(body):
    """The plain bytes of a Base64 RSA (PKCS1) body, or None when it is not one for this key."""
    try:
        raw = base64.b64decode(body.strip(), validate=True)
    except (binascii.Error, ValueError):
        return None
    if not raw:
        return None
    p = subprocess.run(['openssl', 'pkeyutl', '-decrypt', '-inkey', KEY, '-pkeyopt', 'rsa_padding_mode:pkcs1'],
                       input=raw, capture_output=True)
    return p.stdout if p.returncode == 0 else None


def json_body(req):
    """The request's JSON object body: as sent when plain, decrypted when RSA-encrypted, else {}."""
    if isinstance(req.json, dict):
        return req.json
    plain = decrypt(req.body) if req.body else None
    try:
        obj = json.loads(plain.decode('utf-8')) if plain else None
    except ValueError:
        obj = None
    return obj if isinstance(obj, dict) else {}


_ensure_key()
