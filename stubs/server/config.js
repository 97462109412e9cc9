// Settings of the backend stand-ins (stubs/server); services.sh passes them as environment.
const host = process.env.STUB_HOST || '127.0.0.1';
const parsePort = Number(process.env.PARSE_PORT || 1337);
const base = `http://${host}:${parsePort}`;
module.exports = {
  host,
  parsePort,
  socketPort: Number(process.env.SOCKET_PORT || 3000),
  rtmpPort: Number(process.env.RTMP_PORT || 1935),
  mqttPort: Number(process.env.MQTT_PORT || 1883),
  appId: process.env.PARSE_APP_ID || 'lollipop',
  masterKey: process.env.PARSE_MASTER_KEY || 'stand-in-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/lollipop',
  base,
  serverURL: `${base}/parse`,
  uploadDir: process.env.UPLOAD_DIR || '/tmp/lollipop-stubs/uploads',
  uploadSecret: process.env.UPLOAD_SECRET || require('crypto').randomBytes(16).toString('hex'),
};
