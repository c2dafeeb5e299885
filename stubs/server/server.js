/*
 * Stand-in for the bank's video-banking server that the app (com.jalvovik.indusindbank) talks to,
 * which can't be had. One node http server on 127.0.0.1 serves, at one base URL B:
 *   - the REST API under B/api/ (every endpoint in api_interfaces): bodies are {"payload": P} both
 *     ways (version/a answers in clear), P in the app's CryptLib scheme: base64(IV16 ||
 *     AES-256-CBC(JSON)) under a 32-character key whose 16-character halves are put after the first
 *     and before the last character; answers are {success, msg, data}, each under a fresh key;
 *   - socket.io 2.x at B/socket.io, which the app's socket.io-client 0.8.3 speaks over long polling:
 *     the app sends "new user" with its number; the agent's messages reach it as "private" {msg, nick};
 *   - files: service images, the 5 MiB bandwidth file at both paths the app names (sent at about
 *     4 MiB/s), B/ccms/ videos.
 * Customers, services, FAQ, languages, feedback reasons and settings come from data.json; OTPs are
 * printed as the SMS would carry them; B/stub/ requests play the agent and more (see handleStub).
 * Start: node server.js [port]  (or PORT=...; none or 0 takes a free port, printed).
 */
'use strict';
const http = require('http');
const crypto = require('crypto');
const zlib = require('zlib');
const fs = require('fs');
const path = require('path');
const socketIo = require('socket.io');

// ---------- CryptLib's scheme ----------
const ALNUM = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789';
const randomText = (n, abc = ALNUM) => Array.from(crypto.randomBytes(n), (b) => abc[b % abc.length]).join('');
function encrypt(text, key) {
  const iv = crypto.randomBytes(16);
  const c = crypto.createCipheriv('aes-256-cbc', Buffer.from(key, 'utf8'), iv);
  return Buffer.concat([iv, c.update(text, 'utf8'), c.final()]).toString('base64');
}
function decrypt(b64, key) {
  const buf = Buffer.from(b64, 'base64');
  const d = crypto.createDecipheriv('aes-256-cbc', Buffer.from(key, 'utf8'), buf.subarray(0, 16));
  return Buffer.concat([d.update(buf.subarray(16)), d.final()]).toString('utf8');
}
/** Reads a request payload: the key halves sit at 1..16 and just before the last character. */
function open(p) {
  if (typeof p !== 'string' || p.length < 36) throw new Error('payload missing or too short');
  const key = p.substr(1, 16) + p.substr(p.length - 17, 16);
  return JSON.parse(decrypt(p[0] + p.slice(17, p.length - 17) + p[p.length - 1], key));
}
/** Encrypts obj's JSON under a fresh key and frames the key in, as the app reads it back. */
function seal(obj) {
  for (;;) {
    const k1 = randomText(16), k2 = randomText(16), c = encrypt(JSON.stringify(obj), k1 + k2);
    const p = c[0] + k1 + c.slice(1, -1) + k2 + c.slice(-1);
    // The app cuts the halves out with String.replace: make sure that gives the cipher text back.
    if (p.split(k1).join('').split(k2).join('') === c) return p;
  }
}

// ---------- state ----------
let data, state;
const sockets = new Map(); // normalised number -> socket (kept across /stub/reset)
const norm = (m) => String(m == null ? '' : m).replace(/[~+\s-]/g, ''); // "91~98.." and "9198.." alike
const ACTIVE = ['queued', 'initiated', 'connected'];

function reset() {
  data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
  state = {
    downtime: data.downtime || null, agentsFree: data.agentsFree, latestVersion: data.latestVersion, failing: [],
    customers: new Map(), tokens: new Map(), otps: new Map(), calls: new Map(), queue: [],
    schedules: [], feedback: [], log: [], seq: 0, nextCallId: 5001, nextAgent: 1,
  };
  for (const c of data.customers) {
    state.customers.set(norm(c.mobile), { ...c });
    const id = c.owedFeedbackCallId && String(c.owedFeedbackCallId);
    if (id) {
      state.calls.set(id, { callId: id, mobile: norm(c.mobile), status: 'ended', agentId: 'AGT100', feedback: null });
      state.nextCallId = Math.max(state.nextCallId, (parseInt(id, 10) || 0) + 1);
    }
  }
}
function record(kind, entry) {
  state.log.push({ seq: ++state.seq, at: new Date().toISOString(), kind, ...entry });
  if (state.log.length > 5000) state.log.shift();
}
const ok = (msg, data = {}) => ({ success: true, msg, data });
const no = (msg, data = {}) => ({ success: false, msg, data });
const customer = (m) => state.customers.get(norm(m));
const exists = (c) => (!c ? 'no' : c.state === 'c5block' ? 'c5block' : 'yes');
const EXPIRED = 'Your session has expired. Please log in again.';

