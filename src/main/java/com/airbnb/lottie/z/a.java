package com.airbnb.lottie.z;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Keyframe with a start and end value and their frames. The progress bounds come from the object
 * held in a, are computed on first use and then cached.
 */
public class a<T> {
   private final com.airbnb.lottie.LottieComposition a;
   // cached end value as float / int; the sentinel means "not read yet"
   private float h_3 = -3987645.8F;
   private int j = 784923401;
   public PointF n = null;
   public T c;
   public Float f;
   public final Interpolator d;
   // cached start value as float / int; the sentinel means "not read yet"
   private float g = -3987645.8F;
   private int i = 784923401;
   // cached start and end progress; Float.MIN_VALUE means "not computed yet"
   private float k = Float.MIN_VALUE;
   private float l = Float.MIN_VALUE;
   public PointF m = null;
   public final T b;
   public final float e;

   public a(com.airbnb.lottie.LottieComposition timeline, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
      this.a = timeline;
      this.b = startValue;
      this.c = endValue;
      this.d = interpolator;
      this.e = startFrame;
      this.f = endFrame;
   }

   /**
    * Static keyframe: the start and end values are the same, there is no interpolator, and the
    * frame bounds cover the whole float range.
    */
   public a(T value) {
      this.a = null;
      this.b = value;
      this.c = value;
      this.d = null;
      this.e = Float.MIN_VALUE;
      this.f = Float.MAX_VALUE;
   }

   /**
    * End progress. It is 1 when a is null or the end frame is null. For example, frames 30 to 60
    * with a.getDurationFrames() of 60 add 0.5 to the start progress.
    */
   public float a() {
      if (this.a == null) {
         return 1.0F;
      } else {
         if (this.l == Float.MIN_VALUE) {
            if (this.f == null) {
               this.l = 1.0F;
            } else {
               float durationFrames = this.f - this.e;
               float durationProgress = durationFrames / this.a.getDurationFrames();
               this.l = this.d() + durationProgress;
            }
         }

         return this.l;
      }
   }

   /**
    * The cast throws ClassCastException unless the end value is a Float. A real value equal to the
    * sentinel is read again on every call.
    */
   public float b() {
      if (this.h_3 == -3987645.8F) {
         this.h_3 = (Float)this.c;
      }

      return this.h_3;
   }

   public int c() {
      if (this.j == 784923401) {
         this.j = (Integer)this.c;
      }

      return this.j;
   }

   public float d() {
      if (this.a == null) {
         return 0.0F;
      } else {
         if (this.k == Float.MIN_VALUE) {
            this.k = (this.e - this.a.getStartFrame()) / this.a.getDurationFrames();
         }

         return this.k;
      }
   }

   public float e() {
      if (this.g == -3987645.8F) {
         this.g = (Float)this.b;
      }

      return this.g;
   }

   public int f() {
      if (this.i == 784923401) {
         this.i = (Integer)this.b;
      }

      return this.i;
   }

   /**
    * True for keyframes built without an interpolator, including every one from the single-value
    * constructor.
    */
   public boolean g() {
      return this.d == null;
   }

   @Override
   public String toString() {
      return "Keyframe{startValue=" + this.b + ", endValue=" + this.c + ", startFrame=" + this.e + ", endFrame=" + this.f + ", interpolator=" + this.d + '}';
   }

   /**
    * The range is half-open: the start progress is inside and the end progress is outside.
    */
   public boolean a(float progress) {
      return progress >= this.d() && progress < this.a();
   }
}
