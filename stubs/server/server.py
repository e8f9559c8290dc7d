#!/usr/bin/env python3
"""Stand-in for the Clock Pro app's back end (the mobile API under /mobile/v4_1/), which cannot be
had. Python 3 standard library only. State lives in SQLite, seeded from seed.json beside this file.

    python3 stubs/server/server.py --port PORT [--db PATH] [--reseed]

Every endpoint is a POST form (urlencoded, or multipart with a "file" part) and answers JSON
computed from the stored state. All calls but login.php need a known api_key; an unknown one gets
{"success": false}. Failures carry the reason as both "msg" and "error" (callers read either).
Times: clocks are epoch seconds; validate_time.php answers "time" in epoch milliseconds.
"""
import argparse, base64, binascii, datetime, email, functools, hashlib, json, math, os, secrets, signal
import sqlite3, struct, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PREFIX = '/mobile/v4_1/'
MAX_FACE_DISTANCE = 0.1  # mean RGB difference (0..1) of 8x8 thumbnails beyond which no face matches
SCHEMA = """
CREATE TABLE account(id INTEGER PRIMARY KEY, account_number TEXT, name TEXT, leave_ignore_days TEXT);
CREATE TABLE login(id INTEGER PRIMARY KEY, account_id INT, username TEXT, salt BLOB, pw_hash BLOB,
  employee_id INT, manager INT);
CREATE TABLE api_key(api_key TEXT PRIMARY KEY, account_id INT, login_id INT, employee_id INT,
  firebase_token TEXT, created INT);
CREATE TABLE setting(account_id INTEGER PRIMARY KEY, data TEXT);
CREATE TABLE report(id INTEGER PRIMARY KEY, account_id INT, name TEXT, url TEXT);
CREATE TABLE function_key(id INTEGER PRIMARY KEY, account_id INT, function_key INT, description TEXT,
  direction_id INT);
CREATE TABLE employee(id INTEGER PRIMARY KEY, account_id INT, fullname TEXT, pin TEXT, export_code TEXT,
  picture BLOB);
CREATE TABLE template(id INTEGER PRIMARY KEY, employee_id INT, finger_id INT, template TEXT);
CREATE TABLE message(id INTEGER PRIMARY KEY, employee_id INT, message TEXT);
CREATE TABLE job(id INTEGER PRIMARY KEY, account_id INT, job_code TEXT, job_name TEXT,
  job_description TEXT, export_code TEXT, parent_job_code TEXT);
CREATE TABLE shift_container(id INTEGER PRIMARY KEY, account_id INT, name TEXT, type INT, start INT, "end" INT);
CREATE TABLE shift(id INTEGER PRIMARY KEY, employee_id INT, container_id INT, name TEXT, day TEXT,
  start INT, "end" INT);
CREATE TABLE holiday(id INTEGER PRIMARY KEY, account_id INT, day TEXT, description TEXT);
CREATE TABLE event(id INTEGER PRIMARY KEY, account_id INT, name TEXT, description TEXT, start INT, "end" INT);
CREATE TABLE job_card(id INTEGER PRIMARY KEY, account_id INT, employee_id INT, reference TEXT,
  description TEXT, scheduled INT, duration INT, company_name TEXT, company_address TEXT,
  ticket_ref_number TEXT, google_file_id TEXT, google_drive_id TEXT);
CREATE TABLE geofence(id INTEGER PRIMARY KEY, account_id INT, name TEXT, description TEXT, lat REAL,
  lng REAL, radius INT, start INT, "end" INT, active_days TEXT, exit_dir INT, enter_dir INT,
  modified INT, job_code TEXT);
CREATE TABLE notification(id INTEGER PRIMARY KEY, account_id INT, title TEXT, message TEXT, color TEXT);
CREATE TABLE clock(id INTEGER PRIMARY KEY, account_id INT, employee_id INT, function_key INT,
  clocked INT, jobcode TEXT, lat REAL, lng REAL, os TEXT, comment TEXT, geofence_id INT,
  tracking INT, direction_id INT, image BLOB, is_server_time INT, received INT);
CREATE TABLE ticket(id INTEGER PRIMARY KEY, account_id INT, login_id INT, subject TEXT, message TEXT,
  created INT);
CREATE TABLE face(id INTEGER PRIMARY KEY, account_id INT, face_set_id INT, employee_id INT, image BLOB,
  rotate TEXT, created INT);
CREATE TABLE face_template(name TEXT PRIMARY KEY, account_id INT, employee_id INT, image BLOB, created INT);
CREATE TABLE leave_main(id INTEGER PRIMARY KEY, employee_id INT, from_day INT, to_day INT, status INT,
  comment TEXT, document BLOB, document_name TEXT, created INT, modified INT);
CREATE TABLE leave_shift(id INTEGER PRIMARY KEY, main_id INT, employee_id INT, day INT, time_from INT,
  time_to INT, total INT, container_id INT, status INT, comment TEXT, approve_comment TEXT);
"""
db = None
lock = threading.Lock()


class Fail(Exception):
    pass


# ---- time helpers (server local time; TZ applies) ----
def midnight(ts):
    return int(datetime.datetime.fromtimestamp(ts).replace(hour=0, minute=0, second=0, microsecond=0).timestamp())


def add_days(day_ts, n):
    return int((datetime.datetime.fromtimestamp(day_ts) + datetime.timedelta(days=n)).timestamp())


def fmt(ts, f='%Y/%m/%d'):
    return datetime.datetime.fromtimestamp(ts).strftime(f)


def parse_day(s):
    for f in ('%Y/%m/%d', '%Y-%m-%d'):
        try:
            return int(datetime.datetime.strptime(s.strip(), f).timestamp())
        except ValueError:
            pass
    raise Fail('Bad date: %r' % s)


def hm(s):
    """'HH:MM[:SS]' to seconds after midnight."""
    p = [int(x) for x in s.split(':')]
    return p[0] * 3600 + p[1] * 60 + (p[2] if len(p) > 2 else 0)


