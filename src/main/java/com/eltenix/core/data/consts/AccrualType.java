/*
 * Where the currency came from; the constant's name is sent as the event's type.
 */
package com.eltenix.core.data.consts;

public enum AccrualType {
    Earned,
    Purchased
}
