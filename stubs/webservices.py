#!/usr/bin/env python3
"""Stand-in for the web services the program reaches (not the real sites): a SOCKS5 proxy on
127.0.0.1 that answers itself for the hosts the program names, from the data files in stubs/web/.

  rss.cnn.com              /rss/<feed>            RSS feeds of headlines           (rss.txt)
  weather.yahoo.com        /forecast/<code>_f.html forecast pages                  (weather.txt)
  www.radioroku.com        /index.php             the top stations with their streams (stations.txt)
  ws.audioscrobbler.com    last.fm radio: handshake.php, adjust.php, np.php, control.php,
                           /1.0/user/<name>/friends.txt and neighbours.txt      (lastfm.txt)
  webservices.amazon.com   /onca/xml ItemSearch and the cover images it names    (albums.txt)

A request without an HTTP version gets the body only; an HTTP/1.x request gets a status line and
headers first. Start the program with -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=<port>.

Run: python3 stubs/webservices.py [port]      (default 1080)
"""
import hashlib
import os
import socketserver
import struct
import sys
import time
import urllib.parse
import zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'web')


def rows(name):
    """The tab-separated rows of a data file, comments left out."""
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return [l.rstrip('\n').split('\t') for l in f if l.strip() and not l.startswith('#')]


def png(rgb, size=100):
    """A square PNG of one colour."""
    raw = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def esc(text):
    return text.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')


# ---- rss.cnn.com ----

def rss(path, query):
    items = [r[1] for r in rows('rss.txt') if r[0] == path]
    if not items:
        return 404, 'text/plain', 'no such feed\n'
    lines = ['<?xml version="1.0"?>', '<rss version="2.0">', '<channel>',
             '<title>News - ' + esc(path) + '</title>', '<image>', '<title>News</title>', '</image>']
    for item in items:
        lines += ['<item>', '<title>' + esc(item) + '</title>', '</item>']
    return 200, 'application/rss+xml', '\n'.join(lines + ['</channel>', '</rss>']) + '\n'


# ---- weather.yahoo.com ----

def weather(path, query):
    code = path[len('/forecast/'):].replace('_f.html', '')
    for r in rows('weather.txt'):
        if r[0] == code:
            temp, currently, humidity, wind, today, tonight, tomorrow = r[1:8]
            # an optional barometer value goes on the second line after its label
            barometer = ['<td><font face=Arial size=2><b>Barometer:</b></font></td>', '<td><font face=Arial size=2>',
                         '</font>' + r[8], '</td></tr><tr>'] if len(r) > 8 else []
            page = ['<html><head><title>Weather for ' + code + '</title></head><body><table><tr>',
                    '<td><font face=Arial size=3>Currently:</font>',
                    '</td><td>',
                    '<b>' + temp + '&deg;F</b>',
                    '</td></tr>',
                    '<tr>',
                    '<td><font face=Arial size=3>' + currently + '</font></td>',
                    '</tr><tr>'] + barometer + [
                    '<td><font face=Arial size=2><b>Humidity:</b></font></td>',
                    '<td><font face=Arial size=2>',
                    humidity,
                    '</font></td></tr><tr>',
                    '<td><font face=Arial size=2><b>Wind:</b></font></td>',
                    '<td><font face=Arial size=2>',
                    wind + '</font></td>',
                    '</tr></table>',
                    # a '|' in a forecast breaks its line there
                    '<b>Today:</b> ' + today.replace('|', '\n') + '<p>',
                    '<b>Tonight:</b> ' + tonight.replace('|', '\n') + '<p>',
                    '<b>Tomorrow:</b> ' + tomorrow.replace('|', '\n') + '<p>',
                    '</body></html>']
            return 200, 'text/html', '\n'.join(page) + '\n'
    return 404, 'text/html', '<html><body><h1>Error</h1>No forecast for that location.</body></html>\n'


# ---- www.radioroku.com ----

