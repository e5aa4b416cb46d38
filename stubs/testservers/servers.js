// Local stand-in for the product's speed-test servers and video pages (127.0.0.1 only).
//
// Usage: node servers.js [--tcp 18080] [--udp 18081] [--alkoo 18082] [--http 18083] [--delay-ms 10] [--rate-mbps 400] [--parent-pid PID]
// Exits by itself when the parent process (default: the process that started it) is gone.
'use strict';
const net = require('net');
const dgram = require('dgram');
const http = require('http');
const fs = require('fs');
const path = require('path');
const { execFile } = require('child_process');

const HOST = '127.0.0.1';
const args = {};
for (let i = 2; i + 1 < process.argv.length; i += 2) args[process.argv[i].replace(/^--/, '')] = process.argv[i + 1];
const PORTS = {
  tcp: Number(args.tcp || 18080),    // TILETON_TCP: UP/DOWN ping, HTTP GET download, HTTP POST upload
  udp: Number(args.udp || 18081),    // TILETON: UDP ping
  alkoo: Number(args.alkoo || 18082), // ALKOO: HI/HELLO, PING/PONG, DOWNLOAD n, UPLOAD n
  http: Number(args.http || 18083),  // warm-up file, video pages, clip
};
// Ping replies cross an emulated link of this round-trip delay, half each way: the clients time
// server clocks in whole milliseconds, which a loopback round trip stays under.
const LINK_DELAY_MS = Number(args['delay-ms'] || 10);
const acrossLink = (fn) => setTimeout(fn, LINK_DELAY_MS / 2);
// Each connection's bulk bytes are paced to the emulated link's rate, each way.
const RATE = Number(args['rate-mbps'] || 400) * 125000; // bytes per second
const IDLE_MS = 30000;                     // idle sockets are closed
const MAX_BYTES = 1024 * 1024 * 1024;      // upper bound for any streamed body
// Written in whole TCP segments (MSS 1448) as a network delivers them, not in round kilobytes.
const CHUNK = Buffer.alloc(45 * 1448, 0x61);

const log = (...a) => console.log(new Date().toISOString(), ...a);

// Counts a connection's bytes; answers how many ms they are ahead of the link's rate.
function pace() {
  const start = Date.now();
  let bytes = 0;
  return (n) => (bytes += n) * 1000 / RATE - (Date.now() - start);
}

// Writes `total` filler bytes with backpressure at the link's rate; stops early when the peer goes away.
function stream(sock, total, done) {
  let left = Math.min(total, MAX_BYTES);
  const ahead = pace();
  const pump = () => {
    while (left > 0 && !sock.destroyed) {
      const wait = ahead(0);
      if (wait > 1) return setTimeout(pump, wait);
      const n = Math.min(left, CHUNK.length);
      left -= n;
      ahead(n);
      if (!sock.write(n === CHUNK.length ? CHUNK : CHUNK.subarray(0, n))) return sock.once('drain', pump);
    }
    if (done && !sock.destroyed) done();
  };
  pump();
}

// Splits incoming data into lines until `onLine` returns false (then the rest goes to `onRaw`).
function lineSocket(sock, onLine, onRaw) {
  let buf = Buffer.alloc(0);
  let raw = false;
  sock.setNoDelay(true);
  sock.setTimeout(IDLE_MS, () => sock.destroy());
  sock.on('error', () => {});
  let ahead = null;
  sock.on('data', (d) => {
    if (raw) {
      const wait = (ahead = ahead || pace())(d.length);
      if (wait > 1) { sock.pause(); setTimeout(() => sock.resume(), wait); }
      return onRaw(d);
    }
    buf = Buffer.concat([buf, d]);
    let nl;
    while (!raw && (nl = buf.indexOf(0x0a)) >= 0) {
      const line = buf.subarray(0, nl).toString('latin1').replace(/\r$/, '');
      buf = buf.subarray(nl + 1);
      if (onLine(line) === false) {
        raw = true;
        if (buf.length) onRaw(buf);
        buf = Buffer.alloc(0);
      }
    }
    if (buf.length > 65536) sock.destroy();
  });
}

