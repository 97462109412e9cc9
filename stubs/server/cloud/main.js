// Stands in for the cloud code of the app's Parse server: one function for each
// "functions/<name>" the app calls, each written from what its callers send and read. Data lives
// in Parse classes. Where the real function would command a camera, send mail or charge money,
// this one only records the request; subscriptions answer unpaid.
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const config = require('../config');
const socket = require('../socket');

const M = { useMasterKey: true };
const FREE_DIARIES_A_DAY = 1; // the daily diary quota of an unpaid account
const FREE_DIARIES_KEPT = 30; // the diary storage of a camera on an unpaid account
const OTP_LIFETIME_MS = 5 * 60 * 1000;

const need = (cond, code, message) => { if (!cond) throw new Parse.Error(code, message); };
const needUser = req => { need(req.user, Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token'); return req.user; };
// Drops absent request values: Parse can't store undefined.
const defined = o => Object.fromEntries(Object.entries(o).filter(([, v]) => v !== undefined));
const token = () => crypto.randomBytes(16).toString('hex');
const otpCode = () => String(crypto.randomInt(0, 1000000)).padStart(6, '0');
const startOfDay = () => { const d = new Date(); d.setHours(0, 0, 0, 0); return d; };
const md5 = file => crypto.createHash('md5').update(fs.readFileSync(file)).digest('hex');
const uploadUrl = key => `${config.base}/upload-bucket/${key}`;

function ownedBy(obj, userId) {
  const acl = new Parse.ACL();
  acl.setReadAccess(userId, true);
  acl.setWriteAccess(userId, true);
  obj.setACL(acl);
  return obj;
}

// ---- log in, one-time passwords, password and email ----

async function newOtp(kind, username, user, sessionToken) {
  const otp = new Parse.Object('otp');
  otp.setACL(new Parse.ACL()); // master key only
  await otp.save(defined({ kind, username, user, sessionToken, code: otpCode(), timestamp: Date.now() + OTP_LIFETIME_MS }), M);
  return otp;
}

// The error codes the app tells apart (errors/ApiError): 1234 no such request, 1006 an expired code,
// 1233 a wrong code. A resend (no code) renews an expired request.
async function findOtp(where, code) {
  const q = new Parse.Query('otp');
  Object.entries(where).forEach(([k, v]) => q.equalTo(k, v));
  const otp = await q.first(M);
  need(otp, 1234, 'Invalid OTP request');
  need(code === undefined || otp.get('timestamp') >= Date.now(), 1006, 'Expired code');
  need(code === undefined || otp.get('code') === code, 1233, 'Invalid code');
  return otp;
}

const otpResult = otp => ({ timestamp: otp.get('timestamp'), id: otp.id, newOTP: true });

Parse.Cloud.define('loginV2', async req => {
  const { username, password } = req.params;
  const user = await Parse.User.logIn(username, password, { installationId: req.installationId });
  const auth = user.get('auth2FA');
  if (!auth || auth.status !== 'enabled') return { sessionToken: user.getSessionToken() };
  // The session is held back until the code sent to the user comes back.
  const otp = await newOtp('login', username, user, user.getSessionToken());
  return Object.assign(otpResult(otp), { sessionToken: '' });
});

Parse.Cloud.define('userFinishLoginOTP', async req => {
  const { username, timestamp, otpCode: code } = req.params;
  const otp = await findOtp({ kind: 'login', username, timestamp }, code);
  const sessionToken = otp.get('sessionToken');
  await otp.destroy(M);
  const user = await otp.get('user').fetch(M);
  return Object.assign(user.toJSON(), { sessionToken });
});

Parse.Cloud.define('userResendLoginOTP', async req => {
  const otp = await findOtp({ kind: 'login', username: req.params.username, objectId: req.params.id });
  await otp.save(defined({ code: otpCode(), timestamp: Date.now() + OTP_LIFETIME_MS }), M);
  return Object.assign(otpResult(otp), { sessionToken: '' });
});

Parse.Cloud.define('userStartEnableOTP', async req => {
  const user = needUser(req);
  await Parse.User.verifyPassword(req.params.username, req.params.password);
  const otp = await newOtp('enable', user.get('username'), user, '');
  await user.save(defined({ auth2FA: { status: 'proceeding', expire: otp.get('timestamp') } }), M);
  return otpResult(otp);
});

Parse.Cloud.define('userResendEnableOTP', async req => {
  const user = needUser(req);
  const otp = await findOtp({ kind: 'enable', user, objectId: req.params.id });
  await otp.save(defined({ code: otpCode(), timestamp: Date.now() + OTP_LIFETIME_MS }), M);
  await user.save(defined({ auth2FA: { status: 'proceeding', expire: otp.get('timestamp') } }), M);
  return otpResult(otp);
});

Parse.Cloud.define('userFinishEnableOTP', async req => {
  const user = needUser(req);
  const otp = await findOtp({ kind: 'enable', user, timestamp: req.params.timestamp }, req.params.otpCode);
  await otp.destroy(M);
  await user.save(defined({ auth2FA: { status: 'enabled', expire: -1 } }), M);
  return { status: 'success' };
});

Parse.Cloud.define('userDisableOTP', async req => {
  const user = needUser(req);
  await Parse.User.verifyPassword(req.params.username, req.params.password);
  user.unset('auth2FA');
  await user.save(null, M);
  return { status: 'success' };
});

// The real server mails a reset link; the stand-in keeps the link's token in password_reset.
Parse.Cloud.define('requestPasswordReset', async req => {
  const user = await new Parse.Query(Parse.User).equalTo('email', req.params.email).first(M);
  need(user, Parse.Error.EMAIL_NOT_FOUND, 'No user found with email ' + req.params.email);
  const reset = new Parse.Object('password_reset');
  reset.setACL(new Parse.ACL());
  await reset.save(defined({ user, email: req.params.email, token: token() }), M);
  return {};
});

// A new user gets the token that the real server would mail as a verification link.
Parse.Cloud.afterSave(Parse.User, async req => {
  if (req.original || !req.object.get('email')) return;
  const v = new Parse.Object('email_verification');
  v.setACL(new Parse.ACL());
  await v.save(defined({ user: req.object, token: token() }), M);
  // Shares sent to this email before the account existed wait for updateSharedCameraACL.
  if (await new Parse.Query('shared_user').equalTo('shared_user_mail', req.object.get('email')).first(M)) {
    await req.object.save({ cameraACLNeedUpdate: true }, M);
  }
});

Parse.Cloud.define('verifyEmail', async req => {
  const v = await new Parse.Query('email_verification').equalTo('token', req.params.token).include('user').first(M);
  need(v, Parse.Error.OBJECT_NOT_FOUND, 'Invalid verification token');
  await v.get('user').save(defined({ emailVerified: true }), M);
  await v.destroy(M);
  return { emailVerified: true };
});

// Map of installationId to the session that installation holds for the calling user.
Parse.Cloud.define('getInstallation', async req => {
  const user = needUser(req);
  const sessions = await new Parse.Query('_Session').equalTo('user', user).find(M);
  const result = {};
  for (const s of sessions) {
    const id = s.get('installationId');
    if (!id) continue;
    const inst = await new Parse.Query(Parse.Installation).equalTo('installationId', id).first(M);
    result[id] = {
      sessionId: s.id,
      model: inst ? inst.get('deviceModel') || inst.get('deviceType') || '' : '',
      ip: '', location: '',
      createdAt: s.createdAt.getTime(), updatedAt: s.updatedAt.getTime(),
    };
  }
  return result;
});

Parse.Cloud.define('getSettings', async req => {
  const userId = req.params.user_id || needUser(req).id;
  let setting = await new Parse.Query('user_setting').equalTo('user_id', userId).first(M);
  if (!setting) setting = await ownedBy(new Parse.Object('user_setting'), userId).save(defined({ user_id: userId, video_hd_quality: 3 }), M);
  return { results: [setting.toJSON()] };
});

// ---- babies, cameras and sharing ----

Parse.Cloud.define('createBaby', async req => {
  const user = needUser(req);
  const p = req.params;
  const baby = ownedBy(new Parse.Object('baby'), user.id);
  baby.set(defined({ baby_birthday: p.birthday, due_day: p.dueDay, baby_gender: p.gender, baby_name: p.name,
    owner_ids: [p.ownerId || user.id], creationId: token() }));
  if (p.cameraId) baby.set('camera_id', p.cameraId);
  if (p.pictureFile) baby.set('baby_picture_file', Parse.File.fromJSON({ __type: 'File', name: p.pictureFile, url: uploadUrl(p.pictureFile) }));
  return baby.save(null, M);
});

// The user's cameras, own and shared, as {results: [...]} (CameraRepository; with objectId, one camera).
Parse.Cloud.define('getCameras', async req => {
  const user = needUser(req);
  const shared = (await new Parse.Query('shared_user').equalTo('user_id', user.id).find(M)).map(s => s.get('camera_id'));
  const q = Parse.Query.or(new Parse.Query('camera').equalTo('owner_id', user.id),
    new Parse.Query('camera').containedIn('objectId', shared));
  if (req.params.objectId) q.equalTo('objectId', req.params.objectId);
  return { results: (await q.find(M)).map(c => Object.assign({ user_id: c.get('owner_id') }, c.toJSON())) };
});

Parse.Cloud.define('createCameraV2', async req => {
  const user = needUser(req);
  const p = req.params;
  let cam = await new Parse.Query('camera').equalTo('hash_mac', p.hash_mac).first(M);
  need(!cam || cam.get('owner_id') === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Camera belongs to another user');
  cam = ownedBy(cam || new Parse.Object('camera'), user.id);
  await cam.save(defined({ name: p.name, timezone: p.timezone, bluetooth_name: p.bluetooth_name, hash_mac: p.hash_mac,
    model: p.model, owner_id: user.id, baby_id: p.babyId, not_rm_baby: p.babyId ? 1 : 0 }), M);
  return cam;
});

// A session token for a camera being paired; the camera uses it to bind itself.
Parse.Cloud.define('createSessionToken', async req => {
  const user = needUser(req);
  let cam = req.params.camera_id ? await new Parse.Query('camera').get(req.params.camera_id, M) : null;
  if (!cam) cam = await ownedBy(new Parse.Object('camera'), user.id).save(defined({ owner_id: user.id }), M);
  const session = new Parse.Object('camera_session');
  session.setACL(new Parse.ACL());
  await session.save(defined({ camera_id: cam.id, user, sessionToken: token(), type: req.params.type }), M);
  return { sessionToken: session.get('sessionToken'), objectId: cam.id };
});

Parse.Cloud.define('getCameraMQTTKeyLink', async req => {
  needUser(req);
  const dir = path.join(__dirname, '../mqtt/client');
  return { cert: `${config.base}/mqtt-keys/client.crt`, certChecksum: md5(path.join(dir, 'client.crt')),
    key: `${config.base}/mqtt-keys/client.key`, keyChecksum: md5(path.join(dir, 'client.key')) };
});

async function dropSharedUsers(cameraId, userId) {
  const q = new Parse.Query('shared_user').equalTo('user_id', userId);
  if (cameraId) q.equalTo('camera_id', cameraId);
  const rows = await q.find(M);
  await Parse.Object.destroyAll(rows, M);
  return { deleted: rows.length };
}

// Account removal (UserSettingActivity): the signed-in user (user_id) goes, with their shares and sessions.
Parse.Cloud.define('removeUser', async req => {
  const user = needUser(req);
  need(req.params.user_id === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not your account');
  await dropSharedUsers(null, user.id);
  await Parse.Object.destroyAll(await new Parse.Query('_Session').equalTo('user', user).find(M), M);
  await user.destroy(M);
  return { deleted: user.id };
});

// A shared user drops out of a camera (or the owner removes user_id from it).
Parse.Cloud.define('deleteSharedUser', async req => {
  const user = needUser(req);
  if (req.params.objectId) { // one share, by its row (the owner's share settings page)
    const row = await new Parse.Query('shared_user').get(req.params.objectId, M);
    need((row.get('owner') || {}).id === user.id || row.get('user_id') === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not your share');
    await row.destroy(M);
    return { deleted: 1 };
  }
  const cameraId = req.params.camera_id || req.params.cameraId;
  const userId = req.params.user_id || user.id;
  if (userId !== user.id) {
    const cam = await new Parse.Query('camera').get(cameraId, M);
    need(cam.get('owner_id') === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not the camera owner');
  }
  return dropSharedUsers(cameraId, userId);
});

// The owner changes one member's share on the member's page (ShareUserSettingsFragment): pause_share, video_only
// or permissions (["admin"] or ["watchLive"]) on the shared_user row objectId.
Parse.Cloud.define('updateSharedUser', async req => {
  const user = needUser(req);
  const { objectId, pause_share, video_only, permissions, relationship } = req.params;
  const row = await new Parse.Query('shared_user').get(objectId, M);
  need((row.get('owner') || {}).id === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not your share');
  return row.save(defined({ pause_share, video_only, relationship, permissions: permissions && JSON.stringify(permissions) }), M);
});

// Saves the fields the app sends on the camera record objectId (the firmware page's update_action, the sensor
// set-up's sensor_mac); the owner's or a shared user's camera.
Parse.Cloud.define('updateCamera', async req => {
  const { objectId, ...fields } = req.params;
  const cam = await userCamera(needUser(req), objectId);
  return cam.save(fields, M);
});

// The owner removes a camera (camera set-up when the camera refused to join, the camera settings' remove): the
// record goes with its shares and settings; a shared user only drops their share.
Parse.Cloud.define('deleteSharedCamera', async req => {
  const user = needUser(req);
  const cam = await userCamera(user, req.params.objectId);
  if (cam.get('owner_id') !== user.id) return dropSharedUsers(cam.id, user.id);
  const rows = await new Parse.Query('shared_user').equalTo('camera_id', cam.id).find(M);
  const settings = await new Parse.Query('camera_setting').equalTo('camera_id', cam.id).find(M);
  await Parse.Object.destroyAll(rows.concat(settings), M);
  await cam.destroy(M);
  return { deleted: cam.id };
});

for (const table of ['camera', 'shared_user']) {
  Parse.Cloud.afterSave(table, req => socket.classObjectUpdated(table, req.object.toJSON()));
  Parse.Cloud.afterDelete(table, req => socket.classObjectUpdated(table, req.object.toJSON()));
}

// Day files of sensor history: [{url}] for each camera day asked for that has one.
Parse.Cloud.define('getSensorHistoriesFromS3', async req => {
  needUser(req);
  const days = (req.params.cameras || []).filter(Boolean).map(c => c.time !== undefined ? c.time : c);
  const files = await new Parse.Query('sensor_history_file').containedIn('day', days).find(M);
  return files.map(f => ({ url: f.get('url'), day: f.get('day') }));
});

// ---- inbox, events, video summaries, lab ----

Parse.Cloud.define('getInboxData', async req => {
  const p = req.params;
  const q = new Parse.Query('inbox').containsAll('users', [p.userId]).descending('createdAt').limit(p.limit || 100);
  // the app sends seconds
  if (p.createAfter) q.greaterThanOrEqualTo('createdAt', new Date(p.createAfter * 1000));
  if (p.createBefore) q.lessThanOrEqualTo('createdAt', new Date(p.createBefore * 1000));
  return { results: (await q.find(M)).map(o => Object.assign({ data: {} }, o.toJSON())) };
});

Parse.Cloud.define('updateEventRead', async req => {
  const userId = req.params.userId || needUser(req).id;
  const events = await new Parse.Query('event').containedIn('camera_id', req.params.cameraIds || []).limit(10000).find(M);
  events.forEach(e => e.addUnique('read', userId));
  await Parse.Object.saveAll(events, M);
  return { updated: events.length };
});

Parse.Cloud.define('saveToGallery', async req => {
  const user = needUser(req);
  const { table, objectIds, cameraId } = req.params;
  const items = await new Parse.Query(table).containedIn('objectId', objectIds || []).find(M);
  const saved = items.map(src => ownedBy(new Parse.Object('media'), user.id).set(defined({
    camera_id: cameraId, user_id: user.id, source_table: table, source_id: src.id,
    video_file: src.get('video_file') || src.get('lapse_video'), preview_file: src.get('preview_file') })));
  await Parse.Object.saveAll(saved, M);
  return { saved: saved.map(m => m.id) };
});

Parse.Cloud.define('submitLabFeedback', async req => {
  const user = needUser(req);
  const p = req.params;
  const f = new Parse.Object('lab_feedback');
  await f.save(defined({ user_id: user.id, labFeatureOid: p.labFeatureOid, feature: p.feature, version: p.version,
    content: p.content, cancel: !!p.cancel }), M);
  return { status: 'success', objectId: f.id };
});

// ---- family diary ----

async function diariesToday(cameraId, userId) {
  return new Parse.Query('family_diary').equalTo('camera_id', cameraId).equalTo('user_id', userId)
    .greaterThanOrEqualTo('createdAt', startOfDay()).count(M);
}

// today: the diaries still allowed today (the diary page shows it as points; 0 shows the daily-limit dialog).
Parse.Cloud.define('getTodayDiaryQuota', async req => {
  const used = await diariesToday(req.params.camera_id, req.params.user_id);
  return { quota: FREE_DIARIES_A_DAY, today: Math.max(0, FREE_DIARIES_A_DAY - used) };
});

// The real function writes the diary text with a language model; the stand-in writes it from
// the request (date, tone, celebration).
Parse.Cloud.define('createDiary', async req => {
  const user = needUser(req);
  const p = req.params;
  need(await new Parse.Query('family_diary').equalTo('camera_id', p.camera_id).count(M) < FREE_DIARIES_KEPT, 1004, 'Diary storage of the camera is full');
  need(await diariesToday(p.camera_id, p.user_id) < FREE_DIARIES_A_DAY, 1005, 'Daily diary quota reached');
  const day = new Date().toLocaleDateString(p.lang || 'en');
  const diary = ownedBy(new Parse.Object('family_diary'), user.id);
  await diary.save(defined({ camera_id: p.camera_id, user_id: p.user_id, lang: p.lang, tone: p.tone, celebration: p.celebration,
    image: Parse.File.fromJSON({ __type: 'File', name: p.image, url: uploadUrl(p.image) }),
    title: [p.celebration, day].filter(Boolean).join(' '),
    content: [day, p.celebration, p.tone].filter(Boolean).join(', ') }), M);
  const j = diary.toJSON();
  return { objectId: j.objectId, camera_id: j.camera_id, user_id: j.user_id, image: j.image, title: j.title,
    content: j.content, createdAt: j.createdAt, updatedAt: j.updatedAt };
});

// Signed form fields for the upload bucket (index.js checks them).
Parse.Cloud.define('signURLParseWithUsagev2', async req => {
  needUser(req);
  const date = new Date().toISOString().replace(/[-:]|\.\d+/g, '');
  const datas = (req.params.files || []).map(f => {
    const uuid = crypto.randomUUID();
    // An upload that names no usage (FileUploader: profile and baby pictures) keeps its key at the root: its File field names nameNew.
    const prefix = f.usage ? `${f.usage}/${f.cameraId}/` : '';
    const nameNew = `${uuid}-${f.name}`;
    const policy = Buffer.from(JSON.stringify({ key: prefix + nameNew,
      expiration: new Date(Date.now() + 3600e3).toISOString() })).toString('base64');
    return { alg: 'HMAC-SHA256', contentType: f.contentType, cred: `stand-in/${date.slice(0, 8)}`, date, enc: 'AES256',
      name: f.name, nameNew, policy, postUrl: `${config.base}/upload-bucket`, prefix,
      sign: crypto.createHmac('sha256', config.uploadSecret).update(policy).digest('hex'), uuid };
  });
  return { datas };
});

async function likePhrase(p) {
  let like = await new Parse.Query('like_phrase').equalTo('phrase_id', p.phrase_id).equalTo('camera_id', p.camera_id).first(M);
  if (!like) like = new Parse.Object('like_phrase').set(defined({ phrase_id: p.phrase_id, camera_id: p.camera_id, users: [], roles: [] }));
  if (p.like_mark) {
    like.addUnique('users', p.user_id);
    like.addUnique('roles', p.role);
    like.set('saved_at', new Date(p.saved_at ? p.saved_at * 1000 : Date.now())); // the app sends seconds
  } else {
    like.remove('users', p.user_id);
  }
  return like.save(null, M);
}

Parse.Cloud.define('likePhrase', async req => { needUser(req); return likePhrase(req.params); });

Parse.Cloud.define('batchLikePhrase', async req => {
  needUser(req);
  const out = [];
  for (const item of req.params.requests || []) {
    try { out.push(await likePhrase(item)); } catch (e) { out.push({ code: e.code || 1, message: e.message }); }
  }
  return out;
});

// ---- album (parseAlbum) ----

Parse.Cloud.define('createAlbum', async req => {
  const user = needUser(req);
  need(req.params.babyId, Parse.Error.INVALID_VALUE, 'No baby given');
  // The album of one of the user's babies (owner_ids), not another user's album of the same id.
  let album = await new Parse.Query('album').matchesKeyInQuery('baby_id', 'objectId',
    new Parse.Query('baby').equalTo('objectId', req.params.babyId).containsAll('owner_ids', [user.id])).first(M);
  if (!album) album = await ownedBy(new Parse.Object('album'), user.id)
    .save(defined({ baby_id: req.params.babyId, user_id: user.id, utc_hour_offset: req.params.utcHourOffset }), M);
  return { albumId: album.id };
});

// The album's month of a story (months since the baby's birthday, else since the album began), kept
// in story_months with its bounds, as the app's timeline pages read them.
async function addStoryMonth(album, storyDate, size) {
  const baby = await new Parse.Query('baby').get(album.get('baby_id'), M).catch(() => null);
  const off = (album.get('utc_hour_offset') || 0) * 3600e3;
  const d = new Date(storyDate + off);
  const b = new Date((baby && Date.parse(baby.get('baby_birthday')) || album.createdAt.getTime()) + off);
  const diffMonth = (d.getUTCFullYear() - b.getUTCFullYear()) * 12 + d.getUTCMonth() - b.getUTCMonth();
  const start = Date.UTC(d.getUTCFullYear(), d.getUTCMonth(), 1) - off;
  const end = Date.UTC(d.getUTCFullYear(), d.getUTCMonth() + 1, 1) - off;
  const months = (album.get('story_months') || []).filter(m => m.diffMonth !== diffMonth);
  album.set('story_months', months.concat({ diffMonth, start, end }).sort((x, y) => x.diffMonth - y.diffMonth));
  album.increment('size', size || 0);
  await album.save(null, M);
}

Parse.Cloud.define('createStory', async req => {
  const user = needUser(req);
  const p = req.params;
  const album = await new Parse.Query('album').get(p.albumId, M);
  const story = ownedBy(new Parse.Object('story'), user.id);
  await story.save(defined({ album_id: p.albumId, baby_id: p.babyId, user_id: user.id, story_date: p.storyDate, size: p.size }), M);
  // The upload keys of each photo and its thumbnail; the app stores them on the media once uploaded.
  const keys = (p.medias || []).map(m => `album/${p.albumId}/${story.id}/${crypto.randomUUID()}-${m.name}`);
  const medias = (p.medias || []).map(m => ownedBy(new Parse.Object('media'), user.id).set(defined({ album_id: p.albumId,
    story_id: story.id, media_name: m.name, contentType: m.contentType, size: m.size, headIdx: m.headIdx,
    capture_time: new Date(m.captureTime) })));
  await Parse.Object.saveAll(medias, M);
  await addStoryMonth(album, p.storyDate, p.size);
  return { storyId: story.id, status: 1, storyDate: p.storyDate, medias: medias.map((m, i) => ({ objectId: m.id, name: m.get('media_name'),
    oriKey: keys[i], oriUrl: uploadUrl(keys[i]), key: keys[i] + '.thumb', url: uploadUrl(keys[i] + '.thumb') })) };
});

// Media keys are stored as the app writes them (updateMedia); reads get each as {name, url}, the
// link the real server signs.
Parse.Cloud.afterFind('media', req => req.objects.map(o => {
  for (const k of ['key', 'original_key']) if (typeof o.get(k) === 'string') o.set(k, { name: o.get(k), url: uploadUrl(o.get(k)) });
  return o;
}));

Parse.Cloud.define('deleteStorySafe', async req => {
  needUser(req);
  const ids = req.params.batch || [];
  const stories = await new Parse.Query('story').equalTo('album_id', req.params.albumId).containedIn('objectId', ids).find(M);
  const medias = await new Parse.Query('media').containedIn('story_id', stories.map(s => s.id)).limit(10000).find(M);
  await Parse.Object.destroyAll(medias.concat(stories), M);
  return { deleted: stories.map(s => s.id) };
});

// batch: { storyId: [mediaId, ...] }
Parse.Cloud.define('deleteMedias', async req => {
  needUser(req);
  let deleted = [];
  for (const [storyId, ids] of Object.entries(req.params.batch || {})) {
    const medias = await new Parse.Query('media').equalTo('story_id', storyId).containedIn('objectId', ids).find(M);
    await Parse.Object.destroyAll(medias, M);
    deleted = deleted.concat(medias.map(m => m.id));
  }
  return { deleted };
});

// The real service tags photos with a model; the stand-in files one task per story, marks it done
// with no tags and keeps the story's highlight (its photos, untagged) for the album timeline.
Parse.Cloud.define('createTaggingTask', async req => {
  needUser(req);
  const p = req.params;
  // Stored as the album page's poll asks for it (task.albumId, task.installationId, status) and reads it.
  const task = await new Parse.Object('task_collection').save({ task: defined({ albumId: p.albumId,
    installationId: p.installationId, priority: p.priority, lang: p.lang, batch: p.batch || [] }), status: 'done',
    image_failed: 0, image_finished: (p.batch || []).reduce((n, b) => n + (b.medias || []).length, 0) }, M);
  for (const b of p.batch || []) {
    const story = await new Parse.Query('story').get(b.story, M);
    const medias = await new Parse.Query('media').equalTo('story_id', b.story).limit(10000).find(M);
    const highlight = await new Parse.Query('highlight').equalTo('story_id', b.story).first(M) || new Parse.Object('highlight');
    await highlight.save({ album_id: p.albumId, story_id: b.story, story_date: story.get('story_date'),
      medias: medias.filter(m => m.get('key')).map(m => ({ objectId: m.id, tag: 'default', count: 0, key: m.get('key').name || m.get('key'),
        url: uploadUrl(m.get('key').name || m.get('key')) })) }, M);
  }
  return { tasks: [task.id], status: 1 };
});

// ---- store (vendor-store): unpaid ----

Parse.Cloud.define('fetchSubscriptionProduct', async req => {
  return new Parse.Query('subscription_product').equalTo('enable', true).find(M);
});

Parse.Cloud.define('getSubscriptionInfo', async req => {
  const s = await new Parse.Query('subscription').get(req.params.subscriptionId, M);
  const j = s.toJSON();
  return { objectId: j.objectId, planModelNo: j.planModelNo, platform: j.platform, status: j.status,
    createdAt: { __type: 'Date', iso: j.createdAt }, updatedAt: { __type: 'Date', iso: j.updatedAt }, expiredAt: j.expiredAt };
});

// Purchases can't be verified with the store here, so none is accepted: the account stays unpaid.
Parse.Cloud.define('createSubscriptionByGooglePlay', async req => {
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Purchase could not be verified');
});

// ---- camera settings (camera settings page; camset) ----

// What a new camera starts with (the defaults CamSetting.parseJson falls back to; a wall line of no wall is 0,0,0,0).
const NEW_CAMERA_SETTING = { vw_on: false, vw_line1: '0,0,0,0', vw_line2: '0,0,0,0', vw_line3: '0,0,0,0', vw_line4: '0,0,0,0',
  sensor_air_quality: 800, sensor_noise: 80, sensor_temperature_max: 32, sensor_temperature_min: 20, sensor_humidity_max: 80,
  sensor_humidity_min: 20, crydetector_sensitivity: 1, cry_on: true, noise_on: true, sensor_on: true, event_upload_option: 0,
  audio_mode_alert: 1, audio_mode_alert_time: 15, privacy_mode: true, mqtt_enable: true, rotate_video: 0, standby_mode: false,
  ircut_alg: 0, ircut_value: 0, security_level: -1, type: 0 };

// The settings of the user's cameras, own and shared, as {results: [...]}; a camera without one
// gets its default row, as getSettings does for the user's settings.
Parse.Cloud.define('getCameraSettings', async req => {
  const user = needUser(req);
  const shared = (await new Parse.Query('shared_user').equalTo('user_id', user.id).find(M)).map(s => s.get('camera_id'));
  const cams = await Parse.Query.or(new Parse.Query('camera').equalTo('owner_id', user.id),
    new Parse.Query('camera').containedIn('objectId', shared)).find(M);
  const ids = cams.map(c => c.id).filter(id => !req.params.camera_id || id === req.params.camera_id);
  const rows = await new Parse.Query('camera_setting').containedIn('camera_id', ids).find(M);
  for (const id of ids.filter(id => !rows.some(r => r.get('camera_id') === id))) {
    rows.push(await ownedBy(new Parse.Object('camera_setting'), user.id).save(Object.assign({ camera_id: id }, NEW_CAMERA_SETTING), M));
  }
  return { results: rows.map(r => r.toJSON()) };
});

// Stores what the camera took (CamSettingRepository.onSettingsChanged): objectId is the settings row.
Parse.Cloud.define('updateCameraSettings', async req => {
  const user = needUser(req);
  const { objectId, ...fields } = req.params;
  const row = await new Parse.Query('camera_setting').get(objectId, M);
  const cam = await new Parse.Query('camera').get(row.get('camera_id'), M);
  need(cam.get('owner_id') === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not the camera owner');
  return row.save(fields, M);
});

// ---- camera sharing (ShareUserListActivity, ShareCameraFragment; camset) ----

const FREE_CAMERA_SHARES = 5; // the share quota of a camera without a paid plan

// The owner invites an email address to a camera; an account with that email sees it shared.
Parse.Cloud.define('shareCamera', async req => {
  const user = needUser(req);
  const { cameraId, email, relationship, permission } = req.params;
  const cam = await new Parse.Query('camera').get(cameraId, M);
  need(cam.get('owner_id') === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not the camera owner');
  const count = await new Parse.Query('shared_user').equalTo('camera_id', cameraId).count(M);
  need(count < FREE_CAMERA_SHARES, Parse.Error.OPERATION_FORBIDDEN, 'Share quota reached');
  const invited = await new Parse.Query(Parse.User).equalTo('email', email).first(M);
  const row = new Parse.Object('shared_user');
  await row.save(defined({ camera_id: cameraId, user_id: invited && invited.id, shared_user_mail: email, relationship,
    permissions: JSON.stringify(permission || []), owner: user, camera: cam, shared_user: invited }), M);
  return { objectId: row.id };
});

// The shares of the user's own cameras and the cameras shared with the user, as {results: [...]}.
Parse.Cloud.define('getSharedUsers', async req => {
  const user = needUser(req);
  // Two queries, not Parse.Query.or: on PostgreSQL an $or that names a column no row has yet (user_id, before any
  // invited person has an account) finds nothing at all.
  const find = q => q.include(['owner', 'camera', 'shared_user']).find(M);
  const rows = (await find(new Parse.Query('shared_user').equalTo('owner', user)))
    .concat(await find(new Parse.Query('shared_user').equalTo('user_id', user.id)));
  return { results: rows.map(r => r.toJSON()) };
});

// The camera's sensor history records (SensorHistorySyncTask.requestHistories), as {results: [...]}: camera_id,
// a createdAt constraint ({$gt|$gte: Date}), order and limit; for the camera's owner and its shared users.
Parse.Cloud.define('getSensorHistories', async req => {
  const user = needUser(req);
  const p = req.params;
  const cam = await userCamera(user, p.camera_id);
  const q = new Parse.Query('sensor_history').equalTo('camera_id', cam.id).limit(Number(p.limit) || 100);
  for (const [op, date] of Object.entries(p.createdAt || {})) {
    if (op === '$gt') q.greaterThan('createdAt', new Date(date.iso || date));
    if (op === '$gte') q.greaterThanOrEqualTo('createdAt', new Date(date.iso || date));
  }
  q.ascending(p.order || 'createdAt');
  return { results: (await q.find(M)).map(r => r.toJSON()) };
});

// The latest firmware released for a camera model (FirmwareUpdateActivity), as {results: [{latest_version, release_note}]}.
Parse.Cloud.define('getFirmware', async req => {
  needUser(req);
  const q = new Parse.Query('firmware').equalTo('model', req.params.model).descending('createdAt').limit(1);
  return { results: (await q.find(M)).map(f => f.toJSON()) };
});

// ---- sleep log (VelteNiaActivity; sleep) ----

async function userCamera(user, cameraId) {
  const cam = await new Parse.Query('camera').get(cameraId, M);
  const shared = await new Parse.Query('shared_user').equalTo('camera_id', cam.id).equalTo('user_id', user.id).first(M);
  need(cam.get('owner_id') === user.id || shared, Parse.Error.OPERATION_FORBIDDEN, 'Not a user of the camera');
  return cam;
}

// The camera's sleep states between startTime and endTime (seconds), as [{epoch, state, newState, pose, boundingBox}].
Parse.Cloud.define('getCameraSleeplogV2', async req => {
  const p = req.params;
  const cam = await userCamera(needUser(req), p.cameraId);
  const rows = await new Parse.Query('sleep_log').equalTo('camera_id', cam.id).greaterThanOrEqualTo('epoch', p.startTime)
    .lessThanOrEqualTo('epoch', p.endTime).ascending('epoch').limit(10000).find(M);
  return rows.map(r => ({ epoch: r.get('epoch'), state: r.get('state'), newState: r.get('newState') || '',
    pose: r.get('pose') || '', boundingBox: r.get('boundingBox') || '' }));
});

// The user's corrections of a day (SleepReportRefresher): cameraId and $and of startAt/endAt bounds, as {results: [...]}.
Parse.Cloud.define('getSleepReport', async req => {
  const p = req.params;
  const cam = await userCamera(needUser(req), p.cameraId);
  const q = new Parse.Query('sleep_report').equalTo('camera_id', cam.id).descending('createdAt');
  for (const cond of p.$and || []) {
    for (const [field, ops] of Object.entries(cond)) {
      if (ops.$lt !== undefined) q.lessThan(field, ops.$lt);
      if (ops.$gt !== undefined) q.greaterThan(field, ops.$gt);
    }
  }
  return { results: (await q.find(M)).map(r => r.toJSON()) };
});

// Corrects the state of startTime..endTime (seconds): the logs there take newState, and the report keeps the correction.
Parse.Cloud.define('modifyCameraVeltenia', async req => {
  const user = needUser(req);
  const p = req.params;
  const cam = await userCamera(user, p.cameraId);
  const logs = await new Parse.Query('sleep_log').equalTo('camera_id', cam.id).greaterThanOrEqualTo('epoch', p.startTime)
    .lessThan('epoch', p.endTime).limit(10000).find(M);
  logs.forEach(l => l.set('newState', p.newState));
  await Parse.Object.saveAll(logs, M);
  await ownedBy(new Parse.Object('sleep_report'), user.id).save(defined({ camera_id: cam.id, startAt: p.startTime, endAt: p.endTime,
    groundTruth: p.newState, note: p.note }), M);
  return true;
});

// The in-app update check (MainViewModel.syncAppVersion) reads the newest app_version row as
// {results: [{android_lowest_version, android_recommend_version}]}; with none recorded, no version is asked for.
Parse.Cloud.define('getAppVersion', async () => {
  const version = await new Parse.Query('app_version').descending('createdAt').first(M);
  return { results: [version ? version.toJSON() : { android_lowest_version: 0, android_recommend_version: 0 }] };
});

// Camera set-up reports a camera that took its Wi-Fi and session over Bluetooth (mode 1 new, 2 reset): the users
// Camera set-up reports a camera that took its Wi-Fi and session over Bluetooth (mode 1 new, 2 reset): the user's
// camera of hash_mac whose pairing session matches the masked token (first and last 3 characters) is marked bound.
Parse.Cloud.define('onBindCamera', async req => {
  const user = needUser(req);
  const p = req.params;
  const cam = await new Parse.Query('camera').equalTo('hash_mac', p.hash_mac).equalTo('owner_id', user.id).first(M);
  need(cam, Parse.Error.OBJECT_NOT_FOUND, 'No such camera');
  const mask = t => t.slice(0, 3) + '***' + t.slice(-3);
  const sessions = await new Parse.Query('camera_session').equalTo('camera_id', cam.id).find(M);
  need(sessions.some(s => mask(s.get('sessionToken')) === p.shortCameraSession), Parse.Error.INVALID_SESSION_TOKEN, 'No such camera session');
  return cam.save({ setup_status: JSON.stringify({ binding: 'yes', mode: p.mode }) }, M);
});

// Signed upload form for the contact-us archive (ContactUsViewModel.requestUploadUrl): the app posts
// the zip to the upload bucket under prefix + nameNew (index.js checks the signature), then names
// nameNew as the attachment of the mail it sends.
Parse.Cloud.define('signURLCustomerServicev2', async req => {
  need(req.params.password, Parse.Error.VALIDATION_ERROR, 'Upload password required');
  const date = new Date().toISOString().replace(/[-:]|\.\d+/g, '');
  const prefix = 'customer-service/';
  const datas = (req.params.files || []).map(f => {
    const uuid = crypto.randomUUID();
    const nameNew = `${uuid}-${f.name}`;
    const policy = Buffer.from(JSON.stringify({ key: prefix + nameNew,
      expiration: new Date(Date.now() + 3600e3).toISOString() })).toString('base64');
    return { contentType: f.contentType, name: f.name, nameNew, policy, uuid,
      sign: crypto.createHmac('sha256', config.uploadSecret).update(policy).digest('hex') };
  });
  return { alg: 'HMAC-SHA256', cred: `stand-in/${date.slice(0, 8)}`, date, enc: 'AES256', prefix, datas };
});

// The camera's cloud recordings between startTime and endTime (epoch seconds), as [{timestamp, duration, url}]
// (RecordRepository.fetchDvrData); the real one lists the recorder's files, this one the cvr_record class.
Parse.Cloud.define('getDVRData', async req => {
  const user = needUser(req);
  const p = req.params;
  const cam = await userCamera(user, p.cameraId);
  const q = new Parse.Query('cvr_record').equalTo('camera_id', cam.id).ascending('timestamp').limit(10000)
    .greaterThanOrEqualTo('timestamp', Number(p.startTime)).lessThanOrEqualTo('timestamp', Number(p.endTime));
  return (await q.find(M)).map(r => ({ timestamp: r.get('timestamp'), duration: r.get('duration'), url: r.get('url') }));
});

// The user's settings row that getSettings made (DataAnalyticsActivity): saves the fields the app sends.
Parse.Cloud.define('updateSettings', async req => {
  const user = needUser(req);
  const { objectId, ...fields } = req.params;
  const row = await new Parse.Query('user_setting').get(objectId, M);
  need(row.get('user_id') === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not this user\'s settings');
  return row.save(fields, M);
});

// A clip of the camera's cloud recording from start_time (epoch seconds), saved to the camera's gallery as a video
// (SleepVideoFragment's clip button, the video summary's record page). The real one cuts the recorder's file; this one
// keeps the recording the clip comes from and where in it the clip starts.
const CLIP_SECONDS = 30;
Parse.Cloud.define('clipCvrVideo', async req => {
  const user = needUser(req);
  const p = req.params;
  const cam = await userCamera(user, p.camera_id);
  const start = Number(p.start_time);
  const records = await new Parse.Query('cvr_record').equalTo('camera_id', cam.id).lessThanOrEqualTo('timestamp', start + CLIP_SECONDS)
    .descending('timestamp').limit(1000).find(M);
  const record = records.find(r => r.get('timestamp') + r.get('duration') > start);
  need(record, Parse.Error.OBJECT_NOT_FOUND, 'No recording at that time');
  const clip = ownedBy(new Parse.Object('gif_video'), user.id);
  await clip.save({ camera_id: cam.id, user_id: user.id, name: 'clip', favorite: false, delete_flag: false,
    source_id: record.id, source_url: record.get('url'), start_time: start, duration: CLIP_SECONDS }, M);
  return { objectId: clip.id };
});

// ---- the rest the app calls (camera page widgets, gallery, set-up, sessions, sharing) ----

// The camera's snapshots between startTime and endTime (epoch seconds), as the urls of their pictures
// (SnapshotFetcher): <days kept>-days/<camera>/<timestamp ms>.jpg in the upload bucket; the real one lists the
// camera's files, this one the snapshot class (camera_id, timestamp in ms, days).
Parse.Cloud.define('getSnapshot', async req => {
  const p = req.params;
  const cam = await userCamera(needUser(req), p.cameraId);
  const rows = await new Parse.Query('snapshot').equalTo('camera_id', cam.id).ascending('timestamp').limit(10000)
    .greaterThanOrEqualTo('timestamp', p.startTime * 1000).lessThanOrEqualTo('timestamp', p.endTime * 1000).find(M);
  return rows.map(r => uploadUrl(`${r.get('days') || 7}-days/${cam.id}/${r.get('timestamp')}.jpg`));
});

// The camera's motions and noises (class moment: camera_id, type motion|noise, start, duration in seconds).
const moments = (cameraId, from, to) => {
  const q = new Parse.Query('moment').equalTo('camera_id', cameraId).greaterThanOrEqualTo('start', new Date(from)).limit(10000);
  return (to === undefined ? q : q.lessThanOrEqualTo('start', new Date(to))).ascending('start').find(M);
};

// Between startTime and endTime (seconds), as {motion: [{timestamp, duration}], noise: [...]} in seconds (MomentRefresher).
Parse.Cloud.define('getMotionAndNoiseHistory', async req => {
  const p = req.params;
  const cam = await userCamera(needUser(req), p.cameraId);
  const rows = await moments(cam.id, p.startTime * 1000, p.endTime * 1000);
  const of = type => rows.filter(r => r.get('type') === type)
    .map(r => ({ timestamp: Math.floor(r.get('start').getTime() / 1000), duration: r.get('duration') || 0 }));
  return { motion: of('motion'), noise: of('noise') };
});

// Since timeAfter (ms; the camera page's moment widget), as {total, motion, noise}.
Parse.Cloud.define('getMotionAndNoiseCount', async req => {
  const p = req.params;
  const cam = await userCamera(needUser(req), p.cameraId);
  const rows = await moments(cam.id, Number(p.timeAfter));
  const motion = rows.filter(r => r.get('type') === 'motion').length;
  return { total: rows.length, motion, noise: rows.length - motion };
});

// The camera's moments as {results: [...]} in order (the moment widget asks for the earliest: order start, limit 1).
Parse.Cloud.define('getMoment', async req => {
  const p = req.params;
  const cam = await userCamera(needUser(req), p.camera_id);
  const q = new Parse.Query('moment').equalTo('camera_id', cam.id).limit(Number(p.limit) || 100);
  String(p.order || 'start').split(',').forEach(k => k.startsWith('-') ? q.addDescending(k.slice(1)) : q.addAscending(k));
  return { results: (await q.find(M)).map(r => r.toJSON()) };
});

// The camera's events since start_time (ms; the camera page's event widget), as {total, types: [{type, count}]}
// by the event_type of each event's param.event_params.
Parse.Cloud.define('getEventTypesCount', async req => {
  const p = req.params;
  const cam = await userCamera(needUser(req), p.camera_id);
  const events = await new Parse.Query('event').equalTo('camera_id', cam.id).greaterThanOrEqualTo('createdAt', new Date(Number(p.start_time)))
    .limit(10000).find(M);
  const counts = {};
  for (const e of events) for (const ep of ((e.get('param') || {}).event_params || [])) counts[ep.event_type] = (counts[ep.event_type] || 0) + 1;
  return { total: events.length, types: Object.entries(counts).map(([type, count]) => ({ type: Number(type), count })) };
});

// The owner clears what the camera recorded (camera settings' clear history), as the app then clears it locally.
const CAMERA_HISTORY = ['event', 'snapshot', 'sleep_log', 'sleep_report', 'moment', 'gif_video', 'photo', 'video_summary', 'sensor_history', 'cvr_record'];
Parse.Cloud.define('clearCameraHistory', async req => {
  const user = needUser(req);
  const cam = await userCamera(user, req.params.cameraId);
  need(cam.get('owner_id') === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not the camera owner');
  for (const table of CAMERA_HISTORY) {
    await Parse.Object.destroyAll(await new Parse.Query(table).equalTo('camera_id', cam.id).limit(10000).find(M), M);
  }
  return true;
});

// Where a live-view screenshot goes (ScreenshotUploadTask): [{name, nameNew, url}], nameNew its key in the upload
// bucket and url the address the app PUTs it to.
Parse.Cloud.define('signURLForGallery', async req => {
  const cam = await userCamera(needUser(req), req.params.cameraId);
  return (req.params.files || []).map(f => {
    const nameNew = `gallery/${cam.id}/${crypto.randomUUID()}-${f.name}`;
    return { name: f.name, contentType: f.contentType, nameNew, url: uploadUrl(nameNew) };
  });
});

// The screenshot's gallery row (ScreenshotUploadTask), as {objectId}.
Parse.Cloud.define('createPhoto', async req => {
  const user = needUser(req);
  const { camera_id, ...fields } = req.params;
  const cam = await userCamera(user, camera_id);
  const photo = ownedBy(new Parse.Object('photo'), user.id);
  await photo.save(Object.assign({ camera_id: cam.id, user_id: user.id }, fields), M);
  return { objectId: photo.id };
});

// The babies of the cameras camera_ids that the user may see, as {results: [...]}.
Parse.Cloud.define('getBabiesByCameras', async req => {
  const user = needUser(req);
  const shared = (await new Parse.Query('shared_user').equalTo('user_id', user.id).find(M)).map(s => s.get('camera_id'));
  const own = (await new Parse.Query('camera').equalTo('owner_id', user.id).find(M)).map(c => c.id);
  const ids = (req.params.camera_ids || []).filter(id => shared.includes(id) || own.includes(id));
  return { results: (await new Parse.Query('baby').containedIn('camera_id', ids).find(M)).map(b => b.toJSON()) };
});

// A camera being set up again (reset) takes the session its pairing made (SessionTokenCallback), as {results: [{sessionToken}]}.
Parse.Cloud.define('getSession', async req => {
  const user = needUser(req);
  const cam = await userCamera(user, req.params.camera_id);
  need(cam.get('owner_id') === user.id, Parse.Error.OPERATION_FORBIDDEN, 'Not the camera owner');
  const rows = await new Parse.Query('camera_session').equalTo('camera_id', cam.id).descending('createdAt').find(M);
  return { results: rows.map(s => ({ objectId: s.id, camera_id: cam.id, sessionToken: s.get('sessionToken') })) };
});

// The shown names of phone models (SessionManagerActivity), as {pmodels: [{model, model_name}]} from class pmodel.
Parse.Cloud.define('getPModel', async () => {
  const rows = await new Parse.Query('pmodel').limit(10000).find(M);
  return { pmodels: rows.map(r => ({ model: r.get('model'), model_name: r.get('model_name') })) };
});

// A verified user whose email was invited before the account had it (cameraACLNeedUpdate, set at sign-up)
// takes those shares; the app then fetches the user and the shares again.
Parse.Cloud.define('updateSharedCameraACL', async req => {
  const user = needUser(req);
  need(user.get('emailVerified'), Parse.Error.OPERATION_FORBIDDEN, 'Email not verified');
  const rows = await new Parse.Query('shared_user').equalTo('shared_user_mail', user.get('email')).doesNotExist('user_id').find(M);
  rows.forEach(r => r.set({ user_id: user.id, shared_user: user }));
  await Parse.Object.saveAll(rows, M);
  await user.save({ cameraACLNeedUpdate: false }, M);
  return { updated: rows.length };
});
