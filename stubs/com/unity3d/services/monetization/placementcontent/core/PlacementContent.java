// Stand-in for Unity Monetization (not served here): the content of a placement (none is served here).
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
}
