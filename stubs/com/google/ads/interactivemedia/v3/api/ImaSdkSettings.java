// Stand-in for the ad SDK's settings: a preroll-only stand-in needs none.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
