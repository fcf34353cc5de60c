// React Native bundle of the stand-in content server for the "RNDemo" plug-in. The React Native
// stand-in runs no JavaScript: the app only downloads this file and starts its module in a root view.
AppRegistry.registerComponent('DemoScreen', function () { return DemoScreen; });
