package com.zalrobex.weplansdk

/**
 * The mobile network and SIM the data was collected on, with their coverage codes.
 */
interface NetworkInfo {
    val nci: String?
    val operator: String
    val operatorName: String
    val simCountryIso: String
    val simOperator: String
    val simOperatorName: String
    val mcc: Int?
    val mnc: Int?
    val networkCoverageAccess: Int
    val cellCoverageAccess: Int
    val preferredNetwork: PreferredNetwork
}
