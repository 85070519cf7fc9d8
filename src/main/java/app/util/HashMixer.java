/*
 * Scrambles an int hash by multiplying, rotating left 15 bits and multiplying again; overflow
 * wraps.
 */
package app.util;

abstract class HashMixer {
  static int mix(int hashCode) {
    int mixed = Integer.rotateLeft(hashCode * 0xcc9e2d51, 15);
    return mixed * 0x1b873593;
  }
}
