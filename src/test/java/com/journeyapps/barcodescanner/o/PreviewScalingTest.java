/*
 * Checks both scaling strategies with fixed sizes against a 640x480 viewfinder: which preview each
 * picks, the full order CenterCropStrategy produces, and the rectangle each gives for drawing.
 */
package com.journeyapps.barcodescanner.o;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewScalingTest {

    private static final Size VIEWFINDER = new Size(640, 480);

    private static List<Size> sizes(Size... sizes) {
        return new ArrayList<>(Arrays.asList(sizes));
    }

    @Test
    public void centerCropPrefersExactThenDownscaledThenUpscaledPreviews() {
        List<Size> previews = sizes(new Size(320, 240), new Size(0, 0), new Size(1280, 960), new Size(640, 480));
        assertEquals(new Size(640, 480), new CenterCropStrategy().getBestPreviewSize(previews, VIEWFINDER));
        // getBestPreviewSize sorted previews in place. The exact size scores 1, the 1280x960
        // downscale 0.5, the 320x240 upscale about 0.47, and 0x0 scores 0.
        assertEquals(sizes(new Size(640, 480), new Size(1280, 960), new Size(320, 240), new Size(0, 0)), previews);
        // With no viewfinder size the list is returned as it stands.
        assertEquals(previews, new CenterCropStrategy().getBestPreviewOrder(previews, null));
    }

    @Test
    public void centerCropRanksAPreviewThatNeedsCroppingBelowOneThatFits() {
        List<Size> previews = sizes(new Size(720, 1280), new Size(1080, 1920), new Size(1200, 1600), new Size(1440, 2560));
        // Only 1080x1920 equals the viewfinder. 720x1280 and 1440x2560 have its shape but must be
        // scaled, and 1200x1600 has another shape and must be cropped.
        assertEquals(new Size(1080, 1920), new CenterCropStrategy().getBestPreviewSize(previews, new Size(1080, 1920)));
    }

    @Test
    public void centerCropRectCentresTheScaledPreview() {
        // 1280x720 covering 640x480 scales to 853x480. (853 - 640) / 2 = 106 per side, giving left
        // -106 and right 853 - 106 = 747.
        assertEquals(new Rect(-106, 0, 747, 480), new CenterCropStrategy().scalePreview(new Size(1280, 720), VIEWFINDER));
    }

    @Test
    public void fitXYAvoidsDistortionAndFillsTheViewfinder() {
        assertEquals(new Size(640, 480), new FitXYStrategy().getBestPreviewSize(sizes(new Size(640, 360), new Size(640, 480), new Size(0, 0)), VIEWFINDER));
        // FitXY draws over the whole viewfinder whatever the preview's shape.
        assertEquals(new Rect(0, 0, 640, 480), new FitXYStrategy().scalePreview(new Size(1280, 720), VIEWFINDER));
    }
}
