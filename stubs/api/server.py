#!/usr/bin/env python3
"""Stand-in for the nurses' union JSON API that the app calls over https on the *.example hosts
(sign-in and member details, links, event feeds, event calendar and on-the-day registration,
device tokens, and the pay calculator). The real server cannot be had, so this one answers the
same requests (hosts.md PART C) from its own small data file, data.json beside it.

Routes by path whatever the host, accepts doubled slashes, never compresses, answers JSON.
Issued tokens, device tokens and registrations live in memory only; GET /__state shows them and
DELETE /__state forgets them; PUT /__fail/PATH answers the next request for /PATH with 503.

Usage: server.py [--port 443] [--certs DIR]   (DIR holds server.crt and server.key, see certs.sh)
"""
import argparse
import json
import re
import secrets
import ssl
import threading
from datetime import date, datetime, timedelta
from decimal import Decimal, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA = json.loads(Path(__file__).with_name("data.json").read_text(encoding="utf-8"))
MEMBERS = {m["member_number"]: m for m in DATA["members"]}
EMAIL_DOMAIN = "@api.example"
DESCRIPTIONS = {d["code"]: d["description"] for d in DATA["item_descriptions"]}
CENT = Decimal("0.01")


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status
        self.message = message


class State:
    """Everything the server learns from requests."""

    def __init__(self):
        self.lock = threading.Lock()
        self.tokens = {}         # auth token -> member number
        self.devices = {}        # device token -> {"token", "platform", "member_number"}
        self.registrations = {}  # member number -> {event uid -> {"status", "message"}}
        self.failing = set()     # paths whose next request is answered 503

    def reset(self):
        """DELETE /__state: forgets everything, so a run can start from a new server."""
        with self.lock:
            self.tokens.clear()
            self.devices.clear()
            self.registrations.clear()
            self.failing.clear()
        return {}

    def snapshot(self):
        with self.lock:
            issued = {}
            for token, number in self.tokens.items():
                issued.setdefault(number, []).append(token)
            return {"tokens": issued, "devices": list(self.devices.values()),
                    "registrations": {n: dict(r) for n, r in self.registrations.items()}}


STATE = State()


# ---------------------------------------------------------------- members and events

def public_member(member):
    return {k: member[k] for k in ("member_number", "name", "type", "is_financial")}


def event_date(event):
    return date.today() + timedelta(days=event["day_offset"])


def find_event(uid):
    return next((e for e in DATA["events"] if e["uid"] == uid), None)


def event_json(event, member):
    """The event as the app reads it, with the signed-in member's preregistration and result."""
    out = {k: v for k, v in event.items() if k not in ("day_offset", "preregistered")}
    out["date"] = event_date(event).isoformat()
    number = member["member_number"] if member else None
    with STATE.lock:
        registration = STATE.registrations.get(number, {}).get(event["uid"], {})
    out["member_preregistered"] = number in event["preregistered"]
    out["member_registration_status"] = registration.get("status")
    out["member_registration_status_message"] = registration.get("message")
    return out


def decide_registration(event, member):
    when = event_date(event)
    if when != date.today():
        return "NOT_ALLOWED", f"Registration for {event['summary']} is only open on the day, {when:%d/%m/%Y}."
    if member["member_number"] not in event["preregistered"]:
        return "WARNING", f"You are not preregistered for {event['summary']}. Please see the registration desk."
    if not member["is_financial"]:
        return "UNSUCCESSFUL", "Your membership is not financial. Please renew it before registering."
    return "CONFIRMED", f"You are registered for {event['summary']}. Welcome, {member['name']}."


# ---------------------------------------------------------------- pay calculator

def money(value):
    return str(value.quantize(CENT, rounding=ROUND_HALF_UP))


def parse_time(text):
    return datetime.strptime(text, "%Y-%m-%dT%H:%M")


def shift_hours(start, end):
    """Hours of a shift per kind of day (weekday, saturday, sunday), split at midnight."""
    if end <= start:
        end += timedelta(days=1)
    hours = {}
    cursor = start
    while cursor < end:
        next_midnight = datetime.combine(cursor.date() + timedelta(days=1), datetime.min.time())
        stop = min(end, next_midnight)
        kind = {5: "saturday", 6: "sunday"}.get(cursor.weekday(), "weekday")
        hours[kind] = hours.get(kind, Decimal(0)) + Decimal(int((stop - cursor).total_seconds())) / 3600
        cursor = stop
    return hours


def make_item(code, detail, debug, qty, unit, rate, exclude=False):
    """A pay item with Decimal qty, rate and total; money() turns them into strings at the end."""
    qty = qty.quantize(CENT, rounding=ROUND_HALF_UP)
    return {"code": code, "description": DESCRIPTIONS.get(code, code), "detail": detail, "debug": debug,
            "qty": qty, "unit": unit, "rate": rate, "total": (qty * rate).quantize(CENT),
            "adjustment": None, "exclude": exclude}


