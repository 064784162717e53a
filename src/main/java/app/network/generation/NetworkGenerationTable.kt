/*
 * Reads offsets from a ByteBuffer laid out as vtable-indexed tables, and separately tracks
 * connection state and device network type to produce a numeric change code. init aims the reader
 * at a table for readShort and readIndirect, while the second constructor caches current readings
 * and refresh compares new ones against them. Both roles share networkType, position and
 * vtableSize, and buffer holds a ByteBuffer after init but a DeviceContext after the second
 * constructor, so each method casts it to what it needs.
 */
package app.network.generation

import app.tasks.data.NetworkStateRepository
import cellinfo.DeviceContext
import java.nio.ByteBuffer
import cellular.NetworkDetails
import connectivity.NetworkTypeSwitchMap
import telephony.TelephonyFactory
import util.NetworkTypeUtils

open class NetworkGenerationTable {
    var networkState: Any? = null
    var networkType = 0
    var position = 0
    var buffer: Any? = null

    var vtableSize: Int = 0

    constructor() {
        // Lazily creates the shared defaults instance
        if (NetworkStateDefaults.instance == null) {
            NetworkStateDefaults.instance = NetworkStateDefaults()
        }
        this.networkState = NetworkStateDefaults.instance
    }

    /**
     * Caches the connection state in networkType and the device network type in position before
     * refresh, so unless the readings change between calls, that refresh sees no change and
     * returns vtableSize, still 0.
     */
    constructor(networkStateRepository: NetworkStateRepository, telephonyFactory: TelephonyFactory) {
        this.networkState = networkStateRepository
        this.networkType = -1
        this.position = -1
        this.buffer = telephonyFactory.create()
        this.networkType = (this.networkState as NetworkStateRepository).getConnectionState()
        this.position = (this.buffer as DeviceContext).getNetworkType()
        this.refresh()
    }

    // Reads a vtable entry, or 0 when the offset lies past the vtable
    fun readShort(i: Int): Int {
        return if (i < this.vtableSize) (buffer as ByteBuffer).getShort(this.position + i).toInt() else 0
    }

    fun init(i: Int, byteBuffer: java.nio.ByteBuffer?) {
        this.buffer = byteBuffer
        if (byteBuffer != null) {
            this.networkType = i
            // The signed int at the table start is its distance back to the vtable: for i = 20
            // holding 8, the vtable sits at 12, and its first short becomes vtableSize.
            this.position = i - byteBuffer.getInt(i)
            this.vtableSize = (buffer as ByteBuffer).getShort(this.position).toInt()
            return
        }
        this.networkType = 0
        this.position = 0
        this.vtableSize = 0
    }

    // Follows the relative offset stored at the given field and reads the int it points to
    fun readIndirect(i: Int): Int {
        // For networkType 100 and i = 4, the int at 104, say 16, leads to the int read at 120.
        val i2 = i + this.networkType
        return (buffer as ByteBuffer).getInt(i2 + (buffer as ByteBuffer).getInt(i2))
    }

    fun mapNetworkType(i: Int): Int {
        return if (i == 1) 9 else 13
    }

    fun mobileGenerationChanged(networkGeneration: NetworkDetails.Generation, networkGeneration2: NetworkDetails.Generation): Int {
        // The previous generation's switch-map entry picks the table used for the new generation;
        // entries 2 and 3 share the third-generation table, and any other entry gives 8.
        when (NetworkTypeSwitchMap.`$EnumSwitchMapping$0`[networkGeneration.ordinal]) {
            1 -> return updateFromGenerationTwo(networkGeneration2)
            2 -> return updateFromGenerationThree(networkGeneration2)
            3 -> return updateFromGenerationThree(networkGeneration2)
            4 -> return updateFromGenerationFour(networkGeneration2, networkGeneration)
            else -> return 8
        }
    }

    fun updateFromGenerationFour(networkGeneration: NetworkDetails.Generation, from: NetworkDetails.Generation): Int {
        when (NetworkTypeSwitchMap.`$EnumSwitchMapping$1`[networkGeneration.ordinal]) {
            1 -> return 12
            2, 3 -> return 11
            // Returns the stored vtableSize, which on the refresh path is the previous result, so
            // the code stays unchanged.
            4 -> {
                return this.vtableSize
            }
            else -> return 8
        }
    }

    fun updateFromGenerationThree(networkGeneration: NetworkDetails.Generation): Int {
        when (NetworkTypeSwitchMap.`$EnumSwitchMapping$2`[networkGeneration.ordinal]) {
            1 -> return 10
            2, 3 -> return 3
            4 -> return 6
            else -> return 8
        }
    }

    fun updateFromGenerationTwo(networkGeneration: NetworkDetails.Generation): Int {
        when (NetworkTypeSwitchMap.`$EnumSwitchMapping$3`[networkGeneration.ordinal]) {
            1 -> return 2
            2, 3 -> return 5
            4 -> return 7
            else -> return 8
        }
    }

    fun refresh(): Int {
        val state = (this.networkState as NetworkStateRepository).getConnectionState()
        val type = (buffer as DeviceContext).getNetworkType()
        val previousType = this.position
        val previousState = this.networkType
        if (state == previousState && previousType == type) {
            return this.vtableSize
        }
        // A changed connection state takes precedence: going from state 1 to state 2 yields 13
        // whatever the type did, and only with an unchanged state are the generations of the old
        // and new type compared.
        val result: Int = if (state != previousState) mapNetworkType(state) else mobileGenerationChanged(NetworkTypeUtils.getGenerationSimple(previousType), NetworkTypeUtils.getGenerationSimple(type))
        this.networkType = state
        this.position = type
        this.vtableSize = result
        return result
    }
}
