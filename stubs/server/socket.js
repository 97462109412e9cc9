// Stands in for the app's socket.io signalling servers (LiveQueryClient's and the per-region
// camera signal servers of messaging/Endpoints): it logs the app in with its Parse session,
// relays "classObjectUpdated" when a camera or shared_user object is saved, and answers the
// camera commands as a plain camera would (state kept per camera while the process runs).
const { Server } = require('socket.io');
const config = require('./config');

let io = null;
const cameras = new Map(); // cameraObjectId -> what the camera stand-in was last told

// A camera's own lullabies (the titles the app knows by number) and sounds, as its music status lists them.
const songs = ['Rachmaninov_Prelude_Op_32_5_G.aac', 'Chopin_Etude_Op_10_3_cut.aac', 'Chopin_Op_57.aac', 'k622_I.aac', 'k622_II.aac', 'k622_III.aac']
  .map((name, no) => ({ no, name, duration: 180, progress: 0 }));
const sounds = ['hair_dryer', 'sea_waves', 'vacuum_cleaner', 'water', 'white_noise', 'womb'].map((name, no) => ({ no, name: name + '.aac', duration: 600, progress: 0 }));

function camera(id) {
  if (!cameras.has(id)) cameras.set(id, { music: { playStatus: 'stop', mode: 'song', target_song_idx: 0, volume: 50,
    countdownTimer: 3600, remainder: 3600, songList: songs, soundList: sounds }, breath: 0, talking: 0, settings: {} });
  return cameras.get(id);
}

// A control command changes only what it names; the countdown starts anew at its length and is not run down.
function controlMusic(music, params) {
  if (params.playStatus !== undefined) music.playStatus = params.playStatus;
  if (params.mode) music.mode = params.mode;
  if (params.playSong !== undefined) music.target_song_idx = params.playSong;
  if (params.volume !== undefined) music.volume = params.volume;
  if (params.countdownTimer !== undefined) music.countdownTimer = music.remainder = params.countdownTimer;
}

async function sessionUser(token) {
  if (!token) return null;
  const q = new Parse.Query('_Session').equalTo('sessionToken', token).include('user');
  const session = await q.first({ useMasterKey: true });
  return session && session.get('expiresAt') > new Date() ? session.get('user') : null;
}

// The camera reports the firmware and sensor its server record names, and is bound while it has one.
async function readRecord(id) {
  const record = await new Parse.Query('camera').get(id || '', { useMasterKey: true }).catch(() => null);
  Object.assign(camera(id || ''), { bound: !!record, firmware: record && record.get('firmwareVersion'), sensor: record && record.get('sensor_mac') });
}

// What a camera answers to one "message" method.
function answer(method, params) {
  const cam = camera(params.cameraObjectId || '');
  switch (method) {
    // bindStatus: -1 a camera with no server record (offline), 1 bound without a sensor, 2 bound to the sensor its record names.
    case 'cameraStatus': return { status: 1, online: 1, breath: cam.breath, music: cam.music.playStatus === 'play' ? 1 : 0, firmwareVersion: cam.firmware,
      bindStatus: cam.bound ? (cam.sensor ? 2 : 1) : -1, bindSensor: cam.sensor || '' };
    case 'scanSensor': return { status: 1, sensor_list: [] }; // no sensor is in reach of the stand-in
    case 'musicStatus': return Object.assign({ status: 1 }, cam.music);
    case 'controlMusic': controlMusic(cam.music, params); return { status: 1 };
    case 'switchBreathDetection': cam.breath = params.on ? 1 : 0; return { status: 1 };
    case 'camSetting': Object.assign(cam.settings, params); return Object.assign({ status: 1 }, cam.settings);
    default: return { status: 1 };
  }
}

