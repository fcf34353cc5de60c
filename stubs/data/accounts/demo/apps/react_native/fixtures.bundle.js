// React Native bundle of the stand-in content server for the "fixtures" component plug-in. The
// React Native stand-in runs no JavaScript: the app only downloads this file and starts its module.
AppRegistry.registerComponent('RNRoot', function () { return Fixtures; });
