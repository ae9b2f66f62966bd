// Placeholder for the video-ads SDK's page script (arnage.js): there is no ad server here, so every ad break ends at
// once without an ad. The page says it is ready ("State.init"); the ad view then calls startArnage, answered with
// "Ad.AdStopped", which completes the ad view.
function startArnage(type, options, hardwareAccelerated) {
    NativeInterface.exec('Ad', 'AdStopped', '', '[]');
}
NativeInterface.exec('State', 'init', '', '[]');
