package com.airbnb.lottie.z;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Keyframe with a start and end value and their frames. The progress bounds come from the
 * composition, are computed on first use and then cached.
 */
public class Keyframe<T> {
   private final com.airbnb.lottie.LottieComposition composition;
   // cached end value as float / int; the sentinel means "not read yet"
   private float endValueFloat = -3987645.8F;
   private int endValueInt = 784923401;
   public PointF n = null;
   public T endValue;
   public Float endFrame;
   public final Interpolator interpolator;
   // cached start value as float / int; the sentinel means "not read yet"
   private float startValueFloat = -3987645.8F;
   private int startValueInt = 784923401;
   // cached start and end progress; Float.MIN_VALUE means "not computed yet"
   private float startProgress = Float.MIN_VALUE;
   private float endProgress = Float.MIN_VALUE;
   public PointF m = null;
   public final T startValue;
   public final float startFrame;

   public Keyframe(com.airbnb.lottie.LottieComposition composition, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
      this.composition = composition;
      this.startValue = startValue;
      this.endValue = endValue;
      this.interpolator = interpolator;
      this.startFrame = startFrame;
      this.endFrame = endFrame;
   }

   /**
    * Static keyframe: the start and end values are the same, there is no interpolator, and the
    * frame bounds cover the whole float range.
    */
   public Keyframe(T value) {
      this.composition = null;
      this.startValue = value;
      this.endValue = value;
      this.interpolator = null;
      this.startFrame = Float.MIN_VALUE;
      this.endFrame = Float.MAX_VALUE;
   }

   /**
    * End progress. It is 1 when composition is null or the end frame is null. For example, frames 30 to 60
    * with composition.getDurationFrames() of 60 add 0.5 to the start progress.
    */
   public float getEndProgress() {
      if (this.composition == null) {
         return 1.0F;
      } else {
         if (this.endProgress == Float.MIN_VALUE) {
            if (this.endFrame == null) {
               this.endProgress = 1.0F;
            } else {
               float durationFrames = this.endFrame - this.startFrame;
               float durationProgress = durationFrames / this.composition.getDurationFrames();
               this.endProgress = this.getStartProgress() + durationProgress;
            }
         }

         return this.endProgress;
      }
   }

   /**
    * The cast throws ClassCastException unless the end value is a Float. A real value equal to the
    * sentinel is read again on every call.
    */
   public float getEndValueFloat() {
      if (this.endValueFloat == -3987645.8F) {
         this.endValueFloat = (Float)this.endValue;
      }

      return this.endValueFloat;
   }

   public int getEndValueInt() {
      if (this.endValueInt == 784923401) {
         this.endValueInt = (Integer)this.endValue;
      }

      return this.endValueInt;
   }

   public float getStartProgress() {
      if (this.composition == null) {
         return 0.0F;
      } else {
         if (this.startProgress == Float.MIN_VALUE) {
            this.startProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
         }

         return this.startProgress;
      }
   }

   public float getStartValueFloat() {
      if (this.startValueFloat == -3987645.8F) {
         this.startValueFloat = (Float)this.startValue;
      }

      return this.startValueFloat;
   }

   public int getStartValueInt() {
      if (this.startValueInt == 784923401) {
         this.startValueInt = (Integer)this.startValue;
      }

      return this.startValueInt;
   }

   /**
    * True for keyframes built without an interpolator, including every one from the single-value
    * constructor.
    */
   public boolean isStatic() {
      return this.interpolator == null;
   }

   @Override
   public String toString() {
      return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
   }

   /**
    * The range is half-open: the start progress is inside and the end progress is outside.
    */
   public boolean containsProgress(float progress) {
      return progress >= this.getStartProgress() && progress < this.getEndProgress();
   }
}
