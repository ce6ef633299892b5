/*
 * Checks Lottie's keyframe progress against a composition parsed from a minimal JSON string.
 * Progress is a frame's offset from the composition's first frame divided by the composition's
 * length in frames. A keyframe made from one value, with no composition, spans the full 0 to 1
 * range.
 */
package com.renlerel.calllock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.z.Keyframe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A keyframe's start and end progress inside a real Lottie composition.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyframeTest {

    @Test
    public void progressIsTheKeyframesPlaceInTheComposition() {
        // Frames 30 to 90: 60 frames long.
        LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(
                "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":30,\"op\":90,\"w\":10,\"h\":10,\"layers\":[]}", null).getValue();
        // Start frame 60 gives (60 − 30) / 60 = 0.5; end frame 90 gives (90 − 30) / 60 = 1.0.
        Keyframe<Float> keyframe = new Keyframe<>(composition, 1f, 2f, null, 60f, 90f);
        assertEquals(0.5f, keyframe.getStartProgress(), 1e-3);
        assertEquals(1.0f, keyframe.getEndProgress(), 1e-3);
        // The range includes its start and excludes its end; 0.4 lies before the start.
        assertTrue(keyframe.containsProgress(keyframe.getStartProgress()));
        assertFalse(keyframe.containsProgress(keyframe.getEndProgress()));
        assertFalse(keyframe.containsProgress(0.4f));
        // No end frame: it lasts to the end.
        assertEquals(1.0f, new Keyframe<>(composition, 1f, 2f, null, 45f, null).getEndProgress(), 1e-3);

        Keyframe<Float> single = new Keyframe<>(3f);
        assertEquals(0f, single.getStartProgress(), 0);
        assertEquals(1f, single.getEndProgress(), 0);
    }
}
