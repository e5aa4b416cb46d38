// Stand-in for the product's Parse server: parse-server on 127.0.0.1:1337/parse backed by a local PostgreSQL.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FileMailAdapter = require('./mail-adapter');
const FileSystemAdapter = require('@parse/fs-files-adapter'); // parse-server's own dependency

const PORT = 1337;
const MOUNT = '/parse';
const SERVER_URL = `http://127.0.0.1:${PORT}${MOUNT}`;

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    appId: 'rfcore-app',
    clientKey: 'rfcore-client-key',
    restAPIKey: 'rfcore-client-key', // so REST callers may send the client key as X-Parse-REST-API-Key
    masterKey: 'rfcore-master-key',
    serverURL: SERVER_URL,
    publicServerURL: SERVER_URL,
    appName: 'rfcore',
    allowClientClassCreation: true,
    filesAdapter: new FileSystemAdapter({ filesSubDirectory: '../.data/files' }),
    fileUpload: { enableForPublic: true }, // the app's devices upload their measurements without a user
    verifyUserEmails: false,
    emailAdapter: FileMailAdapter({ dir: path.join(__dirname, 'mail') }),
  });
  await server.start();

  const app = express();
  app.use(MOUNT, express.json({ limit: '20mb' }), dropUnknownNulls, server.app);
  app.listen(PORT, '127.0.0.1', () => console.log(`parse-server listening on ${SERVER_URL}`));
}

// On PostgreSQL a null can only be written to an existing column, and parse-server makes none for
// a null value; a field that the class does not have is null already, so such nulls are dropped.
async function dropUnknownNulls(req, res, next) {
  const writes = req.path === '/batch' && req.body ? req.body.requests || [] : [{ path: req.path, body: req.body }];
  try {
    for (const write of writes) {
      const match = /\/classes\/([^/]+)/.exec(write.path || '');
      const nulls = match && write.body ? Object.keys(write.body).filter((key) => write.body[key] === null) : [];
      if (!nulls.length) continue;
      const fields = await new Parse.Schema(match[1]).get({ useMasterKey: true }).then((s) => s.fields, () => ({}));
      nulls.filter((key) => !(key in fields)).forEach((key) => delete write.body[key]);
    }
  } catch (err) {
    return next(err);
  }
  next();
}

main().catch((err) => {
  console.error(err);
  process.exit(1);
});
