package com.simibubi.create.content.trains.graph;

/** Stand-in for Create's DimensionPalette (only passed along: this host has one dimension). */
public class DimensionPalette {
}