function issueToken(mobile, kind) {
  const token = crypto.randomBytes(24).toString('hex');
  state.tokens.set(token, { mobile: norm(mobile), kind });
  return token;
}
/** The record of "Authorization: bearer <token>" if we issued it (for that number, of that kind). */
function auth(req, mobile, kind) {
  const m = /^bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
  const t = m && state.tokens.get(m[1]);
  return t && (!kind || t.kind === kind) && (mobile == null || t.mobile === norm(mobile)) ? t : null;
}
function makeOtp(sentAs) {
  const otp = randomText(data.otpDigits || 6, '0123456789');
  const sms = `<#> Your OTP for video banking is ${otp}. It is valid for ten minutes. Do not share it with anyone.`;
  state.otps.set(norm(sentAs), {
    sentTo: sentAs, otp, sms, tries: 0, expires: Date.now() + (data.otpMinutes || 10) * 60000,
    hash: crypto.createHash('sha256').update(otp, 'utf8').digest('hex'),
  });
  console.log(`SMS to ${sentAs}: ${sms}`);
  record('sms', { to: sentAs, text: sms });
}

// ---------- calls and the agent's side ----------
const activeCall = (m) => [...state.calls.values()].reverse().find((c) => c.mobile === m && ACTIVE.includes(c.status));
function assignAgent(call) {
  if (state.agentsFree > 0) state.agentsFree--;
  call.agentId = 'AGT' + (100 + state.nextAgent++);
  call.url = `https://${data.portal}/join/${randomText(10).toUpperCase()}`;
  call.status = 'initiated';
  state.queue = state.queue.filter((id) => id !== call.callId);
}
function endCall(call, status) {
  if (call.agentId && call.status !== 'queued') state.agentsFree++;
  call.status = status;
  state.queue = state.queue.filter((id) => id !== call.callId);
  dispatchQueue();
}
/** Free agents take queued calls in turn; the customer hears of it as a "queuecall" message. */
function dispatchQueue() {
  while (state.agentsFree > 0 && state.queue.length) {
    const call = state.calls.get(state.queue[0]);
    assignAgent(call);
    send(call.mobile, 'private', { msg: `queuecall#${call.url}#${call.callId}`, nick: call.agentId });
  }
}
function send(mobile, event, body) {
  const s = sockets.get(norm(mobile)), delivered = !!(s && s.connected);
  if (delivered) s.emit(event, body);
  record('socket-out', { to: norm(mobile), event, data: body, delivered });
  return delivered ? s : null;
}
/** Keeps the customer's call in step with what the agent told them. */
function noteAgentMessage(mobile, msg) {
  const call = activeCall(norm(mobile));
  if (!call) return;
  if (msg.includes('hangup#') && call.status !== 'queued') endCall(call, 'ended');
  else if (msg.includes('incoming_call#received') && call.status === 'initiated') call.status = 'connected';
  else if (msg.includes('missed#')) endCall(call, 'missed');
}

// ---------- REST API ----------
function checkCustomer(q, holds) {
  if (!norm(q.mobileNumber)) return no('Please enter your mobile number');
  const c = customer(q.mobileNumber), token = issueToken(q.mobileNumber, 'pre');
  if (exists(c) !== 'yes' || !holds(c)) return ok('Please share your details with us', { status: 'no', token });
  makeOtp(q.mobileNumber);
  return ok('OTP sent to your registered mobile number', { status: 'yes', token, custId: c.custId, name: c.name, email: c.email });
}
function feedback(q, req, later) {
  const t = auth(req, null, 'session'), call = state.calls.get(String(q.callId)), rating = Number(q.rating);
  if (!t) return no(EXPIRED);
  if (!call) return no('Unknown call id');
  if (call.mobile !== t.mobile) return no('This call was not made from your number');
  if (call.feedback) return no('Feedback for this call has already been received');
  if (!['initiated', 'connected', 'ended'].includes(call.status)) return no(`The call was ${call.status}: no feedback is due`);
  if (!Number.isInteger(rating) || rating < 1 || rating > 5) return no('Please give a rating from 1 to 5');
  if (rating <= 2 && !String(q.description || '').trim()) return no('Please tell us what went wrong');
  if (call.status !== 'ended') endCall(call, 'ended');
  call.feedback = { callId: call.callId, rating, description: q.description || '', feedbackReason: q.feedbackReason || '',
    feedbackTime: later ? q.feedbackTime || 'Later' : 'Now' };
  state.feedback.push(call.feedback);
  return ok('Thank you for your feedback', { callId: call.callId });
}
function slotTime(schDate, schtime) { // "dd-MMM-yyyy" and "HH:mm", local time
  const when = /^\d\d-[A-Za-z]{3}-\d{4}$/.test(schDate) && /^\d\d:\d\d$/.test(schtime) && new Date(`${schDate.replace(/-/g, ' ')} ${schtime}`);
  return when && when.getDate() === +schDate.slice(0, 2) ? when : null;
}

