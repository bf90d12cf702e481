/*
 * Callback through which a layer editor returns its new settings, each call naming the layer by
 * index.
 */
package irsa.oasis.display;

import irsa.oasis.core.OverlayParam;

/**
 * What the layer editors (AnoSpec, GridSpec, OverlayFspec, SkyGraphSpec) hand back to the
 * layer control.
 */
public interface UpdateLayerControl
{
void updateOverlayParam (int index, OverlayParam ovParam);
void updateGrid (int index, int csys, double epoch, String color);
void updateSkyGraph (int index, int csys, double epoch, String color);
void updateAno (int index, String name, String color);
}
