// Stand-in for Minecraft's ReadyC2SPacket (class_8736): the client is ready to enter play.
package net.minecraft;

public class class_8736 {
}