const api = {
  'GET services': (q, req, base) => (state.downtime ? no(data.downtimeMessages[state.downtime]) : ok('Services', {
    values: data.services.map((s) => ({ serviceCd: s.code, serviceName: s.name, serviceDesc: s.description,
      serviceFor: s.serviceFor, filePath: `${base}/images/services/${s.code}.png` })),
  })),
  'GET version/a': () => ok('Version', { latestVersion: state.latestVersion, encyption: 'true' }),
  'GET faq': () => ok('FAQ', { values: data.faq.map((f) => ({ faq: f.question, faqAns: f.answer })) }),
  'GET languages': () => ok('Languages', { values: data.languages.map((l) => ({ languageCode: l.code, languageDesc: l.name })) }),
  'GET feedbackreasons': () => ok('Reasons', { values: data.feedbackReasons.map((r, i) => ({ feedbackReasonId: `${i + 1}`, feedbackReasonName: r })) }),

  'POST login': (q) => {
    if (!norm(q.mobileNumber)) return no('Please enter your mobile number');
    const e = exists(customer(q.mobileNumber));
    if (e !== 'yes') return ok(e === 'no' ? 'This number is not registered with us' : 'Video banking is blocked for this number', { customerExists: e, token: '' });
    makeOtp(q.mobileNumber);
    return ok('OTP sent to your registered mobile number', { customerExists: e, token: issueToken(q.mobileNumber, 'pre') });
  },
  'POST checkCustomerCreditCard': (q) => checkCustomer(q, (c) => c.creditCard),
  'POST checkCustomer': (q, req) => (auth(req) ? checkCustomer(q, () => true) : no(EXPIRED)),
  'POST registration': (q, req) => {
    const name = String(q.name || '').trim(), email = String(q.emailId || '').trim();
    let c = customer(q.mobileNumber);
    if (!auth(req, q.mobileNumber)) return no(EXPIRED);
    if (!name) return no('Please enter your name');
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return no('Please enter a valid email address');
    if (exists(c) === 'c5block') return no('Video banking is blocked for this number');
    if (c) Object.assign(c, { name, email });
    else {
      c = { mobile: q.mobileNumber, custId: 'CUST' + (1001 + state.customers.size), name, email, state: 'customer', creditCard: false };
      state.customers.set(norm(q.mobileNumber), c);
    }
    makeOtp(q.mobileNumber);
    return ok(`Thank you ${name}. OTP sent to your mobile number`, { token: issueToken(q.mobileNumber, 'pre'), custId: c.custId });
  },
  'POST otpGeneration': (q, req) => {
    if (!auth(req, q.mobileNumber)) return no(EXPIRED);
    if (exists(customer(q.mobileNumber)) !== 'yes') return no('This number is not registered with us');
    makeOtp(q.mobileNumber);
    return ok('A new OTP has been sent to your mobile number', { token: issueToken(q.mobileNumber, 'pre') });
  },
  'POST otpsubmit': (q, req) => {
    const m = norm(q.mobileNumber), sent = state.otps.get(m), c = customer(m);
    if (!auth(req, m)) return no(EXPIRED);
    if (!sent || !c) return no('No OTP was sent to this number. Please request a new OTP.');
    if (Date.now() > sent.expires) { state.otps.delete(m); return no('The OTP has expired. Please request a new OTP.'); }
    if (String(q.otp || '').toLowerCase() !== sent.hash) {
      if (++sent.tries < 5) return no('Invalid OTP. Please try again.');
      state.otps.delete(m);
      return no('Too many wrong attempts. Please request a new OTP.');
    }
    state.otps.delete(m);
    const owed = [...state.calls.values()].find((k) => k.mobile === m && k.status === 'ended' && !k.feedback);
    return ok(`Welcome ${c.name}`, { token: issueToken(m, 'session'), custName: c.name, custId: c.custId,
      previousFeedbackCallid: owed ? owed.callId : '' });
  },
  'POST call': (q, req, base) => {
    const m = norm(q.phoneNo), c = customer(m);
    if (!auth(req, m, 'session')) return no(EXPIRED);
    if (!c) return no('This number is not registered with us');
    if (q.service && !data.services.some((s) => s.code === q.service)) return no('Unknown service ' + q.service);
    if (c.state === 'blocked') return ok('Your mobile number has been blocked', { status: 'blocked', url: 'blocked', callId: '' });
    if (state.downtime) return ok(data.downtimeMessages[state.downtime], { status: 'downtime', url: `${base}/downtime/${state.downtime}` });
    if (activeCall(m)) return no('You already have a call in progress');
    const call = { callId: String(state.nextCallId++), mobile: m, service: q.service || '', language: q.language || '',
      status: 'queued', agentId: '', url: '', feedback: null };
    state.calls.set(call.callId, call);
    if (state.agentsFree > 0) {
      assignAgent(call);
      return ok('Connecting you to an agent', { status: 'Initiated', url: call.url, callId: call.callId, agentId: call.agentId });
    }
    state.queue.push(call.callId);
    return ok(`All our agents are busy. You are number ${state.queue.length} in the queue.`,
      { status: 'queued', url: data.queueVideo, callId: call.callId, agentId: '' });
  },
  'POST cancel': (q) => {
    const call = state.calls.get(String(q.callId));
    if (!call) return no('Unknown call id');
    if (call.status !== 'queued') {
      return no(ACTIVE.includes(call.status) ? 'An agent has already taken your call; it cannot be cancelled' : `This call is already ${call.status}`);
    }
    endCall(call, 'cancelled');
    return ok('Your call has been cancelled', { callId: call.callId });
  },
  'POST endCall': (q) => {
    const call = state.calls.get(String(q.callId));
    if (!call) return no('Unknown call id');
    if (call.status === 'queued') return no('The call has not been connected yet; cancel it instead');
    if (!ACTIVE.includes(call.status)) return no(`This call is already ${call.status}`);
    endCall(call, 'ended');
    return ok('Call ended', { callId: call.callId });
  },
  'POST feedbacksubmit': (q, req) => feedback(q, req, false),
  'POST feedbacksubmitLater': (q, req) => feedback(q, req, true),
  'POST scheduleCall': (q, req) => {
    const m = norm(q.mobileNumber), when = slotTime(q.schDate, q.schtime);
    if (!auth(req, m, 'session')) return no(EXPIRED);
    if (!['BM', 'RM'].includes(q.agentType)) return no('Please choose a branch manager or a relationship manager');
    if (!when) return no('Please choose a date and a time slot');
    if (when.getTime() < Date.now()) return no("You can't schedule on past timeslots");
    if (state.schedules.some((s) => s.mobile === m && s.when === when.getTime())) return no('You already have a call scheduled at this time');
    const s = { scheduleId: 'SCH' + (101 + state.schedules.length), mobile: m, agentType: q.agentType, city: q.city || '',
      schDate: q.schDate, schtime: q.schtime, callMedium: q.callMedium || '', when: when.getTime() };
    state.schedules.push(s);
    const who = q.agentType === 'BM' ? 'branch manager' : 'relationship manager';
    return ok(`Your call with your ${who} is scheduled on ${q.schDate} at ${q.schtime}`, { scheduleId: s.scheduleId });
  },
};

