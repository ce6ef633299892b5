package com.renlerel.calllock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.z.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 19: a keyframe's start and end progress inside a real Lottie composition.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyframeTest {

    @Test
    public void progressIsTheKeyframesPlaceInTheComposition() {
        // Frames 30 to 90: 60 frames long.
        LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(
                "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":30,\"op\":90,\"w\":10,\"h\":10,\"layers\":[]}", null).getValue();
        a<Float> keyframe = new a<>(composition, 1f, 2f, null, 60f, 90f);
        assertEquals(0.5f, keyframe.d(), 1e-3);
        assertEquals(1.0f, keyframe.a(), 1e-3);
        assertTrue(keyframe.a(keyframe.d()));
        assertFalse(keyframe.a(keyframe.a()));
        assertFalse(keyframe.a(0.4f));
        // No end frame: it lasts to the end.
        assertEquals(1.0f, new a<>(composition, 1f, 2f, null, 45f, null).a(), 1e-3);

        a<Float> single = new a<>(3f);
        assertEquals(0f, single.d(), 0);
        assertEquals(1f, single.a(), 0);
    }
}
