// Stand-in for the product's cloud functions: each answer is read from what this local Parse server stores.
/* global Parse */

const MASTER = { useMasterKey: true };

// Simple class names that SpeedtestManagerImpl.loadHistory maps to a test type.
const HISTORY_CLASSES = ['Latency', 'Download', 'Upload', 'Composite', 'Streaming', 'Youtube', 'Vkontakte'];

// Every login is refused with 1002, which the app maps to Reason.NO_VALID_LICENSE.
Parse.Cloud.beforeLogin(() => {
  throw new Parse.Error(1002, 'No valid license');
});

// ObjectIdFetcher: params {version, date, installationId?, dontCreate}; answer {id}.
// The id is the objectId of the Live row kept for that _Installation objectId.
Parse.Cloud.define('getId', async (request) => {
  const { installationId, dontCreate } = request.params;
  let live;
  if (installationId != null) {
    live = await new Parse.Query('Live').equalTo('installationId', installationId).first(MASTER);
  }
  if (!live) {
    if (dontCreate) return {};
    live = new Parse.Object('Live');
    if (installationId != null) live.set('installationId', installationId);
    await live.save(null, MASTER);
  }
  return { id: live.id };
});

// LiveController: params from StatusRequest; answer {email?, command?}.
// command is the oldest Command for this id created after the one named by lastCommandId.
Parse.Cloud.define('iamAlive', async (request) => {
  const p = request.params;
  if (p.id == null) return {};
  const live = await new Parse.Query('Live').get(p.id, MASTER).catch(() => null);
  if (!live) return {};

  if (p.email != null) live.set('email', p.email);
  live.set('interval', p.interval);
  live.set('testState', p.testState);
  live.set('schedulerState', p.schedulerState);
  if (p.lastCommandId != null) live.set('lastCommandId', p.lastCommandId);
  live.set('lastAlive', new Date());
  await live.save(null, MASTER);

  const query = new Parse.Query('Command').equalTo('live', live).include('script').ascending('createdAt');
  if (p.lastCommandId != null) {
    const last = await new Parse.Query('Command').equalTo('live', live).get(p.lastCommandId, MASTER).catch(() => null);
    if (last) query.greaterThan('createdAt', last.createdAt);
  }
  const command = await query.first(MASTER);

  const answer = {};
  if (live.get('email') != null) answer.email = live.get('email');
  if (command) answer.command = command;
  return answer;
});

// BestTarget: answer List<List<Target>>; all stored Targets form one group, [] when none is stored.
Parse.Cloud.define('targetsMulti', async () => {
  const targets = await new Parse.Query('Target').ascending('createdAt').find(MASTER);
  return targets.length > 0 ? [targets] : [];
});

// SpeedtestManagerImpl: answer List<BaseParseTest>, the tests whose Device carries this installationId.
Parse.Cloud.define('history', async (request) => {
  if (!request.installationId) return [];
  const devices = new Parse.Query('Device').equalTo('installationId', request.installationId);
  const lists = await Promise.all(
    HISTORY_CLASSES.map((cls) => new Parse.Query(cls).matchesQuery('device', devices).find(MASTER))
  );
  const tests = [].concat(...lists);
  const time = (o) => (o.get('startTime') ? o.get('startTime').getTime() : 0);
  tests.sort((a, b) => time(b) - time(a));
  return tests;
});

// IndoorManager: answer List<Indoor>, this installation's saved indoor measurements with mapImage and script.
Parse.Cloud.define('indoors', async (request) => {
  if (!request.installationId) return [];
  return new Parse.Query('Indoor')
    .equalTo('installationId', request.installationId)
    .equalTo('isSaved', true)
    .include('mapImage')
    .include('script')
    .descending('startTime')
    .find(MASTER);
});

// IndoorManager: answer List<MapImage>, this installation's map images, last used first.
Parse.Cloud.define('mapImage', async (request) => {
  if (!request.installationId) return [];
  return new Parse.Query('MapImage')
    .equalTo('installationId', request.installationId)
    .descending('lastUsed')
    .find(MASTER);
});

// ScriptRepository: answer List<Script>, this installation's scripts.
Parse.Cloud.define('scripts', async (request) => {
  if (!request.installationId) return [];
  return new Parse.Query('Script')
    .equalTo('installationId', request.installationId)
    .ascending('createdAt')
    .find(MASTER);
});
