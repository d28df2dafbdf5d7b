/*
 * Colours that one lamp of a SignalDisplayState can take, with OFF meaning unlit.
 */
package fr.melroro.signal;

public enum SignalLampColor {
    OFF,
    RED,
    YELLOW,
    YELLOW_FLASHING,
    GREEN,
    WHITE,
    VIOLET
}
