#!/usr/bin/env python3
"""Stand-in for the Twitter service (REST API v1.1 and the OAuth 1.0a PIN sign-in).

Not the real service: a small server on 127.0.0.1 for trying and testing the client here,
where the Twitter API can't be reached.  Users, statuses, follows, favorites and direct
messages live in memory; the caller is known by the oauth_token of its request and no
signature is checked.  Every answer is computed from what was posted to it.

    python3 stubs/twitter_stub.py [port]      (8099 by default)
"""
import json, random, re, struct, sys, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

users = {}        # screen_name -> {"id", "name", "follows": set, "favorites": [status id]}
statuses = {}     # id -> {"id", "user", "text", "time", "reply_to", "retweet_of"}
dms = {}          # id -> {"id", "from", "to", "text", "time"}
request_tokens = {}  # request token -> screen name once authorized, else None
pins = {}         # request token -> PIN
access_tokens = {}   # access token -> screen name
next_id = [1000]


def new_id():
    next_id[0] += 1
    return next_id[0]


def user(name):
    if name not in users:
        users[name] = {"id": new_id(), "name": name, "follows": set(), "favorites": []}
    return users[name]


def twitter_time(t):
    return time.strftime("%a %b %d %H:%M:%S +0000 %Y", time.gmtime(t))