// TILETON_TCP: the first line picks the test (UpDownTest, HttpGetTest, HttpPostTest).
function tiletonTcp(sock) {
  let mode = null;
  let headers = [];
  let contentLength = 0;
  let received = 0;
  let answered = false;
  const drain = (d) => {
    received += d.length;
    if (!answered && received >= contentLength) {
      answered = true;
      sock.write('HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n');
    }
  };
  lineSocket(sock, (line) => {
    if (mode === null) {
      if (line.trim() === 'UP') { mode = 'updown'; sock.write('DOWN\n'); return true; }
      if (line.startsWith('GET ')) { mode = 'get'; headers = [line]; return true; }
      if (line.startsWith('POST ')) { mode = 'post'; headers = [line]; return true; }
      sock.destroy();
      return true;
    }
    if (mode === 'updown') {
      if (line.startsWith('UP ')) acrossLink(() => { const t = Date.now(); acrossLink(() => sock.write('DOWN ' + t + '\n')); });
      return true;
    }
    if (line !== '') { headers.push(line); return true; }
    // End of the request header block.
    if (mode === 'get') {
      const target = headers[0].split(' ')[1] || '';
      if (!/^\/tests\/download\/\d+[KMG]?$/.test(target)) {
        sock.end('HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n');
        return false;
      }
      // The body lasts as long as the client reads (up to MAX_BYTES), whatever the file's size.
      const len = MAX_BYTES;
      log('tcp GET', target, len);
      sock.write('HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: ' + len + '\r\n\r\n');
      stream(sock, len, () => sock.end());
      return false;
    }
    // POST: approve the body, then read and drop it.
    const cl = headers.find((h) => /^content-length:/i.test(h));
    contentLength = cl ? Number(cl.split(':')[1].trim()) || 0 : 0;
    log('tcp POST', contentLength);
    sock.write('HTTP/1.1 100 Continue\r\n\r\n');
    return false;
  }, (d) => { if (mode === 'post') drain(d); });
}

// ALKOO: HI -> HELLO, PING <ms> -> PONG <ms>, DOWNLOAD <n> -> bytes while the client reads,
// UPLOAD <n> -> bytes read and dropped until the client closes.
function alkoo(sock) {
  lineSocket(sock, (line) => {
    const [cmd, arg] = line.trim().split(/\s+/);
    if (cmd === 'HI') { sock.write('HELLO\n'); return true; }
    if (cmd === 'PING') { acrossLink(() => { const t = Date.now(); acrossLink(() => sock.write('PONG ' + t + '\n')); }); return true; }
    // The client counts its warm-up into n and stops only past it: the body lasts while it reads.
    if (cmd === 'DOWNLOAD') { log('alkoo DOWNLOAD', arg); stream(sock, MAX_BYTES, () => sock.end()); return false; }
    // Likewise the upload is read and dropped until the client, past its n bytes, closes.
    if (cmd === 'UPLOAD') { log('alkoo UPLOAD', arg); return false; }
    sock.destroy();
    return true;
  }, () => {});
}

// TILETON UDP ping: 16 bytes seq|seconds|micros|type; reply keeps seq and sets type 0x6000.
function udpPing(sockUdp) {
  sockUdp.on('message', (msg, rinfo) => {
    if (msg.length < 16 || msg.readUInt32BE(12) !== 0x9000) return;
    const reply = Buffer.from(msg.subarray(0, 16));
    reply.writeUInt32BE(0x6000, 12);
    acrossLink(() => acrossLink(() => sockUdp.send(reply, rinfo.port, rinfo.address)));
  });
}

