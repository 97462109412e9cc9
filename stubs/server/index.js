// Stands in for the app's backend on this machine: its Parse server (/parse/), the album API
// (/parseAlbum/), the store API (/vendor-store/), the telemetry API (/parseSecondary/), the
// contact-us API (/contactus/), the diary upload bucket (/upload-bucket/) and the MQTT key links
// (/mqtt-keys/), all in one express app on PARSE_PORT; the socket.io signalling stand-in
// (socket.js) listens on SOCKET_PORT in the same process.
const fs = require('fs');
const path = require('path');
const http = require('http');
const crypto = require('crypto');
const express = require('express');
const Busboy = require('busboy');
const { ParseServer } = require('parse-server');
const config = require('./config');

const app = express();
const parse = new ParseServer({
  databaseURI: config.databaseURI,
  appId: config.appId,
  masterKey: config.masterKey,
  serverURL: config.serverURL,
  publicServerURL: config.serverURL,
  cloud: path.join(__dirname, 'cloud/main.js'),
  allowClientClassCreation: true,
  masterKeyIps: ['127.0.0.1', '::1'],
  // The Parse SDK's password reset and a new verification link (requestPasswordReset, verificationEmailRequest):
  // the mail is kept in class sent_mail instead of being sent.
  appName: 'lollipop',
  emailAdapter: { sendMail: mail => new Parse.Object('sent_mail').save(mail, { useMasterKey: true }) },
  // Parse files: a File field's name is its key in the upload bucket, where its url points.
  filesAdapter: {
    createFile: async (name, data) => { fs.mkdirSync(path.dirname(keyPath(name)), { recursive: true }); fs.writeFileSync(keyPath(name), data); },
    deleteFile: async name => fs.rmSync(keyPath(name), { force: true }),
    getFileData: async name => fs.readFileSync(keyPath(name)),
    getFileLocation: (cfg, name) => `${config.base}/upload-bucket/${encodeURI(name)}`,
  },
});

// The app's clients name the application by ids kept in hidden strings; the stand-in is one
// application, so whatever id a request names is served as this one.
app.use((req, res, next) => {
  if (req.headers['x-parse-application-id']) req.headers['x-parse-application-id'] = config.appId;
  next();
});

// The app's address setting (AppConfig) sends every host to this server, the contact-us and
// upload-bucket hosts at their root paths too.
// Contact us: the mail is stored in class customer_service_mail instead of being sent.
app.post(['/contactus/sendCustomerServiceMail', '/sendCustomerServiceMail'], express.urlencoded({ extended: false }), express.json(),
  async (req, res) => {
    const mail = new Parse.Object('customer_service_mail');
    await mail.save(Object.assign({}, req.body), { useMasterKey: true });
    res.json({ message: 'queued ' + mail.id });
  });

// Upload bucket: a form POST signed by signURLParseWithUsagev2, or a PUT to a key that
// createStory handed out. Files are kept under UPLOAD_DIR by key and served back by GET.
const keyPath = key => path.join(config.uploadDir, path.normalize('/' + key));
app.post(['/upload-bucket', '/'], (req, res) => {
  const fields = {};
  let file = null;
  const bb = Busboy({ headers: req.headers });
  bb.on('field', (name, value) => { fields[name] = value; });
  bb.on('file', (name, stream) => {
    const chunks = [];
    stream.on('data', c => chunks.push(c));
    stream.on('end', () => { file = Buffer.concat(chunks); });
  });
  bb.on('close', () => {
    const sign = crypto.createHmac('sha256', config.uploadSecret).update(fields.Policy || '').digest('hex');
    const policy = JSON.parse(Buffer.from(fields.Policy || 'e30=', 'base64').toString());
    if (!file || sign !== fields['X-Amz-Signature'] || policy.key !== fields.key || Date.parse(policy.expiration) < Date.now()) {
      return res.status(403).send('AccessDenied');
    }
    fs.mkdirSync(path.dirname(keyPath(fields.key)), { recursive: true });
    fs.writeFileSync(keyPath(fields.key), file);
    res.status(204).end();
  });
  req.pipe(bb);
});
app.put('/upload-bucket/*key', express.raw({ type: () => true, limit: '50mb' }), (req, res) => {
  const key = [].concat(req.params.key).join('/');
  fs.mkdirSync(path.dirname(keyPath(key)), { recursive: true });
  fs.writeFileSync(keyPath(key), req.body);
  res.status(200).end();
});
app.get('/upload-bucket/*key', (req, res) => {
  const file = keyPath([].concat(req.params.key).join('/'));
  fs.existsSync(file) ? res.sendFile(file) : res.status(404).send('NoSuchKey');
});

// MQTT client certificate and key that getCameraMQTTKeyLink points at.
app.use('/mqtt-keys', express.static(path.join(__dirname, 'mqtt/client')));

async function main() {
  await parse.start();
  for (const mount of ['/parse', '/parseAlbum', '/parseSecondary', '/vendor-store']) app.use(mount, parse.app);
  http.createServer(app).listen(config.parsePort, config.host);
  require('./socket').listen(config.socketPort, config.host);
  process.on('SIGTERM', () => process.exit(0));
  console.log(`parse stand-in on ${config.serverURL}, socket.io on ${config.host}:${config.socketPort}`);
}
main().catch(e => { console.error(e); process.exit(1); });