def shift_items(shift, pay_code):
    start, end = parse_time(shift["start_time"]), parse_time(shift["end_time"])
    qualification = shift.get("qualification_code") or ""
    prices = DATA["pay_codes"][pay_code]
    base = Decimal(prices["rates"].get(qualification, prices["default_rate"]))
    detail = f"{start:%a %d %b} {start:%H:%M}-{end:%H:%M}"
    items = []
    for kind, hours in shift_hours(start, end).items():
        rule = DATA["day_items"][kind]
        rate = (base * Decimal(rule["multiplier"])).quantize(CENT, rounding=ROUND_HALF_UP)
        debug = f"shift {shift['id']}: {pay_code}/{qualification or 'default'} {base} x {rule['multiplier']}"
        items.append(make_item(rule["code"], detail, debug, hours, "hours", rate))
    return items


def group(items):
    merged = {}
    for item in items:
        key = (item["code"], item["rate"])
        if key not in merged:
            merged[key] = dict(item)
            continue
        into = merged[key]
        into["qty"] += item["qty"]
        into["total"] += item["total"]
        into["detail"] += "; " + item["detail"]
        into["debug"] += "; " + item["debug"]
    return list(merged.values())


def calculate(body):
    """PUT /api/v1/paycalc/calculation_set: fortnightly pay periods per employer config."""
    request = body["calculation_set"]
    configs = {str(c["id"]): c for c in request["employer_configs"]}
    shifts = request["shifts"]
    for config in configs.values():
        if config["pay_code"] not in DATA["pay_codes"]:
            raise ApiError(422, f"Unknown pay code {config['pay_code']}")
    shift_id = request.get("shift_id")
    if shift_id is not None:
        shifts = [s for s in shifts if str(s["id"]) == str(shift_id)]
        if not shifts:
            raise ApiError(422, f"Unknown shift {shift_id}")

    periods = {}  # (config id, period start) -> items
    for shift in sorted(shifts, key=lambda s: s["start_time"]):
        config = configs.get(str(shift["employer_config_id"]))
        if config is None:
            raise ApiError(422, f"Unknown employer config {shift['employer_config_id']}")
        nominal = parse_time(config["nominal_pay_period_start_date"]).date()
        offset = (parse_time(shift["start_time"]).date() - nominal).days // 14 * 14
        key = (str(config["id"]), nominal + timedelta(days=offset))
        periods.setdefault(key, []).extend(shift_items(shift, config["pay_code"]))

    employers = {str(e["id"]): e["name"] for e in DATA["employers"]}
    calculations = []
    for (config_id, start), items in periods.items():
        config = configs[config_id]
        if shift_id is None:
            for allowance in DATA["allowances"]:
                if config.get(allowance["flag"]) is True:
                    amount = Decimal(allowance["amount"])
                    items.append(make_item(allowance["code"], f"Pay period from {start:%d/%m/%Y}",
                                           allowance["flag"], Decimal(1), "period", amount, allowance["exclude"]))
        if request.get("group_items"):
            items = group(items)
        gross = sum((i["total"] for i in items if not i["exclude"]), Decimal(0))
        for item in items:
            for field in ("qty", "rate", "total"):
                item[field] = money(item[field])
        calculations.append({"gross_earnings": money(gross), "start_date": start.isoformat(),
                             "end_date": (start + timedelta(days=13)).isoformat(),
                             "employer_name": employers.get(str(config["employer_id"]), "Unknown employer"),
                             "items": items})
    calculations.sort(key=lambda c: (c["start_date"], c["employer_name"]))
    return {"calculations": calculations}


# ---------------------------------------------------------------- endpoints

def require_member(req):
    if req.member is None:
        raise ApiError(401, "Not signed in")
    return req.member


def sign_in(req):
    credentials = (req.body or {}).get("member") or {}
    member = MEMBERS.get(str(credentials.get("member_number", "")).strip())
    if member is None or member["password"] != str(credentials.get("password", "")).strip():
        raise ApiError(401, "Invalid member number or password")
    token = secrets.token_hex(20)
    with STATE.lock:
        STATE.tokens[token] = member["member_number"]
    return {"authentication_token": token, "member": public_member(member)}


def calendar(req):
    slugs = [s for s in req.query.get("slugs", "").split(",") if s]
    year = req.query.get("year")
    if year is not None and not year.isdigit():
        raise ApiError(400, "year must be a number")
    return {"events": [event_json(e, req.member) for e in DATA["events"]
                       if e["feed"] in slugs and (year is None or event_date(e).year == int(year))]}


def my_events(req):
    member = require_member(req)
    number = member["member_number"]
    with STATE.lock:
        registered = set(STATE.registrations.get(number, {}))
    return {"events": [event_json(e, member) for e in DATA["events"]
                       if number in e["preregistered"] or e["uid"] in registered]}


def register(req, uid):
    event = find_event(uid)
    if event is None:
        raise ApiError(404, f"No event {uid}")
    member = req.member
    if member is None:
        return {"error": {"message": "Please sign in to register for events."}}
    status, message = decide_registration(event, member)
    registration = {"status": status, "message": message}
    with STATE.lock:
        STATE.registrations.setdefault(member["member_number"], {})[uid] = registration
    return {"registration": registration}