def blank_png():
    row = b"\x00" + b"\xc0\xc0\xc0" * 48
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 48, 48, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * 48)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def user_json(self, name):
        u = users[name]
        return {"id": u["id"], "id_str": str(u["id"]), "name": u["name"], "screen_name": name,
                "profile_image_url": "http://%s/icons/%s.png" % (self.headers["Host"], name),
                "created_at": twitter_time(0), "friends_count": len(u["follows"])}

    def status_json(self, s):
        j = {"id": s["id"], "id_str": str(s["id"]), "text": s["text"], "created_at": twitter_time(s["time"]),
             "user": self.user_json(s["user"]), "source": "web", "in_reply_to_status_id": s["reply_to"] or -1}
        if s["retweet_of"]:
            j["retweeted_status"] = self.status_json(statuses[s["retweet_of"]])
        return j

    def dm_json(self, d):
        return {"id": d["id"], "id_str": str(d["id"]), "text": d["text"], "created_at": twitter_time(d["time"]),
                "sender_id": users[d["from"]]["id"], "sender_screen_name": d["from"], "sender": self.user_json(d["from"]),
                "recipient_id": users[d["to"]]["id"], "recipient_screen_name": d["to"], "recipient": self.user_json(d["to"])}

    def reply(self, code, body, kind="application/json"):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind + ("; charset=utf-8" if kind != "image/png" else ""))
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def error(self, code, twitter_code, message):
        self.reply(code, {"errors": [{"code": twitter_code, "message": message}]})

    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        url = urlparse(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            params.update({k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()})
        params.update({k: unquote(v) for k, v in re.findall(r'(oauth_\w+)="([^"]*)"', self.headers.get("Authorization", ""))})
        path = url.path
        if path.startswith("/icons/"):
            return self.reply(200, blank_png(), "image/png")
        if path.startswith("/oauth/"):
            return self.oauth(path[7:], params)
        me = access_tokens.get(params.get("oauth_token"))
        if me is None:
            return self.error(401, 89, "Invalid or expired token.")
        self.api(me, re.sub(r"^/1\.1/|\.json$", "", path), params)

    def oauth(self, step, params):
        token = params.get("oauth_token", "")
        if step == "request_token":
            token = "rt%d" % random.getrandbits(48)
            request_tokens[token] = None
            return self.reply(200, "oauth_token=%s&oauth_token_secret=s%s&oauth_callback_confirmed=true" % (token, token), "text/plain")
        if step == "authorize":
            if token not in request_tokens:
                return self.reply(404, "unknown request token", "text/plain")
            name = params.get("screen_name", "").strip()
            if not name:
                return self.reply(200, '<html><body><form>Screen name: <input name="screen_name">'
                                  '<input type="hidden" name="oauth_token" value="%s"><input type="submit" value="Authorize">'
                                  '</form></body></html>' % token, "text/html")
            user(name)
            request_tokens[token] = name
            pins[token] = "%07d" % random.randrange(10 ** 7)
            return self.reply(200, "<html><body>PIN: <b id=\"pin\">%s</b></body></html>" % pins[token], "text/html")
        if step == "access_token":
            name = request_tokens.get(token)
            if name is None or pins.get(token) != params.get("oauth_verifier"):
                return self.reply(401, "Invalid PIN", "text/plain")
            del request_tokens[token], pins[token]
            access = "%d-%x" % (users[name]["id"], random.getrandbits(64))
            access_tokens[access] = name
            return self.reply(200, "oauth_token=%s&oauth_token_secret=s%s&user_id=%d&screen_name=%s"
                              % (access, access, users[name]["id"], name), "text/plain")
        self.reply(404, "no such step", "text/plain")

    def api(self, me, call, p):
        now = time.time()
        count = int(p.get("count", 20))
        listing = lambda rows: self.reply(200, [self.status_json(s) for s in sorted(rows, key=lambda s: -s["id"])[:count]])
        named = p.get("screen_name", me)
        if call in ("statuses/user_timeline", "favorites/list", "friendships/create", "direct_messages/new") and named not in users:
            return self.error(404, 50, "User not found.")
        if call == "account/verify_credentials":
            return self.reply(200, self.user_json(me))
        if call == "statuses/home_timeline":
            return listing(s for s in statuses.values() if s["user"] == me or s["user"] in users[me]["follows"])
        if call == "statuses/mentions_timeline":
            return listing(s for s in statuses.values() if ("@" + me).lower() in s["text"].lower())
        if call == "statuses/user_timeline":
            return listing(s for s in statuses.values() if s["user"] == named)
        if call == "favorites/list":
            return listing(statuses[i] for i in users[named]["favorites"])
        if call == "search/tweets":
            q = p.get("q", "").lower()
            found = sorted((s for s in statuses.values() if q in s["text"].lower()), key=lambda s: -s["id"])[:count]
            return self.reply(200, {"statuses": [self.status_json(s) for s in found],
                                    "search_metadata": {"query": p.get("q", ""), "count": count, "completed_in": 0.0,
                                                        "max_id": found[0]["id"] if found else 0, "since_id": 0}})
        if call == "direct_messages":
            mine = sorted((d for d in dms.values() if d["to"] == me), key=lambda d: -d["id"])[:count]
            return self.reply(200, [self.dm_json(d) for d in mine])
        if call == "statuses/update":
            s = {"id": new_id(), "user": me, "text": p.get("status", ""), "time": now, "retweet_of": None,
                 "reply_to": int(p["in_reply_to_status_id"]) if p.get("in_reply_to_status_id") else None}
            statuses[s["id"]] = s
            return self.reply(200, self.status_json(s))
        if call == "friendships/create":
            users[me]["follows"].add(named)
            return self.reply(200, self.user_json(named))
        if call == "direct_messages/new":
            d = {"id": new_id(), "from": me, "to": named, "text": p.get("text", ""), "time": now}
            dms[d["id"]] = d
            return self.reply(200, self.dm_json(d))
        target = statuses.get(int(p.get("id") or re.sub(r"\D", "", call) or 0))
        if call == "favorites/create" and target:
            users[me]["favorites"].append(target["id"])
            return self.reply(200, self.status_json(target))
        if call.startswith("statuses/retweet/") and target:
            s = {"id": new_id(), "user": me, "text": "RT @%s: %s" % (target["user"], target["text"]), "time": now,
                 "reply_to": None, "retweet_of": target["id"]}
            statuses[s["id"]] = s
            return self.reply(200, self.status_json(s))
        self.error(404, 34, "Sorry, that page does not exist.")

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: %s\n" % (fmt % args))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8099
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Twitter stand-in on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
