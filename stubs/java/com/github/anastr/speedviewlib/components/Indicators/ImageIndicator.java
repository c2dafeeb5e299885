// Stand-in for the SpeedView gauge library's image needle
// (com.github.anastr.speedviewlib.components.Indicators.ImageIndicator, not served by any
// registry). CheckBandwidth only declares a field of this type and never builds one or hands one
// to the gauge, so the type has no members of its own.
package com.github.anastr.speedviewlib.components.Indicators;

public class ImageIndicator {
}
