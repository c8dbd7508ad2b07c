// Stand-in for de.android1.overlaymanager (the OverlayManager library for Google Maps v1 overlays),
// which no registry serves. The app only declares fields of this type and never uses them.
package de.android1.overlaymanager;

public class OverlayManager {
}