// HTTP: warm-up file, a YouTube-like and a VK-like page (matching the default patterns in
// RemoteConfig), and the clip they point at.
const CLIP_DIR = path.join(__dirname, 'clip');
const CLIP_FILE = path.join(CLIP_DIR, 'clip.240.mp4');
const base = 'http://' + HOST + ':' + PORTS.http;
const CLIP_URL = base + '/clip.240.mp4';
const WARMUP = Buffer.alloc(100 * 1024, 0x61);
const PAGES = {
  // youtubeStreamPattern \{"itag":.*?("url".*?"qualityLabel":".*?"), youtubeFormatPattern "qualityLabel":"(.*?)p",
  // youtubeUrlPattern "url":"(.*?)"
  '/youtube': '<!DOCTYPE html><html><head><title>test video</title></head><body>\n<script>var player = '
    + JSON.stringify({ streamingData: { formats: [{ itag: 18, url: CLIP_URL, mimeType: 'video/mp4', qualityLabel: '240p' }] } })
    + ';</script>\n</body></html>\n',
  // vkontakteStreamPattern <source\s+src="([^"]+)", vkontakteFormatPattern \.(\d+)\.mp4, vkontakteUrlPattern (.*)
  '/vk': '<!DOCTYPE html><html><head><title>test video</title></head><body>\n<video controls>\n<source src="'
    + CLIP_URL + '" type="video/mp4">\n</video>\n</body></html>\n',
};

function httpHandler(req, res) {
  const url = req.url.split('?')[0];
  log('http', req.method, req.url);
  if (url === '/testfile/100kb.bin') {
    res.writeHead(200, { 'Content-Type': 'application/octet-stream', 'Content-Length': WARMUP.length });
    return res.end(WARMUP);
  }
  if (PAGES[url]) {
    const body = Buffer.from(PAGES[url]);
    res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8', 'Content-Length': body.length });
    return res.end(body);
  }
  if (url === '/clip.240.mp4' && fs.existsSync(CLIP_FILE)) {
    res.writeHead(200, { 'Content-Type': 'video/mp4', 'Content-Length': fs.statSync(CLIP_FILE).size });
    return fs.createReadStream(CLIP_FILE).pipe(res);
  }
  res.writeHead(404, { 'Content-Length': 0 });
  res.end();
}

// The clip is made at run time with ffmpeg (3 s 426x240 test pattern, moov atom first).
function makeClip() {
  if (fs.existsSync(CLIP_FILE)) return;
  fs.mkdirSync(CLIP_DIR, { recursive: true });
  const tmp = CLIP_FILE + '.tmp.mp4';
  execFile('ffmpeg', ['-hide_banner', '-loglevel', 'error', '-y', '-f', 'lavfi', '-i', 'testsrc=size=426x240:rate=25',
    '-t', '3', '-c:v', 'libx264', '-profile:v', 'baseline', '-pix_fmt', 'yuv420p', '-movflags', '+faststart', tmp],
  { timeout: 60000 }, (err, _out, stderr) => {
    if (err) return log('ffmpeg failed (apt-get install -y ffmpeg):', err.message, stderr);
    fs.renameSync(tmp, CLIP_FILE);
    log('clip ready', CLIP_FILE);
  });
}

// Stop when the parent is gone.
const parentPid = Number(args['parent-pid'] || process.ppid);
const startPpid = process.ppid;
setInterval(() => {
  let alive = true;
  try { process.kill(parentPid, 0); } catch (e) { alive = e.code === 'EPERM'; }
  if (!alive || (!args['parent-pid'] && process.ppid !== startPpid)) {
    log('parent gone, exiting');
    process.exit(0);
  }
}, 1000);

makeClip();
net.createServer(tiletonTcp).listen(PORTS.tcp, HOST, () => log('TILETON_TCP on', HOST + ':' + PORTS.tcp));
const udp = dgram.createSocket('udp4');
udpPing(udp);
udp.bind(PORTS.udp, HOST, () => log('TILETON UDP on', HOST + ':' + PORTS.udp));
net.createServer(alkoo).listen(PORTS.alkoo, HOST, () => log('ALKOO on', HOST + ':' + PORTS.alkoo));
http.createServer(httpHandler).listen(PORTS.http, HOST, () => log('HTTP on', base));