def radioroku(path, query):
    if path not in ('/', '/index.php'):
        return 404, 'text/html', '<html><body>Not found</body></html>\n'
    page = ['<html><body>', '<table class="widget"><tr><td id="wdgTopStations">Top Stations</td></tr>',
            '<tr class="station_set"><td>']
    for r in rows('stations.txt'):
        page.append('<a href="/station.php?id=%s" station_title="%s" station_stream="%s">%s</a><br>'
                    % (r[0], r[1], r[2], esc(r[1])))
    page += ['</td></tr>', '</table>', '<table><tr><td id="wdgFavorites">Favorites</td></tr></table>',
             '</body></html>']
    return 200, 'text/html', '\n'.join(page) + '\n'


# ---- ws.audioscrobbler.com (last.fm radio) ----

SESSIONS = {}   # session id -> user name
STATIONS = {}   # user name -> {'url', 'tracks', 'index', 'since'}: each user listens to one station
TRACK_SECONDS = 30


def lastfm_users():
    return {r[1]: r for r in rows('lastfm.txt') if r[0] == 'user'}


def lastfm_tracks():
    return [r[1:] for r in rows('lastfm.txt') if r[0] == 'track']   # artist, album, title, tags


def station_tracks(url, users):
    """The tracks a lastfm:// station plays."""
    tracks = lastfm_tracks()
    kind, _, name = url[len('lastfm://'):].partition('/')
    name = name.replace('+', ' ').lower()
    if kind == 'artist':
        return [t for t in tracks if t[0].lower() == name]
    if kind == 'globaltags':
        return [t for t in tracks if name in [x.strip().lower() for x in t[3].split(',')]]
    if kind == 'user':
        user = {u.lower(): r for u, r in users.items()}.get(name)
        loved = [a.lower() for a in user[5].split(',')] if user else []
        return [t for t in tracks if t[0].lower() in loved]
    return []


def lastfm(path, query):
    users = lastfm_users()
    q = {k: v[0] for k, v in urllib.parse.parse_qs(query).items()}
    if path == '/radio/handshake.php':
        user = users.get(q.get('username', ''))
        if not user or hashlib.md5(user[2].encode()).hexdigest() != q.get('passwordmd5'):
            return 200, 'text/plain', 'session=FAILED\nbootstrap=0\n'
        session = hashlib.md5((user[1] + str(time.time())).encode()).hexdigest()
        SESSIONS[session] = user[1]
        STATIONS.setdefault(user[1], {'tracks': [], 'index': 0, 'since': time.time()})
        return 200, 'text/plain', ('session=%s\nstream_url=http://ws.audioscrobbler.com/stream/last.mp3?Session=%s\n'
                                   'subscriber=0\nbase_url=ws.audioscrobbler.com\nbase_path=/radio\nbootstrap=0\n'
                                   % (session, session))
    if path.startswith('/1.0/user/') and path.endswith(('/friends.txt', '/neighbours.txt')):
        name = path.split('/')[3]
        user = users.get(name)
        if not user:
            return 404, 'text/plain', 'No user exists with this name.\n'
        names = user[3 if path.endswith('friends.txt') else 4].split(',')
        # each name comes after one marker character, which the program drops
        return 200, 'text/plain', ''.join('*' + n + '\n' for n in names if n)
    session = STATIONS.get(SESSIONS.get(q.get('session', '')))
    if session is None:
        # no station is tuned on an unknown session
        if path == '/radio/np.php':
            return 200, 'text/plain', 'streaming=false\n'
        return 200, 'text/plain', 'response=FAILED\nerror=session\n'
    if path == '/radio/adjust.php':
        tracks = station_tracks(q.get('url', ''), users)
        if not tracks:
            return 200, 'text/plain', 'response=FAILED\nerror=4\n'
        session.update(tracks=tracks, index=0, since=time.time(), url=q['url'])
        return 200, 'text/plain', 'response=OK\nurl=%s\nstationname=%s\n' % (q['url'], q['url'])
    if path == '/radio/control.php':
        if q.get('command') == 'skip' and session['tracks']:
            session.update(index=session['index'] + 1, since=time.time())
        return 200, 'text/plain', 'response=OK\n'
    if path == '/radio/np.php':
        if not session['tracks']:
            return 200, 'text/plain', 'streaming=false\n'
        played = int((time.time() - session['since']) / TRACK_SECONDS)
        artist, album, title, _ = session['tracks'][(session['index'] + played) % len(session['tracks'])]
        cover = 'http://webservices.amazon.com/images/%s.png' % urllib.parse.quote(artist + '|' + album)
        return 200, 'text/plain', ('streaming=true\nstation=%s\nartist=%s\nalbum=%s\ntrack=%s\n'
                                   'albumcover_medium=%s\ntrackduration=%d\n'
                                   % (session.get('url', ''), artist, album, title, cover, TRACK_SECONDS))
    if path.startswith('/stream/'):
        return 200, 'audio/mpeg', ''
    return 404, 'text/plain', 'not found\n'


