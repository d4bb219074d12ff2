package com.minelor.platformsdk;

class FrameRateCounter {
  private final int STAMP_COUNT = 30;
  private long _frameIndex = 1;
  /**
   * Fixed at STAMP_COUNT slots, allocated once for each counter.
   */
  private long[] _stamps = new long[STAMP_COUNT];

  FrameRateCounter() {
  }
}