// ---------- files ----------
const u32 = (n) => { const b = Buffer.alloc(4); b.writeUInt32BE(n >>> 0); return b; };
const box = (type, body) => Buffer.concat([u32(8 + body.length), Buffer.from(type, 'latin1'), body]); // MP4 box
/** A w×h PNG of one colour "#RRGGBB". */
function solidPng(color, w = 400, h = 300) {
  const rgb = [1, 3, 5].map((i) => parseInt(color.substr(i, 2), 16)), row = Buffer.alloc(1 + w * 3);
  for (let x = 0; x < w * 3; x++) row[1 + x] = rgb[x % 3];
  const chunk = (type, body, tb = Buffer.concat([Buffer.from(type), body])) => Buffer.concat([u32(body.length), tb, u32(zlib.crc32(tb))]);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]),
    chunk('IHDR', Buffer.concat([u32(w), u32(h), Buffer.from([8, 2, 0, 0, 0])])),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
let bandwidthFile; // 5 MiB of random bytes between JPEG's start and end markers, made once
function file(p) {
  let m = /^\/images\/services\/(\w+)\.png$/.exec(p);
  const svc = m && data.services.find((s) => s.code === m[1]);
  if (svc) return ['image/png', solidPng(svc.color)];
  if (/^\/(IndusindWeb|BankWeb)\/images\/serviceicon\/5mb\.jpg$/.test(p)) {
    if (!bandwidthFile) {
      bandwidthFile = crypto.randomBytes(5 * 1024 * 1024);
      bandwidthFile.set([0xff, 0xd8, 0xff, 0xe0]);
      bandwidthFile.set([0xff, 0xd9], bandwidthFile.length - 2);
    }
    return ['image/jpeg', bandwidthFile];
  }
  m = /^\/ccms\/([\w.-]+\.mp4)$/.exec(p); // the start of an MP4 naming the video
  return m && ['video/mp4', Buffer.concat([box('ftyp', Buffer.from('isom\0\0\x02\0isomiso2mp41', 'latin1')),
    box('free', Buffer.from(`bank stand-in promo video ${m[1]}`.padEnd(128), 'utf8'))])];
}

