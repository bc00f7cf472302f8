/*
 * Models one observed radio cell as a sealed hierarchy, with a subclass per technology (NR, LTE,
 * WCDMA, GSM, CDMA) plus an UnknownCell singleton. The companion's create picks the subclass from
 * the identity type and a signal that either matches it or is missing. Its Gson-backed serializer
 * converts single cells and lists to and from JSON. Each technology subclass can copy a few
 * identity and signal values into a NeighbourCell of the same technology, gated on the platform
 * version. The constructor's signal and the one set later through updateCellSignalStrength are
 * kept in separate fields.
 */
package com.zalrobex.sdk.core.domain.controller.data.cell.model

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CdmaCellIdentity
import com.zalrobex.weplansdk.CdmaCellSignalStrength
import com.zalrobex.weplansdk.CellConnection
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellInfo
import com.zalrobex.weplansdk.CellSignalStrength
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.GsmCellSignalStrength
import com.zalrobex.weplansdk.GsmNeighbourIdentity
import com.zalrobex.weplansdk.GsmNeighbourSignal
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.LteCellSignalStrength
import com.zalrobex.weplansdk.LteNeighbourIdentity
import com.zalrobex.weplansdk.LteNeighbourSignal
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.NrCellSignalStrength
import com.zalrobex.weplansdk.NrNeighbourIdentity
import com.zalrobex.weplansdk.NrNeighbourSignal
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.WcdmaCellIdentity
import com.zalrobex.weplansdk.WcdmaCellSignalStrength
import com.zalrobex.weplansdk.WcdmaNeighbourIdentity
import com.zalrobex.weplansdk.WcdmaNeighbourSignal
import com.google.gson.reflect.TypeToken

/**
 * identity fixes which subclass applies, signalStrength is what getCellSignal returns, and a null
 * connectionOrNull is read as CellConnection.Unknown through the connection property.
 */