# ---- webservices.amazon.com ----

def amazon(path, query):
    albums = rows('albums.txt')
    if path.startswith('/images/'):
        key = urllib.parse.unquote(path[len('/images/'):-len('.png')])
        for artist, album, colour in albums:
            if key == artist + '|' + album:
                return 200, 'image/png', png(bytes.fromhex(colour))
        return 404, 'text/plain', 'no such image\n'
    q = {k: v[0] for k, v in urllib.parse.parse_qs(query).items()}
    words = set(q.get('Keywords', '').lower().split())
    items = []
    for artist, album, colour in albums:
        if words and words <= set((artist + ' ' + album).lower().split()):
            url = 'http://webservices.amazon.com/images/%s.png' % urllib.parse.quote(artist + '|' + album)
            items.append('<Item><ItemAttributes><Artist>%s</Artist><Title>%s</Title></ItemAttributes>'
                         '<MediumImage><URL>%s</URL><Height>100</Height><Width>100</Width></MediumImage></Item>'
                         % (esc(artist), esc(album), esc(url)))
    return 200, 'text/xml', ('<?xml version="1.0" encoding="UTF-8"?>\n<ItemSearchResponse><Items>'
                             '<TotalResults>%d</TotalResults>%s</Items></ItemSearchResponse>\n'
                             % (len(items), ''.join(items)))


HOSTS = {'rss.cnn.com': rss, 'weather.yahoo.com': weather, 'www.radioroku.com': radioroku,
         'ws.audioscrobbler.com': lastfm, 'webservices.amazon.com': amazon}


class Socks5(socketserver.StreamRequestHandler):
    def handle(self):
        rd = self.rfile.read
        greeting = rd(2)
        if len(greeting) < 2:
            return
        version, methods = greeting
        rd(methods)
        self.wfile.write(b'\x05\x00')                      # no authentication
        _, command, _, atyp = rd(4)
        if atyp == 3:
            host = rd(rd(1)[0]).decode()
        elif atyp == 1:
            host = '.'.join(str(b) for b in rd(4))
        else:
            host = rd(16).hex()
        port = struct.unpack('>H', rd(2))[0]
        if command != 1 or host not in HOSTS:
            print('refused %s:%d' % (host, port), flush=True)
            self.wfile.write(b'\x05\x04\x00\x01' + bytes(6))   # host unreachable
            return
        self.wfile.write(b'\x05\x00\x00\x01' + bytes(6))
        request = self.rfile.readline().decode('latin-1').strip()
        parts = request.split()
        http = len(parts) > 2 and parts[2].startswith('HTTP/')
        if http:
            while self.rfile.readline().strip():
                pass
        url = urllib.parse.urlsplit(parts[1] if len(parts) > 1 else '/')
        print('%s %s%s' % (request.split()[0] if parts else '-', host, parts[1] if len(parts) > 1 else ''), flush=True)
        status, kind, body = HOSTS[host](url.path, url.query)
        if isinstance(body, str):
            body = body.encode('utf-8')
        if http:
            self.wfile.write(('HTTP/1.1 %d %s\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n'
                              % (status, 'OK' if status == 200 else 'Not Found', kind, len(body))).encode())
        self.wfile.write(body)


class Server(socketserver.ThreadingTCPServer):
    daemon_threads = True
    allow_reuse_address = True


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 1080
    with Server(('127.0.0.1', port), Socks5) as server:
        print('web services stand-in (SOCKS5) on 127.0.0.1:%d' % port, flush=True)
        server.serve_forever()
