// Stand-in for Minecraft's AbstractInput (class_11907): a key or character input.
package net.minecraft;

public interface class_11907 {
}