sealed class Cell(
    private val identity: CellIdentity,
    private val signalStrength: CellSignalStrength?,
    private val connectionOrNull: CellConnection?
) : CellInfo {

    companion object {
        /**
         * The anonymous TypeToken subclass keeps the List<Cell> element type, which erasure would
         * otherwise drop, so list JSON can be read back as Cells.
         */
        private val listType = object : TypeToken<List<Cell>>() {}
        /**
         * Created on first use and shared by every Cell, including toJsonString.
         */
        private val serializerLazy = lazy { GsonFactory.createSerializer(Cell::class.java) }

        private val serializer: Serializer<Cell> by serializerLazy

        /**
         * A null string returns null without touching the serializer; for a non-null string, the
         * inner return leaves toCell directly with the parsed value.
         */
        fun toCell(jsonString: String?): Cell? {
            return jsonString?.run {
                return serializer.fromJson(jsonString)
            }
        }

        fun toJson(list: List<Cell>): String {
            return serializer.toJsonList(list, listType)
        }

        /**
         * A null string gives an empty list, never null.
         */
        fun toCellList(jsonString: String?): List<Cell> {
            return jsonString?.run {
                serializer.fromJsonList(jsonString, listType)
            } ?: emptyList()
        }

        /**
         * Branches are checked in the order NR, LTE, WCDMA, GSM, CDMA, and each needs the identity
         * type plus a signal that is null or of the same technology. For example, an
         * LteCellIdentity with a null signal yields an LteCell with no signal. An LteCellIdentity
         * with a GsmCellSignalStrength matches no branch and yields UnknownCell.
         */
        fun create(identity: CellIdentity, signalStrength: CellSignalStrength?, connection: CellConnection = CellConnection.Unknown): Cell {
            return when {
                identity is NrCellIdentity && (signalStrength == null || signalStrength is NrCellSignalStrength) ->
                    NrCell(identity, signalStrength as? NrCellSignalStrength, connection)
                identity is LteCellIdentity && (signalStrength == null || signalStrength is LteCellSignalStrength) ->
                    LteCell(identity, signalStrength as? LteCellSignalStrength, connection)
                identity is WcdmaCellIdentity && (signalStrength == null || signalStrength is WcdmaCellSignalStrength) ->
                    WcdmaCell(identity, signalStrength as? WcdmaCellSignalStrength, connection)
                identity is GsmCellIdentity && (signalStrength == null || signalStrength is GsmCellSignalStrength) ->
                    GsmCell(identity, signalStrength as? GsmCellSignalStrength, connection)
                identity is CdmaCellIdentity && (signalStrength == null || signalStrength is CdmaCellSignalStrength) ->
                    CdmaCell(identity, signalStrength as? CdmaCellSignalStrength, connection)
                else -> UnknownCell
            }
        }
    }

    /**
     * This field is separate from the constructor's signalStrength and starts null. Only
     * updateCellSignalStrength changes it, so getCellSignalStrength and getCellSignal can return
     * different values.
     */
    private var cellSignalStrength: CellSignalStrength? = null

    fun updateCellSignalStrength(cellSignalStrength: CellSignalStrength) {
        this.cellSignalStrength = cellSignalStrength
    }

    open fun getCellSignalStrength(): CellSignalStrength? = cellSignalStrength

    abstract fun toNeighbourCell(): NeighbourCell?

    abstract val cellType: CellType

    /**
     * Read from connection, so a cell built without a connection reports the date of
     * CellConnection.Unknown.
     */
    open fun getDate(): WeplanDate = connection.date

    override fun getCellIdentity(): CellIdentity = identity

    /**
     * Delegates to the identity, so UnknownCell reports the id of CellIdentity.Unknown.
     */
    override fun getCellId(): Long = getCellIdentity().getCellId()

    override fun getCellSignal() = signalStrength

    /**
     * Never null: a missing connection reads as CellConnection.Unknown.
     */
    val connection: CellConnection
        get() = connectionOrNull ?: CellConnection.Unknown

    /**
     * Uses the same lazily built serializer as the companion's parse and list methods.
     */
    open fun toJsonString(): String {
        return serializer.toJson(this)
    }

    /**
     * Singleton returned by create when the identity and signal types don't match; it has no
     * neighbour form.
     */
    object UnknownCell : Cell(CellIdentity.Unknown, null, CellConnection.Unknown) {

        override fun toNeighbourCell(): NeighbourCell? = null
        override val cellType: CellType
            get() = CellType.UNKNOWN
    }

    class NrCell(identity: NrCellIdentity, nrSignal: NrCellSignalStrength?, connection: CellConnection): Cell(identity, nrSignal, connection) {
        override val cellType: CellType
            get() = CellType.NR

        /**
         * Plain snapshot of the two identity values a neighbour needs, read once when the
         * neighbour is built.
         */
        private class NrIdentity(
            private val physicalCellId: Int,
            private val tac: Int
        ): NrNeighbourIdentity {
            override fun getPhysicalCellId(): Int = physicalCellId
            override fun getTac(): Int = tac
        }

        private class NrSignal(
            private val asu: Int,
            private val csiSinr: Int,
            private val csiRsrp: Int
        ): NrNeighbourSignal {
            override fun getAsu(): Int = asu
            override fun getCsiSinr(): Int = csiSinr
            override fun getCsiRsrp(): Int = csiRsrp
        }

        /**
         * Returns null below Android Q. The identity cast cannot fail because the constructor only
         * accepts an NrCellIdentity. The signal uses a safe cast, so a cell without a signal still
         * yields a neighbour whose signal is null.
         */
        override fun toNeighbourCell(): NeighbourCell? {
            if (!OSVersionUtils.isGreaterOrEqualThanQ()) return null

            val identityCell = (getCellIdentity() as NrCellIdentity)
            val identity = NrIdentity(
                physicalCellId = identityCell.getPhysicalCellId(),
                tac = identityCell.getTac()
            )

            val signal = (getCellSignal() as? NrCellSignalStrength)?.let {
                NrSignal(
                    asu = it.getAsu(),
                    csiSinr = it.getCsiSinr(),
                    csiRsrp = it.getCsiRsrp()
                )
            }

            return NeighbourCell.NrCell(
                identity,
                signal,
                connection
            )
        }
    }

    class LteCell(identity: LteCellIdentity, lteSignal: LteCellSignalStrength?, connection: CellConnection): Cell(identity, lteSignal, connection) {
        override val cellType: CellType
            get() = CellType.LTE

        private class LteIdentity(
            private val pci: Int,
            private val tac: Int
        ): LteNeighbourIdentity {
            override fun getPci(): Int = pci
            override fun getTac(): Int = tac
        }

        private class LteSignal(
            private val signalStrength: Int,
            private val rsrp: Int,
            private val timingAdvance: Int
        ): LteNeighbourSignal {
            override fun getSignalStrength(): Int = signalStrength
            override fun getRsrp(): Int = rsrp
            override fun getTimingAdvance(): Int = timingAdvance
        }

        /**
         * Follows the NR pattern but is gated on Nougat. Only pci and tac are carried over, plus
         * signal strength, RSRP and timing advance.
         */
        override fun toNeighbourCell(): NeighbourCell? {
            if (!OSVersionUtils.isGreaterOrEqualThanNougat()) return null

            val identityCell = (getCellIdentity() as LteCellIdentity)
            val identity = LteIdentity(
                pci = identityCell.getPci(),
                tac = identityCell.getTac()
            )

            val signal = (getCellSignal() as? LteCellSignalStrength)?.let {
                LteSignal(
                    signalStrength = it.getSignalStrength(),
                    rsrp = it.getRsrp(),
                    timingAdvance = it.getTimingAdvance()
                )
            }

            return NeighbourCell.LteCell(
                identity,
                signal,
                connection
            )
        }
    }

    class WcdmaCell(identity: WcdmaCellIdentity, wcdmaSignal: WcdmaCellSignalStrength?, connection: CellConnection): Cell(identity, wcdmaSignal, connection) {
        override val cellType: CellType
            get() = CellType.WCDMA

        private class WcdmaIdentity(
            private val psc: Int,
            private val lac: Int
        ): WcdmaNeighbourIdentity {
            override fun getPsc(): Int = psc
            override fun getLac(): Int = lac
        }

        private class WcdmaSignal(
            private val rssi: Int
        ): WcdmaNeighbourSignal {
            override fun getRssi(): Int = rssi
        }

        /**
         * Gated on Nougat; keeps psc and lac and, when a signal exists, only its RSSI.
         */
        override fun toNeighbourCell(): NeighbourCell? {
            if (!OSVersionUtils.isGreaterOrEqualThanNougat()) return null

            val identityCell = (getCellIdentity() as WcdmaCellIdentity)
            val identity = WcdmaIdentity(
                psc = identityCell.getPsc(),
                lac = identityCell.getLac()
            )

            val signal = (getCellSignal() as? WcdmaCellSignalStrength)?.let {
                WcdmaSignal(
                    rssi = it.getRssi()
                )
            }

            return NeighbourCell.WcdmaCell(
                identity,
                signal,
                connection
            )
        }
    }

    class GsmCell(identity: GsmCellIdentity, gsmSignal: GsmCellSignalStrength?, connection: CellConnection): Cell(identity, gsmSignal, connection) {
        override val cellType: CellType
            get() = CellType.GSM

        private class GsmIdentity(
            private val bsc: Int,
            private val lac: Int
        ): GsmNeighbourIdentity {
            override fun getBsc(): Int = bsc
            override fun getLac(): Int = lac
        }

        private class GsmSignal(
            private val signalStrength: Int
        ): GsmNeighbourSignal {
            override fun getSignalStrength(): Int = signalStrength
        }

        /**
         * Gated on Nougat; keeps bsc and lac and, when a signal exists, only its signal strength.
         */
        override fun toNeighbourCell(): NeighbourCell? {
            if (!OSVersionUtils.isGreaterOrEqualThanNougat()) return null

            val identityCell = (getCellIdentity() as GsmCellIdentity)
            val identity = GsmIdentity(
                bsc = identityCell.getBsc(),
                lac = identityCell.getLac()
            )

            val signal = (getCellSignal() as? GsmCellSignalStrength)?.let {
                GsmSignal(
                    signalStrength = it.getSignalStrength()
                )
            }

            return NeighbourCell.GsmCell(
                identity,
                signal,
                connection
            )
        }
    }

    class CdmaCell(identity: CdmaCellIdentity, cdmaSignal: CdmaCellSignalStrength?, connection: CellConnection): Cell(identity, cdmaSignal, connection) {
        override val cellType: CellType
            get() = CellType.CDMA

        /**
         * CDMA has no neighbour form, so this returns null on every platform version.
         */
        override fun toNeighbourCell(): NeighbourCell? {
            return null
        }
    }
}
