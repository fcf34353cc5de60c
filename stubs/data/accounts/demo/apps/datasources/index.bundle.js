// Data-source bundle of the stand-in content server (JS pipes): zappPipes.ZappPipesGetter gets
// the atom feed at the URL a key names with XMLHttpRequest and calls back with {code, response},
// the feed's JSON text; a failed request calls back with code 500 and the error's message.
var zappPipes = {
    ZappPipesGetter: function () {
        this.get = function (key, callback) {
            var request = new XMLHttpRequest();
            request.open('GET', key, true);
            request.onreadystatechange = function () {
                if (request.readyState === 4) {
                    callback({code: request.status, response: request.responseText});
                }
            };
            request.onerror = function (error) {
                callback({code: 500, response: String(error.message)});
            };
            request.send();
        };
    }
};
