/*
 * Exposes the current six-lamp SignalDisplayState of whatever object implements it.
 */
package fr.melroro.signal;

public interface SignalDisplayHolder {
    SignalDisplayState melroro$getDisplayState();
}
