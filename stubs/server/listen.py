"""Stand-in endpoints for the "listen" part (see server.py): the listening groups a scanned code
opens (www.learnsite.example/AudioPlayer/Listen.html?id=TRACK&groupId=GROUP, handed by
BookWebActivity to AudioPlayerActivity).

A group (App/A_AudioGroup.ashx?method=Get&id=GROUP) answers its name and tracks from
data/listen_groups.json: id, name, tracks [{id, title, seconds, lines [[second, text]], adImage,
adUrl}]. A track's sound (AudioPlayer/audio/TRACK.wav) is silence of its length (8 kHz, 8 bit WAV,
as the player and the download read it); its lines (AudioPlayer/lrc/TRACK.lrc) are an LRC text,
one "[mm:ss.xx]text" line each.
"""
from server import route, data, base_url, Answer


def _track(track_id):
    for g in data('listen_groups'):
        for t in g['tracks']:
            if str(t['id']) == str(track_id):
                return t
    return None


def _name(req):
    """TRACK of .../TRACK.ext"""
    return req.path.rsplit('/', 1)[-1].rsplit('.', 1)[0]


@route('/App/A_AudioGroup.ashx', method='Get')
def audio_group(req):
    group = next((g for g in data('listen_groups') if str(g['id']) == str(req.get('id'))), None)
    if group is None:
        return {'result': 0, 'msg': '听力不存在'}
    base = base_url(req)
    return {'result': 1,
            'audioGroup': {'_Id': group['id'], '_Name': group['name'], '_Count': len(group['tracks'])},
            'audioList': [{'_Id': t['id'], '_Title': t['title'],
                           '_SrcUrl': '%s/AudioPlayer/audio/%s.wav' % (base, t['id']),
                           '_LrcUrl': '%s/AudioPlayer/lrc/%s.lrc' % (base, t['id']),
                           '_AdImageUrl': t.get('adImage', ''), '_AdUrl': t.get('adUrl', '')}
                          for t in group['tracks']]}


@route('/AudioPlayer/audio/*.wav')
def audio_file(req):
    t = _track(_name(req))
    if t is None:
        return Answer('not found', status=404)
    n = 8000 * int(t['seconds'])
    head = b'RIFF' + (36 + n).to_bytes(4, 'little') + b'WAVEfmt ' + (16).to_bytes(4, 'little') + \
        (1).to_bytes(2, 'little') + (1).to_bytes(2, 'little') + (8000).to_bytes(4, 'little') + \
        (8000).to_bytes(4, 'little') + (1).to_bytes(2, 'little') + (8).to_bytes(2, 'little') + b'data' + n.to_bytes(4, 'little')
    return Answer(head + b'\x80' * n, ctype='audio/wav')


@route('/AudioPlayer/lrc/*.lrc')
def lrc_file(req):
    t = _track(_name(req))
    if t is None:
        return Answer('not found', status=404)
    text = ''.join('[%02d:%05.2f]%s\n' % (s // 60, s % 60, line) for s, line in t['lines'])
    return Answer(text.encode('utf-8'), ctype='text/plain; charset=utf-8')
