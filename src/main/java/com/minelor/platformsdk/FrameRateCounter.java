package com.minelor.platformsdk;

class FrameRateCounter {
  private final int THIRTY = 30;
  private long _frameIndex = 1;
  /**
   * Fixed at THIRTY slots, allocated once for each counter.
   */
  private long[] _stamps = new long[THIRTY];

  FrameRateCounter() {
  }
}
