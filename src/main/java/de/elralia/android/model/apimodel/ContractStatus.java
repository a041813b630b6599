/*
 * Declares three contract status constants, DIS, CAN and TER, that carry no further data.
 */
package de.elralia.android.model.apimodel;

public enum ContractStatus {
    DIS,
    CAN,
    TER
}