def hms(secs):
    return '%02d:%02d:%02d' % (secs // 3600, secs % 3600 // 60, secs % 60)


def h_m(secs):
    return '%d:%02d' % (secs // 3600, secs % 3600 // 60)


def tz_name():
    tz = os.environ.get('TZ', '').lstrip(':')
    if tz:
        return tz
    path = os.path.realpath('/etc/localtime')
    if 'zoneinfo/' in path:
        return path.split('zoneinfo/', 1)[1]
    return 'UTC'


# ---- images: PNG writer and reader, face distance ----
def png(w, h, pixel):
    """Encodes an 8-bit RGB PNG; pixel(x, y) gives (r, g, b)."""
    raw = b''.join(b'\0' + bytes(c for x in range(w) for c in pixel(x, y)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def rgb(hexcolor):
    return tuple(int(hexcolor.lstrip('#')[i:i + 2], 16) for i in (0, 2, 4))


def avatar(size, background, foreground):
    bg, fg, c = rgb(background), rgb(foreground), size / 2
    def pixel(x, y):
        head = (x - c) ** 2 + (y - size * 0.38) ** 2 < (size * 0.2) ** 2
        body = (x - c) ** 2 + (y - size * 1.0) ** 2 < (size * 0.4) ** 2
        return fg if head or body else bg
    return png(size, size, pixel)


def png_pixels(data):
    """Decodes an 8-bit non-interlaced PNG to (w, h, rows of (r, g, b)); None for anything else."""
    if not data.startswith(b'\x89PNG\r\n\x1a\n'):
        return None
    pos, idat, plte, hdr = 8, b'', None, None
    while pos + 8 <= len(data):
        n, t = struct.unpack('>I4s', data[pos:pos + 8])
        body = data[pos + 8:pos + 8 + n]
        pos += 12 + n
        if t == b'IHDR':
            hdr = struct.unpack('>IIBBBBB', body)
        elif t == b'PLTE':
            plte = [tuple(body[i:i + 3]) for i in range(0, len(body), 3)]
        elif t == b'IDAT':
            idat += body
    if not hdr or hdr[2] != 8 or hdr[6] != 0 or hdr[3] not in (0, 2, 3, 4, 6):
        return None
    w, h, ctype = hdr[0], hdr[1], hdr[3]
    bpp = {0: 1, 2: 3, 3: 1, 4: 2, 6: 4}[ctype]
    raw, stride, rows, prev = zlib.decompress(idat), w * bpp, [], bytearray(w * bpp)
    for y in range(h):
        f, line = raw[y * (stride + 1)], bytearray(raw[y * (stride + 1) + 1:(y + 1) * (stride + 1)])
        for i in range(stride if f else 0):
            a = line[i - bpp] if i >= bpp else 0
            b, c = prev[i], prev[i - bpp] if i >= bpp else 0
            if f == 1: line[i] = (line[i] + a) & 255
            elif f == 2: line[i] = (line[i] + b) & 255
            elif f == 3: line[i] = (line[i] + (a + b) // 2) & 255
            elif f == 4:
                p = a + b - c
                pa, pb, pc = abs(p - a), abs(p - b), abs(p - c)
                line[i] = (line[i] + (a if pa <= pb and pa <= pc else b if pb <= pc else c)) & 255
        prev = line
        px = [line[i:i + bpp] for i in range(0, stride, bpp)]
        if ctype == 3: rows.append([plte[p[0]] for p in px])
        elif ctype in (0, 4): rows.append([(p[0],) * 3 for p in px])
        else: rows.append([tuple(p[:3]) for p in px])
    return w, h, rows


@functools.lru_cache(maxsize=64)
def thumbnail(data):
    """8x8 mean RGB of a PNG (192 values), or None when the data is not a readable PNG."""
    try:
        img = png_pixels(data)
    except (zlib.error, struct.error, IndexError, KeyError):
        img = None
    if not img or not img[0] or not img[1]:
        return None
    w, h, rows, out = img[0], img[1], img[2], []
    for j in range(8):
        for i in range(8):
            cell = [rows[y][x] for y in range(j * h // 8, max((j + 1) * h // 8, j * h // 8 + 1))
                    for x in range(i * w // 8, max((i + 1) * w // 8, i * w // 8 + 1))]
            out += [sum(p[k] for p in cell) / len(cell) for k in range(3)]
    return out


def face_distance(a, b):
    """0 for equal images; for PNGs the mean thumbnail difference; other data only matches itself."""
    if a == b:
        return 0.0
    ta, tb = thumbnail(a), thumbnail(b)
    if ta is None or tb is None:
        return 1.0
    return sum(abs(x - y) for x, y in zip(ta, tb)) / len(ta) / 255


def nearest(image, candidates):
    """candidates: rows with 'employee_id' and 'image'; the nearest within MAX_FACE_DISTANCE or None."""
    best = min(((face_distance(image, r['image']), r['employee_id']) for r in candidates), default=None)
    return best[1] if best and best[0] <= MAX_FACE_DISTANCE else None


# ---- database ----
def q(sql, *args):
    return db.execute(sql, args).fetchall()


def q1(sql, *args):
    return db.execute(sql, args).fetchone()


def ex(sql, *args):
    return db.execute(sql, args).lastrowid


def pw_hash(password, salt):
    return hashlib.pbkdf2_hmac('sha256', password.encode(), salt, 20000)


def seed(path):
    today = midnight(time.time())
    at = lambda day, hhmm: add_days(today, day) + hm(hhmm)
    db.executescript(SCHEMA)
    for a in json.load(open(path, encoding='utf-8'))['accounts']:
        aid = a['account_id']
        ex('INSERT INTO account VALUES(?,?,?,?)', aid, a['account_number'], a['name'], json.dumps(a['leave_ignore_days']))
        for l in a['logins']:
            salt = secrets.token_bytes(16)
            ex('INSERT INTO login VALUES(?,?,?,?,?,?,?)', l['login_id'], aid, l['username'], salt,
               pw_hash(l['password'], salt), l['employee_id'], int(l['manager']))
        ex('INSERT INTO setting VALUES(?,?)', aid, json.dumps(a['setting']))
        for r in a['reports']:
            ex('INSERT INTO report VALUES(?,?,?,?)', r['report_id'], aid, r['name'], r['url'])
        for k in a['function_keys']:
            ex('INSERT INTO function_key VALUES(?,?,?,?,?)', k['id'], aid, k['function_key'], k['description'], k['direction_id'])
        face_set = a['setting']['face_set']
        for e in a['employees']:
            pic = avatar(**e['picture']) if 'picture' in e else None
            ex('INSERT INTO employee VALUES(?,?,?,?,?,?)', e['employee_id'], aid, e['fullname'], e['pin'], e['export_code'], pic)
            for t in e['templates']:
                ex('INSERT INTO template VALUES(?,?,?,?)', t['template_id'], e['employee_id'], t['finger_id'], t['template'])
            for m in e['messages']:
                ex('INSERT INTO message(employee_id, message) VALUES(?,?)', e['employee_id'], m)
            if e.get('face_enrolled') and pic:
                ex('INSERT INTO face(account_id, face_set_id, employee_id, image, rotate, created) VALUES(?,?,?,?,?,?)',
                   aid, face_set, e['employee_id'], pic, '0', int(time.time()))
                ex('INSERT INTO face_template VALUES(?,?,?,?,?)', 'face_%d_seed.png' % e['employee_id'], aid,
                   e['employee_id'], pic, int(time.time()))
        for j in a['jobs']:
            ex('INSERT INTO job VALUES(?,?,?,?,?,?,?)', j['id'], aid, j['job_code'], j['job_name'], j['job_description'],
               j['export_code'], j['parent_job_code'])
        containers = {}
        for s in a['shift_containers']:
            containers[s['id']] = s
            ex('INSERT INTO shift_container VALUES(?,?,?,?,?,?)', s['id'], aid, s['name'], s['type'], hm(s['start']), hm(s['end']))
        hol_days = {add_days(today, h['day']) for h in a['public_holidays']}
        for h in a['public_holidays']:
            ex('INSERT INTO holiday VALUES(?,?,?,?)', h['id'], aid, fmt(add_days(today, h['day']), '%Y-%m-%d'), h['description'])
        for r in a['shift_rules']:
            c = containers[r['shift_container_id']]
            for d in range(r['days'][0], r['days'][1] + 1):
                day = add_days(today, d)
                if datetime.date.fromtimestamp(day).weekday() in r['weekdays'] and day not in hol_days:
                    ex('INSERT INTO shift(employee_id, container_id, name, day, start, "end") VALUES(?,?,?,?,?,?)',
                       r['employee_id'], c['id'], r['name'], fmt(day, '%Y-%m-%d'), hm(c['start']), hm(c['end']))
        for e in a['events']:
            ex('INSERT INTO event VALUES(?,?,?,?,?,?)', e['id'], aid, e['name'], e['description'],
               at(e['day'], e['start']), at(e['day'], e['end']))
        for j in a['job_cards']:
            ex('INSERT INTO job_card VALUES(?,?,?,?,?,?,?,?,?,?,?,?)', j['id'], aid, j['employee_id'], j['reference'],
               j['description'], at(j['day'], j['time']), j['duration'], j['company_name'], j['company_address'],
               j['ticket_ref_number'], j['google_file_id'], j['google_drive_id'])
        for g in a['geofences']:
            ex('INSERT INTO geofence VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)', g['id'], aid, g['name'], g['description'],
               g['lat'], g['long'], g['radius'], hm(g['start']), hm(g['end']) + 59, g['active_days'], g['exit_dir'],
               g['enter_dir'], int(time.time()), g['job_code'])
        for n in a['notifications']:
            ex('INSERT INTO notification VALUES(?,?,?,?,?)', n['id'], aid, n['title'], n['message'], n['color'])
        for c in a['clocks']:
            ex('INSERT INTO clock(account_id, employee_id, function_key, clocked, jobcode, lat, lng, os, comment, '
               'geofence_id, tracking, direction_id, is_server_time, received) VALUES(?,?,?,?,?,0,0,?,?,0,0,?,0,?)',
               aid, c['employee_id'], c['function_key'], at(c['day'], c['time']), c['jobcode'], 'seed', c['comment'],
               c['direction_id'], int(time.time()))
        for l in a['leave']:
            c = containers[l['shift_container_id']]
            days = [add_days(today, d) for d in l['days']]
            ex('INSERT INTO leave_main VALUES(?,?,?,?,?,?,NULL,NULL,?,?)', l['id'], l['employee_id'], min(days),
               max(days), l['status'], l['comment'], int(time.time()), int(time.time()))
            for day in days:
                ex('INSERT INTO leave_shift(main_id, employee_id, day, time_from, time_to, total, container_id, status, '
                   'comment, approve_comment) VALUES(?,?,?,?,?,?,?,?,?,?)', l['id'], l['employee_id'], day,
                   hm(c['start']), hm(c['end']), hm(c['end']) - hm(c['start']), c['id'], l['status'], l['comment'], '')
    db.commit()


# ---- request context ----
class Ctx:
    def __init__(self, form, files):
        self.f, self.files, self.key = form, files, None

    def s(self, name):
        return self.f.get(name, '')

    def i(self, name, default=None, kind=int):
        v = self.f.get(name, '').strip()
        if v == '' and default is not None:
            return default
        try:
            return kind(v)
        except ValueError:
            raise Fail('Bad %s: %r' % (name, v))

    def b64(self, name):
        try:
            data = base64.b64decode(self.s(name), validate=False)
        except (binascii.Error, ValueError):
            raise Fail('Bad %s' % name)
        if not data:
            raise Fail('No %s received' % name)
        return data

    @property
    def acct(self):
        return self.key['account_id']

    def employee(self, name='employee_id', value=None):
        value = self.s(name) if value is None else value
        e = q1('SELECT * FROM employee WHERE id=? AND account_id=?', value.strip(), self.acct)
        if not e:
            raise Fail('Unknown employee %s' % value)
        return e

    def setting(self):
        return json.loads(q1('SELECT data FROM setting WHERE account_id=?', self.acct)['data'])


def ok(**kw):
    return dict(success=True, **kw)


ROUTES = {}


def route(name, public=False):
    def reg(fn):
        ROUTES[name] = (fn, public)
        return fn
    return reg


# ---- login, data, setting ----
@route('login.php', public=True)
def login(c):
    l = q1('SELECT l.* FROM login l JOIN account a ON a.id=l.account_id WHERE a.account_number=? AND l.username=?',
           c.s('account_number').strip(), c.s('username').strip())
    if not l or not secrets.compare_digest(pw_hash(c.s('password'), l['salt']), l['pw_hash']):
        raise Fail('Wrong account number, username or password')
    key = secrets.token_hex(20)
    ex('INSERT INTO api_key VALUES(?,?,?,?,NULL,?)', key, l['account_id'], l['id'], l['employee_id'], int(time.time()))
    e = q1('SELECT fullname FROM employee WHERE id=?', l['employee_id'])
    return ok(api_key=key, account_id=l['account_id'], employee_id=l['employee_id'], employee_fullname=e['fullname'])


def last_clock(emp_id):
    return q1('SELECT * FROM clock WHERE employee_id=? AND tracking=0 ORDER BY clocked DESC, id DESC LIMIT 1', emp_id)


@route('get_data.php')
def get_data(c):
    a = c.acct
    employees, last = [], []
    for e in q('SELECT * FROM employee WHERE account_id=? ORDER BY id', a):
        lc = last_clock(e['id'])
        employees.append(dict(
            employee_id=e['id'], employee_pin=e['pin'], employee_export_code=e['export_code'],
            last_employee_clock=lc['direction_id'] if lc else 0, employee_fullname=e['fullname'],
            templates=[dict(template=t['template'], template_id=t['id'], finger_id=t['finger_id'])
                       for t in q('SELECT * FROM template WHERE employee_id=? ORDER BY id', e['id'])],
            messages=[m['message'] for m in q('SELECT * FROM message WHERE employee_id=? ORDER BY id', e['id'])]))
        if lc:
            last.append(dict(jobcode=lc['jobcode'], employee_id=e['id'], direction_id=lc['direction_id'],
                             clocked=lc['clocked'], function_key=lc['function_key'], comment=lc['comment']))
    return ok(
        setting=c.setting(),
        reports=[dict(mobile_application_report_id=r['id'], report_name=r['name'], report_url=r['url'])
                 for r in q('SELECT * FROM report WHERE account_id=? ORDER BY id', a)],
        function_keys=[dict(device_function_key_id=k['id'], function_key=k['function_key'], description=k['description'],
                            direction_id=k['direction_id'])
                       for k in q('SELECT * FROM function_key WHERE account_id=? ORDER BY function_key', a)],
        employees=employees,
        jobs=[dict(job_costing_id=j['id'], job_code=j['job_code'], job_name=j['job_name'],
                   job_description=j['job_description'], export_code=j['export_code'], parent_job_code=j['parent_job_code'])
              for j in q('SELECT * FROM job WHERE account_id=? ORDER BY id', a)],
        leave_types=[dict(shift_container_id=s['id'], name=s['name'])
                     for s in q('SELECT * FROM shift_container WHERE account_id=? AND type=3 ORDER BY id', a)],
        geofences=[dict(geofence_id=g['id'], name=g['name'], description=g['description'], long=g['lng'], lat=g['lat'],
                        radius=g['radius'], start=g['start'], end=g['end'], active_days=g['active_days'],
                        exit_dir=g['exit_dir'], enter_dir=g['enter_dir'], modified=g['modified'], job_code=g['job_code'])
                   for g in q('SELECT * FROM geofence WHERE account_id=? ORDER BY id', a)],
        last_employee_clocks=last)


SETTING_FLAGS = ('location_sensor', 'jobcode_support', 'jobcode_freehand', 'multiple_employees', 'fingerprint_sensor',
                 'camera_support', 'online_verification', 'clock_comment', 'mobile_tracking', 'employee_enrollment',
                 'geofencing', 'facial_recognition', 'bluetooth_sensor', 'display_last_clock',
                 'manual_geofence_clocking', 'comments_required')


@route('update_setting.php')
def update_setting(c):
    s = c.setting()
    if c.i('mobile_application_setting_id') != s['mobile_application_setting_id']:
        raise Fail('Unknown setting %s' % c.s('mobile_application_setting_id'))
    for k in SETTING_FLAGS:
        if k in c.f:
            s[k] = c.f[k].strip().lower() in ('1', 'true')
    for k in ('tracking_from', 'tracking_to', 'tracking_distance'):
        if k in c.f:
            s[k] = c.f[k]
    for k in ('face_set', 'tracking_interval'):
        if k in c.f:
            s[k] = c.i(k)
    ex('UPDATE setting SET data=? WHERE account_id=?', json.dumps(s), c.acct)
    return ok()


@route('connection.php')
def connection(c):
    return ok()


@route('validate_time.php')
def validate_time(c):
    return ok(time=int(time.time() * 1000), timezone=tz_name())


@route('get_profile_image.php')
def get_profile_image(c):
    e = q1('SELECT picture FROM employee WHERE id=?', c.key['employee_id'])
    if not e or not e['picture']:
        raise Fail('No profile picture')
    return ok(base64_image=base64.b64encode(e['picture']).decode())


@route('token_update.php')
def token_update(c):
    ex('UPDATE api_key SET firebase_token=? WHERE api_key=?', c.s('firebase_token'), c.key['api_key'])
    return ok()


@route('create_ticket.php')
def create_ticket(c):
    if not c.s('ticket_subject').strip() or not c.s('ticket_message').strip():
        raise Fail('Subject and message are required')
    return ok(ticket_id=ex('INSERT INTO ticket(account_id, login_id, subject, message, created) VALUES(?,?,?,?,?)',
                           c.acct, c.key['login_id'], c.s('ticket_subject'), c.s('ticket_message'), int(time.time())))


# ---- clocks ----
def store_clock(c, emp_id):
    image = c.b64('clock_image_base64') if c.s('clock_image_base64') else None
    return ex('INSERT INTO clock(account_id, employee_id, function_key, clocked, jobcode, lat, lng, os, comment, '
              'geofence_id, tracking, direction_id, image, is_server_time, received) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)',
              c.acct, emp_id, c.i('function_key', 0), c.i('clocked'), c.s('jobcode'), c.i('lat', 0, float),
              c.i('long', 0, float), c.s('os'), c.s('clock_comment'), c.i('geofence_id', 0),
              int(c.s('tracking_clock') in ('1', 'true')), c.i('direction_id', 0), image,
              int(c.s('is_server_time') in ('1', 'true')), int(time.time()))


@route('clock.php')
def clock(c):
    return ok(clock_id=store_clock(c, c.employee()['id']))


@route('clock_multiple.php')
def clock_multiple(c):
    emps = [c.employee(value=p) for p in c.s('employee_ids').split('|') if p.strip()]
    if not emps:
        raise Fail('No employee_ids')
    return ok(clock_ids=[store_clock(c, e['id']) for e in emps])


@route('get_clocks.php')
def get_clocks(c):
    start, end = c.i('from'), add_days(midnight(c.i('to')), 1)
    return ok(data=[dict(clock_id=r['id'], employee_id=r['employee_id'], function_key=r['function_key'],
                         clocked=r['clocked'], direction_id=r['direction_id'], jobcode=r['jobcode'], lat=r['lat'],
                         lng=r['lng'], comment=r['comment'])
                    for r in q('SELECT * FROM clock WHERE account_id=? AND clocked>=? AND clocked<? ORDER BY clocked, id',
                               c.acct, start, end)])


def worked(emp_id, start, end, now):
    """Seconds inside [start, end) between each in clock (direction 1) and the next out (2); an open in runs to now."""
    spans, opened = [], None
    for r in q('SELECT clocked, direction_id FROM clock WHERE employee_id=? AND tracking=0 AND clocked<=? '
               'ORDER BY clocked, id', emp_id, now):
        if r['direction_id'] == 1 and opened is None:
            opened = r['clocked']
        elif r['direction_id'] == 2 and opened is not None:
            spans.append((opened, r['clocked']))
            opened = None
    if opened is not None:
        spans.append((opened, now))
    return sum(max(0, min(b, end) - max(a, start)) for a, b in spans)


@route('get_overview_data.php')
def get_overview_data(c):
    now = int(time.time())
    today = midnight(now)
    week = add_days(today, -datetime.date.fromtimestamp(today).weekday())
    data = []
    for e in q('SELECT * FROM employee WHERE account_id=? ORDER BY id', c.acct):
        day, wk = worked(e['id'], today, now + 1, now), worked(e['id'], week, now + 1, now)
        data.append(dict(employee_id=e['id'], employee_fullname=e['fullname'], day_hrs=str(day // 3600),
                         day_mins=str(day % 3600 // 60), day_secs=str(day), day_total=h_m(day), weekly_total=h_m(wk)))
    return ok(data=data)


@route('geofence.php')
def geofence(c):
    lat, lng, when = c.i('lat', kind=float), c.i('long', kind=float), c.i('clocked', int(time.time()))
    if when > 100000000000:
        when //= 1000
    secs, weekday, hits = when - midnight(when), datetime.date.fromtimestamp(when).weekday(), []
    for g in q('SELECT * FROM geofence WHERE account_id=?', c.acct):
        p1, p2 = math.radians(lat), math.radians(g['lat'])
        h = (math.sin((p2 - p1) / 2) ** 2
             + math.cos(p1) * math.cos(p2) * math.sin(math.radians(g['lng'] - lng) / 2) ** 2)
        dist = 2 * 6371000 * math.asin(math.sqrt(h))
        days = [int(x) for x in g['active_days'].split(',') if x.strip()]
        if dist <= g['radius'] and weekday in days and g['start'] <= secs <= g['end']:
            hits.append((dist, g))
    return ok(data=[dict(geofence_id=str(g['id']), name=g['name'], job_code=g['job_code'], distance=round(d, 1))
                    for d, g in sorted(hits, key=lambda x: x[0])[:1]])


# ---- jobs, employees, fingerprints ----
@route('jobcode_freehand.php')
def jobcode_freehand(c):
    code, name = c.s('job_costing_code').strip(), c.s('job_costing_name').strip()
    if not code or not name:
        raise Fail('Job code and name are required')
    if q1('SELECT id FROM job WHERE account_id=? AND job_code=?', c.acct, code):
        raise Fail('Job code %s already exists' % code)
    return ok(job_costing_id=ex('INSERT INTO job(account_id, job_code, job_name, job_description, export_code, '
                                'parent_job_code) VALUES(?,?,?,?,?,?)', c.acct, code, name, name, code, '0'))


@route('add_employee.php')
def add_employee(c):
    name, pin = c.s('employee_fullname').strip(), c.s('employee_pin').strip()
    if not name:
        raise Fail('Full name is required')
    if pin and q1('SELECT id FROM employee WHERE account_id=? AND pin=?', c.acct, pin):
        raise Fail('PIN %s is already in use' % pin)
    return ok(employee_id=ex('INSERT INTO employee(account_id, fullname, pin, export_code) VALUES(?,?,?,?)',
                             c.acct, name, pin, c.s('employee_export_code').strip()))


@route('edit_employee.php')
def edit_employee(c):
    e = c.employee()
    if not c.s('employee_fullname').strip():
        raise Fail('Full name is required')
    ex('UPDATE employee SET fullname=?, export_code=? WHERE id=?', c.s('employee_fullname').strip(),
       c.s('employee_export_code').strip(), e['id'])
    return ok()


@route('enroll_template.php')
def enroll_template(c):
    e, finger = c.employee(), c.i('finger_id')
    c.b64('base64_template')
    ex('DELETE FROM template WHERE employee_id=? AND finger_id=?', e['id'], finger)
    return ok(template_id=ex('INSERT INTO template(employee_id, finger_id, template) VALUES(?,?,?)', e['id'], finger,
                             c.s('base64_template')))


@route('online_verification.php')
def online_verification(c):
    sent = c.b64('template').rstrip(b'\0')
    for t in q('SELECT t.* FROM template t JOIN employee e ON e.id=t.employee_id WHERE e.account_id=? ORDER BY t.id',
               c.acct):
        if base64.b64decode(t['template']).rstrip(b'\0') == sent:
            return ok(verification_success=True, employee_id=t['employee_id'], template_id=t['id'])
    return ok(verification_success=False, employee_id=0)


# ---- faces: bio_desee (face sets) and simple_face (per-employee templates) ----
def face_set(c):
    fs = c.i('face_set_id')
    if fs == 0 or fs != c.setting()['face_set']:
        raise Fail('Unknown face set %d' % fs)
    return fs


def image_ext(data):
    return 'png' if data.startswith(b'\x89PNG') else 'jpg' if data.startswith(b'\xff\xd8') else 'bin'


@route('bio_desee/add_face.php')
def add_face(c):
    fs, e, image = face_set(c), c.employee(), c.b64('base64_image')
    return ok(face_id=ex('INSERT INTO face(account_id, face_set_id, employee_id, image, rotate, created) '
                         'VALUES(?,?,?,?,?,?)', c.acct, fs, e['id'], image, c.s('rotate_only_90'), int(time.time())))


@route('bio_desee/get_face.php')
def get_face(c):
    r = q1('SELECT id, image FROM face WHERE face_set_id=? AND employee_id=? AND account_id=? ORDER BY id DESC LIMIT 1',
           face_set(c), c.employee()['id'], c.acct)
    if not r:
        raise Fail('No face enrolled')
    return ok(url='faces/%d.%s' % (r['id'], image_ext(r['image'])))


@route('bio_desee/remove_face.php')
def remove_face(c):
    return ok(removed=db.execute('DELETE FROM face WHERE face_set_id=? AND employee_id=? AND account_id=?',
                                 (face_set(c), c.employee()['id'], c.acct)).rowcount)


@route('bio_desee/recognize.php')
def recognize(c):
    fs, image = face_set(c), c.b64('base64_image')
    match = nearest(image, q('SELECT employee_id, image FROM face WHERE face_set_id=? AND account_id=?', fs, c.acct))
    return ok(employee_id=match or 0)


@route('simple_face/add_template.php')
def add_template(c):
    e, image = c.employee(), c.b64('base64_template')
    name = 'face_%d_%s.%s' % (e['id'], secrets.token_hex(4), image_ext(image))
    ex('INSERT INTO face_template VALUES(?,?,?,?,?)', name, c.acct, e['id'], image, int(time.time()))
    return ok(template_name=name)


@route('simple_face/get_template.php')
def get_template(c):
    r = q1('SELECT * FROM face_template WHERE employee_id=? AND account_id=? ORDER BY created DESC, rowid DESC LIMIT 1',
           c.employee()['id'], c.acct)
    if not r:
        raise Fail('No face template')
    return ok(template_name=r['name'], base64_image=base64.b64encode(r['image']).decode())


@route('simple_face/remove_template.php')
def remove_template(c):
    if not db.execute('DELETE FROM face_template WHERE name=? AND account_id=?', (c.s('template_name'), c.acct)).rowcount:
        raise Fail('Unknown template %s' % c.s('template_name'))
    return ok()


@route('simple_face/identify.php')
def identify(c):
    match = nearest(c.b64('base64_template'), q('SELECT employee_id, image FROM face_template WHERE account_id=?', c.acct))
    if not match:
        raise Fail('No employee recognized')
    return ok(employee_id=match)


# ---- leave ----
def ignore_days(c):
    return json.loads(q1('SELECT leave_ignore_days FROM account WHERE id=?', c.acct)['leave_ignore_days'])


def holidays(c, start, end):
    return {parse_day(h['day']) for h in q('SELECT day FROM holiday WHERE account_id=? AND day>=? AND day<=?',
                                            c.acct, fmt(start, '%Y-%m-%d'), fmt(end, '%Y-%m-%d'))}


def day_range(c):
    start, end = parse_day(c.s('from')), parse_day(c.s('to'))
    if end < start:
        raise Fail('"to" is before "from"')
    days, d = [], start
    while d <= end:
        days.append(d)
        d = add_days(d, 1)
    return days


def ignored(day, ignore, hols):
    wd = datetime.date.fromtimestamp(day).weekday()
    return (wd == 5 and '1' in ignore) or (wd == 6 and '2' in ignore) or ('3' in ignore and day in hols)


def breakdown(day, cid, start, end, name):
    return dict(date=fmt(day), shift_container_id=cid, from_time=hms(start), to_time=hms(end),
                shift_total_duration=hms(max(0, end - start)), name=name)


@route('get_leave_breakdowns.php')
def get_leave_breakdowns(c):
    e, days = c.employee(), day_range(c)
    ignore, hols = ignore_days(c), holidays(c, days[0], days[-1])
    shifts = q('SELECT s.*, c.name AS cname FROM shift s JOIN shift_container c ON c.id=s.container_id '
               'WHERE s.employee_id=? AND s.day>=? AND s.day<=? ORDER BY s.day', e['id'],
               fmt(days[0], '%Y-%m-%d'), fmt(days[-1], '%Y-%m-%d'))
    types = q('SELECT * FROM shift_container WHERE account_id=? AND type=3 ORDER BY id', c.acct)
    return ok(leave_ignore_days=ignore, public_holiday_dates=[fmt(h) for h in sorted(hols)],
              allocated_shifts=[breakdown(parse_day(s['day']), s['container_id'], s['start'], s['end'],
                                          '%s: %s' % (s['cname'], s['name'])) for s in shifts],
              data=[breakdown(d, t['id'], t['start'], t['end'], t['name'])
                    for d in days if not ignored(d, ignore, hols) for t in types])


def leave_type(c, cid):
    if cid and not q1('SELECT id FROM shift_container WHERE id=? AND account_id=? AND type=3', cid, c.acct):
        raise Fail('Unknown leave type %d' % cid)


def save_leave(c, e, days, items, comment):
    """items: (day, container_id, time_from, time_to, total, comment); refuses days already on leave."""
    if not any(i[1] for i in items):
        raise Fail('No leave selected')
    for day, cid, *_ in items:
        leave_type(c, cid)
        if cid and q1('SELECT id FROM leave_shift WHERE employee_id=? AND day=? AND container_id<>0 AND status IN (1,2)',
                      e['id'], day):
            raise Fail('Leave is already applied for on %s' % fmt(day))
    doc = c.files.get('file')
    now = int(time.time())
    main = ex('INSERT INTO leave_main(employee_id, from_day, to_day, status, comment, document, document_name, created, '
              'modified) VALUES(?,?,?,1,?,?,?,?,?)', e['id'], min(days), max(days), comment,
              doc[1] if doc else None, doc[0] if doc else None, now, now)
    for day, cid, start, end, total, note in items:
        ex('INSERT INTO leave_shift(main_id, employee_id, day, time_from, time_to, total, container_id, status, comment, '
           'approve_comment) VALUES(?,?,?,?,?,?,?,1,?,?)', main, e['id'], day, start, end, total, cid, note, '')
    return main


@route('save_leave_breakdown.php')
def save_leave_breakdown(c):
    e, items = c.employee(), []
    for piece in c.s('data').split('|'):
        if not piece.strip():
            continue
        try:
            it = json.loads(piece)
            day = midnight(int(it['date']) // 1000)
            start, end = hm(it['start']), hm(it['end'])
            total = hm(it['total_hours']) if it.get('total_hours') else max(0, end - start)
            items.append((day, int(it['shift_container_id']), start, end, total, it.get('comment', '')))
        except (ValueError, KeyError, TypeError, IndexError):
            raise Fail('Bad leave breakdown item: %s' % piece)
    days = day_range(c) if c.s('from') else [i[0] for i in items]
    main = save_leave(c, e, days + [i[0] for i in items], items, next((i[5] for i in items if i[5]), ''))
    return ok(leave_shift_acceptance_main_id=main)


@route('add_leave.php')
def add_leave(c):
    e, days, cid = c.employee(), day_range(c), c.i('shift_container_id')
    leave_type(c, cid)
    t = q1('SELECT * FROM shift_container WHERE id=?', cid)
    ignore, hols = ignore_days(c), holidays(c, days[0], days[-1])
    items = [(d, cid, t['start'], t['end'], t['end'] - t['start'], c.s('leave_comment'))
             for d in days if not ignored(d, ignore, hols)]
    return ok(leave_shift_acceptance_main_id=save_leave(c, e, days, items, c.s('leave_comment')))


def sync_main(main_id):
    """A main application takes the status its leave days share; mixed statuses leave it pending (1)."""
    st = {r['status'] for r in q('SELECT status FROM leave_shift WHERE main_id=? AND container_id<>0', main_id)}
    ex('UPDATE leave_main SET status=?, modified=? WHERE id=?', st.pop() if len(st) == 1 else 1, int(time.time()), main_id)


def set_shift_status(c, shift_id, status, comment):
    if not c.key['manager']:
        raise Fail('Only a manager may change the status of leave')
    if status not in (1, 2, 3, 4):
        raise Fail('Bad leave_shift_status_id %d' % status)
    s = q1('SELECT s.* FROM leave_shift s JOIN employee e ON e.id=s.employee_id WHERE s.id=? AND e.account_id=?',
           shift_id, c.acct)
    if not s:
        raise Fail('Unknown leave_shift_acceptance_id %d' % shift_id)
    ex('UPDATE leave_shift SET status=?, approve_comment=? WHERE id=?', status, comment, shift_id)
    return s['main_id']


@route('update_leave_shift_status.php')
def update_leave_shift_status(c):
    sync_main(set_shift_status(c, c.i('leave_shift_acceptance_id'), c.i('leave_shift_status_id'),
                               c.s('approve_decline_comment')))
    return ok()


@route('update_leave_status.php')
def update_leave_status(c):
    mains = set()
    for piece in c.s('data').split('|'):
        if not piece.strip():
            continue
        try:
            it = json.loads(piece)
            sid, status, comment = int(it['leave_shift_acceptance_id']), int(it['leave_shift_status_id']), \
                str(it.get('approve_decline_comment', ''))
        except (ValueError, KeyError, TypeError):
            raise Fail('Bad leave status item: %s' % piece)
        mains.add(set_shift_status(c, sid, status, comment))
    if not mains:
        raise Fail('No leave to update')
    for m in mains:
        sync_main(m)
    return ok()


@route('get_leave_main.php')
def get_leave_main(c):
    e, data = c.employee(), []
    for m in q('SELECT * FROM leave_main WHERE employee_id=? ORDER BY from_day DESC, id DESC', e['id']):
        data.append(dict(
            leave_shift_acceptance_main_id=m['id'], employee_id=m['employee_id'], **{'from': m['from_day'], 'to': m['to_day']},
            leave_shift_status_id=m['status'], comment=m['comment'], created=m['created'], modified=m['modified'],
            document_name=m['document_name'] or '',
            leave_shift_acceptance=[dict(leave_shift_acceptance_id=s['id'], **{'from': s['day'] + s['time_from'],
                                         'to': s['day'] + s['time_to']}, time_from=s['time_from'], time_to=s['time_to'],
                                         total_duration=s['total'], leave_shift_status_id=s['status'],
                                         approve_decline_comment=s['approve_comment'],
                                         shift_container_id=s['container_id'])
                                    for s in q('SELECT * FROM leave_shift WHERE main_id=? ORDER BY day', m['id'])]))
    return ok(data=data)


@route('get_leave.php')
def get_leave(c):
    e, days = c.employee(), day_range(c)
    return ok(data=[{'from': fmt(s['day'] + s['time_from'], '%Y/%m/%d %H:%M'), 'to': fmt(s['day'] + s['time_to'], '%Y/%m/%d %H:%M'),
                     'leave_shift_acceptance_id': s['id'], 'shift_container_id': s['container_id'],
                     'leave_shift_status_id': s['status'], 'comment': s['comment'],
                     'approve_decline_comment': s['approve_comment']}
                    for s in q('SELECT * FROM leave_shift WHERE employee_id=? AND container_id<>0 AND day>=? AND day<=? '
                               'ORDER BY day', e['id'], days[0], days[-1])])


# ---- schedule ----
@route('calendar_get.php')
def calendar_get(c):
    days = day_range(c)
    first, last, end = fmt(days[0], '%Y-%m-%d'), fmt(days[-1], '%Y-%m-%d'), add_days(days[-1], 1)
    emp = c.key['employee_id']
    shifts = [dict(name=s['name'], date=s['day'], shift_type=s['type'], start_time=s['start'], end_time=s['end'],
                   shift_container_id=s['container_id'], shift_id=s['id'], shift_container_name=s['cname'])
              for s in q('SELECT s.*, c.name AS cname, c.type FROM shift s JOIN shift_container c ON c.id=s.container_id '
                         'WHERE s.employee_id=? AND s.day>=? AND s.day<=? ORDER BY s.day', emp, first, last)]
    # approved leave days show as leave shifts (type 3)
    shifts += [dict(name=s['cname'], date=fmt(s['day'], '%Y-%m-%d'), shift_type=3, start_time=s['time_from'],
                    end_time=s['time_to'], shift_container_id=s['container_id'], shift_id=s['id'],
                    shift_container_name='Leave')
               for s in q('SELECT s.*, c.name AS cname FROM leave_shift s JOIN shift_container c ON c.id=s.container_id '
                          'WHERE s.employee_id=? AND s.status=2 AND s.day>=? AND s.day<? ORDER BY s.day',
                          emp, days[0], end)]
    return ok(
        shifts=shifts,
        public_holidays=[dict(tna_holiday_id=h['id'], year=h['day'][:4], month=h['day'][5:7], day=h['day'][8:10],
                              description=h['description'])
                         for h in q('SELECT * FROM holiday WHERE account_id=? AND day>=? AND day<=? ORDER BY day',
                                    c.acct, first, last)],
        events=[dict(event_id=v['id'], event_name=v['name'], event_description=v['description'], event_start=v['start'],
                     event_end=v['end'])
                for v in q('SELECT * FROM event WHERE account_id=? AND start<? AND "end">=? ORDER BY start',
                           c.acct, end, days[0])],
        job_cards=[dict(ticket_jobcard_id=j['id'], jobcard_reference=j['reference'], job_description=j['description'],
                        scheduled_date_time=j['scheduled'], scheduled_duration=j['duration'],
                        company_address=j['company_address'], company_name=j['company_name'],
                        ticket_ref_number=j['ticket_ref_number'], google_file_id=j['google_file_id'],
                        google_drive_id=j['google_drive_id'])
                   for j in q('SELECT * FROM job_card WHERE account_id=? AND employee_id=? AND scheduled>=? AND '
                              'scheduled<? ORDER BY scheduled', c.acct, emp, days[0], end)])


# ---- GET links: notification image, face images, job card pages ----
def page(title, lines):
    esc = lambda s: str(s).replace('&', '&amp;').replace('<', '&lt;')
    body = '<h1>%s</h1>' % esc(title) + ''.join('<p>%s</p>' % esc(l) for l in lines)
    return 'text/html; charset=utf-8', ('<!DOCTYPE html><title>%s</title>%s' % (esc(title), body)).encode()


def get_link(path, args):
    """Answers (status, content type, body) for the GET links the app opens."""
    if path.startswith('/faces/'):
        r = q1('SELECT image FROM face WHERE id=?', path[7:].split('.')[0] or '0')
        if r:
            return 200, {'png': 'image/png', 'jpg': 'image/jpeg'}.get(image_ext(r['image']), 'application/octet-stream'), r['image']
        return (404,) + page('Not found', ['No face image ' + path])
    name = path[len(PREFIX):]
    if name == 'get_notification_image.php':
        key = q1('SELECT * FROM api_key WHERE api_key=?', args.get('api_key', ''))
        if not key:
            return (403,) + page('Forbidden', ['Unknown api_key'])
        n = q1('SELECT * FROM notification WHERE id=? AND account_id=?', args.get('firebase_notification_message_id', ''),
               key['account_id'])
        if not n:
            return (404,) + page('Not found', ['No notification %s' % args.get('firebase_notification_message_id')])
        color = rgb(n['color'])
        return 200, 'image/png', png(160, 90, lambda x, y: color if 8 < x < 152 and 8 < y < 82 else (255, 255, 255))
    if name == 'show_document.php':
        j = q1('SELECT * FROM job_card WHERE google_drive_id=? AND google_drive_id<>""', args.get('google_drive_id', ''))
        if not j:
            return (404,) + page('Document not found', ['No document %s' % args.get('google_drive_id', '')])
        return (200,) + page('Document %s' % j['google_drive_id'],
                             ['Job card %s: %s' % (j['reference'], j['description']), 'File %s, ticket %s' % (
                                 j['google_file_id'], j['ticket_ref_number'])])
    if name == 'open_job_card.php':
        j = q1('SELECT * FROM job_card WHERE id=?', args.get('ticket_jobcard_id', ''))
        if not j:
            return (404,) + page('Job card not found', ['No job card %s' % args.get('ticket_jobcard_id', '')])
        return (200,) + page('Job card %s' % j['reference'], [
            j['description'], '%s, %s' % (j['company_name'], j['company_address']),
            'Scheduled %s for %d minutes' % (fmt(j['scheduled'], '%Y/%m/%d %H:%M'), j['duration'])])
    return (404,) + page('Not found', [path])


# ---- HTTP ----
def parse_body(ctype, body):
    """Form fields as {name: str} and files as {name: (filename, bytes)}."""
    if ctype.startswith('multipart/form-data'):
        msg = email.message_from_bytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
        form, files = {}, {}
        for part in msg.get_payload() if msg.is_multipart() else []:
            name = part.get_param('name', header='content-disposition')
            data = part.get_payload(decode=True) or b''
            if part.get_filename() is not None:
                files[name] = (part.get_filename(), data)
            else:
                form[name] = data.decode('utf-8')
        return form, files
    return {k: v[0] for k, v in parse_qs(body.decode('utf-8'), keep_blank_values=True).items()}, {}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, status, ctype, body):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        args = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        with lock:
            self.send(*get_link(url.path, args))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        path = urlsplit(self.path).path
        entry = ROUTES.get(path[len(PREFIX):]) if path.startswith(PREFIX) else None
        if not entry:
            return self.send(404, 'application/json', b'{"success": false, "msg": "Unknown endpoint"}')
        fn, public = entry
        with lock:
            try:
                c = Ctx(*parse_body(self.headers.get('Content-Type', ''), body))
                if not public:
                    c.key = q1('SELECT k.*, l.manager FROM api_key k JOIN login l ON l.id=k.login_id WHERE k.api_key=?',
                               c.s('api_key'))
                    if not c.key:
                        raise Fail('Invalid api_key')
                answer = fn(c)
                db.commit()
            except Fail as e:
                db.rollback()
                answer = dict(success=False, msg=str(e), error=str(e))
            except Exception as e:
                db.rollback()
                self.log_error('%s failed: %r', path, e)
                return self.send(500, 'application/json', json.dumps(dict(success=False, msg=repr(e))).encode())
        self.send(200, 'application/json', json.dumps(answer).encode())


def main():
    ap = argparse.ArgumentParser(description='Stand-in server for the Clock Pro app')
    ap.add_argument('--port', type=int, required=True)
    ap.add_argument('--db', default=os.path.join(HERE, 'state.db'))
    ap.add_argument('--seed', default=os.path.join(HERE, 'seed.json'))
    ap.add_argument('--reseed', action='store_true', help='discard the state and seed afresh')
    opts = ap.parse_args()
    global db
    fresh = opts.reseed or not os.path.exists(opts.db)
    if fresh and os.path.exists(opts.db):
        os.remove(opts.db)
    db = sqlite3.connect(opts.db, check_same_thread=False)
    db.row_factory = sqlite3.Row
    if fresh:
        seed(opts.seed)
    server = ThreadingHTTPServer(('127.0.0.1', opts.port), Handler)
    server.daemon_threads = True

    def stop(*_):
        raise KeyboardInterrupt

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print('listening on 127.0.0.1:%d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
        db.close()


if __name__ == '__main__':
    main()