function listen(port, host) {
  io = new Server({ cors: { origin: '*' } });
  io.on('connection', socket => {
    const reply = (event, msg, result) =>
      socket.emit(event, { id: msg.id, method: msg.method, params: msg.params || {}, result });
    socket.on('appLogin', async msg => {
      const params = (msg && msg.params) || {};
      const user = await sessionUser(params.sessionToken).catch(() => null);
      if (!user || user.id !== params.userObjectId) return reply('messageReply', msg, { status: 0, message: 'invalid session' });
      socket.data.user = user.id;
      socket.join('user:' + user.id);
      reply('messageReply', msg, { status: 1, appSessionId: socket.id });
    });
    const loggedIn = (event, fn) => socket.on(event, msg => {
      msg = msg || {};
      if (!socket.data.user) return reply(event === 'message' ? 'messageReply' : event, msg, { status: 0, message: 'not logged in' });
      fn(msg, msg.params || {});
    });
    loggedIn('message', async (msg, params) => {
      await readRecord(params.cameraObjectId);
      reply('messageReply', msg, answer(msg.method, params));
    });
    // Every camera asked for is online, each in a session of its own.
    loggedIn('findCamera', (msg, params) => reply('messageReply', msg, { status: 1,
      cameraSessionId: [].concat(params.cameraObjectId || []).map(id => ({ objectId: id, sessionId: 'session-' + id })) }));
    // live_url is what the app plays; push_url (the camera's side) carries the expiry "e" in epoch seconds.
    loggedIn('watchLive', (msg, params) => reply('watchLive', msg, {
      status: 1, live_url: `rtmp://${host}:${config.rtmpPort}/live/${params.cameraObjectId}`,
      push_url: `rtmp://${host}:${config.rtmpPort}/live/${params.cameraObjectId}?e=${Math.floor(Date.now() / 1000) + 600}` }));
    // action 1 asks for the camera's speaker: it answers occupied 1 (held for this talk) and plays what comes in.
    loggedIn('push2talk', (msg, params) => {
      camera(params.cameraObjectId).talking = params.action;
      reply('push2talk', msg, { status: 1, occupied: params.action === 1 ? 1 : 0,
        url: `rtmp://${host}:${config.rtmpPort}/audio/${params.cameraObjectId}` });
    });
    loggedIn('heartbeat', (msg, params) => reply('heartbeat', msg, { status: 1, stream: params.stream }));
  });
  const server = require('http').createServer();
  io.attach(server);
  server.listen(port, host);
  mqttCamera(config.mqttPort, host);
  return io;
}

// The same plain camera over MQTT (app/mqtt): a client of the broker on MQTT_PORT with the served
// client certificate, taking every "<cameraObjectId>/<method>" request and answering on
// "<cameraObjectId>/<method>/return" with {id, result}. Minimal MQTT 3.1.1 (QoS 0) over TLS.
function mqttCamera(port, host) {
  const fs = require('fs');
  const path = require('path');
  const file = name => fs.readFileSync(path.join(__dirname, 'mqtt', name));
  const str = s => { const b = Buffer.from(s); return Buffer.concat([Buffer.from([b.length >> 8, b.length & 255]), b]); };
  const packet = (type, body) => {
    const len = [];
    let n = body.length;
    do { len.push((n % 128) | (n >= 128 ? 128 : 0)); n = Math.floor(n / 128); } while (n > 0);
    return Buffer.concat([Buffer.from([type]), Buffer.from(len), body]);
  };
  const conn = require('tls').connect({ host, port, ca: file('ca.crt'), cert: file('client/client.crt'),
    key: file('client/client.key') }, () => {
    conn.write(packet(0x10, Buffer.concat([str('MQTT'), Buffer.from([4, 2, 0, 60]), str('camera-stand-in-' + process.pid)])));
    conn.write(packet(0x82, Buffer.concat([Buffer.from([0, 1]), str('+/+'), Buffer.from([0])])));
  });
  const ping = setInterval(() => conn.write(packet(0xc0, Buffer.alloc(0))), 30000);
  let buf = Buffer.alloc(0);
  conn.on('data', data => {
    buf = Buffer.concat([buf, data]);
    for (;;) {
      let len = 0, mul = 1, i = 1;
      for (; i < buf.length && i < 5; i++) { len += (buf[i] & 127) * mul; mul *= 128; if (!(buf[i] & 128)) break; }
      if (i >= buf.length || buf.length < i + 1 + len) return;
      const type = buf[0], body = buf.subarray(i + 1, i + 1 + len);
      buf = buf.subarray(i + 1 + len);
      if ((type >> 4) !== 3) continue;
      const topic = body.subarray(2, 2 + body.readUInt16BE(0)).toString();
      let msg;
      try { msg = JSON.parse(body.subarray(2 + topic.length + ((type & 6) ? 2 : 0)).toString()); } catch (e) { continue; }
      const [cameraObjectId, method] = topic.split('/');
      readRecord(cameraObjectId).then(() => {
        const result = answer(method, Object.assign({}, msg.params, { cameraObjectId }));
        conn.write(packet(0x30, Buffer.concat([str(topic + '/return'), Buffer.from(JSON.stringify({ id: msg.id, result }))])));
      });
    }
  });
  conn.on('error', () => {});
  conn.on('close', () => { clearInterval(ping); setTimeout(() => mqttCamera(port, host), 2000); });
}

// Called from cloud code after a camera or shared_user object is saved.
function classObjectUpdated(table, object) {
  if (io) io.emit('classObjectUpdated', { table, object });
}

module.exports = { listen, classObjectUpdated };