/**
 * Sends the bandwidth file at about 4 MiB/s (64 KiB every 16 ms), as a network of that speed would,
 * so that a check spans several of the app's 300 ms speed samples however fast the host is.
 */
function trickle(res, type, buf) {
  res.writeHead(200, { 'Content-Type': type, 'Content-Length': buf.length, 'Cache-Control': 'no-store' });
  if (res.req.method === 'HEAD') return res.end();
  let at = 0;
  const timer = setInterval(() => {
    const chunk = buf.subarray(at, (at += 64 * 1024));
    if (at < buf.length) res.write(chunk); else { clearInterval(timer); res.end(chunk); }
  }, 16);
  res.on('close', () => clearInterval(timer));
}

// ---------- the server ----------
function reply(res, code, body, type = 'application/json') {
  const buf = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body), 'utf8');
  res.writeHead(code, { 'Content-Type': type, 'Content-Length': buf.length, 'Cache-Control': 'no-store' });
  res.end(res.req.method === 'HEAD' ? undefined : buf);
}
async function readJson(req) {
  let text = '';
  for await (const d of req) text += d;
  try { return text.trim() ? JSON.parse(text) : {}; } catch (e) { throw new Error('body is not JSON'); }
}
async function handleApi(req, res, name, base) {
  const fn = api[req.method + ' ' + name];
  if (!fn) return reply(res, 404, { error: `no such endpoint: ${req.method} ${name}` });
  if (state.failing.includes(name)) {
    record('rest', { method: req.method, path: req.path, error: 'set to fail' });
    return reply(res, 500, { error: `${name} is set to fail` });
  }
  let q = {};
  if (req.method === 'POST') {
    try {
      q = open((await readJson(req)).payload);
    } catch (e) {
      record('rest', { method: req.method, path: req.path, error: e.message });
      return reply(res, 400, { error: 'unreadable request: ' + e.message });
    }
  }
  const answer = fn(q, req, base);
  record('rest', { method: req.method, path: req.path, auth: req.headers.authorization || null, request: q, response: answer });
  console.log(`${req.method} ${req.path} ${JSON.stringify(q)} -> ${answer.success} ${answer.msg}`);
  reply(res, 200, name === 'version/a' ? answer : { payload: seal(answer) });
}

const settings = () => ({ downtime: state.downtime, agentsFree: state.agentsFree, latestVersion: state.latestVersion, failing: state.failing });
/**
 * GET otp?mobile=N -> {mobile, otp, sms} (404 if none) · GET log[?since=seq] -> [events] ·
 * GET state -> settings, calls, queue, schedules, feedback, connected numbers · POST reset ·
 * POST state {downtime: null|"holiday"|"normal", agentsFree, latestVersion, failing: [endpoints that answer 500]} -> settings ·
 * POST agent {mobile, msg, nick, event?: "private"} -> sends {msg, nick} to that customer's socket (404 if none).
 */
