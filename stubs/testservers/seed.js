// Seeds the local Parse server with Target objects and config for the local stand-in test servers and video pages (servers.js).
//
// Usage: node seed.js [--tcp 18080] [--udp 18081] [--alkoo 18082] [--http 18083]
'use strict';
const http = require('http');

const args = {};
for (let i = 2; i + 1 < process.argv.length; i += 2) args[process.argv[i].replace(/^--/, '')] = process.argv[i + 1];
const HOST = '127.0.0.1';
const TCP = Number(args.tcp || 18080);
const UDP = Number(args.udp || 18081);
const ALKOO = Number(args.alkoo || 18082);
const HTTP = Number(args.http || 18083);
const PAGES = 'http://' + HOST + ':' + HTTP;

// Target.TargetType ids as stored in the "type" field: TILETON(0), ALKOO(1), TILETON_TCP(2).
const TARGETS = [
  { name: '(local) TILETON_TCP', address: HOST, latencyPort: TCP, uploadPort: TCP, downloadPort: TCP, type: 2 },
  { name: '(local) TILETON', address: HOST, latencyPort: UDP, uploadPort: TCP, downloadPort: TCP, type: 0 },
  { name: '(local) ALKOO', address: HOST, latencyPort: ALKOO, uploadPort: ALKOO, downloadPort: ALKOO, type: 1 },
];

// RemoteConfig keys. Array entries alternate a filter-key pattern and its value; ".*" matches every
// "<app name>:<operator>" key. The pattern values are RemoteConfig's defaults, which the pages match.
const CONFIG = {
  warmUpUrl: PAGES + '/testfile/100kb.bin',
  youtube: ['.*', PAGES + '/youtube'],
  vkontakte: ['.*', PAGES + '/vk'],
  youtubeQuality: ['.*', ['240p']],
  vkontakteQuality: ['.*', ['240p']],
  youtubeStreamPattern: '\\{"itag":.*?("url".*?"qualityLabel":".*?")',
  youtubeFormatPattern: '"qualityLabel":"(.*?)p"',
  youtubeUrlPattern: '"url":"(.*?)"',
  vkontakteStreamPattern: '<source\\s+src="([^"]+)"',
  vkontakteFormatPattern: '\\.(\\d+)\\.mp4',
  vkontakteUrlPattern: '(.*)',
};

function parse(method, path, body) {
  return new Promise((resolve, reject) => {
    const data = body === undefined ? null : Buffer.from(JSON.stringify(body));
    const req = http.request({
      host: HOST, port: 1337, path: '/parse' + path, method, timeout: 10000,
      headers: Object.assign({
        'X-Parse-Application-Id': 'rfcore-app',
        'X-Parse-Master-Key': 'rfcore-master-key',
      }, data ? { 'Content-Type': 'application/json', 'Content-Length': data.length } : {}),
    }, (res) => {
      let text = '';
      res.setEncoding('utf8');
      res.on('data', (d) => { text += d; });
      res.on('end', () => {
        if (res.statusCode >= 300) return reject(new Error(method + ' ' + path + ': ' + res.statusCode + ' ' + text));
        resolve(text ? JSON.parse(text) : {});
      });
    });
    req.on('timeout', () => req.destroy(new Error(method + ' ' + path + ': timeout')));
    req.on('error', reject);
    req.end(data);
  });
}

async function main() {
  for (const t of TARGETS) {
    // Update the object with the same name and address if it exists, otherwise create it.
    const where = encodeURIComponent(JSON.stringify({ name: t.name, address: t.address }));
    const found = await parse('GET', '/classes/Target?where=' + where);
    if (found.results && found.results.length) {
      const id = found.results[0].objectId;
      await parse('PUT', '/classes/Target/' + id, t);
      console.log('updated Target', id, JSON.stringify(t));
    } else {
      const created = await parse('POST', '/classes/Target', t);
      console.log('created Target', created.objectId, JSON.stringify(t));
    }
  }
  await parse('PUT', '/config', { params: CONFIG });
  console.log('config', JSON.stringify(CONFIG));
}

main().catch((e) => { console.error(e.message); process.exit(1); });
