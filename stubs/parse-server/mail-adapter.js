// Stand-in for the product's Parse server: mail adapter that writes each mail (to, subject, text) to a file under ./mail.
const fs = require('fs');
const path = require('path');

module.exports = function FileMailAdapter(options) {
  const dir = options.dir;
  let count = 0;
  return {
    sendMail({ to, subject, text }) {
      fs.mkdirSync(dir, { recursive: true });
      count += 1;
      const name = `${Date.now()}-${process.pid}-${count}.json`;
      fs.writeFileSync(path.join(dir, name), JSON.stringify({ to, subject, text }, null, 2) + '\n');
      return Promise.resolve();
    },
  };
};
