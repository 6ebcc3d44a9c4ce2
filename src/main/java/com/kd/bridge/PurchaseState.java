package com.kd.bridge;

/**
 * The outcome of a purchase; its ordinal is what the engine receives.
 */
enum PurchaseState {
    PURCHASED,
    CANCELED
}
