/*
 * Holds one shared, mutable static int that starts at zero.
 */
package device.identity;

class Constants2 {
    static int DEFAULT_VALUE = 0;
}
