#!/usr/bin/env python3
"""Stand-in for the TorlaNix shop's backend API (the real backend is not reachable here).

Answers every endpoint that MainActivityRepo and TorlaNixApiClientV2 call, the promotion lookup
and the QuasaTra init info, from the JSON data file and the request. The file is read again on
each request, so an edit shows at once; what the app changes (push profiles, referee bindings,
received first-download presents) is kept in memory while the server runs.

Usage: python3 stubs/api_server.py DATA_FILE [PORT]
PORT defaults to the port of api.base.url in src/main/resources/torlanix-settings.properties;
0 picks a free one. The first line printed is "listening on http://127.0.0.1:PORT/".
"""
import datetime
import json
import os
import re
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STATE = {"profiles": {}, "referees": {}, "presents": set()}
OK = "API0001"


class Answer(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def need(value, what):
    if value is None:
        raise Answer(404, what + " not in the data file")
    return value


def version(text):
    return [int(n) for n in re.findall(r"\d+", text or "")]


def expired(item):
    end = item.get("endTime")
    return bool(end) and datetime.datetime.now() > datetime.datetime.fromisoformat(end)


def shop_status(d, r):
    shop = d["shopStatus"][str(r["shopId"])]
    return {"IsEnable": shop.get("IsEnable", True) and r.get("platform") not in shop.get("disabledPlatforms", [])}


def theme_ad(d, r):
    ads = d.get("themeAd", {})
    f, p = ads.get("floatingAd") or {}, ads.get("popupAd") or {}
    content = {k: p[k] for k in ("kind", "imageUrl", "linkUrl", "adUnitId") if k in p} if p.get("kind") else None
    return {
        "floatingAdWrapper": {"id": f.get("id", ""), "imageUrl": f.get("imageUrl"), "linkUrl": f.get("linkUrl"),
                              "isExpired": not f or expired(f)},
        "popupAdWrapper": {"id": p.get("id", ""), "content": content, "displayCount": p.get("displayCount", 0),
                           "isExpired": not p or expired(p)},
    }


def announcements(d, r):
    v, login = version(r.get("version")), r.get("isLogin") == "true"

    def shows(a):
        lo, hi = version(a.get("minVersion")), version(a.get("maxVersion"))
        if (lo or hi) and not v:
            return False
        return a.get("audience", "all") in ("all", "member" if login else "guest") and \
            (not lo or v >= lo) and (not hi or v <= hi)
    return {"announcements": [{k: a[k] for k in ("id", "type", "message")} for a in d.get("announcements", []) if shows(a)],
            "forceLogouts": d.get("forceLogouts", []) if login else []}


def static_setting(d, r):
    value = d.get("staticSettings", {}).get(r.get("groupName"), {}).get(r.get("key"))
    return {"data": None if value is None else {"groupName": r["groupName"], "key": r["key"], "value": value}}


def line_fr(d, r):
    if r.get("frCode") in d.get("lineFrCodes", []):
        return {"returnCode": OK, "message": "LINE fr code bound"}
    return {"returnCode": "API0002", "message": "unknown LINE fr code"}


def insert_referee(d, r):
    ref, code, guid = d.get("referral", {}), r.get("code", ""), r.get("memberGuid", "")
    names = ref.get("referees", {})
    if not guid:
        raise Answer(400, "memberGuid missing")
    bound = STATE["referees"].get(guid) or ref.get("boundMembers", {}).get(guid)
    if bound:
        return {"isSuccess": False, "registerType": "Existing", "refereeName": names.get(bound, ""), "refereeCode": bound}
    if code not in names:
        raise Answer(404, "unknown referee code")
    STATE["referees"][guid] = code
    register = "Existing" if guid in ref.get("existingMembers", []) else "New"
    return {"isSuccess": True, "registerType": register, "refereeName": names[code], "refereeCode": code}


def get_profiles(d, r):
    token = r.get("pushToken", "")
    profiles = STATE["profiles"].get(token) or d.get("pushProfiles", [])
    return {"Data": {"pushToken": token, "APPPushProfileList": profiles}}


def update_profiles(d, r):
    data = r.get("Data") or {}
    if not data.get("pushToken"):
        raise Answer(400, "pushToken missing")
    STATE["profiles"][data["pushToken"]] = data.get("APPPushProfileList", [])
    return {"returnCode": OK, "message": "push profiles updated"}


def first_download_present(d, r):
    code, guid = r.get("code", ""), r.get("memberGuid", "")
    present = d.get("firstDownloadPresents", {}).get(code)
    if present is None or d.get("staticSettings", {}).get("AppFirstDownload", {}).get("IsDisplay") == "0":
        return {"returnCode": "API0002", "message": "no first-download present", "data": None}
    if not guid:
        validation = None
    elif guid in STATE["presents"] or guid in d.get("firstDownloadReceived", []):
        validation = {"returnCode": "API0004", "message": present.get("receivedMessage", "")}
    else:
        STATE["presents"].add(guid)
        keys = ("displayName", "hasECoupon", "hasPoint", "hasOuterPresent")
        validation = {"returnCode": OK, "data": {k: present.get(k) for k in keys}}
    return {"returnCode": OK, "data": {"present": validation}}


def promotion(d, r):
    found = next((p for p in d.get("promotions", []) if p.get("code") == r.get("code")), None)
    if found is None or expired(found):
        return {"returnCode": "API0002", "data": None}
    return {"returnCode": OK, "data": {k: found.get(k) for k in ("code", "title", "message", "imageUrl", "linkUrl")}}


ROUTES = {
    ("GET", "/api/shop/status"): shop_status,
    ("GET", "/api/cms/themead"): theme_ad,
    ("GET", "/api/announcement"): announcements,
    ("GET", "/api/shop/staticsetting"): static_setting,
    ("GET", "/api/member/vipdisplaysettings"): lambda d, r: need(d.get("vipMemberDisplaySettings"), "vipMemberDisplaySettings"),
    ("GET", "/api/appinfo"): lambda d, r: need(d.get("appInfo"), "appInfo"),
    ("GET", "/api/notify/profile"): get_profiles,
    ("GET", "/api/promotion"): promotion,
    ("GET", "/api/quasatra/init"): lambda d, r: need(d.get("quasatraInitInfo"), "quasatraInitInfo"),
    ("POST", "/api/linefr/bind"): line_fr,
    ("POST", "/api/referee/insert"): insert_referee,
    ("POST", "/api/notify/profile"): update_profiles,
    ("POST", "/api/firstdownload/present"): first_download_present,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        url = urllib.parse.urlparse(self.path)
        request = {k: v[0] for k, v in urllib.parse.parse_qs(url.query).items()}
        try:
            if method == "POST":
                length = int(self.headers.get("Content-Length") or 0)
                request.update(json.loads(self.rfile.read(length) or b"{}"))
            route = ROUTES.get((method, url.path))
            if route is None:
                raise Answer(404, "no such endpoint")
            with open(self.server.data_file, encoding="utf-8") as f:
                data = json.load(f)
            if str(request.get("shopId")) not in data.get("shopStatus", {}):
                raise Answer(404, "unknown shop %s" % request.get("shopId"))
            status, body = 200, route(data, request)
        except Answer as e:
            status, body = e.status, {"message": str(e)}
        payload = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


def default_port():
    settings = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources",
                            "torlanix-settings.properties")
    try:
        with open(settings, encoding="utf-8") as f:
            found = re.search(r"^api\.base\.url=.*:(\d+)", f.read(), re.M)
        return int(found.group(1)) if found else 8089
    except OSError:
        return 8089


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: api_server.py DATA_FILE [PORT]")
    port = int(sys.argv[2]) if len(sys.argv) > 2 else default_port()
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.data_file = sys.argv[1]
    print("listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
