/*
 * Orders devices strongest signal first by comparing b's RSSI against a's.
 */
package app.secure

class RssiComparator<T : ScanDevice> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b.scanRecord().rssi, a.scanRecord().rssi)
}
