// Stands in for the app's socket.io signalling servers (LiveQueryClient's and the per-region
// camera signal servers of messaging/Endpoints): it logs the app in with its Parse session,
// relays "classObjectUpdated" when a camera or shared_user object is saved, and answers the
// camera commands as a plain camera would (state kept per camera while the process runs).
const { Server } = require('socket.io');
const config = require('./config');

let io = null;
const cameras = new Map(); // cameraObjectId -> what the camera stand-in was last told

function camera(id) {
  if (!cameras.has(id)) cameras.set(id, { music: { status: 0 }, breath: 0, talking: 0, settings: {} });
  return cameras.get(id);
}

async function sessionUser(token) {
  if (!token) return null;
  const q = new Parse.Query('_Session').equalTo('sessionToken', token).include('user');
  const session = await q.first({ useMasterKey: true });
  return session && session.get('expiresAt') > new Date() ? session.get('user') : null;
}

// What a camera answers to one "message" method.
function answer(method, params) {
  const cam = camera(params.cameraObjectId || '');
  switch (method) {
    case 'cameraStatus': return { status: 1, online: 1, breath: cam.breath, music: cam.music.status };
    case 'musicStatus': return Object.assign({ status: 1 }, cam.music);
    case 'controlMusic': cam.music = Object.assign({}, params, { status: 1 }); return { status: 1 };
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
    loggedIn('message', (msg, params) => reply('messageReply', msg, answer(msg.method, params)));
    loggedIn('findCamera', (msg) => reply('messageReply', msg, { status: 1 }));
    loggedIn('watchLive', (msg, params) => reply('watchLive', msg, {
      status: 1, url: `rtmp://${host}:${config.rtmpPort}/live/${params.cameraObjectId}` }));
    loggedIn('push2talk', (msg, params) => {
      camera(params.cameraObjectId).talking = params.action;
      reply('push2talk', msg, { status: 1, url: `rtmp://${host}:${config.rtmpPort}/audio/${params.cameraObjectId}` });
    });
    loggedIn('heartbeat', (msg, params) => reply('heartbeat', msg, { status: 1, stream: params.stream }));
  });
  const server = require('http').createServer();
  io.attach(server);
  server.listen(port, host);
  return io;
}

// Called from cloud code after a camera or shared_user object is saved.
function classObjectUpdated(table, object) {
  if (io) io.emit('classObjectUpdated', { table, object });
}

module.exports = { listen, classObjectUpdated };