def find_token_holder(value):
    """The first JSON object (depth first) that has a "token" key."""
    if isinstance(value, dict):
        if "token" in value:
            return value
        value = list(value.values())
    if isinstance(value, list):
        for child in value:
            holder = find_token_holder(child)
            if holder is not None:
                return holder
    return None


def new_device(req):
    holder = find_token_holder(req.body)
    if holder is None or not isinstance(holder["token"], str) or not holder["token"]:
        raise ApiError(422, "Expected a device token")
    device = {"token": holder["token"], "platform": holder.get("platform", "android"),
              "member_number": req.member["member_number"] if req.member else None}
    with STATE.lock:
        STATE.devices[device["token"]] = device
    return {"device": device}


def sign_out(req):
    require_member(req)
    with STATE.lock:
        del STATE.tokens[req.token]
    return {}


def delete_device(req):
    member = require_member(req)
    holder = find_token_holder(req.body)
    token = holder["token"] if holder else None
    with STATE.lock:
        device = STATE.devices.get(token)
        if device is None or device["member_number"] != member["member_number"]:
            raise ApiError(404, "No such device for this member")
        del STATE.devices[token]
    return {"device": device}


ROUTES = [
    ("POST", r"/api/v1/members/sign_in", sign_in),
    ("GET", r"/api/v1/members/my_details", lambda req: {"member": public_member(require_member(req))}),
    ("GET", r"/api/v1/links", lambda req: {"links": DATA["links"]}),
    ("GET", r"/api/v1/feeds", lambda req: {"feeds": DATA["feeds"]}),
    ("GET", r"/api/v1/events/calendar", calendar),
    ("GET", r"/api/v1/events/my_events", my_events),
    ("GET", r"/api/v1/events/([^/]+)/register", register),
    ("DELETE", r"/api/v1/members/sign_out", sign_out),
    ("POST", r"/api/v1/devices/new", new_device),
    ("POST", r"/api/v1/devices/delete", delete_device),
    ("GET", r"/api/v1/paycalc/employers", lambda req: DATA["employers"]),
    ("GET", r"/api/v1/paycalc/pay_codes", lambda req: [{"code": c} for c in DATA["pay_codes"]]),
    ("GET", r"/api/v1/paycalc/item_descriptions", lambda req: DATA["item_descriptions"]),
    ("GET", r"/api/v1/paycalc/qualifications", lambda req: DATA["qualifications"]),
    ("PUT", r"/api/v1/paycalc/calculation_set", lambda req: calculate(req.body or {})),
    ("GET", r"/__state", lambda req: STATE.snapshot()),
    ("DELETE", r"/__state", lambda req: STATE.reset()),
    ("PUT", r"/__fail(/.+)", lambda req, path: STATE.failing.add(path) or {}),
]


class Request:
    def __init__(self, headers, query, body):
        self.query = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        self.body = body
        self.token = headers.get("X-MEMBER-TOKEN", "")
        self.member = self.signed_in(headers)

    @staticmethod
    def signed_in(headers):
        """The member whose issued token and e-mail header match, else None (signed out)."""
        with STATE.lock:
            number = STATE.tokens.get(headers.get("X-MEMBER-TOKEN", ""))
        email = headers.get("X-MEMBER-EMAIL", "")
        if number is None or email.lower() != (number + EMAIL_DOMAIN).lower():
            return None
        return MEMBERS[number]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60

    def handle(self):
        try:
            self.request.do_handshake()  # in this connection's thread, not the accepting one
        except (ssl.SSLError, OSError):
            return  # e.g. a plain TCP probe that only checks the port is open
        super().handle()

    def dispatch(self):
        url = urlsplit(self.path)
        path = re.sub(r"/{2,}", "/", url.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            body = json.loads(raw) if raw.strip() else None
        except ValueError:
            return self.reply(400, {"message": "Body is not JSON"})
        req = Request(self.headers, url.query, body)
        with STATE.lock:
            if path in STATE.failing:
                STATE.failing.discard(path)
                return self.reply(503, {"message": "Service unavailable"})
        for method, pattern, handler in ROUTES:
            match = re.fullmatch(pattern, path)
            if match and method == self.command:
                try:
                    return self.reply(200, handler(req, *match.groups()))
                except ApiError as error:
                    return self.reply(error.status, {"message": error.message})
                except (KeyError, TypeError, ValueError, AttributeError) as error:
                    return self.reply(400, {"message": f"Bad request: {type(error).__name__} {error}"})
        known = any(re.fullmatch(pattern, path) for _, pattern, _ in ROUTES)
        self.reply(405 if known else 404, {"message": f"No route for {self.command} {path}"})

    do_GET = do_POST = do_PUT = do_DELETE = dispatch

    def reply(self, status, payload):
        data = json.dumps(payload).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=443)
    parser.add_argument("--certs", default=str(Path(__file__).resolve().parents[2] / "target" / "stub-api"))
    args = parser.parse_args()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(Path(args.certs) / "server.crt", Path(args.certs) / "server.key")
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print(f"stub API on https://127.0.0.1:{args.port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
