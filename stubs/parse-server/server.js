// Stand-in for the product's Parse server: parse-server on 127.0.0.1:1337/parse backed by a local PostgreSQL.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FileMailAdapter = require('./mail-adapter');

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
    verifyUserEmails: false,
    emailAdapter: FileMailAdapter({ dir: path.join(__dirname, 'mail') }),
  });
  await server.start();

  const app = express();
  app.use(MOUNT, server.app);
  app.listen(PORT, '127.0.0.1', () => console.log(`parse-server listening on ${SERVER_URL}`));
}

main().catch((err) => {
  console.error(err);
  process.exit(1);
});
