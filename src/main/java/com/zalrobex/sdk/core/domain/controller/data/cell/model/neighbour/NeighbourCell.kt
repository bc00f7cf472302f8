/*
 * Wraps a neighbouring cell's identity, its optional measurement data and its metadata in one
 * subtype per radio technology, each reporting a fixed CellType. The Factory's create picks the
 * subtype by checking that identity and data belong to the same technology; any other mix
 * collapses to the shared UnknownCell object. The companion also turns lists of cells to and from
 * JSON through a lazily built serializer and a TypeToken that keeps the list's element type.
 */
package com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour

import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellMetadata
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsmCellData
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteCellData
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.NrCellData
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.WcdmaCellData
import com.zalrobex.weplansdk.WcdmaCellIdentity
import com.google.gson.reflect.TypeToken

/**
 * metadata is private, so only code inside this class can read it; the subtypes just pass it up.
 */
sealed class NeighbourCell(
    val identity: CellIdentity,
    val cellData: CellData?,
    private val metadata: CellMetadata?
) {

    abstract val cellType: CellType

    class NrCell(identity: NrCellIdentity, cellData: NrCellData?, metadata: CellMetadata?) : NeighbourCell(identity, cellData, metadata) {
        override val cellType: CellType
            get() = CellType.NR
    }

    class LteCell(identity: LteCellIdentity, cellData: LteCellData?, metadata: CellMetadata?) : NeighbourCell(identity, cellData, metadata) {
        override val cellType: CellType
            get() = CellType.LTE
    }

    class WcdmaCell(identity: WcdmaCellIdentity, cellData: WcdmaCellData?, metadata: CellMetadata?) : NeighbourCell(identity, cellData, metadata) {
        override val cellType: CellType
            get() = CellType.WCDMA
    }

    class GsmCell(identity: GsmCellIdentity, cellData: GsmCellData?, metadata: CellMetadata?) : NeighbourCell(identity, cellData, metadata) {
        override val cellType: CellType
            get() = CellType.GSM
    }

    /**
     * A single shared instance with CellIdentity.Unknown and no data or metadata, so every
     * unmatched input maps to this same object and any metadata passed to create is dropped.
     */
    object UnknownCell : NeighbourCell(CellIdentity.Unknown, null, null) {
        override val cellType: CellType
            get() = CellType.UNKNOWN
    }

    companion object Factory {

        /**
         * Built on the first serialize or deserialize call rather than when the companion loads.
         */
        private val serializer: Serializer by lazy { GsonFactory.getSerializer(NeighbourCell::class.java) }

        /**
         * The anonymous subclass captures List<NeighbourCell> at runtime, which a plain class
         * literal cannot because of generic erasure.
         */
        val listType: TypeToken<List<NeighbourCell>> = object : TypeToken<List<NeighbourCell>>() {}

        /**
         * Branches run in order NR, LTE, WCDMA, GSM, and the data must be null or of the
         * identity's own technology. For example, an LteCellIdentity with NrCellData fails every
         * branch and yields UnknownCell.
         */
        fun create(identity: CellIdentity, cellData: CellData?, metadata: CellMetadata? = null): NeighbourCell {
            return when {
                // The condition already proved the data null or NrCellData, so this cast cannot
                // fail; the same holds on the next three lines.
                identity is NrCellIdentity && (cellData == null || cellData is NrCellData) -> NrCell(identity, cellData as NrCellData?, metadata)
                identity is LteCellIdentity && (cellData == null || cellData is LteCellData) -> LteCell(identity, cellData as LteCellData?, metadata)
                identity is WcdmaCellIdentity && (cellData == null || cellData is WcdmaCellData) -> WcdmaCell(identity, cellData as WcdmaCellData?, metadata)
                identity is GsmCellIdentity && (cellData == null || cellData is GsmCellData) -> GsmCell(identity, cellData as GsmCellData?, metadata)
                else -> UnknownCell
            }
        }

        /**
         * Null input returns an empty list without touching the serializer, and a null parse
         * result also becomes an empty list.
         */
        fun deserialize(json: String?): List<NeighbourCell> {
            return if (json == null) return emptyList()
            else serializer.fromJson(json, listType) ?: emptyList()
        }

        /**
         * Uses the same listType as deserialize, so its output can be read back by it.
         */
        fun serialize(deviceList: List<NeighbourCell>): String {
            return serializer.toJson(deviceList, listType)
        }
    }
}
