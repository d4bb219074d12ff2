/*
 * An empty package-private class that declares no fields or methods.
 */
package com.minelor.platformsdk;

class Sample {
}