async function handleStub(req, res, route, url) {
  const bad = (error) => reply(res, 400, { error });
  if (route === 'GET otp') {
    const sent = state.otps.get(norm(url.searchParams.get('mobile')));
    return sent ? reply(res, 200, { mobile: sent.sentTo, otp: sent.otp, sms: sent.sms }) : reply(res, 404, { error: 'no OTP for that number' });
  }
  if (route === 'GET log') return reply(res, 200, state.log.filter((e) => e.seq > (+url.searchParams.get('since') || 0)));
  if (route === 'GET state') {
    return reply(res, 200, { ...settings(), queue: state.queue, calls: [...state.calls.values()], schedules: state.schedules,
      feedback: state.feedback, connected: [...sockets.keys()] });
  }
  if (route === 'POST reset') { reset(); return reply(res, 200, settings()); }
  let b;
  try { b = await readJson(req); } catch (e) { return bad(e.message); }
  if (route === 'POST state') {
    if (('downtime' in b && ![null, 'holiday', 'normal'].includes(b.downtime)) || ('latestVersion' in b && typeof b.latestVersion !== 'string')
      || ('agentsFree' in b && !(Number.isInteger(b.agentsFree) && b.agentsFree >= 0)) || ('failing' in b && !Array.isArray(b.failing))) {
      return bad('downtime: null|"holiday"|"normal", agentsFree: n >= 0, latestVersion: "x", failing: ["login", ...]');
    }
    for (const k of Object.keys(settings())) if (k in b) state[k] = b[k];
    record('stub', { action: 'state', change: b });
    dispatchQueue();
    return reply(res, 200, settings());
  }
  if (route === 'POST agent') {
    const event = b.event || 'private';
    if (typeof b.msg !== 'string' || !b.mobile) return bad('needs "mobile" and "msg"');
    if (!['private', 'private-chat', 'group-chat'].includes(event)) return bad('unknown event ' + event);
    const s = send(b.mobile, event, { msg: b.msg, nick: b.nick || 'agent' });
    if (!s) return reply(res, 404, { error: 'no customer socket connected for ' + b.mobile });
    noteAgentMessage(b.mobile, b.msg);
    return reply(res, 200, { delivered: true, event, socketId: s.id });
  }
  return reply(res, 404, { error: 'no such stub request: ' + route });
}

async function handle(req, res) {
  try {
    const url = new URL(req.url, 'http://stand-in');
    req.path = url.pathname;
    const f = /^\/(api|stub)\/(.*)$/.exec(req.path);
    if (f && f[1] === 'api') return await handleApi(req, res, f[2], 'http://' + req.headers.host);
    if (f) return await handleStub(req, res, req.method + ' ' + f[2], url);
    const found = (req.method === 'GET' || req.method === 'HEAD') && file(req.path);
    if (found) record('file', { method: req.method, path: req.path });
    if (found && found[1] === bandwidthFile) return trickle(res, found[0], found[1]);
    return found ? reply(res, 200, found[1], found[0]) : reply(res, 404, { error: 'not found: ' + req.path });
  } catch (e) {
    console.error(e);
    reply(res, 500, { error: String(e.message || e) });
  }
}
const server = http.createServer(handle);
// No websocket upgrade: under Robolectric the client's upgrade probe (OkHttp's sslSocketFactory from the
// app's default SSLContext) throws on its event thread and the socket never connects; polling works.
const io = socketIo(server, { serveClient: false, allowUpgrades: false });
io.on('connection', (s) => {
  s.on('new user', (number, ack) => {
    sockets.set((s.mobile = norm(number)), s);
    record('socket', { event: 'new user', socketId: s.id, data: number });
    console.log(`socket ${s.id}: new user ${number}`);
    if (typeof ack === 'function') ack({ success: true, msg: 'registered', number: String(number) });
  });
  for (const event of ['send message', 'private-chat', 'group-chat']) { // the customer's messages to agents: recorded
    s.on(event, (d, ack) => {
      record('socket', { event, socketId: s.id, from: s.mobile || null, data: d });
      console.log(`socket ${s.id}: ${event} ${JSON.stringify(d)}`);
      if (typeof ack === 'function') ack({ success: true });
    });
  }
  s.on('disconnect', (reason) => {
    if (s.mobile && sockets.get(s.mobile) === s) sockets.delete(s.mobile);
    record('socket', { event: 'disconnect', socketId: s.id, from: s.mobile || null, data: reason });
  });
});

reset();
server.listen(parseInt(process.argv[2] || process.env.PORT || '0', 10), '127.0.0.1', () => {
  console.log(`bank stand-in listening on http://127.0.0.1:${server.address().port}`);
});
